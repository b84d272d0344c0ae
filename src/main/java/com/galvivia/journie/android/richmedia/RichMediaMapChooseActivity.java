/*
 * Shows a map at zoom 15 with one overlay and places a mark on the last known location, if there
 * is one. Each tap goes through the overlay to choose, which records the point, clears the
 * address, recentres the map and starts a geocoder lookup off the UI thread. The answer is applied
 * on the UI thread only if no other place was chosen meanwhile. point and the two address strings
 * are shared by choose, the overlay's draw and save, so Done hands back whatever address has
 * arrived by then, possibly none.
 */
package com.galvivia.journie.android.richmedia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.LocationUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * Lets the user tap a place on the map, starting at the last known location. Done saves a
 * snapshot of the map to momentsmap and returns its path as "mapUri" with the place's latitude,
 * longitude (decimal-degree strings) and two address lines, on the launching intent.
 */
public class RichMediaMapChooseActivity extends MapActivity {
	private MapView mapView;
	/**
	 * Null until a last known location or a tap sets it; while it is null, save does nothing and
	 * the overlay draws nothing.
	 */
	private GeoPoint point;
	/**
	 * Both are reset to null on each choose and filled only by the geocoder answer for the current
	 * point.
	 */
	private String addressNameUp, addressNameDown;
	private Bitmap pin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The skin layout is used only when it holds a mapview, because the cast and setup below
		// need that view; otherwise the default layout is used.
		View v = ThemeUtil.getSkinLayoutByActivity(this, ThemeUtil.RICH_MEDIA_MAP_CHOOSE_ACTIVITY);
		if (v != null && v.findViewById(R.id.mapview) != null) {
			setContentView(v);
		} else {
			setContentView(R.layout.moments_new_diary_map);
		}
		// Decoded once here and drawn on every overlay draw.
		pin = BitmapFactory.decodeResource(getResources(), R.drawable.map_my_pos);
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(15);
		mapView.getOverlays().add(new ChooseOverLay());
		Location location = getLastLocation();
		if (location != null) {
			// GeoPoint takes microdegrees, so latitude 48.8566 becomes (int) 48856600.0 =
			// 48856600; the cast truncates any smaller fraction.
			choose(new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6)));
		}
		findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** Null without a location permission or a fix. */
	private Location getLastLocation() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		try {
			// Asks the GPS provider when LocationUtils.isOpenGps reports true, otherwise the
			// network provider; any exception, such as a missing permission, gives null.
			return lm.getLastKnownLocation(LocationUtils.isOpenGps(this) ? LocationManager.GPS_PROVIDER
					: LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			return null;
		}
	}

	/** Marks p and looks up its address in the background. */
	private void choose(final GeoPoint p) {
		point = p;
		addressNameUp = null;
		addressNameDown = null;
		mapView.getController().animateTo(p);
		mapView.invalidate();
		// getFromLocation blocks on the network, so it runs on its own thread, and the fields are
		// touched only inside runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				try {
					// Converts back to degrees, 48856600 / 1E6 = 48.8566, and asks for at most one
					// result.
					List<Address> list = new Geocoder(RichMediaMapChooseActivity.this).getFromLocation(
							p.getLatitudeE6() / 1E6, p.getLongitudeE6() / 1E6, 1);
					if (list == null || list.isEmpty()) {
						return;
					}
					final Address a = list.get(0);
					runOnUiThread(new Runnable() {
						public void run() {
							// Ignored when another place was tapped meanwhile.
							if (p == point) {
								addressNameUp = a.getFeatureName();
								addressNameDown = a.getAddressLine(0);
								mapView.invalidate();
							}
						}
					});
				} catch (Exception e) {
					// A failed lookup leaves both address strings null, so the mark is drawn
					// without a label.
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void save() {
		if (point == null) {
			return;
		}
		// The snapshot is the size of the map view, and draw includes the overlays, so the pin and
		// label appear in the saved image.
		Bitmap snapshot = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
		mapView.draw(new Canvas(snapshot));
		String mapUri = IOUtil.getMapSaveDir() + File.separator + UUID.randomUUID().toString() + ".png";
		// When saving fails, a toast is shown and the screen stays open so the user can try again.
		if (!IOUtil.savePicToShareDir(snapshot, IOUtil.getMapSaveDir(), mapUri)) {
			Toast.makeText(this, R.string.sdcardRem, 3000).show();
			return;
		}
		Intent intent = getIntent();
		intent.putExtra("mapUri", mapUri);
		// Sent as decimal-degree strings: 48856600 gives "48.8566".
		intent.putExtra("mapInfoLatitude", String.valueOf(point.getLatitudeE6() / 1E6));
		intent.putExtra("mapInfoLongtitude", String.valueOf(point.getLongitudeE6() / 1E6));
		intent.putExtra("mapInfoAddressNameUp", addressNameUp);
		intent.putExtra("mapInfoAddressNameDown", addressNameDown);
		// The result goes back on the launching intent, so any extras the caller put there return
		// as well.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/** Moves the mark to a tapped place and draws it, with the first address line beside it. */
	class ChooseOverLay extends Overlay {
		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			choose(p);
			// Returning true consumes the tap.
			return true;
		}

		@Override
		public boolean draw(Canvas canvas, MapView mapview, boolean shadow, long when) {
			if (point != null) {
				Point xy = new Point();
				// The projection maps the point to screen pixels for the current pan and zoom.
				mapview.getProjection().toPixels(point, xy);
				// The pin's top-left corner is on the place, as in RichMediaMapShowActivity.
				canvas.drawBitmap(pin, xy.x, xy.y, null);
				if (addressNameUp != null) {
					Paint paint = new Paint();
					paint.setTextSize(18);
					// The label starts just right of the pin, with its baseline 18 px below the
					// pin's top to match the text size.
					canvas.drawText(addressNameUp, xy.x + pin.getWidth(), xy.y + 18, paint);
				}
			}
			return true;
		}
	}
}
