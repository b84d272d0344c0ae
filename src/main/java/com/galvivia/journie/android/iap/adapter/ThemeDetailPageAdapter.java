/*
 * Shows one image per URL as ViewPager pages, downloading each image over HTTP the first time it
 * is needed and keeping decoded bitmaps in a map keyed by URL. instantiateItem inflates a page and
 * fills its ImageView from the map. On a miss it shows a placeholder and starts
 * DownThemePageIconAsynTask, whose onPostExecute swaps in the downloaded bitmap. The task also
 * stores the bitmap in the same map, so later pages for that URL skip the network. clearCache
 * empties and drops the map, and getImgByCache and the task each rebuild it when they find it
 * null.
 */
package com.galvivia.journie.android.iap.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ThemeDetailPageAdapter extends PagerAdapter {

	Context context;
	LayoutInflater inflater;
	int layoutId;
	List<String> urlList;
	/**
	 * Decoded bitmaps keyed by URL; it is null after clearCache, so getImgByCache, the task and
	 * clearCache each check it before use.
	 */
	Map<String, Bitmap> showMap;
	BitmapFactory.Options options;

	/**
	 * Holds only the most recently started download; each cache miss in instantiateItem overwrites
	 * it.
	 */
	DownThemePageIconAsynTask pageIconAsynTask;

	public ThemeDetailPageAdapter(Context context, int layoutId,
			List<String> urlList) {
		this.context = context;
		this.layoutId = layoutId;
		this.urlList = urlList;
		inflater = LayoutInflater.from(context);
		showMap = new HashMap<String, Bitmap>();
		options = new BitmapFactory.Options();
		// Decodes at half width and half height, so a 1000x800 image becomes a 500x400 bitmap with
		// a quarter of the pixels.
		options.inSampleSize = 2;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public void finishUpdate(View view) {
	}

	@Override
	public int getCount() {
		// urlList must be non-null, and its size is the page count.
		return urlList.size();
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		View view = inflater.inflate(layoutId, null);
		ImageView ivTheme = (ImageView) view.findViewById(R.id.ivThemeImg);

		Bitmap bitmap = getImgByCache(urlList.get(position));
		if (bitmap == null) {
			ivTheme.setImageResource(R.drawable.skin_loadfail_pic);
			pageIconAsynTask = new DownThemePageIconAsynTask(ivTheme,
					urlList.get(position));
			// If the download fails, the placeholder stays, because onPostExecute replaces it only
			// with a non-null result.
			pageIconAsynTask.execute(urlList.get(position));
		} else {
			ivTheme.setImageBitmap(bitmap);
		}

		((ViewPager) collection).addView(view, 0);
		// The page view itself is the key object, which is why isViewFromObject compares by
		// identity and destroyItem casts it back to View.
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	private Bitmap getImgByCache(String url) {
		if (showMap == null) {
			showMap = new HashMap<String, Bitmap>();
		}
		// A miss returns null, which instantiateItem takes as the cue to start a download.
		return showMap.containsKey(url) ? showMap.get(url) : null;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

	class DownThemePageIconAsynTask extends AsyncTask<String, Integer, Bitmap> {

		ImageView ivTheme;
		String url;

		public DownThemePageIconAsynTask(ImageView ivTheme, String url) {
			this.ivTheme = ivTheme;
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				ivTheme.setImageBitmap(result);
				super.onPostExecute(result);
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			// instantiateItem passes the same string as params[0] and url; the request uses
			// params[0] while the map is keyed by url.
			if (!StringUtils.isEmpty(params[0])) {
				Map<String, Bitmap> cache = showMap;
				if (cache == null) {
					cache = new HashMap<String, Bitmap>();
					showMap = cache;
				}
				if (cache.containsKey(url)) {
					bitmap = cache.get(url);
				} else {
					HttpGet httpGet = new HttpGet(params[0]);
					HttpClient client = new DefaultHttpClient();
					try {
						HttpResponse response = client.execute(httpGet);
						// Only status 200 is decoded; any other status, an I/O error or an
						// undecodable body leaves bitmap null.
						if (response != null
								&& response.getStatusLine().getStatusCode() == 200) {
							InputStream in = response.getEntity().getContent();
							bitmap = BitmapFactory.decodeStream(in, null,
									options);
							in.close();
							if (bitmap != null && url != null && showMap != null) {
								cache.put(url, bitmap);
							}
						}

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// Each task builds its own DefaultHttpClient, so its connection manager is
						// shut down here whatever the outcome.
						client.getConnectionManager().shutdown();
					}
				}
			}

			return bitmap;
		}
	}

	/**
	 * 清除图片缓存
	 */
	public void clearCache() {
		if (showMap != null) {
			showMap.clear();
			showMap = null;
		}
	}
}
