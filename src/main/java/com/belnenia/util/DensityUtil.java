/*
 * Converts dp to px with the application's display density, adding 0.5 before truncating so the
 * result rounds; 10 dp at density 1.5 gives 15.
 */
package com.belnenia.util;

import com.belnenia.GApp;

/**
 * dp 转 px，按 GApp 的屏幕密度
 */
public class DensityUtil {

	public static int dip2px(float dpValue) {
		float scale = GApp.instance().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dip2px(int dpValue) {
		return dip2px((float) dpValue);
	}
}
