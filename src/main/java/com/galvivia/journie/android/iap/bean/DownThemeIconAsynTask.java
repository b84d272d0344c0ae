/*
 * Runs a GET for the icon on a worker thread and hands the decoded bitmap to the UI thread, which
 * caches it and shows it. A null result at any step leaves both the cache and the view untouched.
 */
package com.galvivia.journie.android.iap.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fetches a store icon, keeps it in MomentsApplication.themeIconMapCache under its URL and sets it
 * as the background of the cell's ImageView, unless the cell was reused for another position.
 */
public class DownThemeIconAsynTask extends AsyncTask<String, Integer, Bitmap> {
	ImageView ivTheme;
	/**
	 * The view shows the icon only while its tag still equals this position.
	 */
	int position;
	/**
	 * Used only as the cache key; the URL actually fetched is the first argument to execute.
	 */
	String iconUrl;

	public DownThemeIconAsynTask(ImageView ivTheme, int position, int iapId, String iconUrl) {
		this.ivTheme = ivTheme;
		this.position = position;
		this.iconUrl = iconUrl;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		if (StringUtils.isEmpty(params[0])) {
			return bitmap;
		}
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(new HttpGet(params[0]));
			// Any status other than 200 gives no bitmap, and decodeStream also returns null for
			// data it cannot decode.
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream in = response.getEntity().getContent();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, so each task's client releases its connections.
			client.getConnectionManager().shutdown();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result == null) {
			return;
		}
		if (MomentsApplication.themeIconMapCache != null) {
			MomentsApplication.themeIconMapCache.put(iconUrl, result);
		}
		// valueOf boxes the position so equals can match an Integer tag; a view reused for another
		// row fails this test, while the cache still receives the icon.
		if (Integer.valueOf(position).equals(ivTheme.getTag())) {
			ivTheme.setBackgroundDrawable(new BitmapDrawable(result));
		}
	}
}
