/*
 * A finger-drawing surface that records strokes into an off-screen bitmap and supports pen width
 * and colour, a white eraser, undo, clear, a background image and saving the view as a PNG file.
 * Touch events build a Path; on release the path is painted through mCanvas and stored in
 * savePath, with its width and colour stored at the same index in pathPaintList. Undo and clear
 * shrink those two lists, and reDrawOnBitmap rebuilds the target bitmap by replaying what remains.
 * onDraw paints white, then the bitmap, then the stroke still being drawn. Every constructor casts
 * the context to Activity to read the display size.
 */
package com.galvivia.journie.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.paint.DrawPath;
import com.galvivia.journie.android.paint.PathPaint;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 画板
 * 
 */
public class PaintView extends View{

	private Paint           mPaint;
	private List<DrawPath>  savePath;
	private Paint           mBitmapPaint;                                   // 画布的画笔
	private Canvas mCanvas;
	private Path   mPath;
	private Bitmap mBitmap;                                                 // 手写时的原始图像
	private Bitmap desBgBitmap;                                             // 底图
	private Bitmap bgBitmap;                                                // 背景
	private DrawPath dp;
	private float mx;
	private float my;
	private Activity mActivity;
	private static final float TOUCH_TOLERANCE = 4;
	
	private PathPaint pathPaint;
	private List<PathPaint> pathPaintList;
	
	private PathPaint rootPaint;
	
	private Context context;
	
	
	public PaintView(Context context) {
		super(context);
		this.context = context;
		this.mActivity = (Activity) context;
		initScreenWidthAndHeight();
		// The bitmap is the display width by the display height minus 100; ARGB_4444 stores each
		// pixel in two bytes.
		mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Config.ARGB_4444);
		mCanvas = new Canvas(mBitmap);
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mPaint = new Paint();
		 color = Color.BLACK;
		 width = 12;
		mPaint.setColor(color);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(width);
		savePath = new ArrayList<DrawPath>();
		pathPaintList = new ArrayList<PathPaint>();
	}
	
	/**
	 * These defaults are replaced in every constructor, because field initializers run before the
	 * constructor body calls initScreenWidthAndHeight.
	 */
	private int screenWidth = 320;
	private int screenHeight = 350;
	
	public PaintView(Context context, int paintWidth, int paintHeight){
		super(context);
		this.context = context;
		this.mActivity = (Activity) context;
		initScreenWidthAndHeight();
		// The explicit size replaces the display size just read, so the bitmap is exactly
		// paintWidth by paintHeight.
		screenWidth = paintWidth;
		screenHeight = paintHeight;
		mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Config.ARGB_4444);
		mCanvas = new Canvas(mBitmap);
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mPaint = new Paint();
		 color = Color.BLACK;
		 width = 12;
		mPaint.setColor(color);	
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(width);
		savePath = new ArrayList<DrawPath>();
		pathPaintList = new ArrayList<PathPaint>();
	}

	
	public PaintView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		this.mActivity = (Activity) context;
		initScreenWidthAndHeight();
		mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Config.ARGB_4444);
		mCanvas = new Canvas(mBitmap);
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mPaint = new Paint();
		 color = Color.BLACK;
		 width = 12;
		mPaint.setColor(color);	
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(width);
		savePath = new ArrayList<DrawPath>();
		pathPaintList = new ArrayList<PathPaint>();
	}
	
	
	public PaintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.mActivity = (Activity) context;
		initScreenWidthAndHeight();
		mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Config.ARGB_4444);
		mCanvas = new Canvas(mBitmap);
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mPaint = new Paint();
		 color = Color.BLACK;
		 width = 12;
		mPaint.setColor(color);	
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(width);
		savePath = new ArrayList<DrawPath>();
		pathPaintList = new ArrayList<PathPaint>();
	}

	private void initScreenWidthAndHeight() {
		screenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = mActivity.getWindowManager().getDefaultDisplay().getHeight() - 100;
	} 

	private int width;
	private int color;
	

	/**
	 * 水笔的粗细
	 * @param paintWidth 粗细
	 */
	public void setStrokeWidth(int paintWidth){
		// width is kept alongside mPaint because each new stroke records it into its PathPaint at
		// ACTION_DOWN.
		this.width = paintWidth;
		mPaint.setStrokeWidth(width);
	}
	
	/**
	 * 水笔的颜色
	 * @param paintColor 颜色
	 */
	public void setPaintColor(int paintColor){
		this.color = paintColor;
		mPaint.setColor(color);
	}
	
	
	/**
	 * 获取水笔的粗细
	 * @return
	 */
	public int getStrokeWidth(){
		return width;
	}
	
	
	/**
	 * 获取水笔的颜色
	 * @return
	 */
	public int getStrokeColor(){
		return color;
	}
	
	private int prevColor;
	
	/**
	 * 是否需要橡皮擦
	 * @param isErase
	 */
	public void setEraserAble(boolean isErase){
		// Erasing only paints white, so over a background image it leaves white marks. Example:
		// black pen, then true saves black in prevColor and switches to white, then false restores
		// black.
		if(isErase){
			prevColor = mPaint.getColor();
			color = Color.WHITE;
			mPaint.setColor(color);
		}else{
			mPaint.setColor(prevColor);
			color = prevColor;
		}
	}
	
	@Override 
    protected void onDraw(Canvas canvas) { 
        // mBitmap is preferred; desBgBitmap appears only once mBitmap is null or recycled, which
        // reDrawOnBitmap arranges when a background is set.
        canvas.drawColor(0xFFFFFFFF);//清屏
        if(mBitmap != null && !mBitmap.isRecycled()){
        	canvas.drawBitmap(mBitmap, 0,  0, mBitmapPaint);//显示画布
        }else{
        	if(desBgBitmap != null && !desBgBitmap.isRecycled()){
        		canvas.drawBitmap(desBgBitmap, 0, 0, mBitmapPaint);
        	}
        }
        if (mPath != null) {
            //实时的显示
            canvas.drawPath(mPath, mPaint);

        }
        
        super.onDraw(canvas); 
    } 
	
	/**
	 * 背景
	 * @param mBitmapUri
	 */
	public void setBgBitmap(String mBitmapUri){
		if(!StringUtils.isEmpty(mBitmapUri) && IOUtil.existSDCard()){
			Bitmap decoded = BitmapFactory.decodeFile(mBitmapUri);
			// Decoded files are copied into a mutable ARGB_4444 bitmap because a Canvas can only
			// draw into a mutable bitmap. If decoding fails, mBitmap becomes null and mCanvas
			// keeps its previous bitmap. Recorded strokes are not replayed here.
			mBitmap = decoded != null ? decoded.copy(Config.ARGB_4444, true) : null;
			if (mBitmap != null)
				mCanvas.setBitmap(mBitmap);
			invalidate();
		}
	}
	
	/**
	 * 保存画板图片
	 */
	public String savePic(PaintView paintView, String picName) {
		// Returns null when there is no SD card or the capture yields no bitmap. The drawing cache
		// is destroyed only after the file has been written, because the captured bitmap belongs
		// to that cache.
		String savePath = null;
		boolean sdExist = IOUtil.existSDCard();
		if (!sdExist)
			return null;
		Bitmap bitmap = mScreenCapture(paintView); 
		if (bitmap != null) {
			savePath = savePaintViewForBitmap(bitmap, picName);
			paintView.destroyDrawingCache();
		}
		return savePath;
	}
	
	/**
	 * 将图片保存到指定的目录
	 * @param bitmap
	 * @param fileName
	 * @return
	 */
	private String savePaintViewForBitmap(Bitmap bitmap, String fileName) {
		final File docFold = new File(IOUtil.getPicSaveBasicPath());
		if(!docFold.exists()){
			// mkdir creates only the last level of the directory path.
			docFold.mkdir();
		}
		File myImageFile = new File(docFold, fileName);
		// Any existing file of the same name is deleted, so the new image replaces it.
		if (myImageFile.exists())
			myImageFile.delete();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(myImageFile);
			if (out != null) { 	
				// PNG is lossless, so the encoder ignores the quality value of 90.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
				out.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is also closed here when compress or flush throws.
			IOUtil.closeQuietly(out);
		}
		// The path is returned only when the write succeeded.
		return myImageFile.getAbsolutePath();
	}
	
	/**
	 * 截取当前视图
	 * @param paintView
	 * @return
	 */
	private Bitmap mScreenCapture(View paintView) {
		paintView.setDrawingCacheEnabled(true);
		paintView.buildDrawingCache();
		// This bitmap is the view's drawing cache, so it stays valid only until the cache is
		// destroyed.
		Bitmap bitmap = paintView.getDrawingCache();  
		if (bitmap == null)
			bitmap = null;
		return bitmap;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// DOWN starts a new path and records the current width and colour, MOVE extends the path,
		// and UP commits it. Returning true keeps the MOVE and UP events coming to this view.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath = new Path();
			dp =  new DrawPath(mPath, mPaint);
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
			break;
		default:
			break;
		}
		return true;
	}
	private void touch_up() {
		// quadTo only reaches the midpoint between samples, so this line finishes the stroke at
		// the last accepted point. Clearing mPath afterwards stops onDraw from painting the stroke
		// as live.
		mPath.lineTo(mx, my);
		mCanvas.drawPath(mPath, mPaint);
		savePath.add(dp);
		pathPaintList.add(pathPaint);
		mPath = null;// 重新置空
	}
	private void touch_start(float x, float y) {
		mPath.moveTo(x, y);
		mx = x;
		my = y;
	}
	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mx);
		float dy = Math.abs(y - my);
		// Moves under 4 pixels on both axes are ignored. Example: from (10,10), a move to (12,13)
		// gives dx 2 and dy 3 and is skipped. A move to (15,10) gives dx 5, adds a curve with
		// control (10,10) ending at (12.5,10), and sets mx to 15.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// 从x1,y1到x2,y2画一条贝塞尔曲线，更平滑(直接mPath.LineTo也是可以的)
			mPath.quadTo(mx, my, (x + mx) / 2, (y + my) / 2);
			mx = x;
			my = y;
		}
	}
	
	
	/**
	 * 撤销
	 */
	public void undo(){
		if(savePath != null && pathPaintList != null && savePath.size() > 0 && pathPaintList.size() > 0){
			// 代表根路径
			if(rootPaint == null){
				// The first undo remembers the first stroke's width and colour. An undo with
				// nothing left restores mPaint to them and resets rootPaint.
				rootPaint = pathPaintList.get(0);
			}
			// Both lists drop their last entry together, so each stroke stays paired with its own
			// width and colour.
			savePath.remove(savePath.size() - 1); 
			pathPaintList.remove(pathPaintList.size() - 1);
			Log.i("size_path_paint", savePath.size() + "<--->" + pathPaintList.size());
			reDrawOnBitmap();
		}else{
			if(rootPaint != null){
				mPaint.setStrokeWidth(rootPaint.getWidth());
				mPaint.setColor(rootPaint.getColor());
				rootPaint = null;
			}
		}
	}
	
	public int getPosForColor(){
		int pos = -1;
		String colorName = null;
		// The colour resources color_1 to color_24 are looked up by name. The method returns the
		// zero-based index of the first one equal to the current colour, or -1 if none matches.
		// Example: a match on color_3 returns 2.
		for (int i = 1; i <= 24; i++) {
			colorName = "color_" + i;
			int nowColor = context.getResources().getColor(getColorByName(colorName));
			if(nowColor == color){
				pos = i - 1;
				break;
			}
		}
		return pos;
	}
	
	
	private int getColorByName(String colorName) {
        Field field = null;
        int x = 0;
        try {
            field = R.color.class.getField(colorName);
            // The static field holds the resource id, so it is read with a null instance. Any
            // failure leaves the result at 0.
            x = Integer.parseInt(field.get(null).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return x;
    }
	
	/**
	 * 清空
	 */
	public void clear(){
		// When nothing has been drawn this does nothing, so the bitmap is not reset.
		if(savePath != null && pathPaintList != null && savePath.size() > 0 && pathPaintList.size() > 0){
			savePath.clear();
			pathPaintList.clear();
			reDrawOnBitmap();
		}
	}
	
	public void clearBitmapCache(){
		if(mBitmap != null && !mBitmap.isRecycled())
			mBitmap.recycle();
	}
	
	
	private void reDrawOnBitmap() {
		if(mBitmap != null && !mBitmap.isRecycled()){
			mBitmap.recycle();
		}
		if(bgBitmap != null){
			// A fresh mutable copy of the background is taken on every replay, so undone strokes
			// disappear from it. From here on, strokes are drawn onto desBgBitmap, and onDraw
			// shows it because mBitmap has been recycled.
			desBgBitmap = bgBitmap.copy(Bitmap.Config.ARGB_4444, true);
			mCanvas.setBitmap(desBgBitmap);
		}else{
			// Without a background, replay starts from a new blank bitmap of the same size.
			mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Config.ARGB_4444);
			mCanvas.setBitmap(mBitmap);
		}
		Iterator<DrawPath> iter = savePath.iterator();
		Iterator<PathPaint> pathIter = pathPaintList.iterator();
		// Each DrawPath was built with the shared mPaint, so the paint is set to the stroke's
		// recorded width and colour before drawing. The loop stops at the end of the shorter list.
		while (iter.hasNext() && pathIter.hasNext()) {
			DrawPath dp = iter.next();
			PathPaint pp = pathIter.next();
			mPaint.setStrokeWidth(pp.getWidth());
			// The width and colour fields end up holding the last replayed stroke's values, and
			// the next stroke records those.
			width = pp.getWidth();
			mPaint.setColor(pp.getColor());
			color = pp.getColor();
			mCanvas.drawPath(dp.getPath(), dp.getPaint());
		}
		invalidate();
	}
	
	public void setmActivity(Activity activity) {
		this.mActivity = activity;
	}
	
	
	public Bitmap getBgBitmap() {
		return bgBitmap;
	}

	public void setBackgroundBitmap(String mBitmapUri){
		// A non-empty path with an SD card present decodes the background and replays. An empty
		// path recycles and drops the background, then replays onto a blank bitmap.
		if(!StringUtils.isEmpty(mBitmapUri)){
			boolean sdExist = IOUtil.existSDCard();
			if(sdExist){
				try {
					bgBitmap = BitmapFactory.decodeFile(mBitmapUri);
					reDrawOnBitmap();
				} catch (Exception e) {
					bgBitmap = null;
				}
			}
		}else{
			if(bgBitmap != null && !bgBitmap.isRecycled()){
				bgBitmap.recycle();
			}
			bgBitmap = null;
			reDrawOnBitmap();
		}
	}
}
