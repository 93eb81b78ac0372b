/*
 * Keeps one shared Toast and reuses it for both text and resource-id messages, so repeated calls
 * replace the shown text instead of stacking new toasts. showCenter instead builds a new centered
 * toast with its own TextView on each call. The Long and Short helpers only choose the duration.
 */
package com.belnenia.util;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belnenia.GApp;
import com.belnenia.R;

/**
 * 类说明：主要是单利模式处理Toast，防止多次弹出
 */

public class ToastUtil {

    /**
     * Created by the first show call on the application context and reused afterwards.
     */
    private static Toast sToast = null;

    /**
     * 显示 toast
     *
     * @param content
     *            内容
     * @param duration
     *            时长
     */
    public static Toast show(String content, int duration) {

        // Exceptions are printed and swallowed, so the returned toast can be null if creation
        // failed.
        try {
            if (sToast == null) {
                sToast = Toast.makeText(GApp.instance(), content, duration);
            } else {
                sToast.setDuration(duration);
                sToast.setText(content);
            }
            sToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sToast;
    }

    /**
     * 显示 toast，内容$id代表的字符串
     *
     * @param id
     *            R.string.xx
     * @param duration
     *            时长
     */
    public static Toast show(int id, int duration) {
        // Unlike the String form, this one lets exceptions reach the caller.
        if (sToast == null) {
            sToast = Toast.makeText(GApp.instance(), id, duration);
        } else {
            sToast.setDuration(duration);
            sToast.setText(id);
        }
        sToast.show();
        return sToast;
    }

    /**
     * 显示 toast 时间长
     *
     * @param content
     *            内容
     */
    public static Toast showLong(String content) {
        return show(content, Toast.LENGTH_LONG);
    }

    public static Toast showCenter(String content) {
        // Separate from sToast, so a centered toast can overlap one shown by show.
        Toast toast = new Toast(GApp.instance());
        toast = new Toast(GApp.instance());
        TextView msgTv = new TextView(GApp.instance());
        msgTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // setPadding takes pixels, so the padding does not scale with screen density.
        msgTv.setPadding(30, 20, 30, 20);
        msgTv.setBackgroundColor(GApp.instance().getResources().getColor(R.color.black_transparent));
        msgTv.setText(content);
        // Centered with no offset and always shown for the long duration.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(msgTv);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
        return toast;
    }

    /**
     * 显示 toast 时间短
     *
     * @param content
     *            内容
     */
    public static Toast showShort(String content) {
        return show(content, Toast.LENGTH_SHORT);
    }

    public static Toast showLong(int id) {
        return show(id, Toast.LENGTH_LONG);
    }

    public static Toast showShort(int id) {
        return show(id, Toast.LENGTH_SHORT);
    }
}
