package com.galvivia.journie.android.paint;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One stroke: its path and the paint object it was drawn with (kept, not copied).
 */
public class DrawPath {
	private Path path;
	private Paint paint;

	public DrawPath(Path path, Paint paint) {
		this.path = path;
		this.paint = paint;
	}

	public Path getPath() {
		return path;
	}

	public Paint getPaint() {
		return paint;
	}
}
