package com.galvivia.journie.android.photo;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * The photo filters, worked out pixel by pixel on a new bitmap. The filter index follows the
 * filterGroup strip less one: -1 original, 0 lomo, 1 grey, 2 old photo, 3 gothic, 4 sharpen,
 * 5 elegant, 6 red wine, 7 lemon, 8 romantic, 9 blue tone, 10 dream, 11 night.
 */
public class ImageSpecific {

	public ImageSpecific(Activity activity) {
	}

	public Bitmap imageSpecific(Bitmap src, int filter) {
		int w = src.getWidth(), h = src.getHeight();
		int[] in = new int[w * h];
		src.getPixels(in, 0, w, 0, 0, w, h);
		int[] out = new int[w * h];
		float cx = w / 2f, cy = h / 2f, maxD = cx * cx + cy * cy;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * w + x, c = in[i];
				int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
				float grey = 0.299f * r + 0.587f * g + 0.114f * b;
				float nr = r, ng = g, nb = b;
				switch (filter) {
				case 0: // contrast with dark corners
					float v = 1 - 0.7f * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / maxD;
					nr = contrast(r, 1.3f) * v; ng = contrast(g, 1.3f) * v; nb = contrast(b, 1.1f) * v;
					break;
				case 1:
					nr = ng = nb = grey;
					break;
				case 2: // sepia
					nr = 0.393f * r + 0.769f * g + 0.189f * b;
					ng = 0.349f * r + 0.686f * g + 0.168f * b;
					nb = 0.272f * r + 0.534f * g + 0.131f * b;
					break;
				case 3: // hard, nearly colourless
					nr = contrast(0.3f * r + 0.7f * grey, 1.6f);
					ng = contrast(0.3f * g + 0.7f * grey, 1.6f);
					nb = contrast(0.3f * b + 0.7f * grey, 1.6f) + 10;
					break;
				case 4: // 5 * centre less the four neighbours
					if (x > 0 && y > 0 && x < w - 1 && y < h - 1) {
						nr = 5 * r - around(in, i, w, 16); ng = 5 * g - around(in, i, w, 8); nb = 5 * b - around(in, i, w, 0);
					}
					break;
				case 5: // half the colour, a little lighter
					nr = (r + grey) / 2 + 20; ng = (g + grey) / 2 + 20; nb = (b + grey) / 2 + 20;
					break;
				case 6:
					nr = r * 1.2f + 20; ng = g * 0.85f; nb = b * 0.85f;
					break;
				case 7:
					nr = r * 1.1f; ng = g * 1.15f + 10; nb = b * 0.7f;
					break;
				case 8:
					nr = r * 1.1f + 20; ng = g * 0.95f + 5; nb = b * 1.05f + 15;
					break;
				case 9:
					nr = r * 0.8f; ng = g * 0.95f; nb = b * 1.2f + 20;
					break;
				case 10: // a light haze with a pink cast
					nr = r * 0.7f + 80; ng = g * 0.7f + 60; nb = b * 0.7f + 76;
					break;
				case 11:
					nr = contrast(r, 1.2f) * 0.5f; ng = contrast(g, 1.2f) * 0.6f; nb = contrast(b, 1.2f) * 0.9f;
					break;
				}
				out[i] = (c & 0xff000000) | (clamp(nr) << 16) | (clamp(ng) << 8) | clamp(nb);
			}
		}
		return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
	}

	private static float contrast(float v, float k) {
		return (v - 128) * k + 128;
	}

	/** The sum of one channel over the four neighbours of pixel i. */
	private static int around(int[] p, int i, int w, int shift) {
		return ((p[i - 1] >> shift) & 0xff) + ((p[i + 1] >> shift) & 0xff) + ((p[i - w] >> shift) & 0xff) + ((p[i + w] >> shift) & 0xff);
	}

	private static int clamp(float v) {
		return v < 0 ? 0 : v > 255 ? 255 : (int) v;
	}
}
