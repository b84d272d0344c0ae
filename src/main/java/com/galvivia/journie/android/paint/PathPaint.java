package com.galvivia.journie.android.paint;

/**
 * The pen width and colour a stroke was drawn with, so a replay can restore them.
 */
public class PathPaint {
	private int width;
	private int color;

	public PathPaint(int width, int color) {
		this.width = width;
		this.color = color;
	}

	public int getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}
}
