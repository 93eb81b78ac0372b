/*
 * Blurs a bitmap by copying its pixels into an array and running boxBlur along rows into a scratch
 * array, then along columns back again. It repeats that pair twice and writes the array back. The
 * result is either the input bitmap itself or a mutable ARGB_8888 copy.
 */
package com.belnenia.util;

import android.graphics.Bitmap;

/**
 * 快速模糊：横向、纵向各做两遍 box blur（近似高斯）
 */
public class FastBlur {

	/**
	 * @param canReuseInBitmap true 时直接改写 sentBitmap（须可写），否则在副本上模糊
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap;
		if (canReuseInBitmap) {
			bitmap = sentBitmap;
		} else {
			bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		// A second buffer is needed because each pass reads whole rows or columns of src while
		// writing dst.
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pix, tmp, w, h, radius, true);
			boxBlur(tmp, pix, w, h, radius, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** 一维滑动窗口求和，边缘取边界像素 */
	private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
		int len = horizontal ? w : h;
		int lines = horizontal ? h : w;
		int step = horizontal ? 1 : w;
		int div = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int start = horizontal ? line * w : line;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			// The window starts centred on index 0, and positions outside the line are clamped, so
			// with r = 1 the first output averages src[0], src[0] and src[1].
			for (int i = -r; i <= r; i++) {
				int p = src[start + clamp(i, len) * step];
				// Alpha uses >>> so an opaque pixel's top byte reads 255 rather than a negative
				// number.
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				dst[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				int in = src[start + clamp(i + r + 1, len) * step];
				int out = src[start + clamp(i - r, len) * step];
				sa += (in >>> 24) - (out >>> 24);
				sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				sb += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
