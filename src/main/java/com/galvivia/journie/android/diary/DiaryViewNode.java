/*
 * Plain holder tying an int position to three View references named previous, current and last.
 * Callers fill it through the four-argument constructor or through the setters. Nothing here
 * checks for null or keeps the views consistent with each other, and toString prints all four
 * values for logging.
 */
package com.galvivia.journie.android.diary;

import android.view.View;

import java.io.Serializable;

public class DiaryViewNode implements Serializable {
	private static final long serialVersionUID = 106901307534700764L;
	private View prevView;
	private View currentView;
	private View lastView;
	private int position;

	/**
	 * Leaves all three views null and position 0 until the setters are called.
	 */
	public DiaryViewNode() {

	}

	public DiaryViewNode(View prevView, View currentView, View lastView,
			int position) {
		this.prevView = prevView;
		this.currentView = currentView;
		this.lastView = lastView;
		this.position = position;
	}
 
	public View getPrevView() {
		return prevView;
	}

	public void setPrevView(View prevView) {
		this.prevView = prevView;
	}

	public View getCurrentView() {
		return currentView;
	}

	public void setCurrentView(View currentView) {
		this.currentView = currentView;
	}

	public View getLastView() {
		return lastView;
	}

	public void setLastView(View lastView) {
		this.lastView = lastView;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public String toString() {
		return "DiaryViewNode [prevView=" + prevView + ", currentView="
				+ currentView + ", lastView=" + lastView + ", position="
				+ position + "]";
	}
}
