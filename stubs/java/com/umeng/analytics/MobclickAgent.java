/*
 * Stand-in for Umeng analytics' MobclickAgent. There is no analytics service here to count page
 * sessions, so both calls reach nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
