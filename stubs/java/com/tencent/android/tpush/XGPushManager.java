/*
 * Stand-in for Tencent XG push's XGPushManager. There is no push service here to register the device
 * or its tags with, so both calls reach nothing.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

    public static void registerPush(Context context, String account) {
    }

    public static void setTag(Context context, String tag) {
    }
}
