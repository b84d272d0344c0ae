/*
 * Reads the cached weather on a background thread, then on the UI thread sets the matching icon
 * only when the cache is fresh; otherwise the ImageView keeps its current image.
 */
package com.galvivia.journie.android.home;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.galvivia.journie.android.util.WeatherUtil;

/**
 * Shows the cached weather icon while the cached weather is under two hours old.
 */
public class WeatherIconAsyncTask extends AsyncTask<Void, Void, Integer> {
	private Context context;
	private ImageView ivWeather;

	public WeatherIconAsyncTask(Context context, ImageView ivWeather) {
		this.context = context;
		this.ivWeather = ivWeather;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int[] weatherInfo = WeatherUtil.getWeatherInfo(context);
		// Index 5 of the cached array selects the icon resource; null marks a stale cache.
		return WeatherUtil.isPassTwoHours(weatherInfo) ? null : WeatherUtil.getWeatherDesByIndex(weatherInfo[5]);
	}

	@Override
	protected void onPostExecute(Integer resId) {
		if (resId != null) {
			ivWeather.setImageResource(resId);
		}
	}
}
