/*
 * Shows one saved location on a Google map, read from four string extras: latitude and longitude
 * in decimal degrees, plus an upper and a lower address line. onCreate picks a layout and copies
 * the extras into fields. initView then sets up the map, centres it on the point and adds a
 * MyOverLay. The overlay reads the activity's latitude and longtitude fields on every draw, so
 * both must hold parseable numbers before the map first draws.
 */
package com.galvivia.journie.android.diary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.StringUtils;

import java.util.List;

public class RichMediaMapShowActivity extends MapActivity {
	private MapView mapView;

	private MapController mapController;

	private Intent mIntent;

	private Button btnOk;

	private String latitude, longtitude, addressNameUp, addressNameDown;

	private MyOverLay myOverLay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Tries a themed layout first; if none is returned, or setting it throws, the bundled map
		// layout is used instead.
		View v = ThemeUtil.getSkinLayoutByActivity(this, 1020);
		if (v != null) {
			try {
				setContentView(v);
			} catch (Exception e) {
				setContentView(R.layout.moments_new_diary_map);
			}
		} else {
			setContentView(R.layout.moments_new_diary_map);
		}
		mIntent = getIntent();
		latitude = mIntent.getStringExtra("mapInfoLatitude");
		longtitude = mIntent.getStringExtra("mapInfoLongtitude");
		addressNameUp = mIntent.getStringExtra("mapInfoAddressNameUp");
		addressNameDown = mIntent.getStringExtra("mapInfoAddressNameDown");

		// If initView fails on the themed layout, for example because a view it looks up is
		// absent, the default layout is set and initView runs once more; a second failure is not
		// caught.
		try {
			initView();
		} catch (Exception e) {
			setContentView(R.layout.moments_new_diary_map);
			initView();
		}
	}

	private void initView() {
		btnOk = (Button) findViewById(R.id.btnDone);
		// The done button is hidden, as this screen only displays a location.
		btnOk.setVisibility(View.GONE);
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setTraffic(true);
		mapView.setSatellite(false);
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);
		mapView.setEnabled(true);
		mapController = mapView.getController();
		mapController.setZoom(15);
		//my location
		myOverLay = new MyOverLay();
		myOverLay.setLocation(addressNameUp, addressNameDown);
		List<Overlay> overLays = mapView.getOverlays();
		overLays.add(myOverLay);
		// GeoPoint takes integer microdegrees, so 31.2304 becomes 31230400; parsing throws if an
		// extra is absent or not numeric.
		GeoPoint p = new GeoPoint((int) (Double.parseDouble(latitude) * 1E6),
				(int) (Double.parseDouble(longtitude) * 1E6));
		mapController.animateTo(p);
		//end my location

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RichMediaMapShowActivity.this.finish();
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Reports a cancelled result before closing; returning true consumes the key so
			// default back handling does not also run.
			setResult(RESULT_CANCELED);
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		mapController = null;
		mapView = null;
		myOverLay = null;
		btnOk = null;
		super.onDestroy();
	}

	/**
	 * Draws the pin and, when an upper address line is set, a label bubble with an icon and up to
	 * two text lines above it.
	 */
	class MyOverLay extends Overlay { 
		private String addressNameUp;
		private String addressNameDown;
		public void setLocation(String addressNameUp, String addressNameDown) {
			this.addressNameUp = addressNameUp;
			this.addressNameDown = addressNameDown;
		}

		public boolean draw(Canvas canvas, MapView mapview, boolean shadow,
				long when) {
			super.draw(canvas, mapview, shadow); 
			Paint paint = new Paint();
			Point myScreenCoords = new Point();
			// The screen position is projected again on each draw, so the pin follows panning and
			// zooming.
			GeoPoint geoPoint = new GeoPoint(
					(int) (Double.parseDouble(latitude) * 1E6),
					(int) (Double.parseDouble(longtitude) * 1E6));
			mapview.getProjection().toPixels(geoPoint, myScreenCoords);
			paint.setStrokeWidth(1);
			paint.setARGB(255, 255, 0, 0);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_my_pos);
			// The pin bitmap's top-left corner sits on the projected point.
			canvas.drawBitmap(bmp, myScreenCoords.x, myScreenCoords.y, paint);
			if (!StringUtils.isEmpty(addressNameUp)) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// inSampleSize 2 decodes the bubble at half width and height, e.g. a 300x100 image
				// comes out 150x50.
				opts.inSampleSize = 2;
				Bitmap bg = BitmapFactory.decodeResource(getResources(),
						R.drawable.map_pos_des_bg, opts);
				// The bubble is centred on the point and shifted 23 px right, and its top is one
				// pin height minus 3 px above the point; a 150 px bubble at point x 400 has its
				// left edge at 348.
				canvas.drawBitmap(bg, myScreenCoords.x - bg.getWidth() / 2 + 23,
						myScreenCoords.y - bmp.getHeight() + 3, paint);
				Bitmap descripIcon = BitmapFactory.decodeResource(getResources(),
						R.drawable.location_logo_icon);
				canvas.drawBitmap(descripIcon, myScreenCoords.x - bg.getWidth()
						/ 2 + 21, myScreenCoords.y - bmp.getHeight() + 3
						+ (bg.getHeight() - descripIcon.getHeight()) / 2 - 10, paint);
				paint.setARGB(255, 255, 255, 255);
				paint.setTextSize(18);
				paint.setStyle(Paint.Style.FILL);
				String descrip = addressNameUp;
				// Text starts just right of the icon; the lower line is drawn 33 px below the
				// upper one (offsets 15 and 48).
				canvas.drawText(descrip, myScreenCoords.x - bg.getWidth() / 2 + 21
						+ descripIcon.getWidth(), myScreenCoords.y
						- bmp.getHeight() + 3 + (bg.getHeight() - descripIcon.getHeight())
						/ 2 + 15, paint);
				if (addressNameDown != null)
					canvas.drawText(addressNameDown, myScreenCoords.x
							- bg.getWidth() / 2 + 21 + descripIcon.getWidth(),
							myScreenCoords.y - bmp.getHeight() + 3
									+ (bg.getHeight() - descripIcon.getHeight()) / 2
									+ 48, paint);
			}
			// Returning true asks the map to call draw again right away.
			return true;
		}
	}
}
