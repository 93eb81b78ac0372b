/*
 * Wraps android.util.Log behind static show overloads; only the one-argument form writes anything,
 * and only when sPrefix equals "pre.".
 */
package com.belnenia.util;

import android.util.Log;

/**
 * 系统日志管理
 */

public class LogUtil {

    /**
     * Int codes matching the Style parameter of the three-argument show.
     */
    public static final int DEBUG = 111;
    public static final int ERROR = 112;
    public static final int INFO = 113;
    public static final int VERBOSE = 114;
    public static final int WARN = 115;

    private final static String sPrefix = "";
    private static final boolean LOGON = false;

    public static void show(Class cl, String message) {
    }

    public static void show(String Message) {
        // Logs at info level under the fixed tag "test-log".
        if ("pre.".equals(sPrefix)) {
            Log.i("test-log", Message);
        }
    }

    public static void show(String Tag, String Message) {
    }

    public static void show(String Tag, String Message, int Style) {
    }

}
