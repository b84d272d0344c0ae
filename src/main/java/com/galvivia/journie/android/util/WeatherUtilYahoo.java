/*
 * Fetches weather for the device's location on a background thread. It gets a Location from
 * LocationHelper, resolves it to a WOEID through a geocoding request, fetches a forecast through
 * HttpUtil, and hands the response to a YahooWeatherParser built with the caller's Handler.
 * Failures are only logged, and nothing is requested when no location is available.
 */
package com.galvivia.journie.android.util;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class WeatherUtilYahoo {

	public static final String TAG = "WeatherUtilYahoo";

    /**
     * Reads to the end of the stream in 4096-byte chunks, decoding each with the default charset.
     * The caller closes the stream.
     */
    public static String inputStream2String(InputStream in) throws IOException {

        StringBuffer out = new StringBuffer();

        byte[] b = new byte[4096];

        for (int n; (n = in.read(b)) != -1;) {
            out.append(new String(b, 0, n));
        }
        return out.toString();

    }

    // get WOEID from the yahoo api based on location passed
    public static String getWOEID(Location location) throws Exception {
        String request = "http://where.yahooapis.com/geocode?" + "location="
                + location.getLatitude() + "," + location.getLongitude()
                + "&flags=J&gflags=R" + "&appid=YOUR_APP_ID";
        // The request goes through ConfigConstant.toServer before the connection opens. The
        // finally block closes the stream even when reading fails.
        URL url = new URL(ConfigConstant.toServer(request));
        InputStream is = url.openStream();
        String jsonStr;
        try {
            jsonStr = inputStream2String(is);
        } finally {
            is.close();
        }
        JSONObject json = new JSONObject(jsonStr);
        // Takes the first result's woeid. An empty Results array makes getJSONObject(0) throw
        // JSONException, which propagates to the caller.
        String woeid = json.getJSONObject("ResultSet").getJSONArray("Results")
                .getJSONObject(0).getString("woeid");

        return woeid;

    }
    
    /**
     * Returns at once while the lookup runs on a new thread. ClientProtocolException is caught
     * before IOException because it is a subclass of it.
     */
    public static void updateWeatherYahoo(final Context context, final Handler mHandler) {
        Thread thread =  new Thread() {
            @Override
            public void run() {
              
                LocationHelper helper = new LocationHelper(context);
                Location location = helper.getLocation();
                if(location!=null){
                    try {
                        String request = "http://weather.yahooapis.com/forecastrss?w="
                        + WeatherUtilYahoo.getWOEID(location) + "&u=c";
                        YahooWeatherParser parser = new YahooWeatherParser(mHandler);
                        parser.parse(HttpUtil.getWeather(request));
                    } catch (ClientProtocolException e) {
                        Log.e(TAG, "updateWeather:ClientProtocolException",e);
                    } catch (IOException e) {
                        Log.e(TAG, "updateWeather:IOException",e);
                    } catch (Exception e) {
                        Log.e(TAG, "updateWeather:Exception",e);
                    }
                }
            }
        };
        thread.start();
    }
}
