/*
 * Averages a bitmap's pixels into one opaque color, weighting each channel by alpha.
 */
package com.belnenia.util;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 求图片的平均颜色
 */
public class AverageColorCalculus {

	/** 各像素 RGB 按透明度加权的平均值（透明处不算），返回不透明的颜色值；全透明得黑色 */
	public int theCalculation(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// The sums are long because each pixel adds up to 255 × 255 = 65025, which would pass int
		// range after about 33,000 fully opaque pixels.
		long r = 0, g = 0, b = 0, a = 0;
		for (int p : pix) {
			int alpha = Color.alpha(p);
			r += Color.red(p) * alpha;
			g += Color.green(p) * alpha;
			b += Color.blue(p) * alpha;
			a += alpha;
		}
		if (a == 0) {
			return Color.BLACK;
		}
		return Color.rgb((int) (r / a), (int) (g / a), (int) (b / a));
	}
}
