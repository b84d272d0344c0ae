// A plain stand-in for the Google Maps v1 add-on's MapView: keeps its centre, zoom and overlays, and draws a
// plain background (no tiles) with its overlays on top.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ignores the flag, unlike the Maps add-on, which shows or hides its traffic layer.
	 */
	public void setTraffic(boolean on) {
	}

	public void setSatellite(boolean on) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Paints one flat colour where the Maps add-on draws map tiles.
		canvas.drawColor(0xFFE8E4D8);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) {
					break;
				}
			}
			invalidate();
		}
		return true;
	}
}
