/*
 * Feeds a Gallery with images loaded from a list of URLs. Each row looks up its URL in the static
 * bitmap map held by EmojShowPageAdapter. On a miss it starts a DownThemePageIconAsynTask that
 * downloads, decodes and caches the image, then sets it on the view. The listener is told false
 * while an image is pending and true once one is shown, and gets the gallery and progress bar
 * passed back.
 */
package com.galvivia.journie.android.iap.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.iap.EmojManageActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class IAPImageAdapter extends BaseAdapter {
	private Context context;
	Gallery resGallery;
	private List<String> urlList;
	/**
	 * Holds only the most recently started task; earlier ones keep running on their own.
	 */
	DownThemePageIconAsynTask pageIconAsynTask;
	EmojManageActivity.OnShowImgLoadListener onShowImgLoadListener;
	private int layoutId;
	private LayoutInflater inflater;
	ProgressBar pbShowImg;
	
	public IAPImageAdapter(Context context,List<String> list,int layoutId, Gallery gallery, ProgressBar pbShowImg,
			EmojManageActivity.OnShowImgLoadListener onShowImgLoadListener) {
		this.context = context;
		this.urlList = list;
		this.layoutId=layoutId;
		this.resGallery=gallery;
		this.pbShowImg = pbShowImg;
		this.onShowImgLoadListener = onShowImgLoadListener;
		this.inflater= LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return urlList.size() ;
	}

	@Override
	public Object getItem(int position) {
		return urlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = inflater.inflate(layoutId, null);
		}
		ImageView ivDownEmojShow=(ImageView)convertView.findViewById(R.id.ivThemeImg);	
		String url = urlList.get(position);
		// The tag marks which URL the recycled view currently shows, so a late download for an
		// older URL does not replace its image.
		ivDownEmojShow.setTag(url);
		if (EmojShowPageAdapter.showMap != null && EmojShowPageAdapter.showMap.containsKey(url)) {
			ivDownEmojShow.setImageBitmap(EmojShowPageAdapter.showMap.get(url));
			if(onShowImgLoadListener != null)
			onShowImgLoadListener.onShowImgLoadCompleted(resGallery,pbShowImg,true);//图片加载已经完成
		} else{
			if(onShowImgLoadListener != null)
			onShowImgLoadListener.onShowImgLoadCompleted(resGallery,pbShowImg,false);//图片还未加载完成
			pageIconAsynTask=new DownThemePageIconAsynTask(ivDownEmojShow,urlList.get(position));
			// Each miss starts its own task, so the same URL can be fetched more than once before
			// the first result lands in the cache.
			pageIconAsynTask.execute(new String[] { urlList.get(position) });
		}
		return convertView;
	}
	
	class DownThemePageIconAsynTask extends AsyncTask<String, Integer, Bitmap>{
		ImageView ivTheme;
		String url;
		
		public DownThemePageIconAsynTask(ImageView ivTheme,String url) {
			this.ivTheme=ivTheme;
			this.url=url;
		}
		
		@Override 
	    protected void onPreExecute() {
			super.onPreExecute(); 
		} 
		
		@Override
	    protected void onPostExecute(Bitmap result) { 
			if(result!=null){
			   // Only setting the image depends on the tag; the listener is told of completion for
			   // any non-null result.
			   if (url.equals(ivTheme.getTag()))
			   ivTheme.setImageBitmap(result);
					if(onShowImgLoadListener != null)
					onShowImgLoadListener.onShowImgLoadCompleted(resGallery,pbShowImg,true);//图片加载已经完成
			   super.onPostExecute(result); 	  
			}
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			// The shared map is created on first use here, on the background thread.
			if (EmojShowPageAdapter.showMap == null)
				EmojShowPageAdapter.showMap = new HashMap<String, Bitmap>();
			if (EmojShowPageAdapter.showMap.containsKey(url)) {
				bitmap = EmojShowPageAdapter.showMap.get(url);
			} else {
				HttpGet get = new HttpGet(params[0]);
				HttpClient client = new DefaultHttpClient();
				try {					
					HttpResponse response = client.execute(get);
					// Any status other than 200 leaves bitmap null, so nothing is cached.
					if (response != null&& response.getStatusLine().getStatusCode() == 200) {
						InputStream is = response.getEntity().getContent();
						try {
							bitmap = BitmapFactory.decodeStream(is);
						} catch (OutOfMemoryError e) {  //内存溢出
							Log.v("nanoha", "IAPImageAdapter doInBackground bitmap OOM");
							BitmapFactory.Options opt = new BitmapFactory.Options();											
						    // The retry fetches the URL again because the first stream is already
						    // partly read. It decodes at half width and half height, e.g. 800x600
						    // becomes 400x300, a quarter of the pixels.
						    opt.inSampleSize = 2;
							is.close();
							is = client.execute(new HttpGet(params[0])).getEntity().getContent();
							bitmap = BitmapFactory.decodeStream(is, null, opt);
						} finally {
							// Closes whichever stream was read last, which is the retry's stream
							// when the first decode ran out of memory.
							is.close();
						}
						// A null bitmap from a failed decode is not cached, so later lookups
						// fetch again.
						if (bitmap != null)
							EmojShowPageAdapter.showMap.put(url, bitmap);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Shutting down the connection manager releases the client's connections on
					// success and failure alike.
					client.getConnectionManager().shutdown();
				}
			}
			return bitmap;
		}
	}
	
}
