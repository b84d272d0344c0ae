/*
 * Decodes, scales, crops, masks and composites Android bitmaps for thumbnails and edit views. The
 * file decoders first read only the bounds with inJustDecodeBounds, pick an inSampleSize from
 * them, then decode, raising the sample size and retrying when memory runs out. The square
 * thumbnail path runs getThumbnailForMedia, then getThumbnailSquare to center-crop, then the
 * private one-argument zoomImage to cap the width at IMG_MAX_SIZE. Most transforming methods
 * recycle the bitmap they were given once a different bitmap exists, so a caller must not draw or
 * reuse its argument afterward; setAlpha and rotateImg leave their source alone.
 */
package com.galvivia.journie.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.galvivia.journie.android.R;

import java.io.File;
import java.lang.reflect.Field;

/**
 * @ClassName:ImgUtil
 * @Description: Bitmap image deal with function
 */
public class ImgUtil {
	
	/**
	 * Width cap, in pixels, applied by the private zoomImage(Bitmap) to square thumbnails;
	 * narrower bitmaps keep their size.
	 */
	public static final int IMG_MAX_SIZE = 142;

	/**
	 * @param resID
	 * @Function: create a bitmap image by resource,then associate the image id
	 *            with it
	 */
	public static Bitmap createImage(Context context, int resID) {
		Bitmap mapImg = null;
		// BitmapFactory returns null rather than throwing when the resource cannot be decoded, so
		// callers may receive null.
		mapImg = BitmapFactory.decodeResource(context.getResources(), resID);
		return mapImg;
	}

	/**
	 * @param c
	 * @param pt
	 * @Function: draws one cell (row, col) of a tiled bitmap clipped to the
	 *            given rectangle
	 */
	public static void cuteImage(Canvas c, Paint pt, Bitmap mBitmap, int dx,
			int dy, int cx, int cy, int row, int col) {
		c.save();
		// The clip limits drawing to the cx-by-cy cell at (dx, dy); save and restore keep that
		// clip from affecting later draws on the canvas.
		c.clipRect(dx, dy, dx + cx, dy + cy);

		// Shifting the whole bitmap by row*cx and col*cy brings the wanted cell under the clip:
		// with cx 32 and row 2 the bitmap starts at dx-64, so its x range 64..96 shows. Row steps
		// horizontally and col vertically.
		c.drawBitmap(mBitmap, dx - row * cx, dy - col * cy, pt);
		c.restore();
	}

	/**
	 * @param bmpOrg
	 * @return bitmap
	 * @Function: returns the image unchanged
	 */
	public static Bitmap zoomImage(Bitmap bmpOrg, int newWidth, int newHeight) {
		// No copy is made and nothing is recycled, so the caller gets back the very object it
		// passed in.
		return bmpOrg;
	}
	
	public static Bitmap realZoomImage(Bitmap bmpOrg, int newWidth, int newHeight) {
		int theWidth = bmpOrg.getWidth();
		int theHeight = bmpOrg.getHeight();
		
		float scaleWidth;
		float scaleHeight;
		
		// -1 for one dimension keeps the aspect ratio
		Matrix matrix = new Matrix();
		// Passing -1 for one side scales both axes by the other side's factor: 400x300 with
		// newWidth -1 and newHeight 150 gets factor 0.5 and becomes 200x150. With both sides given
		// the axes scale independently and the aspect ratio can change.
		if (newWidth == -1) {
			scaleHeight = ((float) newHeight) / theHeight;
			matrix.postScale(scaleHeight, scaleHeight);
		} else if (newHeight == -1) {
			scaleWidth = ((float) newWidth) / theWidth;  
			matrix.postScale(scaleWidth, scaleWidth);
		} else {
			scaleWidth = ((float) newWidth) / theWidth;
			scaleHeight = ((float) newHeight) / theHeight;
			matrix.postScale(scaleWidth, scaleHeight);
		}
		
		Bitmap resizedBitmap = null;
		try {
			resizedBitmap = Bitmap.createBitmap(bmpOrg, 0, 0, theWidth,
					theHeight, matrix, true);
		} catch (OutOfMemoryError e) {
			// On out-of-memory the original is returned unscaled, and the identity check below
			// keeps it from being recycled.
			resizedBitmap = bmpOrg;
		}
		
		// The source is recycled only when a distinct bitmap was produced, so callers must drop
		// their reference to bmpOrg after this call.
		if (bmpOrg != null && bmpOrg != resizedBitmap && !bmpOrg.isRecycled()) {
			bmpOrg.recycle();
		}
		System.gc();
		
		return resizedBitmap;
	}
	
	public static Bitmap zoomImageForEdit(Bitmap bmpOrg, int screenWidth) {
		int theWidth = bmpOrg.getWidth();
		int theHeight = bmpOrg.getHeight();
		float scale = 1;
		// Only shrinks: 1080 wide with screenWidth 720 gives scale 0.667, while a bitmap no wider
		// than the screen keeps scale 1.
		if (theWidth > screenWidth) {
			scale = ((float) screenWidth) / theWidth;
		}
		
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		Bitmap resizedBitmap = Bitmap.createBitmap(bmpOrg, 0, 0, theWidth,
				theHeight, matrix, true);

		// createBitmap can hand back the source itself when nothing changes, so recycling is
		// skipped then to avoid destroying the returned bitmap.
		if (resizedBitmap != null && bmpOrg != null && resizedBitmap != bmpOrg) {
			bmpOrg.recycle();
		}

		return resizedBitmap;
	}

	/**
	 * @Function: drawText
	 */
	public static void drawText(String text, Canvas gc, Paint p, int setX,
			int setY, int textColor, int edgeColor) {
		gc.save();
		// The text is first drawn in edgeColor one pixel right, up, down and left, forming an
		// outline under the final textColor draw at (setX, setY).
		p.setColor(edgeColor);
		gc.drawText(text, setX + 1, setY, p);
		gc.drawText(text, setX, setY - 1, p);
		gc.drawText(text, setX, setY + 1, p);
		gc.drawText(text, setX - 1, setY, p);

		// Canvas save and restore do not touch the Paint, so p stays set to textColor after this
		// method.
		p.setColor(textColor);
		gc.drawText(text, setX, setY, p);
		gc.restore();
	}

	/**
	 * @param num
	 * @param src
	 * @return
	 * @description:Set the image of the alpha
	 */
	public static Bitmap setAlpha(Bitmap src, int num) {
		int[] argb = new int[src.getWidth() * src.getHeight()];
		src.getPixels(argb, 0, src.getWidth(), 0, 0, src.getWidth(), src
				.getHeight());
		// num is a percentage: 50 gives 50*255/100 = 127 after integer division, 100 gives 255, 0
		// gives fully transparent.
		int alpha = num * 255 / 100;

		for (int i = 0; i < argb.length; i++) {
			// Masking keeps only the RGB bits, so each pixel's own alpha is discarded and replaced
			// by the single computed one.
			int tmp = argb[i] & 0xFFFFFF;
			argb[i] = (alpha << 24) | tmp;

		}
		// The result is a new ARGB_4444 bitmap, 4 bits per channel; src is not recycled.
		return Bitmap.createBitmap(argb, src.getWidth(), src.getHeight(),
				Bitmap.Config.ARGB_4444);
	}

	/**
	 * @param src
	 * @param angels
	 * @param matr
	 * @return
	 * @description:Rotating image
	 */
	public static Bitmap rotateImg(Bitmap src, float angels, Matrix matr) {
		// Copying matr keeps the caller's matrix free of the rotation appended below.
		Matrix matrix = new Matrix(matr);

		matrix.postRotate(angels);
		int width = src.getWidth();
		int height = src.getHeight();
		// angels is in degrees; for angles that are not multiples of 90 the result's bounds grow
		// to hold the rotated corners.
		return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
	}

	// decodes image
	public static Bitmap decodeFile(File f, int IMAGE_MAX_SIZE) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// This decode only fills outWidth and outHeight; no pixels are allocated.
			o.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(f.getAbsolutePath(), o);
			int scale = 1;
			// Picks the power of two nearest, on a log scale, to largest side / IMAGE_MAX_SIZE:
			// with limit 142 and a 3000-pixel side, log(142/3000)/log(0.5) is about 4.40, rounds
			// to 4, so scale is 16 and the decode is about 187 pixels.
			if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
				scale = (int) Math
						.pow(
								2,
								(int) Math
										.round(Math
												.log(IMAGE_MAX_SIZE
														/ (double) Math.max(
																o.outHeight,
																o.outWidth))
												/ Math.log(0.5)));
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			while (true) {
				try {
					b = BitmapFactory.decodeFile(f.getAbsolutePath(), o2);
					break;
				} catch (OutOfMemoryError e) {
					// Each out-of-memory raises the sample size by 2 and retries; once it passes
					// 50 the method returns null.
					o2.inSampleSize += 2;
					if (o2.inSampleSize > 50) {
						return null;
					}
				}

			}
		} catch (Exception e) {
		}
		// Null when decoding failed or any exception was thrown, since the catch above discards
		// it.
		return b;
	}

	/**
	 * getThumbnailForMedia by mediaType resize bitmap
	 * 
	 * @param tmpBitmap
	 * @return
	 */
	public static Bitmap getThumbnailForMedia( Bitmap tmpBitmap) {
		Bitmap bitmap = null;
		bitmap = getThumbnailSquare(tmpBitmap);
		return bitmap;
	}

	/**
	 * @param tmpBitmap
	 * @return
	 * @description:getThumbnailSquare image size
	 */
	private static Bitmap getThumbnailSquare( Bitmap tmpBitmap) {
		Bitmap bm = null;
		try {
			int theWidth = tmpBitmap.getWidth();
			int theHeight = tmpBitmap.getHeight();

			// Center crop to the largest square: 400x300 gives edge 300, dleft 50, dtop 0.
			int edgeLength = Math.min(theWidth, theHeight);

			int dleft = (theWidth - edgeLength) / 2;
			int dtop = (theHeight - edgeLength) / 2;
			bm = Bitmap.createBitmap(tmpBitmap, dleft, dtop, edgeLength,
					edgeLength);
			if (tmpBitmap != null && !tmpBitmap.isRecycled()
					&& bm != tmpBitmap) {
				tmpBitmap.recycle();
			}
			// Resolves to the private one-argument overload, which caps width at IMG_MAX_SIZE, not
			// the public three-argument zoomImage.
			bm = zoomImage(bm);
		} catch (Exception e) {
			// After an exception bm is returned as it stands: null, or the crop not yet scaled.
			e.printStackTrace();
		}

		return bm;
	}
	
	private static Bitmap zoomImage(Bitmap bmpOrg) {
		int theWidth = bmpOrg.getWidth();
		int theHeight = bmpOrg.getHeight();
		float scale = 1;
		// A 300-pixel square is scaled by 142/300, about 0.473, to 142x142.
		if (theWidth > IMG_MAX_SIZE) {
			scale = ((float) IMG_MAX_SIZE) / theWidth;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		Bitmap resizedBitmap = Bitmap.createBitmap(bmpOrg, 0, 0, theWidth,
				theHeight, matrix, true);

		if (resizedBitmap != null && bmpOrg != null && resizedBitmap != bmpOrg) {
			bmpOrg.recycle();
		}

		return resizedBitmap;
	}

	/**
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return
	 */
	public int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		// These two are instance methods, unlike the rest of the class; options must already hold
		// outWidth and outHeight from a bounds decode.
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		// Small sizes round up to a power of two (3 becomes 4, 5 becomes 8); larger ones to a
		// multiple of 8 (9 becomes 16, 17 becomes 24).
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return
	 */
	private int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		// lowerBound keeps the pixel count within maxNumOfPixels: 4000x3000 with a limit of
		// 1,000,000 gives ceil(sqrt(12)) = 4; -1 disables the limit.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		// upperBound keeps the shorter sampled side at least minSideLength; -1 disables this and
		// uses 128.
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		// When the two limits conflict, the pixel limit wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}

	}

	/**
	 * Returns a copy with 20 px rounded corners on transparency. srcBitmap is recycled.
	 * 
	 * @param srcBitmap
	 */
	public static Bitmap gotoArcRectImage(Bitmap srcBitmap) {
		Bitmap myCoolBitmap = srcBitmap;

		int w = myCoolBitmap.getWidth();
		int h = myCoolBitmap.getHeight();

		Bitmap rounder = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(rounder);

		// The red never shows: SRC_IN below keeps source pixels only where the rounded rectangle
		// was drawn, using it purely as an alpha mask.
		int color = 0xffff0000;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);

		canvas.drawRoundRect(new RectF(0, 0, w, h), 20, 20, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(myCoolBitmap, 0, 0, paint);

		// srcBitmap is recycled after drawing, so callers must not reuse it.
		if (myCoolBitmap != null && !myCoolBitmap.isRecycled()) {
			myCoolBitmap.recycle();
		}

		return rounder;
	}

	public static Bitmap getVideoThumbNail(Activity activity, Bitmap srcBitmap) {
		// Get Screen Width
		Display display = activity.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		// The target box is screen width minus 20 by two thirds of screen width: a 480-pixel
		// screen gives 460x320.
		int width = screenWidth - 20;

		// Height is 2/3 of the screen width.
		int height = screenWidth * 2 / 3;
		int bitmapWidth = srcBitmap.getWidth();
		int bitmapHeight = srcBitmap.getHeight();

		Bitmap rounder = null;

		// Resize SrcBitmap
		if (bitmapWidth > width && bitmapHeight > height) {
			// Oversized bitmaps are cropped from the top-left corner without scaling.
			rounder = Bitmap.createBitmap(srcBitmap, 0, 0, width, height);
		} else if (bitmapWidth < width && bitmapHeight > height) {
			rounder = Bitmap.createBitmap(srcBitmap, 0, 0, bitmapWidth, height);
		} else if (bitmapWidth > width && bitmapHeight < height) {
			rounder = Bitmap.createBitmap(srcBitmap, 0, 0, width, bitmapHeight);
		} else {
			// If a side equals the box exactly, or both sides fit, the source is kept and nothing
			// is recycled.
			rounder = srcBitmap;
		}

		// The play icon is then drawn straight onto rounder, which may be the caller's own bitmap.
		if (srcBitmap != null && srcBitmap != rounder) {
			srcBitmap.recycle();
		}

		if (rounder == null) {
			return null;
		} else {
			int w = rounder.getWidth();
			int h = rounder.getHeight();

			// Get Canvas
			Canvas canvas = new Canvas(rounder);

			Paint paint = new Paint();

			// Add play button for videoThumbNail
			Resources videoResources = activity.getResources();
			Drawable videoPlayImage = videoResources
					.getDrawable(R.drawable.annex_video_on_icon);

			BitmapDrawable bitmapDrawable = (BitmapDrawable) videoPlayImage;

			Bitmap bitMap = bitmapDrawable.getBitmap();

			int playW = bitMap.getWidth();
			int playH = bitMap.getHeight();

			// Upper left corner of the coordinates
			float left = (w - playW) / 2.0f;

			// (h - playH) / 2 is integer division, so the vertical offset is truncated while left
			// keeps half pixels.
			float top = (h - playH) / 2;

			canvas.drawBitmap(bitMap, left, top, paint);

		}
		return rounder;
	}

	public static Bitmap getMapThumbNail(Activity mActivity, Bitmap srcBitmap,
			String placeName) {
		// Get Screen Width
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int width = screenWidth - 20;

		int bitmapWidth = srcBitmap.getWidth();

		// Resize srcBitmap
		if (bitmapWidth > width) {
			bitmapWidth = width;
		}

		int bitmapHeight = srcBitmap.getHeight();
		// Window height is 100 pixels per 320 of screen width: a 480-pixel screen gives 150.
		int zoomH = (int) (screenWidth / 320.0f * 100.0f); 
		// The window is centered vertically, then moved 32 pixels down: source height 500 and
		// zoomH 150 give zoomY 207. Rows zoomY to zoomY+zoomH+30 must lie inside the source or
		// createBitmap throws.
		int zoomY = (bitmapHeight - zoomH) / 2 + 32;
		// Map area plus a 30px strip below it for the place name
		Bitmap rounder = Bitmap.createBitmap(srcBitmap, 0, zoomY, bitmapWidth, zoomH + 30);

		Canvas canvas = new Canvas(rounder);
		Rect rect = new Rect(0, zoomH, bitmapWidth, zoomH + 30);
		Paint paint = new Paint();

		paint.setColor(Color.WHITE);
		canvas.drawRect(rect, paint);
		paint.setColor(Color.GRAY);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setTextSize(15f);	
		// The name starts at the left edge with its baseline 16 pixels into the white strip.
		canvas.drawText(placeName, 0, zoomH + 16, paint);

		if (srcBitmap != null && srcBitmap != rounder && !srcBitmap.isRecycled()) {
			srcBitmap.recycle();
			System.gc();
		}
		return rounder;
	}

	/**
	 * @param mActivity
	 * @param path
	 * @return
	 */
	public static Bitmap getPicThumbNail(Activity mActivity, String path) {
		Log.d("nanoha", "getPicThumbNail path="+path);

		// Get Screen Width
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		// Same box as getVideoThumbNail: screen width minus 20, height two thirds of that.
		int maxWidth = display.getWidth() - 20;

		// Height is 2/3 of width.
		int maxHeight = maxWidth * 2 / 3;

		Bitmap bitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options(); // Create new Options
		options.inJustDecodeBounds = true; // Only read the image bounds
		
		try {
			BitmapFactory.decodeFile(path, options);
			// A file whose bounds cannot be read leaves these non-positive, and the method returns
			// null.
			if (options.outHeight > 0 && options.outWidth > 0) {
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				// Stops once either side fits: 3000x2000 with maxWidth 460 (maxHeight 306) stops
				// at 7, where 3000/7 = 428.
				while (options.outWidth / options.inSampleSize > maxWidth
						&& options.outHeight / options.inSampleSize > maxHeight) {
					options.inSampleSize++;
				}

				try {
					bitmap = BitmapFactory.decodeFile(path, options);
				} catch (OutOfMemoryError e) {
					// Out-of-memory retries add 2, then 4 more; a third failure is an Error, not
					// an Exception, so it escapes the outer catch.
					options.inSampleSize += 2;
					Log.e("nanoha", "getPicThumbNail oom: set inSampleSize="+options.inSampleSize);
					try {
						bitmap = BitmapFactory.decodeFile(path, options);
					} catch (OutOfMemoryError e0) {
						Log.d("nanoha", "getPicThumbNail loadResizedBitmap second oom: inSampleSize+6");
						options.inSampleSize += 4;
						bitmap = BitmapFactory.decodeFile(path, options);
					}
				}
					
				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();

				Bitmap rounder = null;

				// Wider images are cropped to maxWidth from the left; if that crop runs out of
				// memory the uncropped decode is returned.
				if (bitmapWidth > maxWidth) {
					try {
						rounder = Bitmap.createBitmap(bitmap, 0, 0, maxWidth,
								bitmapHeight);
					} catch (OutOfMemoryError e) {
					}
				}

				if (rounder != null) {
					bitmap.recycle();
					bitmap = rounder;
					System.gc();
				}
			}

		} catch (Exception ex) {
			bitmap = null;
		}
		
		return bitmap;
	}

	public static Bitmap getArcRectImage(Bitmap scrBitmap) {
		Bitmap output = Bitmap.createBitmap(scrBitmap.getWidth(), scrBitmap
				.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(output);

		// Same mask technique as gotoArcRectImage with radius 12; the color only marks which
		// pixels the source may fill.
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, scrBitmap.getWidth(), scrBitmap
				.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 12;

		paint.setAntiAlias(true);
		// Clearing to transparent keeps the corners outside the rounded rectangle see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Equal source and destination rects copy the bitmap 1:1 through the mask; scrBitmap is
		// then recycled.
		canvas.drawBitmap(scrBitmap, rect, rect, paint);

		if (scrBitmap != null && !scrBitmap.isRecycled()) {
			scrBitmap.recycle();
		}

		return output;
	}

	public static Bitmap getPaperIconForCurrentDpi(Activity mActivity,
			Bitmap icon) {
		// Only DENSITY_HIGH requests a change, 1.5 times the size (40x40 asks for 60x60); other
		// densities return icon untouched.
		int densityDpi = DensityDpiUtil.getDensityDpiForClient(mActivity);
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			int width = icon.getWidth();
			int height = icon.getHeight();
			icon = ImgUtil.zoomImage(icon, width * 3 / 2, height * 3 / 2);
			break;
		default:
			break;
		}
		return icon;

	}

	public static Bitmap mergeBitmap(Bitmap bitmap1, Bitmap bitmap2) {
		// Stacks bitmap2 under bitmap1: 100x50 and 80x30 give 100x80, the narrower image leaving a
		// transparent gap on its right.
		int width = Math.max(bitmap1.getWidth(), bitmap2.getWidth());
		int height = bitmap1.getHeight() + bitmap2.getHeight();

		Bitmap output = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		canvas.drawBitmap(bitmap1, 0, 0, paint);
		canvas.drawBitmap(bitmap2, 0, bitmap1.getHeight(), paint);

		// Both inputs are recycled, so neither may be used afterward.
		if (!bitmap1.isRecycled()) {
			bitmap1.recycle();
		}
		if (!bitmap2.isRecycled()) {
			bitmap2.recycle();
		}
		return output;
	}

	public static Bitmap getBitmapByPath(String path) {
		Bitmap bitmap = null;
		// Decoding happens only when IOUtil.existSDCard() is true; otherwise, or on any exception,
		// null is returned.
		if (IOUtil.existSDCard()) {
			try {
				bitmap = BitmapFactory.decodeFile(path);
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	public static Bitmap getBitmapByPath(String path, int scaleSize) {
		Bitmap bitmap = null;
		if (IOUtil.existSDCard()) {
			// scaleSize bounds both sides, and exact is true, so a wider image is also scaled to
			// scaleSize pixels wide.
			bitmap = loadResizedBitmap(path, scaleSize, scaleSize,
					true);
		}
		return bitmap;
	}

	public static Bitmap loadResizedBitmap(String filename, int width,
			int height, boolean exact) {
		Bitmap retBitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFile(filename, options);
			if (options.outHeight > 0 && options.outWidth > 0) {
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				// inSampleSize grows by one until either sampled side fits: 2000x1500 into 500x500
				// stops at 3, where 1500/3 = 500.
				while (options.outWidth / options.inSampleSize > width
						&& options.outHeight / options.inSampleSize > height) {
					options.inSampleSize++;
				}
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeFile(filename, options);
				} catch (OutOfMemoryError e) {
					options.inSampleSize += 2;
					Log.e("nanoha", "loadResizedBitmap oom: set inSampleSize="+options.inSampleSize);
					try {
						bitmap = BitmapFactory.decodeFile(filename, options);
					} catch (OutOfMemoryError e0) {
						Log.d("nanoha", "PhotofilterActivity loadResizedBitmap second oom: inSampleSize+6");
						options.inSampleSize += 4;
						bitmap = BitmapFactory.decodeFile(filename, options);
					}
				}
				
				if (bitmap != null) {
					if (exact) {
						// ratiox uses the file's full width, not the subsampled one: a 2000x1500
						// file with width 500 gives ratiox 4 and a 500x375 result scaled from the
						// decoded bitmap.
						float ratiox = options.outWidth
								/ (float) width;
						int scaleHeight = height;
						if (ratiox <= 1) {
							retBitmap = bitmap;
						} else {
							scaleHeight = (int) (options.outHeight / ratiox);
							retBitmap = Bitmap.createScaledBitmap(bitmap, width,
									scaleHeight, false);
						}
						if (retBitmap == null) {
							Log.e("nanoha", "loadResizedBitmap createScaledBitmap error: width="+width+" height="+scaleHeight);
							retBitmap = bitmap;
						}
					} else {
						retBitmap = bitmap;
					}
				}
			}
		} catch (Exception e) {
			Log.e("nanoha", "loadResizedBitmap error="+e.toString());
			// Exceptions are logged and become null; an out-of-memory on the third decode is an
			// Error and propagates instead.
			return null;
		}
		return retBitmap;
	}
	
	public static int getDrawableIdByName(String drawableName) {
		try {
			// Reflection reads the public static R.drawable field with exactly this name, giving
			// its resource id from a string.
			Field field = R.drawable.class.getField(drawableName);
			int drawableId = Integer.parseInt(field.get(null).toString());
			return drawableId;
		} catch (Exception e) {
		}
		// 0 is returned for an unknown name or any reflection or parse failure.
		return 0;
	}
}
