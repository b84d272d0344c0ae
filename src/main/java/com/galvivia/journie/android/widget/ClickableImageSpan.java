/*
 * Turns diary text holding "[moments_..._moments]" markers into SpannableStringBuilder content in
 * which each marker's characters carry an ImageSpan and, for media, a ClickableSpan that opens a
 * viewer or player. findAndSetImageSpanStringForReview walks the markers and hands each one to a
 * setOnClickImageSpan* helper; that helper builds the ClickableSpan and passes it to a
 * setClickableImageSpanFor* method. That method shows a cached thumbnail, a freshly made one, or a
 * placeholder while AsynLoadDiaryResource.loadResource fetches a missing file. Thumbnails are
 * cached under IOUtil.getPicThumbPath(), and isAllResourcesLoaded deletes them together with any
 * file whose MD5 has changed. Other methods strip or count markers, pad emoj and heart markers
 * with spaces, and build ResourceBean lists with MD5s.
 */
package com.galvivia.journie.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore.Images;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.diary.AsynLoadDiaryResource;
import com.galvivia.journie.android.diary.OnEditStateChangedListener;
import com.galvivia.journie.android.diary.ResourceBean;
import com.galvivia.journie.android.diary.RichMediaMapShowActivity;
import com.galvivia.journie.android.media.PlayActivity;
import com.galvivia.journie.android.paint.HandWritingEditActivity;
import com.galvivia.journie.android.paint.PaintEditActivity;
import com.galvivia.journie.android.photo.PhotoCheckActivity;
import com.galvivia.journie.android.syn.SynCommonValue;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.ImgUtil;
import com.galvivia.journie.android.util.Md5Util;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.wxapi.WXEntryActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClickableImageSpan {
	private static final String TAG = "ClickableImageSpan";
	/**
	 * Source of resources, display metrics and the window manager, and the Activity that starts
	 * every viewer launched from a click handler; all drawing and click paths dereference it.
	 */
	Activity mActivity;

	/**
	 * Read by findAndSetImageSpanStringForReview before each marker; once it is set to true,
	 * parsing stops and the rest of the content is appended as raw text.
	 */
	public boolean isOnStop = false;
	/**
	 * Captured once in the Activity constructor. Only getImageSpan's bounds step reads this field;
	 * the other sizing code queries the display width on every call.
	 */
	int screenWidth;
	int screenHeight;
	/**
	 * Leaves mActivity null and the screen size at zero, so only the static methods and the
	 * string-only ones (marker stripping, counting, spacing, isAllResourcesLoaded,
	 * getResourceList) work on an instance made this way.
	 */
	public ClickableImageSpan() {
		super();
	}

	/**
	 * Reads the display metrics once here; a later rotation does not change screenWidth for this
	 * instance.
	 */
	public ClickableImageSpan(Activity activity) {
		super();
		this.mActivity = activity;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * Wraps text in a new builder and covers all of it with a video thumbnail span, then gives
	 * click_span to each ImageSpan found. SpannableStringBuilder(CharSequence) copies spans from a
	 * Spanned text, so ImageSpans already on text also receive click_span. An exception while
	 * setting the image span is only printed, and the loop still runs over whatever ImageSpans
	 * exist.
	 */
	public SpannableStringBuilder getClickableImageSpanForVideo(String drawResName, CharSequence text, ClickableSpan click_span, AsynLoadDiaryResource adr,
			int resType, long noteId, EditText desET) {
		SpannableStringBuilder s = new SpannableStringBuilder(text);
		try {
			s.setSpan(getImageSpanForVideo(drawResName, adr, resType, noteId, desET), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ImageSpan[] image_spans = s.getSpans(0, s.length(), ImageSpan.class);

		Log.i("length", String.valueOf(image_spans.length));
		for (ImageSpan span : image_spans) {
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			// Removing any earlier ClickableSpan over the same range leaves click_span as the only
			// handler there, so a tap is not handled twice.
			ClickableSpan[] click_spans = s.getSpans(start, end, ClickableSpan.class);
			if (click_spans.length != 0) {
				for (ClickableSpan c_Span : click_spans) {
					s.removeSpan(c_Span);
				}
			}
			Log.i("start-end", String.valueOf(start) + "--" + end);
			s.setSpan(click_span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;
	}

	/**
	 * Picks a picture or a video decoder from the text after the last '.', using contains on that
	 * text. The test is case-sensitive, so "a.JPG" takes the video route. A name with no '.' makes
	 * lastIndexOf return -1, and the whole name is tested.
	 */
	private Bitmap generateThumbnail(String drawResName) {
		Bitmap bitmap;
		String extendName = drawResName.substring(drawResName.lastIndexOf(".") + 1);

		if (extendName.contains("jpeg") || extendName.contains("jpg") || extendName.contains("png")) {
			bitmap = ImgUtil.getPicThumbNail(mActivity, drawResName);

		} else {
			// Returns null when no frame can be extracted; the default image below then stands in,
			// so this method returns null only if the picture route does.
			bitmap = ThumbnailUtils.createVideoThumbnail(drawResName, Images.Thumbnails.MINI_KIND);

			if (bitmap == null) {
				Drawable defaultDrawable = mActivity.getResources().getDrawable(R.drawable.default_png_not_find);
				// a copy: getVideoThumbNail draws the play icon on it and may recycle it
				bitmap = ((BitmapDrawable) defaultDrawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
			}
		}
		return bitmap;
	}

	/**
	 * Resolves a video's span in three steps: a PNG already in the thumbnail directory is decoded
	 * and reused; if the video itself is missing, a download is requested and the type's default
	 * image is shown; otherwise a thumbnail is generated, overlaid by ImgUtil.getVideoThumbNail
	 * and saved for the next call. Without external storage it shows default_png_not_find instead.
	 */
	private ImageSpan getImageSpanForVideo(String drawResName, AsynLoadDiaryResource adr, int resType, long noteId, EditText desET) {
		ImageSpan span = null;
		if (!IOUtil.existSDCard()) {
			try {
				// getResourceId resolves the drawable by field name through reflection, so a
				// renamed drawable throws here; the exception is printed and the method returns a
				// null span.
				Drawable tempDrawable = mActivity.getResources().getDrawable(getResourceId("default_png_not_find"));
				Bitmap bm = ((BitmapDrawable) tempDrawable).getBitmap();
				WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
				int screenWidth = wm.getDefaultDisplay().getWidth();
				// Calls ImgUtil.zoomImage on the result of Bitmap.createBitmap rather than on the
				// resource's own bitmap object; a zoom failure is printed and the unscaled bitmap
				// is used.
				bm = Bitmap.createBitmap(bm);
				try {
					bm = ImgUtil.zoomImage(bm, screenWidth - 30, -1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				span = new ImageSpan(mActivity, bm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				Bitmap bitmap;
				String thumbDir = IOUtil.getPicThumbPath();
				// Cuts the name after the last separator and replaces its last three characters
				// with "png": "/v/clip.mp4" becomes "clip.png". isAllResourcesLoaded deletes the
				// same name when the video changes.
				String fileName = drawResName.substring(drawResName.lastIndexOf(File.separator) + 1, drawResName.length() - 3) + "png";
				String desFilePath = thumbDir + File.separator + fileName;
				// A cached thumbnail wins even if the source video has since been removed, so the
				// span still shows the old picture.
				if (new File(desFilePath).exists()) {
					bitmap = BitmapFactory.decodeFile(desFilePath);
				} else {
					// Missing source: loadResource is asked to fetch fileName into the video save
					// directory, and the type's default drawable, scaled by ImgUtil.realZoomImage
					// to the display width minus 30, is returned at once with no thumbnail saved.
					if (!new File(drawResName).exists()) {
						if (adr != null) {
							adr.loadResource(resType, noteId, fileName, IOUtil.getVideoSaveDir(), desET);
						}
						Drawable tempDrawable = mActivity.getResources().getDrawable(getDefaultResource(resType));
						Bitmap bm = ((BitmapDrawable) tempDrawable).getBitmap();
						WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
						int screenWidth = wm.getDefaultDisplay().getWidth();
						bm = ImgUtil.realZoomImage(bm, screenWidth - 30, -1);
						span = new ImageSpan(mActivity, bm);
						return span;
					}
					bitmap = generateThumbnail(drawResName);
					// Each step checks for null or recycled bitmaps, so a failed overlay or decode
					// skips the save and the span is built from whatever bitmap remains.
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap = ImgUtil.getVideoThumbNail(mActivity, bitmap);
					}
					if (bitmap != null && !bitmap.isRecycled()) {
						IOUtil.savePicToThumbDir(bitmap, fileName);
					}
				}
				Drawable drawable = new BitmapDrawable(mActivity.getResources(), bitmap);
				int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
				int height = mActivity.getWindowManager().getDefaultDisplay().getHeight();
				// Images wider than the display width minus 20 are drawn at the full display
				// width, with height scaled: on a 720-wide display a 1000x500 thumbnail gets
				// bounds 720x360. Narrower images keep their intrinsic size.
				if (width - 20 < drawable.getIntrinsicWidth()) {

					height = (int) (width * 1.0 / (drawable.getIntrinsicWidth()) * drawable.getIntrinsicHeight());
					drawable.setBounds(0, 0, width, height);
				} else {
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				}
				span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
			} catch (Exception e) {
				// Any failure, including a null bitmap reaching BitmapDrawable, leaves span null;
				// the setClickableImageSpanForVideo caller then uses the video error span.
				Log.e("sms", "Failed to loaded content", e);
			}
		}
		return span;
	}

	/**
	 * Same as getClickableImageSpanForVideo, except that the image comes from getImageSpanForMap.
	 */
	public SpannableStringBuilder getClickableImageSpanForMap(String drawResName, CharSequence text, ClickableSpan click_span, AsynLoadDiaryResource adr,
			int resType, long noteId, EditText desET) {
		SpannableStringBuilder s = new SpannableStringBuilder(text);
		try {
			s.setSpan(getImageSpanForMap(drawResName, adr, resType, noteId, desET), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ImageSpan[] image_spans = s.getSpans(0, s.length(), ImageSpan.class);

		Log.i("length", String.valueOf(image_spans.length));
		for (ImageSpan span : image_spans) {
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			ClickableSpan[] click_spans = s.getSpans(start, end, ClickableSpan.class);
			if (click_spans.length != 0) {
				for (ClickableSpan c_Span : click_spans) {
					s.removeSpan(c_Span);
				}
			}
			Log.i("start-end", String.valueOf(start) + "--" + end);
			s.setSpan(click_span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;
	}

	/**
	 * Follows the same cache, missing and generate order as getImageSpanForVideo, with three
	 * differences: the thumbnail keeps the map file's full name, a missing file is fetched into
	 * IOUtil.getMapSaveDir(), and the thumbnail comes from ImgUtil.getPicThumbNail.
	 */
	private ImageSpan getImageSpanForMap(String drawResName, AsynLoadDiaryResource adr, int resType, long noteId, EditText desET) {
		ImageSpan span = null;
		if (!IOUtil.existSDCard()) {
			try {
				Drawable tempDrawable = mActivity.getResources().getDrawable(getResourceId("default_png_not_find"));
				Bitmap bm = ((BitmapDrawable) tempDrawable).getBitmap();
				WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
				int screenWidth = wm.getDefaultDisplay().getWidth();
				bm = ImgUtil.zoomImage(bm, screenWidth - 30, -1);
				span = new ImageSpan(mActivity, bm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				Bitmap bitmap;
				String thumbDir = IOUtil.getPicThumbPath();
				String fileName = drawResName.substring(drawResName.lastIndexOf(File.separator) + 1, drawResName.length());
				String desFilePath = thumbDir + File.separator + fileName;
				if (new File(desFilePath).exists()) {
					bitmap = BitmapFactory.decodeFile(desFilePath);
				} else {
					if (!new File(drawResName).exists()) {
						Bitmap bm = BitmapFactory.decodeFile(drawResName);
						if (adr != null) {
							adr.loadResource(resType, noteId, fileName, IOUtil.getMapSaveDir(), desET);
						}
						Drawable tempDrawable = mActivity.getResources().getDrawable(getDefaultResource(resType));
						bm = ((BitmapDrawable) tempDrawable).getBitmap();
						WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
						int screenWidth = wm.getDefaultDisplay().getWidth();
						bm = ImgUtil.realZoomImage(bm, screenWidth - 30, -1);
						span = new ImageSpan(mActivity, bm);
						return span;
					}
					bitmap = ImgUtil.getPicThumbNail(mActivity, drawResName);
					if (bitmap != null && !bitmap.isRecycled()) {
						IOUtil.savePicToThumbDir(bitmap, fileName);
					}
				}
				// Bounds are the bitmap's own pixel size with no clamp to the screen. A null
				// bitmap from the cache decode throws on getWidth, is caught below, and the method
				// returns null.
				Drawable drawable = new BitmapDrawable(mActivity.getResources(), bitmap);
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				drawable.setBounds(0, 0, width, height);
				span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
			} catch (Exception e) {
				Log.e("sms", "Failed to loaded content", e);
			}
		}
		return span;
	}

	/**
	 * Same wrapping as the video and map variants, but the image comes from getImageSpan, so
	 * drawable names, face and emoj files and picture files are all handled.
	 */
	public SpannableStringBuilder getClickableImageSpan(String drawResName, CharSequence text, ClickableSpan click_span, AsynLoadDiaryResource adr, int resType,
			long noteId, EditText desET) {
		SpannableStringBuilder s = new SpannableStringBuilder(text);
		try {
			s.setSpan(getImageSpan(drawResName, adr, resType, noteId, desET), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ImageSpan[] image_spans = s.getSpans(0, s.length(), ImageSpan.class);

		Log.i("length", String.valueOf(image_spans.length));
		for (ImageSpan span : image_spans) {
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			ClickableSpan[] click_spans = s.getSpans(start, end, ClickableSpan.class);
			if (click_spans.length != 0) {
				for (ClickableSpan c_Span : click_spans) {
					s.removeSpan(c_Span);
				}
			}
			Log.i("start-end", String.valueOf(start) + "--" + end);
			s.setSpan(click_span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;
	}

	/**
	 * Retries decoding with a larger inSampleSize after each OutOfMemoryError: 1, 3, 5 … 49, which
	 * is 25 attempts. When the value passes 50 the loop gives up and returns null. Other decode
	 * failures return null from the first attempt.
	 */
	private Bitmap decodeFile(String path) {
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		while (true) {
			try {
				bitmap = BitmapFactory.decodeFile(path, opts);
				break;
			} catch (OutOfMemoryError e) {
				opts.inSampleSize += 2;
				if (opts.inSampleSize > 50) {
					break;
				}
			}
		}
		return bitmap;
	}

	/**
	 * Tries three sources in order. First, a bundled face or emoj drawable named without a path.
	 * Second, any drawable whose name equals drawResName, such as "media_music_2". Third, a file
	 * path, using the thumbnail cache, a download request plus placeholder, or a fresh thumbnail.
	 * It returns null when no usable bitmap results; callers swap in an error span.
	 */
	public ImageSpan getImageSpan(String drawResName, AsynLoadDiaryResource adr, int resType, long noteId, EditText desET) {
		ImageSpan span = null;
		Log.i("drawResName", drawResName);
		try {
			if (resType == SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_FACE || resType == SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_EMOJ) {
				// Face and emoj names without a separator are drawable names; they are drawn as a
				// square whose side is face_model_width's intrinsic width, so they line up with
				// text.
				if (!drawResName.contains(File.separator)) {
					Drawable drawable = mActivity.getResources().getDrawable(getResourceId(drawResName));
					int width = mActivity.getResources().getDrawable(R.drawable.face_model_width).getIntrinsicWidth();
					drawable.setBounds(0, 0, width, width);
					span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
					return span;
				}

			}
			// A path such as "/a/b.png" is not a drawable field name, so getResourceId throws and
			// control falls through to the file handling below.
			span = new ImageSpan(mActivity, getResourceId(drawResName));
			return span;
		} catch (Exception e) {
		}
		if (!IOUtil.existSDCard()) {
			try {
				Bitmap bm = ((BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.default_png_not_find)).getBitmap();
				bm = ImgUtil.zoomImage(bm, ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - 30, -1);
				span = new ImageSpan(mActivity, bm);
			} catch (Exception e) {
				Log.e("sms", "Exception:default_png_not_find not exists.", e);
			}
		} else {
			try {
				Bitmap bitmap;
				String thumbDir = IOUtil.getPicThumbPath();
				String fileName = drawResName.substring(drawResName.lastIndexOf(File.separator) + 1, drawResName.length());
				String desFilePath = thumbDir + File.separator + fileName;
				// Cache hits use decodeFile so that an oversized thumbnail is subsampled instead
				// of failing on memory.
				if (new File(desFilePath).exists()) {
					bitmap = decodeFile(desFilePath);
				} else {
					// The file is absent: a download is queued into the directory chosen by
					// getBasicPathByResType, and a placeholder is returned straight away, sized as
					// a face square for FACE and otherwise to the display width minus 40.
					if (!new File(drawResName).exists()) {
						if (adr != null) {
							String basicPath = getBasicPathByResType(resType, drawResName);
							adr.loadResource(resType, noteId, fileName, basicPath, desET);
						}
						Bitmap bm = ((BitmapDrawable) mActivity.getResources().getDrawable(getDefaultResource(resType))).getBitmap();
						int screenWidth = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
						bm = Bitmap.createBitmap(bm);

						if (resType == SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_FACE) {
							int width = mActivity.getResources().getDrawable(R.drawable.face_model_width).getIntrinsicWidth();
							bm = ImgUtil.zoomImage(bm, width, width);
						} else {
							bm = ImgUtil.zoomImage(bm, screenWidth - 40, -1);
						}
						span = new ImageSpan(mActivity, bm);
						return span;
					}
					// Non-face pictures go through ImgUtil.getPicThumbNail and are saved to the
					// thumbnail directory under the source file name, the name
					// isAllResourcesLoaded later deletes. A null thumbnail returns null without
					// saving.
					if (resType != SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_FACE) {
						bitmap = ImgUtil.getPicThumbNail(mActivity, drawResName);
						if (bitmap != null && !bitmap.isRecycled()) {
							IOUtil.savePicToThumbDir(bitmap, fileName);
						}
						if (bitmap == null) {
							return null;
						}
					} else {
						// Face files are decoded at full size, with the subsample retry, and
						// scaled to the face square; an undecodable face file is replaced by the
						// default face drawable.
						bitmap = decodeFile(drawResName);
						int tempWidth = mActivity.getResources().getDrawable(R.drawable.face_model_width).getIntrinsicWidth();
						if (bitmap == null) {
							Bitmap bm = ((BitmapDrawable) mActivity.getResources().getDrawable(getDefaultResource(SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_FACE)))
									.getBitmap();
							bitmap = ImgUtil.realZoomImage(bm, tempWidth, tempWidth);
						}
						bitmap = ImgUtil.zoomImage(bitmap, tempWidth, tempWidth);
					}
				}
				if (bitmap == null || bitmap.isRecycled()) {
					return null;
				}
				Drawable drawable = new BitmapDrawable(mActivity.getResources(), bitmap);
				// Images wider than screenWidth - 20 are drawn at that width, with the height
				// scaled to match. For example, a screen 720 wide and a 1000x500 image give bounds
				// of 700x350. Narrower images keep their own size. screenWidth is the value read
				// in the constructor.
				int width = screenWidth - 20;
				int height;
				if (width < drawable.getIntrinsicWidth()) {
					height = (int) (width * 1.0 / (drawable.getIntrinsicWidth()) * drawable.getIntrinsicHeight());
					drawable.setBounds(0, 0, width, height);
				} else {
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				}
				span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
			} catch (Exception e) {
				Log.e("sms", "Failed to loaded content", e);
			}
		}
		return span;
	}

	// resType: 159 photo, 260 paint, 371 hand, 482 map, 593 record, 604 video, 826 music, 937 emoj, 3260 heart
	private String getBasicPathByResType(int resType, String drawResName) {
		String basicPath;
		switch (resType) {
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAINT:
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PIC:
			basicPath = IOUtil.getPhotoSaveDir();
			break;
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_MAP:
			basicPath = IOUtil.getMapSaveDir();
			break;
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_VIDEO:
			basicPath = IOUtil.getVideoSaveDir();
			break;
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_RECORD:
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_MUSIC:
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_HANDWRITING:
			basicPath = IOUtil.getRecordOrMusicSaveDir();
			break;
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_FACE:
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_EMOJ:
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_OTHER:
			File file = new File(drawResName);
			basicPath = file.getParentFile().getAbsolutePath();
			break;
		default:
			basicPath = IOUtil.getPhotoSaveDir();
			break;
		}
		return basicPath;
	}

	/**
	 * Maps a resource type to its placeholder drawable. Pic, emoj and any unlisted type keep
	 * diary_default_pic; paint and handwriting share the doodle image, and face and other share
	 * the face image.
	 */
	private int getDefaultResource(int resType) throws Exception {
		int i = R.drawable.diary_default_pic;
		switch (resType) {
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAINT:
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_HANDWRITING:
			i = R.drawable.diary_default_doodle;
			break;
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_VIDEO:
			i = R.drawable.diary_default_video;
			break;
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_MAP:
			i = R.drawable.diary_default_map;
			break;
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_RECORD:
			i = R.drawable.diary_default_record;
			break;
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_MUSIC:
			i = R.drawable.diary_default_music;
			break;
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_FACE:
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_OTHER:
			i = R.drawable.diary_default_face;
			break;
		}

		return i;
	}

	/**
	 * Covers all of text with one image span and no click handler. A null span from getImageSpan
	 * is passed on to setSpan unchanged.
	 */
	public SpannableStringBuilder getImageSpanString(String drawResName, CharSequence text, AsynLoadDiaryResource adr, int resType, long noteId, EditText desET) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		ImageSpan span = getImageSpan(drawResName, adr, resType, noteId, desET);
		builder.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/**
	 * Builds an emoj span: a drawable named drawResName is preferred, then the passed bitmap if it
	 * is not null or recycled, then diary_default_face_error. Whichever is chosen is drawn as a
	 * face_model_width square.
	 */
	public SpannableStringBuilder getImageSpanEmojString(String drawResName, Bitmap bitmap, CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		ImageSpan span = getImageSpanEmoj(drawResName, bitmap);
		builder.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	private ImageSpan getImageSpanEmoj(String drawResName, Bitmap bitmap) {
		Drawable drawable;
		try {
			drawable = mActivity.getResources().getDrawable(getResourceId(drawResName));
		} catch (Exception e) {
			if (bitmap != null && !bitmap.isRecycled()) {
				drawable = new BitmapDrawable(mActivity.getResources(), bitmap);
			} else {
				drawable = mActivity.getResources().getDrawable(R.drawable.diary_default_face_error);
			}
		}

		Drawable modelWidthDrawable = mActivity.getResources().getDrawable(R.drawable.face_model_width);

		int width = modelWidthDrawable.getIntrinsicWidth();

		drawable.setBounds(0, 0, width, width);
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		return span;
	}

	/**
	 * Looks up the public static field of R.drawable named name through reflection and parses its
	 * value as the resource id. An unknown name throws NoSuchFieldException, which callers use to
	 * tell drawable names from file paths.
	 */
	public static int getResourceId(String name) throws Exception {
		@SuppressWarnings("rawtypes")
		Class r = R.drawable.class;
		return Integer.parseInt(r.getField(name).get(null).toString());

	}

	/**
	 * Appends text, then spans only the characters just appended: if the builder held 2 characters
	 * and text has 37, the span covers 2 to 39. A null span or an exception from getImageSpan
	 * yields the face error square instead, so the marker never stays as plain text.
	 */
	public void setImageSpan(SpannableStringBuilder builder, String drawResName, CharSequence text, AsynLoadDiaryResource adr, int resType, long noteId,
			EditText desET) {
		builder.append(text);
		ImageSpan span = null;
		try {
			span = getImageSpan(drawResName, adr, resType, noteId, desET);
			if (span == null) {
				span = getDefaultFaceErrorSpan();
			}
		} catch (Exception e) {
			span = getDefaultFaceErrorSpan();
		}
		Log.i("builder-text", builder.toString() + "----" + builder.length() + "-----" + text.length());
		builder.setSpan(span, builder.length() - text.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Draws the face error drawable as a square whose side is face_model_width's intrinsic width,
	 * the same size as a normal face.
	 */
	private ImageSpan getDefaultFaceErrorSpan() {
		Drawable picDrawable = mActivity.getResources().getDrawable(R.drawable.diary_default_face_error);
		Drawable modelDrawable = mActivity.getResources().getDrawable(R.drawable.face_model_width);
		int width = modelDrawable.getIntrinsicWidth();
		picDrawable.setBounds(0, 0, width, width);
		ImageSpan span = new ImageSpan(picDrawable);
		return span;
	}

	/**
	 * Each of the setOnClickImageSpan* helpers captures the URI and listener in a ClickableSpan
	 * whose onClick does nothing while listener.isEditState() is true. That keeps taps during
	 * editing from opening a viewer.
	 */
	private void setOnClickImageSpanForHand(SpannableStringBuilder builder, final String handUri, CharSequence handText,
			final OnEditStateChangedListener mOnEditStateChangeListener, AsynLoadDiaryResource adr, int resType, long noteId, EditText desET) {
		final String temp = handUri;
		final OnEditStateChangedListener tempListener = mOnEditStateChangeListener;
		setClickableImageSpanForDoodle(builder, handUri, handText, new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (!tempListener.isEditState()) {
					Intent mIntent = new Intent(mActivity, HandWritingEditActivity.class);
					mIntent.putExtra("handUri", temp);
					// Request code 1 is shared with the paint editor, so the caller's
					// onActivityResult cannot tell the two apart by code.
					mActivity.startActivityForResult(mIntent, 1);
				}
			}
		}, adr, resType, noteId, desET);
	}

	private void setOnClickImageSpanForPaint(SpannableStringBuilder builder, final String paintUri, CharSequence paintText,
			final OnEditStateChangedListener mOnEditStateChangeListener, AsynLoadDiaryResource adr, int resType, long noteId, EditText desET) {
		final String temp = paintUri;
		final OnEditStateChangedListener tempListener = mOnEditStateChangeListener;
		setClickableImageSpanForDoodle(builder, paintUri, paintText, new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (!tempListener.isEditState()) {
					Intent mIntent = new Intent(mActivity, PaintEditActivity.class);
					mIntent.putExtra("paintUri", temp);
					mActivity.startActivityForResult(mIntent, 1);
				}
			}
		}, adr, resType, noteId, desET);
	}

	/**
	 * mapUri is split on "&@&": part 0 is the map image path used for the span; parts 1 and 2 are
	 * read as latitude and longitude when tapped, and the optional parts 3 and 4 as the upper and
	 * lower address lines.
	 */
	private void setOnClickImageSpanForMap(SpannableStringBuilder builder, final String mapUri, CharSequence mapText,
			final OnEditStateChangedListener mOnEditStateChangeListener, AsynLoadDiaryResource adr, int resType, long noteId, EditText desET) {
		String[] mapArr = mapUri.split("&@&");
		final String temp = mapUri;
		final OnEditStateChangedListener tempListener = mOnEditStateChangeListener;
		setClickableImageSpanForMap(builder, mapArr[0], mapText, new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// When WXEntryActivity.isSupportGoogleMapForApp() is false, a tap only shows a
				// toast, even outside edit mode.
				if (!WXEntryActivity.isSupportGoogleMapForApp()) {
					Toast.makeText(mActivity, R.string.not_support_google_map_rem_text, 3000).show();
				} else {
					if (!tempListener.isEditState()) {
						FlurryAgent.logEvent("diary_edit_location_preview");
						Intent mIntent = new Intent(mActivity, RichMediaMapShowActivity.class);
						String[] arrs = temp.split("&@&");

						// arrs[1] and arrs[2] are read without a length check, so a map URI with
						// fewer than three "&@&" parts throws ArrayIndexOutOfBoundsException on
						// tap. Parts 3 and 4 default to "".
						String latitude = arrs[1];
						if (latitude == null) {
							latitude = "";
						}
						String longtitude = arrs[2];
						if (longtitude == null) {
							longtitude = "";
						}
						String s = null;
						if (arrs.length > 3) {
							s = arrs[3];
						}
						if (s == null) {
							s = "";
						}
						String addressNameDown = null;
						if (arrs.length > 4) {
							addressNameDown = arrs[4];
						}
						if (addressNameDown == null) {
							addressNameDown = "";
						}
						mIntent.putExtra("mapInfoLatitude", latitude);
						mIntent.putExtra("mapInfoLongtitude", longtitude);
						mIntent.putExtra("mapInfoAddressNameUp", s);
						mIntent.putExtra("mapInfoAddressNameDown", addressNameDown);
						mActivity.startActivity(mIntent);
					}
				}
			}
		}, adr, resType, noteId, desET);
	}

	/**
	 * With external storage present and the image file missing, it shows a placeholder and queues
	 * a download through getImageSpanForMedia, with no click handler. Otherwise it uses
	 * getImageSpanForMap and, only on success, attaches clickableSpan. Both failure paths return
	 * early with the media error span, which is not clickable.
	 */
	private void setClickableImageSpanForMap(SpannableStringBuilder builder, String mapUri, CharSequence mapText, ClickableSpan clickableSpan,
			AsynLoadDiaryResource adr, int resType, long noteId, EditText desET) {
		builder.append(mapText);
		File file = new File(mapUri);
		if (IOUtil.existSDCard() && !file.exists()) {
			try {
				builder.setSpan(getImageSpanForMedia(mapUri, adr, resType, noteId, desET), builder.length() - mapText.length(), builder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e1) {
				Log.e(TAG, "Exception:setClickableImageSpanForMap->set span error.e1", e1);
				// Fallback sizing keeps the drawable's aspect ratio at the display width minus 40:
				// a 720-wide display and a 340x100 drawable give 680x200.
				WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
				int screentWidth = wm.getDefaultDisplay().getWidth();
				Drawable picDrawable = mActivity.getResources().getDrawable(R.drawable.diary_default_media_error);
				int picWidth = screentWidth - 40;
				int picHeight = (int) (picDrawable.getIntrinsicHeight() * 1f * picWidth / picDrawable.getIntrinsicWidth());
				picDrawable.setBounds(0, 0, picWidth, picHeight);
				builder.setSpan(new ImageSpan(picDrawable), builder.length() - mapText.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {
			ImageSpan span;
			try {
				span = getImageSpanForMap(mapUri, adr, resType, noteId, desET);
				if (span == null) {
					span = getDefaultMapErrorSpan();
					builder.setSpan(span, builder.length() - mapText.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					return;
				}
				builder.setSpan(span, builder.length() - mapText.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e2) {
				Log.e(TAG, "Exception:setClickableImageSpanForMap->set span error.e2", e2);
				span = getDefaultMapErrorSpan();
				builder.setSpan(span, builder.length() - mapText.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return;
			}

			// Uses the last ImageSpan that getSpans returns as the one just set, and replaces any
			// ClickableSpan over its range with clickableSpan.
			ImageSpan[] image_spans = builder.getSpans(0, builder.length(), ImageSpan.class);

			Log.i("length", String.valueOf(image_spans.length));
			if (image_spans.length > 0) {
				int start = builder.getSpanStart(image_spans[image_spans.length - 1]);
				int end = builder.getSpanEnd(image_spans[image_spans.length - 1]);
				ClickableSpan[] click_spans = builder.getSpans(start, end, ClickableSpan.class);
				if (click_spans.length != 0) {
					for (ClickableSpan c_Span : click_spans) {
						builder.removeSpan(c_Span);
					}
				}
				Log.i("start-end", String.valueOf(start) + "--" + end);
				builder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * Media error placeholder at the display width minus 40 with height scaled by the drawable's
	 * aspect ratio, as in the catch block of setClickableImageSpanForMap.
	 */
	private ImageSpan getDefaultMapErrorSpan() {
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		int screentWidth = wm.getDefaultDisplay().getWidth();
		Drawable picDrawable = mActivity.getResources().getDrawable(R.drawable.diary_default_media_error);
		int width = screentWidth - 40;
		int height = (int) (picDrawable.getIntrinsicHeight() * width * 1f / picDrawable.getIntrinsicWidth());
		picDrawable.setBounds(0, 0, width, height);
		ImageSpan span = new ImageSpan(picDrawable);
		return span;
	}

	private void setOnClickImageSpanForVideo(SpannableStringBuilder builder, final String videoUri, CharSequence videoText,
			final OnEditStateChangedListener mOnEditStateChangeListener, AsynLoadDiaryResource adr, int resType, long noteId, EditText desET) {
		final String temp = videoUri;
		final OnEditStateChangedListener tempListener = mOnEditStateChangeListener;
		setClickableImageSpanForVideo(builder, videoUri, videoText, new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (!tempListener.isEditState()) {
					FlurryAgent.logEvent("diary_edit_video_play");
					// Hands the raw path to whichever app handles ACTION_VIEW for "video/mp4".
					// Uri.parse on a bare path gives a URI with no scheme, and startActivity
					// throws ActivityNotFoundException if no app accepts the intent.
					Intent mIntent = new Intent(android.content.Intent.ACTION_VIEW);
					Uri uri = Uri.parse(temp);
					mIntent.setDataAndType(uri, "video/mp4");
					mActivity.startActivity(mIntent);
				}
			}
		}, adr, resType, noteId, desET);
	}

	/**
	 * Opens PhotoCheckActivity with request code 0, distinct from the doodle editors' code 1.
	 */
	private void setOnClickImageSpan(SpannableStringBuilder builder, final String photoUri, CharSequence photoText, final OnEditStateChangedListener mOnEditStateChangeListener, AsynLoadDiaryResource adr, int resType, long noteId, EditText desET) {
		final String temp = photoUri;
		final OnEditStateChangedListener tempListener = mOnEditStateChangeListener;
		setClickableImageSpanForPhoto(builder, photoUri, photoText, new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (!tempListener.isEditState()) {
					FlurryAgent.logEvent("diary_edit_photo_preview");
					Intent mIntent = new Intent(mActivity, PhotoCheckActivity.class);
					mIntent.putExtra("photoUri", temp);
					mActivity.startActivityForResult(mIntent, 0);
					// Build.VERSION.SDK is parsed as an integer, and the scale-in transition is
					// applied only from API level 5 on.
					if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
						mActivity.overridePendingTransition(R.anim.scale_in, 0);
					}
				}
			}
		}, adr, resType, noteId, desET);
	}

	private void setOnClickImageSpanForMusic(SpannableStringBuilder builder, final String musicUri, CharSequence musicText,
			final OnEditStateChangedListener mOnEditStateChangeListener, AsynLoadDiaryResource adr, int resType, long noteId, EditText desET) {
		final String temp = musicUri;
		final OnEditStateChangedListener tempListener = mOnEditStateChangeListener;
		setClickableImageSpanForMusic(builder, musicUri, musicText, new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// Music and record share PlayActivity and the "musicUri" extra. Music checks for
				// external storage after logging the event, record before it.
				if (!tempListener.isEditState()) {
					FlurryAgent.logEvent("diary_edit_music_play");
					if (!IOUtil.existSDCard()) {
						Toast.makeText(mActivity, R.string.sdcardRem, 3000).show();
					} else {
						Intent mIntent = new Intent(mActivity, PlayActivity.class);
						mIntent.putExtra("musicUri", temp);
						mActivity.startActivity(mIntent);
					}
				}
			}
		}, adr, resType, noteId, desET);
	}

	private void setOnClickImageSpanForRecord(SpannableStringBuilder builder, final String recordUri, CharSequence recordText,
			final OnEditStateChangedListener mOnEditStateChangeListener, AsynLoadDiaryResource adr, int resType, long noteId, EditText desET) {
		final String temp = recordUri;
		final OnEditStateChangedListener tempListener = mOnEditStateChangeListener;
		setClickableImageSpanForRecord(builder, recordUri, recordText, new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (!tempListener.isEditState()) {
					if (!IOUtil.existSDCard()) {
						Toast.makeText(mActivity, R.string.sdcardRem, 3000).show();
					} else {
						FlurryAgent.logEvent("diary_edit_plus_music_record");
						Intent mIntent = new Intent(mActivity, PlayActivity.class);
						mIntent.putExtra("musicUri", temp);
						mActivity.startActivity(mIntent);
					}
				}
			}
		}, adr, resType, noteId, desET);
	}

	/**
	 * When external storage is present and the file is missing, it shows a placeholder and queues
	 * a download, with no click handler. Otherwise getImageSpan is used, and click_span is
	 * attached only when that succeeds. A null span or an exception gives the photo error span and
	 * returns before any click handler is set.
	 */
	public void setClickableImageSpanForPhoto(SpannableStringBuilder builder, String drawResName, CharSequence text, ClickableSpan click_span,
			AsynLoadDiaryResource adr, int resType, long noteId, EditText desET) {
		builder.append(text);
		File file = new File(drawResName);
		if (IOUtil.existSDCard() && !file.exists()) {
			try {
				builder.setSpan(getImageSpanForMedia(drawResName, adr, resType, noteId, desET), builder.length() - text.length(), builder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e1) {
				Log.e(TAG, "Exception:setClickableImageSpanForPhoto->set span error.e1", e1);
				WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
				int screentWidth = wm.getDefaultDisplay().getWidth();
				Drawable picDrawable = mActivity.getResources().getDrawable(R.drawable.diary_default_media_error);
				int picWidth = screentWidth - 40;
				int picHeight = (int) (picDrawable.getIntrinsicHeight() * 1f * picWidth / picDrawable.getIntrinsicWidth());
				picDrawable.setBounds(0, 0, picWidth, picHeight);
				builder.setSpan(new ImageSpan(picDrawable), builder.length() - text.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {

			ImageSpan span = null;
			try {
				span = getImageSpan(drawResName, adr, resType, noteId, desET);
				if (span == null) {
					span = getDefaultPhotoErrorSpan();
					builder.setSpan(span, builder.length() - text.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					return;
				}
				builder.setSpan(span, builder.length() - text.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e2) {
				Log.e(TAG, "Exception:setClickableImageSpanForPhoto->set span error.e2", e2);
				span = getDefaultPhotoErrorSpan();
				builder.setSpan(span, builder.length() - text.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return;
			}
			ImageSpan[] image_spans = builder.getSpans(0, builder.length(), ImageSpan.class);

			Log.i("length", String.valueOf(image_spans.length));
			if (image_spans.length > 0) {
				int start = builder.getSpanStart(image_spans[image_spans.length - 1]);
				int end = builder.getSpanEnd(image_spans[image_spans.length - 1]);
				ClickableSpan[] click_spans = builder.getSpans(start, end, ClickableSpan.class);
				if (click_spans.length != 0) {
					for (ClickableSpan c_Span : click_spans) {
						builder.removeSpan(c_Span);
					}
				}
				Log.i("start-end", String.valueOf(start) + "--" + end);
				builder.setSpan(click_span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * Same sizing as getDefaultMapErrorSpan with the same drawable; the doodle path uses this span
	 * as well.
	 */
	private ImageSpan getDefaultPhotoErrorSpan() {
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		int screentWidth = wm.getDefaultDisplay().getWidth();
		Drawable picDrawable = mActivity.getResources().getDrawable(R.drawable.diary_default_media_error);
		int width = screentWidth - 40;
		int height = (int) (picDrawable.getIntrinsicHeight() * width * 1f / picDrawable.getIntrinsicWidth());
		picDrawable.setBounds(0, 0, width, height);
		ImageSpan span = new ImageSpan(picDrawable);
		return span;
	}

	/**
	 * Photo logic applied to paint and handwriting files, using the photo error span and the photo
	 * log tags.
	 */
	public void setClickableImageSpanForDoodle(SpannableStringBuilder builder, String drawResName, CharSequence text, ClickableSpan click_span,
			AsynLoadDiaryResource adr, int resType, long noteId, EditText desET) {
		builder.append(text);
		File file = new File(drawResName);
		if (IOUtil.existSDCard() && !file.exists()) {
			try {
				builder.setSpan(getImageSpanForMedia(drawResName, adr, resType, noteId, desET), builder.length() - text.length(), builder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e1) {
				Log.e(TAG, "Exception:setClickableImageSpanForPhoto->set span error.e1", e1);
				WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
				int screentWidth = wm.getDefaultDisplay().getWidth();
				Drawable picDrawable = mActivity.getResources().getDrawable(R.drawable.diary_default_media_error);
				int picWidth = screentWidth - 40;
				int picHeight = (int) (picDrawable.getIntrinsicHeight() * 1f * picWidth / picDrawable.getIntrinsicWidth());
				picDrawable.setBounds(0, 0, picWidth, picHeight);
				builder.setSpan(new ImageSpan(picDrawable), builder.length() - text.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {
			ImageSpan span = null;
			try {
				span = getImageSpan(drawResName, adr, resType, noteId, desET);
				if (span == null) {
					span = getDefaultPhotoErrorSpan();
					builder.setSpan(span, builder.length() - text.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					return;
				}
				builder.setSpan(span, builder.length() - text.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e2) {
				Log.e(TAG, "Exception:setClickableImageSpanForPhoto->set span error.e2", e2);
				span = getDefaultPhotoErrorSpan();
				builder.setSpan(span, builder.length() - text.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return;
			}

			ImageSpan[] image_spans = builder.getSpans(0, builder.length(), ImageSpan.class);

			Log.i("length", String.valueOf(image_spans.length));
			if (image_spans.length > 0) {
				int start = builder.getSpanStart(image_spans[image_spans.length - 1]);
				int end = builder.getSpanEnd(image_spans[image_spans.length - 1]);
				ClickableSpan[] click_spans = builder.getSpans(start, end, ClickableSpan.class);
				if (click_spans.length != 0) {
					for (ClickableSpan c_Span : click_spans) {
						builder.removeSpan(c_Span);
					}
				}
				Log.i("start-end", String.valueOf(start) + "--" + end);
				builder.setSpan(click_span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * Same flow as setClickableImageSpanForPhoto, but an existing file is drawn by
	 * getImageSpanForVideo, so it gets a generated and cached video thumbnail.
	 */
	public void setClickableImageSpanForVideo(SpannableStringBuilder builder, String drawResName, CharSequence text, ClickableSpan click_span,
			AsynLoadDiaryResource adr, int resType, long noteId, EditText desET) {
		builder.append(text);
		File file = new File(drawResName);
		if (IOUtil.existSDCard() && !file.exists()) {
			try {
				builder.setSpan(getImageSpanForMedia(drawResName, adr, resType, noteId, desET), builder.length() - text.length(), builder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e1) {
				Log.e(TAG, "Exception:setClickableImageSpanForVideo->set span error.e1", e1);
				WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
				int screentWidth = wm.getDefaultDisplay().getWidth();
				Drawable picDrawable = mActivity.getResources().getDrawable(R.drawable.diary_default_media_error);
				int picWidth = screentWidth - 40;
				int picHeight = (int) (picDrawable.getIntrinsicHeight() * 1f * picWidth / picDrawable.getIntrinsicWidth());
				picDrawable.setBounds(0, 0, picWidth, picHeight);
				builder.setSpan(new ImageSpan(picDrawable), builder.length() - text.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {

			ImageSpan span = null;
			try {

				span = getImageSpanForVideo(drawResName, adr, resType, noteId, desET);

				if (span == null) {
					span = getDefaultVideoErrorSpan();
					builder.setSpan(span, builder.length() - text.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					return;
				}
				builder.setSpan(span, builder.length() - text.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e2) {
				Log.e(TAG, "Exception:setClickableImageSpanForVideo->set span error.e2", e2);
				span = getDefaultVideoErrorSpan();
				builder.setSpan(span, builder.length() - text.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return;
			}
			ImageSpan[] image_spans = builder.getSpans(0, builder.length(), ImageSpan.class);

			Log.i("length", String.valueOf(image_spans.length));
			if (image_spans.length > 0) {
				int start = builder.getSpanStart(image_spans[image_spans.length - 1]);
				int end = builder.getSpanEnd(image_spans[image_spans.length - 1]);
				ClickableSpan[] click_spans = builder.getSpans(start, end, ClickableSpan.class);
				if (click_spans.length != 0) {
					for (ClickableSpan c_Span : click_spans) {
						builder.removeSpan(c_Span);
					}
				}
				Log.i("start-end", String.valueOf(start) + "--" + end);
				builder.setSpan(click_span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	private ImageSpan getDefaultVideoErrorSpan() {
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		int screentWidth = wm.getDefaultDisplay().getWidth();
		Drawable picDrawable = mActivity.getResources().getDrawable(R.drawable.diary_default_media_error);
		int width = screentWidth - 40;
		int height = (int) (picDrawable.getIntrinsicHeight() * width * 1f / picDrawable.getIntrinsicWidth());
		picDrawable.setBounds(0, 0, width, height);
		ImageSpan span = new ImageSpan(picDrawable);
		return span;
	}

	/**
	 * drawResName is used only to test whether the audio file exists; an existing file is always
	 * drawn with the bundled "media_music_2" drawable, resolved by name in getImageSpan. Failures
	 * use the audio error span.
	 */
	public void setClickableImageSpanForMusic(SpannableStringBuilder builder, String drawResName, CharSequence text, ClickableSpan click_span,
			AsynLoadDiaryResource adr, int resType, long noteId, EditText desET) {
		builder.append(text);
		File file = new File(drawResName);
		if (IOUtil.existSDCard() && !file.exists()) {
			try {
				builder.setSpan(getImageSpanForMedia(drawResName, adr, resType, noteId, desET), builder.length() - text.length(), builder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e1) {
				Log.e(TAG, "Exception:setClickableImageSpanForMusic->set span error.e1", e1);
				WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
				int screentWidth = wm.getDefaultDisplay().getWidth();
				Drawable picDrawable = mActivity.getResources().getDrawable(R.drawable.diary_default_audio_error);
				int picWidth = screentWidth - 40;
				int picHeight = (int) (picDrawable.getIntrinsicHeight() * 1f * picWidth / picDrawable.getIntrinsicWidth());
				picDrawable.setBounds(0, 0, picWidth, picHeight);
				builder.setSpan(new ImageSpan(picDrawable), builder.length() - text.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {

			ImageSpan span = null;
			try {

				span = getImageSpan("media_music_2", adr, resType, noteId, desET);
				if (span == null) {
					span = getDefaultAudioErrorSpan();
					builder.setSpan(span, builder.length() - text.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					return;
				}
				builder.setSpan(span, builder.length() - text.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e2) {
				Log.e(TAG, "Exception:setClickableImageSpanForMusic->set span error.e2", e2);
				span = getDefaultAudioErrorSpan();
				builder.setSpan(span, builder.length() - text.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return;
			}

			ImageSpan[] image_spans = builder.getSpans(0, builder.length(), ImageSpan.class);

			Log.d("length", String.valueOf(image_spans.length));
			if (image_spans.length > 0) {
				int start = builder.getSpanStart(image_spans[image_spans.length - 1]);
				int end = builder.getSpanEnd(image_spans[image_spans.length - 1]);
				ClickableSpan[] click_spans = builder.getSpans(start, end, ClickableSpan.class);
				if (click_spans.length != 0) {
					for (ClickableSpan c_Span : click_spans) {
						builder.removeSpan(c_Span);
					}
				}
				Log.i("start-end", String.valueOf(start) + "--" + end);
				builder.setSpan(click_span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * Audio error placeholder: display width minus 40, height scaled by the
	 * diary_default_audio_error aspect ratio.
	 */
	private ImageSpan getDefaultAudioErrorSpan() {
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		int screentWidth = wm.getDefaultDisplay().getWidth();
		Drawable picDrawable = mActivity.getResources().getDrawable(R.drawable.diary_default_audio_error);
		int width = screentWidth - 40;
		int height = (int) (picDrawable.getIntrinsicHeight() * width * 1f / picDrawable.getIntrinsicWidth());
		picDrawable.setBounds(0, 0, width, height);
		ImageSpan span = new ImageSpan(picDrawable);
		return span;
	}

	/**
	 * Queues a download of drawResName's file name into the type's directory when adr is given,
	 * then returns the type's default drawable scaled to the display width minus 30. The download
	 * request is made even if drawing the placeholder fails and null is returned.
	 */
	private ImageSpan getImageSpanForMedia(String drawResName, AsynLoadDiaryResource adr, int resType, long noteId, EditText desET) {
		ImageSpan span = null;
		String fileName = drawResName.substring(drawResName.lastIndexOf(File.separator) + 1, drawResName.length());
		if (adr != null) {
			String basicPath = getBasicPathByResType(resType, drawResName);
			adr.loadResource(resType, noteId, fileName, basicPath, desET);
		}
		try {
			Drawable tempDrawable = mActivity.getResources().getDrawable(getDefaultResource(resType));
			Bitmap bm = ((BitmapDrawable) tempDrawable).getBitmap();
			WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
			int screenWidth = wm.getDefaultDisplay().getWidth();
			// Bitmap.createBitmap(bm) is passed to realZoomImage in place of the resource's
			// bitmap; if zooming throws, the unzoomed copy is still used for the span.
			bm = Bitmap.createBitmap(bm);
			try {
				int i=screenWidth - 30;
				bm = ImgUtil.realZoomImage(bm, i, -1);
			} catch (Exception e) {
				Log.e(TAG, "Exception:bitmap recycle", e);
			}
			span = new ImageSpan(mActivity, bm);
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, "NotFoundException:getDefaultResource(resType)->resType:" + resType, e);
		} catch (Exception e) {
			Log.e(TAG, "Exception:getDefaultResource(resType)->resType:" + resType, e);
		}
		return span;
	}

	/**
	 * Mirrors setClickableImageSpanForMusic with the "media_record_2" drawable and the audio error
	 * placeholders.
	 */
	public void setClickableImageSpanForRecord(SpannableStringBuilder builder, String drawResName, CharSequence text, ClickableSpan click_span,
			AsynLoadDiaryResource adr, int resType, long noteId, EditText desET) {
		builder.append(text);
		File file = new File(drawResName);
		if (IOUtil.existSDCard() && !file.exists()) {
			try {
				builder.setSpan(getImageSpanForMedia(drawResName, adr, resType, noteId, desET), builder.length() - text.length(), builder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e1) {
				Log.e(TAG, "Exception:setClickableImageSpanForRecord->set span error.e1", e1);
				WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
				int screentWidth = wm.getDefaultDisplay().getWidth();
				Drawable picDrawable = mActivity.getResources().getDrawable(R.drawable.diary_default_audio_error);
				int picWidth = screentWidth - 40;
				int picHeight = (int) (picDrawable.getIntrinsicHeight() * 1f * picWidth / picDrawable.getIntrinsicWidth());
				picDrawable.setBounds(0, 0, picWidth, picHeight);
				builder.setSpan(new ImageSpan(picDrawable), builder.length() - text.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {

			ImageSpan span = null;
			try {

				span = getImageSpan("media_record_2", adr, resType, noteId, desET);
				if (span == null) {
					span = getDefaultAudioErrorSpan();
					builder.setSpan(span, builder.length() - text.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					return;
				}
				builder.setSpan(span, builder.length() - text.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e2) {
				Log.e(TAG, "Exception:setClickableImageSpanForRecord->set span error.e2", e2);
				span = getDefaultAudioErrorSpan();
				builder.setSpan(span, builder.length() - text.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return;
			}

			ImageSpan[] image_spans = builder.getSpans(0, builder.length(), ImageSpan.class);

			Log.i("length", String.valueOf(image_spans.length));
			if (image_spans.length > 0) {
				int start = builder.getSpanStart(image_spans[image_spans.length - 1]);
				int end = builder.getSpanEnd(image_spans[image_spans.length - 1]);
				ClickableSpan[] click_spans = builder.getSpans(start, end, ClickableSpan.class);
				if (click_spans.length != 0) {
					for (ClickableSpan c_Span : click_spans) {
						builder.removeSpan(c_Span);
					}
				}
				Log.i("start-end", String.valueOf(start) + "--" + end);
				builder.setSpan(click_span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * Unlike the other setters, it attaches click_span only to ImageSpans whose getSource() equals
	 * text, ignoring case, and scans every ImageSpan in the builder rather than just the last one.
	 * A span with a null source is skipped.
	 */
	public void setClickableImageSpan(SpannableStringBuilder builder, String drawResName, CharSequence text, ClickableSpan click_span,
			AsynLoadDiaryResource adr, int resType, long noteId, EditText desET) {
		builder.append(text);

		try {
			builder.setSpan(getImageSpan(drawResName, adr, resType, noteId, desET), builder.length() - text.length(), builder.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ImageSpan[] image_spans = builder.getSpans(0, builder.length(), ImageSpan.class);

		Log.i("length", String.valueOf(image_spans.length));
		for (ImageSpan span : image_spans) {
			String source = span.getSource();
			if (null != source && ("" + text).equalsIgnoreCase(source)) {
				int start = builder.getSpanStart(span);
				int end = builder.getSpanEnd(span);
				ClickableSpan[] click_spans = builder.getSpans(start, end, ClickableSpan.class);
				if (click_spans.length != 0) {
					for (ClickableSpan c_Span : click_spans) {
						builder.removeSpan(c_Span);
					}
				}
				Log.i("start-end", String.valueOf(start) + "--" + end);
				builder.setSpan(click_span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * Each predicate is a prefix test that is false for null or "". None of the nine prefixes is a
	 * prefix of another, so the order of the if-else chains does not change which branch a marker
	 * takes.
	 */
	private boolean isEmoj(String temp) {
		return temp != null && !"".equalsIgnoreCase(temp) && temp.startsWith("emoj");
	}

	private boolean isHeart(String temp) {
		return temp != null && !"".equalsIgnoreCase(temp) && temp.startsWith("heart");
	}

	private boolean isPhoto(String temp) {
		return temp != null && !"".equalsIgnoreCase(temp) && temp.startsWith("photo");
	}

	private boolean isMusic(String temp) {
		return temp != null && !"".equalsIgnoreCase(temp) && temp.startsWith("music");
	}

	private boolean isRecord(String temp) {
		return temp != null && !"".equalsIgnoreCase(temp) && temp.startsWith("record");
	}

	private boolean isHand(String tempMidText) {
		return tempMidText != null && !"".equalsIgnoreCase(tempMidText) && tempMidText.startsWith("hand");
	}

	private boolean isPaint(String tempMidText) {
		return tempMidText != null && !"".equalsIgnoreCase(tempMidText) && tempMidText.startsWith("paint");
	}

	private boolean isMap(String tempMidText) {
		return tempMidText != null && !"".equalsIgnoreCase(tempMidText) && tempMidText.startsWith("map");
	}

	private boolean isVideo(String tempMidText) {
		return tempMidText != null && !"".equalsIgnoreCase(tempMidText) && tempMidText.startsWith("video");
	}

	/** 去掉富媒体及媒体标记 */
	public SpannableStringBuilder findAndSetImageSpanStringWithNoRichMedia(String content) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (content == null || "".equalsIgnoreCase(content)) {
			builder.append("");
			return builder;
		}
		Pattern pattern = Pattern.compile("\\<richMedia\\>" + ".*?" + "\\<\\/richMedia\\>");
		Matcher match = pattern.matcher(content);
		int start = 0;
		int end = 0;
		while (match.find()) {
			end = match.end();
			Log.i("start-match.start", String.valueOf(start) + "-" + match.start());
			// Copies the text between the previous match end and this match start; adjacent
			// matches copy nothing.
			if (start < match.start()) {
				builder.append(content.substring(start, match.start()));
			}
			start = match.end();
		}
		// Appends the tail after the last match; with no match end stays 0 and the whole content
		// is appended. Example: "a[moments_x_moments]b" yields "a" then "b", giving "ab".
		if (end < content.length()) {
			builder.append(content, end, content.length());
		}
		if (builder.length() == 0) {
			builder.append("");
		}
		builder = findAndSetImageSpanStringWithNoMedia(builder.toString());
		return builder;
	}

	/** 去掉内容中的媒体标记 */
	public SpannableStringBuilder findAndSetImageSpanStringWithNoMedia(String content) {
		 
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (content == null || "".equalsIgnoreCase(content)) {
			builder.append("");
			return builder;
		}
		content.replaceAll("\n", "");
		Pattern pattern = Pattern.compile("\\[moments_" + ".*?" + "_moments\\]");

		Matcher match = pattern.matcher(content);

		
		
		int start = 0;
		int end = 0;
		while (match.find()) {
			end = match.end();
			Log.i("start-match.start", String.valueOf(start) + "-" + match.start());
			if (start < match.start()) {
				builder.append(content.substring(start, match.start()));
			}
			start = match.end();
		}
		if (end < content.length()) {
			builder.append(content, end, content.length());
		}
		if (builder.length() == 0) {
			builder.append("");
		}
		return builder;
	}

	/**
	 * Returns true at the first photo marker and stops scanning.
	 */
	public boolean existPhoto(String content) {
		boolean result = false;
		if (content == null || "".equalsIgnoreCase(content)) {
			return false;
		}
		Pattern pattern = Pattern.compile("\\[moments_" + ".*?" + "_moments\\]");
		Matcher match = pattern.matcher(content);
		while (match.find()) {
			String tempText = content.substring(match.start(), match.end());
			Log.i("tempText", tempText);
			// "[moments_" and "_moments]" are each 9 characters, so these offsets keep only the
			// middle: "[moments_photoX_moments]" gives "photoX".
			String tempMidText = content.substring(match.start() + 9, match.end() - 9);
			if (isPhoto(tempMidText)) {
				result = true;
				break;
			}

		}
		return result;
	}

	/**
	 * Counts photo markers only; paint, handwriting and map images are not included.
	 */
	public int getPhotoNumForContent(String content) {
		int result = 0;
		if (content == null || "".equalsIgnoreCase(content)) {
			return 0;
		}
		Pattern pattern = Pattern.compile("\\[moments_" + ".*?" + "_moments\\]");
		Matcher match = pattern.matcher(content);
		while (match.find()) {
			String tempText = content.substring(match.start(), match.end());
			Log.i("tempText", tempText);
			String tempMidText = content.substring(match.start() + 9, match.end() - 9);
			if (isPhoto(tempMidText)) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Always spans the bundled "media_music_2_off" drawable whatever drawResName is, with no file
	 * check, and still attaches click_span to the last ImageSpan in the builder.
	 */
	public void setClickableImageSpanForMusicWithNoClick(SpannableStringBuilder builder, String drawResName, CharSequence text, ClickableSpan click_span,
			AsynLoadDiaryResource adr, int resType, long noteId, EditText desET) {
		builder.append(text);
		try {
			builder.setSpan(getImageSpan("media_music_2_off", adr, resType, noteId, desET), builder.length() - text.length(), builder.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ImageSpan[] image_spans = builder.getSpans(0, builder.length(), ImageSpan.class);

		Log.i("length", String.valueOf(image_spans.length));
		if (image_spans.length > 0) {
			int start = builder.getSpanStart(image_spans[image_spans.length - 1]);
			int end = builder.getSpanEnd(image_spans[image_spans.length - 1]);
			ClickableSpan[] click_spans = builder.getSpans(start, end, ClickableSpan.class);
			if (click_spans.length != 0) {
				for (ClickableSpan c_Span : click_spans) {
					builder.removeSpan(c_Span);
				}
			}
			Log.i("start-end", String.valueOf(start) + "--" + end);
			builder.setSpan(click_span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Record version of the previous method, using "media_record_2_off".
	 */
	public void setClickableImageSpanForRecordWithNoClick(SpannableStringBuilder builder, String drawResName, CharSequence text, ClickableSpan click_span,
			AsynLoadDiaryResource adr, int resType, long noteId, EditText desET) {
		builder.append(text);
		try {
			builder.setSpan(getImageSpan("media_record_2_off", adr, resType, noteId, desET), builder.length() - text.length(), builder.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ImageSpan[] image_spans = builder.getSpans(0, builder.length(), ImageSpan.class);

		Log.i("length", String.valueOf(image_spans.length));
		if (image_spans.length > 0) {
			int start = builder.getSpanStart(image_spans[image_spans.length - 1]);
			int end = builder.getSpanEnd(image_spans[image_spans.length - 1]);
			ClickableSpan[] click_spans = builder.getSpans(start, end, ClickableSpan.class);
			if (click_spans.length != 0) {
				for (ClickableSpan c_Span : click_spans) {
					builder.removeSpan(c_Span);
				}
			}
			Log.i("start-end", String.valueOf(start) + "--" + end);
			builder.setSpan(click_span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Drops media, emoj and heart markers and keeps any other marker as literal text. If nothing
	 * remains and at least one marker was dropped, it returns "" rather than the original content,
	 * so content made only of media markers comes back empty.
	 */
	public String getContentNoSpan(String content) {
		Pattern pattern = Pattern.compile("\\[moments_" + ".*?" + "_moments\\]");
		Matcher match = pattern.matcher(content);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		int start = 0;
		int end = 0;
		boolean isRecycled = false;
		while (match.find()) {
			end = match.end();
			Log.i("start-match.start", String.valueOf(start) + "-" + match.start());
			if (start < match.start()) {
				builder.append(content.substring(start, match.start()));
			}
			start = match.end();
			String tempText = content.substring(match.start(), match.end());
			Log.i("tempText", tempText);
			String tempMidText = content.substring(match.start() + 9, match.end() - 9);
			if (isHeart(tempMidText) || isPhoto(tempMidText) || isMusic(tempMidText) || isRecord(tempMidText) || isVideo(tempMidText) || isMap(tempMidText)
					|| isPaint(tempMidText) || isHand(tempMidText) || isEmoj(tempMidText)) {
				isRecycled = true;
			} else {
				builder.append(tempText);
			}
		}
		// end > 0 limits this step to content that had a match; content with no markers leaves the
		// builder empty and is appended whole by the next check.
		if (end < content.length() && end > 0) {
			builder.append(content, end, content.length());
		}
		if (builder.length() == 0 && !isRecycled) {
			builder.append(content);
		}
		return builder.toString();
	}

	/**
	 * Rebuilds content for display: text between markers is copied, emoj and heart markers become
	 * inline images through setImageSpan, each media marker becomes a clickable image, and unknown
	 * markers stay as literal text. Each span covers the marker's own characters, so toString()
	 * still returns the marker text.
	 */
	public SpannableStringBuilder findAndSetImageSpanStringForReview(String content, final OnEditStateChangedListener mOnEditStateChangeListener,
			AsynLoadDiaryResource adr, long noteId, EditText desET) {
		Pattern pattern = Pattern.compile("\\[moments_" + ".*?" + "_moments\\]");
		Matcher match = pattern.matcher(content);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		int start = 0;
		int end = 0;
		// isOnStop is checked before each match; after an early stop, everything from the last
		// handled marker on is appended raw by the tail step below.
		while (match.find() && !isOnStop) {
			end = match.end();
			Log.i("start-match.start", String.valueOf(start) + "-" + match.start());
			if (start < match.start()) {
				builder.append(content.substring(start, match.start()));
			}
			start = match.end();
			String tempText = content.substring(match.start(), match.end());
			Log.i("tempText", tempText);
			String tempMidText = content.substring(match.start() + 9, match.end() - 9);
			if (isEmoj(tempMidText)) {
				// Each offset skips the prefix plus one character: 5 for emoj, 6 for heart, photo,
				// music, video and paint, 7 for record, 4 for map and 5 for hand, leaving the
				// name, path or map string.
				String emojName = tempMidText.substring(5, tempMidText.length());
				setImageSpan(builder, emojName, tempText, adr, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_EMOJ, noteId, desET);
			} else if (isHeart(tempMidText)) {
				String heartName = tempMidText.substring(6, tempMidText.length());
				setImageSpan(builder, heartName, tempText, adr, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_FACE, noteId, desET);
			} else if (isPhoto(tempMidText)) {
				String photoUri = tempMidText.substring(6, tempMidText.length());
				setOnClickImageSpan(builder, photoUri, tempText, mOnEditStateChangeListener, adr, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PIC, noteId, desET);
			} else if (isMusic(tempMidText)) {
				String musicUri = tempMidText.substring(6, tempMidText.length());
				setOnClickImageSpanForMusic(builder, musicUri, tempText, mOnEditStateChangeListener, adr, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_MUSIC, noteId, desET);
			} else if (isRecord(tempMidText)) {
				String recordUri = tempMidText.substring(7, tempMidText.length());
				setOnClickImageSpanForRecord(builder, recordUri, tempText, mOnEditStateChangeListener, adr, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_RECORD, noteId, desET);
			} else if (isVideo(tempMidText)) {
				String videoUri = tempMidText.substring(6, tempMidText.length());
				setOnClickImageSpanForVideo(builder, videoUri, tempText, mOnEditStateChangeListener, adr, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_VIDEO, noteId, desET);
			} else if (isMap(tempMidText)) {
				String mapUri = tempMidText.substring(4, tempMidText.length());
				setOnClickImageSpanForMap(builder, mapUri, tempText, mOnEditStateChangeListener, adr, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_MAP, noteId, desET);
			} else if (isPaint(tempMidText)) {
				String paintUri = tempMidText.substring(6, tempMidText.length());
				setOnClickImageSpanForPaint(builder, paintUri, tempText, mOnEditStateChangeListener, adr, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAINT, noteId, desET);
			} else if (isHand(tempMidText)) {
				String handUri = tempMidText.substring(5, tempMidText.length());
				setOnClickImageSpanForHand(builder, handUri, tempText, mOnEditStateChangeListener, adr, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_HANDWRITING, noteId, desET);
			} else {
				builder.append(tempText);
			}
			Log.i("temp-builder", builder.toString());
		}
		if (end < content.length() && end > 0) {
			builder.append(content, end, content.length());
		}
		// When no marker was found, end stays 0, the tail step is skipped and the builder is still
		// empty, so the whole content is appended here.
		if (builder.length() == 0) {
			builder.append(content);
		}
		return builder;
	}

	/**
	 * Builds one ResourceBean for each media marker whose file either exists (its length and MD5
	 * are computed) or is missing but has an MD5 recorded for the diary row. Emoj and heart
	 * markers and empty URIs are skipped. With no external storage the method returns null as soon
	 * as it reaches a media marker; content with no media markers returns an empty list.
	 */
	public List<ResourceBean> getResourceList(Context context, long rowId, long noteId, String content) {
		// Opens the shared static database adapter on first use and leaves it open for other
		// callers.
		if (MomentsApplication.adapter == null) {
			MomentsApplication.adapter = new MyDataBaseAdapter(context);
			MomentsApplication.adapter.open();
		}
		Cursor cursor = MomentsApplication.adapter.getResourceAndMd5ForSpecialDiary(rowId);
		Map<String, String> resourceMd5Map = new HashMap<String, String>();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					String resources = cursor.getString(cursor.getColumnIndex("_resources"));
					String md5s = cursor.getString(cursor.getColumnIndex("_md5s"));
					if (!StringUtils.isEmpty(resources) && !StringUtils.isEmpty(md5s)) {
						String[] resourceArr = resources.split(",");
						String[] md5Arr = md5s.split(",");
						// The two comma lists are paired by position only when their lengths
						// match; otherwise the map stays empty, and missing files are then left
						// out of the list.
						if (resourceArr.length == md5Arr.length) {
							int len = resourceArr.length;
							for (int i = 0; i < len; i++) {
								resourceMd5Map.put(resourceArr[i], md5Arr[i]);
							}
						}
					}
				}
			}
			cursor.close();
		}
		List<ResourceBean> resourceList = new ArrayList<ResourceBean>();

		Pattern pattern = Pattern.compile("\\[moments_" + ".*?" + "_moments\\]");
		Matcher match = pattern.matcher(content);
		Label: while (match.find()) {
			String tempMidText = content.substring(match.start() + 9, match.end() - 9);
			String uri;
			if (isPhoto(tempMidText) || isPaint(tempMidText)) {
				uri = tempMidText.substring(6, tempMidText.length());

			} else if (isHand(tempMidText)) {
				uri = tempMidText.substring(5, tempMidText.length());
			} else if (isMap(tempMidText)) {
				String mapUri = tempMidText.substring(4, tempMidText.length());
				String[] mapArr = mapUri.split("&@&");
				uri = mapArr[0];
			} else if (isRecord(tempMidText)) {
				uri = tempMidText.substring(7, tempMidText.length());
			} else if (isMusic(tempMidText) || isVideo(tempMidText)) {
				uri = tempMidText.substring(6, tempMidText.length());
			} else {
				continue;
			}

			if (StringUtils.isEmpty(uri)) {
				continue;
			}
			ResourceBean resourceBean = new ResourceBean();
			if (isPhoto(tempMidText)) {
				resourceBean.setType(SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PIC);
			} else if (isPaint(tempMidText)) {
				resourceBean.setType(SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAINT);
			} else if (isHand(tempMidText)) {
				resourceBean.setType(SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_HANDWRITING);
			} else if (isMap(tempMidText)) {
				resourceBean.setType(SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_MAP);
			} else if (isRecord(tempMidText)) {
				resourceBean.setType(SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_RECORD);
			} else if (isMusic(tempMidText)) {
				resourceBean.setType(593);
			} else if (isVideo(tempMidText)) {
				resourceBean.setType(SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_VIDEO);
			}
			resourceBean.setNoteId(noteId);
			resourceBean.setDate(getFileDate());
			String mimeType;
			// Image-like markers are always labelled with the "png" MIME type, records with "amr",
			// and music and video with the extension after the URI's last '.'.
			if (isPhoto(tempMidText) || isPaint(tempMidText) || isHand(tempMidText) || isMap(tempMidText)) {
				mimeType = getMimeTypeByFile("png");
			} else if (isRecord(tempMidText)) {
				mimeType = getMimeTypeByFile("amr");
			} else {
				String prefix = uri.substring(uri.lastIndexOf(".") + 1, uri.length());
				mimeType = getMimeTypeByFile(prefix);
			}
			resourceBean.setContentType(mimeType);
			String key = null;
			// The key is the file name after the last separator; it matches the names used in the
			// _resources column, the thumbnail cache and isAllResourcesLoaded.
			key = uri.substring(uri.lastIndexOf(File.separator) + 1, uri.length());
			resourceBean.setKey(key);
			if (IOUtil.existSDCard()) {
				File file = new File(uri);
				if (!file.exists()) {
					// not on disk: use the md5 recorded in the database
					if (resourceMd5Map.containsKey(key)) {
						String genenrateMd5 = resourceMd5Map.get(key);
						resourceBean.setMd5(genenrateMd5);
						resourceList.add(resourceBean);
					}
					continue Label;
				}
				resourceBean.setContentLength(file.length());
				String md5 = null;
				// A failed hash leaves the MD5 null, but the bean is still added.
				try {
					md5 = Md5Util.getMd5ForFile(uri, "MD5");
					resourceBean.setMd5(md5);
				} catch (Exception e) {
					resourceBean.setMd5(null);
				}
				resourceList.add(resourceBean);
			} else {
				resourceList = null;
				break Label;
			}
		}
		return resourceList;
	}

	public static String getMimeTypeByFile(String endFix) {
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		if (!StringUtils.isEmpty(endFix) && mimeTypeMap.hasExtension(endFix)) {
			return mimeTypeMap.getMimeTypeFromExtension(endFix);
		}
		return "*/*";
	}

	/**
	 * Formats the current time with an English day and month name pattern, so the text does not
	 * depend on the device locale.
	 */
	private String getFileDate() {
		Date d = Calendar.getInstance().getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("E,dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
		return sdf.format(d);
	}

	/**
	 * 给所有日记内容中的所有表情添加空格
	 * */
	public String addSpaceForAllFaceOfDiaryContent(String content) {
		Pattern pattern = Pattern.compile("\\[moments_" + ".*?" + "_moments\\]");

		Matcher match = pattern.matcher(content);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		int start = 0;
		int end = 0;

		boolean isRecycled = false;
		while (match.find()) {
			end = match.end();
			Log.i("start-match.start", String.valueOf(start) + "-" + match.start());
			if (start < match.start()) {
				builder.append(content.substring(start, match.start()));
			}
			start = match.end();
			String tempText = content.substring(match.start(), match.end());
			Log.d("tempText", tempText);
			String tempMidText = content.substring(match.start() + 9, match.end() - 9);

			if (isHeart(tempMidText) || isPhoto(tempMidText) || isMusic(tempMidText) || isRecord(tempMidText) || isVideo(tempMidText) || isMap(tempMidText)
					|| isPaint(tempMidText) || isHand(tempMidText) || isEmoj(tempMidText)) {
				isRecycled = true;
				if (isHeart(tempMidText) || isEmoj(tempMidText)) {
					if (start > 0) {
						try {
							String endStr = builder.toString().substring(builder.length() - 1, builder.length());
							if (!" ".equalsIgnoreCase(endStr)) {
								builder.append(" ");
							}
						} catch (Exception e) {

						}
					}
				}
			}
			builder.append(tempText);
		}
		if (end < content.length() && end > 0) {
			builder.append(content, end, content.length());
		}
		// Only when no media or face marker was seen and nothing was appended is the original
		// content used; text made only of markers is still returned with them kept.
		if (builder.length() == 0 && !isRecycled) {
			builder.append(content);
		}
		return builder.toString();
	}

	/**
	 * 判断资源是否加载完整
	 * */
	public boolean isAllResourcesLoaded(String content, Map<String, String> resourceMd5Map) {
		Pattern pattern = Pattern.compile("\\[moments_" + ".*?" + "_moments\\]");
		Matcher match = pattern.matcher(content);
		boolean isAllExisted = true;
		start: while (match.find()) {
			String tempMidText = content.substring(match.start() + 9, match.end() - 9);
			String uri;
			if (isPhoto(tempMidText) || isPaint(tempMidText)) {
				uri = tempMidText.substring(6, tempMidText.length());

			} else if (isHand(tempMidText)) {
				uri = tempMidText.substring(5, tempMidText.length());
			} else if (isMap(tempMidText)) {
				String mapUri = tempMidText.substring(4, tempMidText.length());
				String[] mapArr = mapUri.split("&@&");
				uri = mapArr[0];
			} else if (isRecord(tempMidText)) {
				uri = tempMidText.substring(7, tempMidText.length());
			} else if (isMusic(tempMidText) || isVideo(tempMidText)) {
				uri = tempMidText.substring(6, tempMidText.length());
			} else {
				continue;
			}

			if (StringUtils.isEmpty(uri)) {
				continue start;
			}
			String key = uri.substring(uri.lastIndexOf(File.separator) + 1, uri.length());
			if (IOUtil.existSDCard()) {
				File file = new File(uri);
				if (file.exists()) {
					String genenrateMd5 = null;
					try {
						genenrateMd5 = Md5Util.getMd5ForFile(uri, "MD5");
						// Matching hashes are the only way to continue the loop; every other
						// outcome after a successful hash falls through to false.
						if (resourceMd5Map != null && resourceMd5Map.containsKey(key)) {
							String tempMd5 = resourceMd5Map.get(key);
							if (!StringUtils.isEmpty(tempMd5) && !StringUtils.isEmpty(genenrateMd5)) {
								if (tempMd5.equalsIgnoreCase(genenrateMd5)) {
									continue start;
								}
								// 这个时候，说明资源更新了，删掉本地资源
								if (isVideo(tempMidText)) {
									String thumbDir = IOUtil.getPicThumbPath();
									try {
										// Video thumbnails are named as getImageSpanForVideo saves
										// them: "clip.mp4" maps to "clip.png". A key with no '.'
										// throws here, and the empty catch skips the thumbnail
										// delete.
										String thumbName = key.substring(0, key.lastIndexOf(".")) + ".png";
										File thumbPic = new File(thumbDir + File.separator + thumbName);
										if (thumbPic.exists()) {
											thumbPic.delete();
										}
									} catch (Exception e) {

									}

								} else if (isPhoto(tempMidText) || isPaint(tempMidText) || isHand(tempMidText) || isMap(tempMidText)) {
									String thumbDir = IOUtil.getPicThumbPath();
									File thumbPic = new File(thumbDir + File.separator + key);
									if (thumbPic.exists()) {
										thumbPic.delete();
									}
								}
								// Deleting the stale file makes the next getImageSpan or
								// getResourceList call treat it as missing, which triggers a fresh
								// download.
								file.delete();
							}
						}
					} catch (Exception e) {
					}
					// An existing file that is not verified, either changed or with no usable MD5
					// to compare, counts as not loaded.
					isAllExisted = false;
					break start;

				} else {
					isAllExisted = false;
					break start;
				}
			} else {
				isAllExisted = false;
				break start;
			}
		}
		return isAllExisted;
	}

	/**
	 * Returns the bitmap behind the error drawable for the type: media error for pictures,
	 * doodles, video and map; face error for face and other; audio error for music, record and any
	 * unlisted type. The returned bitmap is the resource's own.
	 */
	public Bitmap getDefaultResIconFlag(int resType) {
		Bitmap bitmap = null;
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		int displayWidth = wm.getDefaultDisplay().getWidth();
		switch (resType) {
			case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAINT:
			case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_HANDWRITING:
			case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_VIDEO:
			case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PIC:
			case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_MAP: {
				Drawable picDrawable = mActivity.getResources().getDrawable(R.drawable.diary_default_media_error);
				int picWidth = displayWidth - 40;
				int picHeight = (int) (picDrawable.getIntrinsicHeight() * picWidth * 1f / picDrawable.getIntrinsicWidth());
				picDrawable.setBounds(0, 0, picWidth, picHeight);
				bitmap = ((BitmapDrawable) picDrawable).getBitmap();
				break;
			}
			case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_MUSIC:
			case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_RECORD: {
				Drawable picDrawable = mActivity.getResources().getDrawable(R.drawable.diary_default_audio_error);
				int picWidth = displayWidth - 40;
				int picHeight = (int) (picDrawable.getIntrinsicHeight() * picWidth * 1f / picDrawable.getIntrinsicWidth());
				picDrawable.setBounds(0, 0, picWidth, picHeight);
				bitmap = ((BitmapDrawable) picDrawable).getBitmap();
				break;
			}
			case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_FACE:
			case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_OTHER: {
				int modelWidth = mActivity.getResources().getDrawable(R.drawable.face_model_width).getIntrinsicWidth();
				Drawable drawable = mActivity.getResources().getDrawable(R.drawable.diary_default_face_error);
				drawable.setBounds(0, 0, modelWidth, modelWidth);
				bitmap = ((BitmapDrawable) drawable).getBitmap();
				break;
			}
			default: {
				Drawable picDrawable = mActivity.getResources().getDrawable(R.drawable.diary_default_audio_error);
				int picWidth = displayWidth - 40;
				int picHeight = (int) (picDrawable.getIntrinsicHeight() * picWidth * 1f / picDrawable.getIntrinsicWidth());
				picDrawable.setBounds(0, 0, picWidth, picHeight);
				bitmap = ((BitmapDrawable) picDrawable).getBitmap();
			}
		}
		return bitmap;
	}
}
