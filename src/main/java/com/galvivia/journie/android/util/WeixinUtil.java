/*
 * Encodes a bitmap as full-quality PNG bytes; with needRecycle the bitmap is recycled after
 * encoding and must not be drawn or used again.
 */
package com.galvivia.journie.android.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WeixinUtil {
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle)
			bmp.recycle();
		return out.toByteArray();
	}
}
