/*
 * Turns finger strokes into handwriting that goes into an attached EditText 800 ms after a stroke
 * ends, unless a new stroke starts first. Each stroke is built in a live Path during the touch and
 * committed to an offscreen bitmap on finger up. Its width and colour are recorded in two parallel
 * lists so that undo and clear can rebuild the bitmap. A worker thread sleeps, then posts to the
 * Handler from setmHandler a capture that is scaled, inserted at the cursor and wiped. Inserted
 * bitmaps are kept so that clearBitmapList or clearBitmapCache can recycle them.
 */
package com.galvivia.journie.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.paint.DrawPath;
import com.galvivia.journie.android.paint.PathPaint;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.ImgUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handwriting view: after a short pause following each stroke, the drawing
 * is scaled down and inserted as an image into the attached EditText.
 */
public class DelayPaintView extends View
{

	/**
	 * Context cast to Activity, used only to read the display size.
	 */
	private Activity mActivity;
	
	private Context context;

	public void setEditTextForHandWrite(EditText editText)
	{
		setEtHandWrite(editText);
	}

	/**
	 * Size of the offscreen bitmap; every constructor replaces these defaults with the
	 * display-derived size or the size it is given.
	 */
	private int screenWidth = 320;

	private int screenHeight = 350;

	/**
	 * Offscreen bitmap holding the committed strokes; reDrawOnBitmap replaces it and points
	 * mCanvas at the new one.
	 */
	private Bitmap  mBitmap;

	private Canvas mCanvas;

	/**
	 * Stroke in progress; it is non-null only between ACTION_DOWN and ACTION_UP, and onDraw draws
	 * it over the bitmap.
	 */
	private Path mPath;
	
	private int prevColor;

	private Paint mBitmapPaint;

	private Paint mPaint;

	/**
	 * savePath and pathPaintList run in parallel: index i holds stroke i's path with its paint and
	 * its width and colour, in drawing order.
	 */
	private List<DrawPath> savePath;

	private List<PathPaint> pathPaintList;

	private DrawPath dp;

	private PathPaint pathPaint;

	/**
	 * Width and colour of the oldest remaining stroke, captured on the first undo so that an undo
	 * with no strokes left can restore them.
	 */
	private PathPaint rootPaint;

	private int width;

	private int color;

	public void setStrokeWidth(int width)
	{
		this.width = width;
		mPaint.setStrokeWidth(this.width);
	}

	public void setPaintColor(int color)
	{
		this.color = color;
		mPaint.setColor(this.color);
	}

	public int getStrokeWidth()
	{
		return width;
	}

	public int getStrokeColor()
	{
		return color;
	}

	public void setEraserAble(boolean enable)
	{
		if (enable)
		{
			prevColor = mPaint.getColor();
			
			// white with zero alpha
			this.color = 0x00FFFFFF;
			mPaint.setColor(this.color);
			// CLEAR mode wipes the pixels a stroke covers on the offscreen bitmap to transparent
			// rather than painting a colour.
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		} else
		{
			// Leaving eraser mode drops the transfer mode and restores the colour saved when
			// eraser mode was enabled.
			this.mPaint.setXfermode(null);
			this.mPaint.setColor(prevColor);
			this.color = prevColor;
		}
	}
	
	/**
	 * Sizes the bitmap to the given width and height instead of the display; the context must be
	 * an Activity because of the cast.
	 */
	public DelayPaintView(Context context, int width, int height)
	{
		super(context);
		this.context = context;
		this.mActivity = (Activity) context;
		initScreenWidthAndHeight();
		this.screenWidth = width;
		this.screenHeight = height;

		mBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_4444);
		mCanvas = new Canvas(mBitmap);
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		
		mPaint = new Paint();
		this.width = 12;
		this.color = Color.BLACK;
		mPaint.setColor(this.color);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);

		mPaint.setStrokeWidth(this.width);

		savePath = new ArrayList<DrawPath>();
		pathPaintList = new ArrayList<PathPaint>();
	}
	
	 
	
	/**
	 * Display width by display height minus 100 pixels, so a 480x800 display gives a 480x700
	 * bitmap.
	 */
	private  void initScreenWidthAndHeight()
	{
		this.screenWidth =mActivity.getWindowManager().getDefaultDisplay().getWidth(); 
		this.screenHeight = mActivity.getWindowManager().getDefaultDisplay().getHeight() - 100;
	}

	/**
	 * Same setup as the sized constructor, except that the bitmap keeps the display-derived size.
	 */
	public DelayPaintView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		this.mActivity = (Activity) context;
		initScreenWidthAndHeight();
		mBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_4444);
		mCanvas = new Canvas(mBitmap);
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		
		mPaint = new Paint();
		this.width = 12;
		this.color = Color.BLACK;
		mPaint.setColor(this.color);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);

		mPaint.setStrokeWidth(this.width);

		savePath = new ArrayList<DrawPath>();
		pathPaintList = new ArrayList<PathPaint>();
	}

	public DelayPaintView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		this.mActivity = (Activity) context;
		initScreenWidthAndHeight();
		mBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_4444);
		mCanvas = new Canvas(mBitmap);
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		
		mPaint = new Paint();
		this.width = 12;
		this.color = Color.BLACK;
		mPaint.setColor(this.color);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);

		mPaint.setStrokeWidth(this.width);

		savePath = new ArrayList<DrawPath>();
		pathPaintList = new ArrayList<PathPaint>();
	}

	/**
	 * 使用屏幕大小初始化宽度和高度
	 * 
	 * @param context
	 */
	public DelayPaintView(Context context)
	{
		super(context);
		this.context = context;
		this.mActivity = (Activity) context;
		initScreenWidthAndHeight();
		mBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_4444);
		mCanvas = new Canvas(mBitmap);
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);

		mPaint = new Paint();
		this.width = 12;
		this.color = Color.BLACK;
		mPaint.setColor(this.color);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);

		mPaint.setStrokeWidth(this.width);

		savePath = new ArrayList<DrawPath>();
		pathPaintList = new ArrayList<PathPaint>();
	}

	

	/**
	 * Draws the committed strokes first and the live stroke on top, so a stroke shows while the
	 * finger moves, before it reaches the bitmap.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(0x00FFFFFF);
		
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		if (mPath != null)
		{
			canvas.drawPath(mPath, mPaint);
		}
		super.onDraw(canvas);
	}

	/**
	 * Returns null when there is no SD card. Otherwise it captures the given view, writes it as a
	 * PNG named path under IOUtil's picture directory, recycles the capture and returns the
	 * absolute file path.
	 */
	public String savePic(DelayPaintView paintView, String path)
	{

		if (!IOUtil.existSDCard())
		{
			return null;
		} else
		{
			Bitmap bitmap = mScreenCapture(paintView);

			String filePath = savePaintViewForBitmap(bitmap, path);

			if (bitmap != null && !bitmap.isRecycled())
			{
				bitmap.recycle();
				bitmap = null;
			}
			return filePath;
		}
	}

	/**
	 * save paintView as bitmap
	 * 
	 * @param bitmap
	 * @param path
	 * @return the absolute path of the saved file
	 */
	private String savePaintViewForBitmap(Bitmap bitmap, String path)
	{
		File filePathDir = new File(IOUtil.getPicSaveBasicPath());
		if (!filePathDir.exists())
		{
			filePathDir.mkdir();
		}

		File file = new File(filePathDir, path);
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(file);
			if (fos != null)
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		// The path is returned even when writing failed, because exceptions are only printed; the
		// quality value 90 has no effect for PNG.
		return file.getAbsolutePath();
	}

	/**
	 * Copies the view's drawing cache into a new bitmap of the view's current width and height, so
	 * the cache can be destroyed and recycled while the copy lives on.
	 */
	private Bitmap mScreenCapture(View mView)
	{
		mView.setDrawingCacheEnabled(true);
		mView.buildDrawingCache();
		Bitmap bitmap = mView.getDrawingCache();
		int width = mView.getWidth();
		int height = mView.getHeight();
		Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, width, height);
		mView.destroyDrawingCache();

		if (bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
			bitmap = null;
		}

		return b;
	}

	private float mx, my;

	private static final float TOUCH_TOLERANCE = 4;

	/**
	 * Returns true for every event so that the view keeps receiving the rest of the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// A new stroke cancels any pending insert, so a word of several strokes is inserted
			// once, after the pause that follows its last stroke.
			cancelTimeCount();
			mPath = new Path();
			// dp pairs the path with mPaint, while pathPaint snapshots the current width and
			// colour as ints for replay in reDrawOnBitmap.
			dp = new DrawPath(mPath, mPaint);
			pathPaint = new PathPaint(width, color);

			touch_start(x, y);

			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:

			touch_move(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();

			startTimeCount();
			break;
		}
		return true;
	}

	private void startTimeCount()
	{
		// Each ACTION_UP starts a fresh thread, and only the latest one is kept for
		// cancelTimeCount to interrupt.
		myThread = getThread();
		myThread.start();
	}

	private Thread getThread()
	{
		return new Thread()
		{
			@Override
			public void run()
			{
				if (!Thread.currentThread().isInterrupted())
				{
					try
					{
						// An interrupt during this sleep makes run return, which is how a new
						// touch cancels the insert.
						Thread.sleep(800);
					} catch (InterruptedException e)
					{
						return;
					}
					if (etHandWrite != null)
					{

						// The capture and the EditText change are posted to mHandler so that they
						// run on that handler's thread rather than on this worker.
						mHandler.post(new Runnable()
						{

							@Override
							public void run()
							{

								DelayPaintView.this.setDrawingCacheEnabled(true);
								DelayPaintView.this.buildDrawingCache();

								Bitmap b = DelayPaintView.this
										.getDrawingCache();
								// The image is scaled to a seventh of the bitmap height, so 700
								// gives 100 pixels; 60 is used when that comes to zero, which
								// happens below 7 pixels.
								int height = screenHeight / 7;
								if ( height <= 0)
									height = 60;
								
								Bitmap bitmap = ImgUtil.realZoomImage(b, -1, height);

								DelayPaintView.this.destroyDrawingCache();
								
								if (b != null )
								{
									b.recycle();
									b = null;
								}

								if (null != bitmap) {

									onClick_RandomInsertPhoto("", bitmap);
									// The pad is wiped once its image is inserted, so the next
									// word starts on an empty bitmap.
									clear();
								}
								System.gc();
							}
						});

					}
				}
			}
		};
	}

	private Thread myThread;

	private Handler mHandler;

	private List<Bitmap> bitmapList;

	/**
	 * Builds a one-image Spanned from an img tag whose ImageGetter returns the bitmap at its
	 * natural size, then inserts it at the cursor of etHandWrite. The bitmap is kept in bitmapList
	 * for later recycling; a null bitmap does nothing.
	 */
	public void onClick_RandomInsertPhoto(String drawResName, Bitmap bm)
	{
		if (bitmapList == null)
		{
			bitmapList = new ArrayList<Bitmap>();
		}
		
		if( null != bm ) {
		
			final Bitmap bitmap = bm;
			bitmapList.add(bitmap);

			Html.ImageGetter imageGetter = new Html.ImageGetter()
			{
				@Override
				public Drawable getDrawable(String source)
				{
					Log.i("source", source);
					Drawable drawable = new BitmapDrawable(bitmap);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					return drawable;
				}
			};
			CharSequence image = Html.fromHtml(
					"<img src='" + drawResName + "'/>", imageGetter, null);
	
			int index = etHandWrite.getSelectionStart(); // 获取光标所在位置
			Editable edit_text = etHandWrite.getText();
            int blen = edit_text.length();
            
            // With the cursor inside the text, the content is split and rebuilt: for "abcd" with
            // the cursor at 2, the result is "ab", then the image, then "cd". With the cursor at
            // the end, the image is simply appended.
            if(index < blen){
                    CharSequence text = edit_text.subSequence(0, blen);
                    CharSequence text1 = text.subSequence(0, index);
                    CharSequence text2 = text.subSequence(index, blen);
                    etHandWrite.setText(null);
                    etHandWrite.append(text1);
                    etHandWrite.append(image);
                    etHandWrite.append(text2);
            }else{
                   etHandWrite.append(image);
            }
			// Moves the cursor one past its old spot, just after the image, for example from 2 to
			// 3.
			etHandWrite.setSelection(index + 1);

		}
	}

	/**
	 * Recycles each inserted bitmap and empties the list, then also recycles the offscreen stroke
	 * bitmap that onDraw and touch_up draw with.
	 */
	public void clearBitmapCache()
	{
		if(bitmapList != null){
			Iterator<Bitmap> it = bitmapList.iterator();
			while (it.hasNext())
			{
				Bitmap myScreenCapturFilePath = it.next();
				if (myScreenCapturFilePath != null
						&& !myScreenCapturFilePath.isRecycled())
				{
					myScreenCapturFilePath.recycle();
					myScreenCapturFilePath = null;
				}
			}
			bitmapList.clear();
		}
		if(mBitmap != null && !mBitmap.isRecycled()){
			mBitmap.recycle();
		}
	}

	/**
	 * Does the same as clearBitmapCache but leaves the offscreen stroke bitmap alone.
	 */
	public void clearBitmapList()
	{
		if(bitmapList != null){
			Iterator<Bitmap> it = bitmapList.iterator();
			while (it.hasNext())
			{
				Bitmap myScreenCapturFilePath = it.next();
				if (myScreenCapturFilePath != null
						&& !myScreenCapturFilePath.isRecycled())
				{
					myScreenCapturFilePath.recycle();
					myScreenCapturFilePath = null;
				}
			}
			bitmapList.clear();
		}
	}

	/**
	 * An interrupt wakes the pending thread from its sleep so that it exits without inserting;
	 * interrupting a thread that has finished has no effect.
	 */
	private void cancelTimeCount()
	{
		if(myThread != null)
		{
			try
			{
				myThread.interrupt();
			} catch (Exception e)
			{
			}
		}
	}

	/**
	 * Ends the stroke at the last accepted point, paints it into the offscreen bitmap and records
	 * it; setting mPath to null stops onDraw from drawing the stroke a second time.
	 */
	private void touch_up()
	{
		mPath.lineTo(mx, my);
		mCanvas.drawPath(mPath, mPaint);

		savePath.add(dp);
		pathPaintList.add(pathPaint);
		mPath = null;
	}

	private void touch_start(float x, float y)
	{
		mPath.moveTo(x, y);
		mx = x;
		my = y;
	}

	/**
	 * Points closer than 4 pixels on both axes are skipped. Otherwise a quadratic curve runs to
	 * the midpoint with the previous point as its control, so moving from (10,10) to (20,10) gives
	 * quadTo(10,10,15,10), which smooths the line.
	 */
	private void touch_move(float x, float y)
	{
		float dx = Math.abs(x - mx);
		float dy = Math.abs(y - my);

		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
		{
			mPath.quadTo(mx, my, (x + mx) / 2, (y + my) / 2);
			mx = x;
			my = y;
		}
	}

	/**
	 * Drops the latest stroke and rebuilds the bitmap from the rest. The first undo saves the
	 * oldest stroke's width and colour in rootPaint; an undo with no strokes left restores those
	 * to the brush once and then forgets them.
	 */
	public void undo()
	{
		if (savePath != null && pathPaintList != null && savePath.size() > 0
				&& pathPaintList.size() > 0)
		{
			if (rootPaint == null)
				rootPaint = pathPaintList.get(0);
			savePath.remove(savePath.size() - 1);
			pathPaintList.remove(pathPaintList.size() - 1);
			Log.i("size_path_paint", savePath.size() + "<--->"
					+ pathPaintList.size());
			reDrawOnBitmap();

		} else if (rootPaint != null)
		{
			mPaint.setStrokeWidth(rootPaint.getWidth());
			this.width = rootPaint.getWidth();
			mPaint.setColor(rootPaint.getColor());
			this.color = rootPaint.getColor();
			rootPaint = null;
		}
	}

	/**
	 * Looks up colours color_1 to color_24 by name and returns the zero-based index of the first
	 * one equal to the brush colour, so a match on color_3 returns 2; it returns -1 when none
	 * match.
	 */
	public int getPosForColor()
	{
		for (int i = 1; i <= 24; i++)
		{
			String color_name = "color_" + i;
			int currentColor = context.getResources().getColor(
					getColorByName(color_name));

			if (currentColor == color)
				return i - 1;
		}
		return -1;
	}

	/**
	 * Reads the resource id from the R.color field of that name by reflection, and returns 0 if
	 * the lookup throws.
	 */
	private int getColorByName(String colorName)
	{
		int color = 0;
		try
		{
			color = Integer.parseInt(R.color.class.getField(colorName).get(null)
					.toString());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return color;
	}

	/**
	 * Empties the stroke history and rebuilds a blank bitmap; when no strokes are recorded,
	 * nothing changes.
	 */
	public void clear()
	{
		if (savePath != null && pathPaintList != null && savePath.size() > 0
				&& pathPaintList.size() > 0)
		{

			savePath.clear();
			pathPaintList.clear();
			this.reDrawOnBitmap();
		}
	}

	/**
	 * Swaps in a new blank bitmap of the same size and replays each recorded stroke in order. Each
	 * step also sets the brush to that stroke's width and colour, so afterwards the brush matches
	 * the last replayed stroke.
	 */
	private void reDrawOnBitmap()
	{
		if(mBitmap != null && !mBitmap.isRecycled())
		{
			mBitmap.recycle();
			mBitmap = null;
		}
		
		mBitmap = Bitmap.createBitmap(screenWidth, screenHeight,Bitmap.Config.ARGB_4444);
		mCanvas.setBitmap(mBitmap);
		Iterator<DrawPath> it = savePath.iterator();
		Iterator<PathPaint> it_pp = pathPaintList.iterator();
		while (it.hasNext() && it_pp.hasNext())
		{
			DrawPath dp = it.next();
			PathPaint pp = it_pp.next();
			mPaint.setStrokeWidth(pp.getWidth());
			this.width = pp.getWidth();
			mPaint.setColor(pp.getColor());
			this.color = pp.getColor();
			mCanvas.drawPath(dp.getPath(), dp.getPaint());
		}
		invalidate();
	}

	public void setEtHandWrite(EditText etHandWrite)
	{
		this.etHandWrite = etHandWrite;
	}

	private EditText etHandWrite;

	/**
	 * The worker posts the delayed insert to this handler whenever an EditText is attached.
	 */
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	
}
