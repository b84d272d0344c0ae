// A plain stand-in for the Google Maps v1 add-on's Projection: Web Mercator at the map's zoom (256 px world at
// zoom 0), with the map's centre in the middle of the view.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double world = 256 * Math.pow(2, mapView.zoom);
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + (x(in) - x(mapView.center)) * world);
		out.y = (int) Math.round(mapView.getHeight() / 2.0 + (y(in) - y(mapView.center)) * world);
		return out;
	}

	public GeoPoint fromPixels(int px, int py) {
		double world = 256 * Math.pow(2, mapView.zoom);
		double lon = (x(mapView.center) + (px - mapView.getWidth() / 2.0) / world) * 360;
		double y = y(mapView.center) + (py - mapView.getHeight() / 2.0) / world;
		double lat = Math.toDegrees(Math.atan(Math.sinh(-y * 2 * Math.PI)));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	private static double x(GeoPoint p) {
		return p.getLongitudeE6() / 1E6 / 360;
	}

	private static double y(GeoPoint p) {
		double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
		return -Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
