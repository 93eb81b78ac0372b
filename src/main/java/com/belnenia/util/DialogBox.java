/*
 * Keeps one DialogBox and, through it, one ProgressDialog built on the application context; show
 * creates that dialog if needed and sets its title.
 */
package com.belnenia.util;

import android.app.ProgressDialog;

import com.belnenia.GApp;

/**
 * 各种对话框管理
 */

public class DialogBox {
    private static DialogBox box = null;
    ProgressDialog proDialog = null;
    public int FLAG = 0;
    /**
     * The constructor itself records the new object as the shared instance.
     */
    private DialogBox() {
        box = this;
    }

    /**
     * Creates the object on the first call and returns that same one afterwards.
     */
    public static DialogBox instance() {
        if (box == null)
            box = new DialogBox();
        return box;
    }

    private ProgressDialog initDialog() {
        if (proDialog == null) {
            proDialog = new ProgressDialog(GApp.instance());
        }
        return proDialog;
    }

    /**
     * Has no effect until initDialog has created the dialog.
     */
    private void setTitle(String title) {
        if (proDialog != null)
            proDialog.setTitle(title);
    }

    private void setMessage(String msg) {
        if (proDialog != null)
            proDialog.setMessage(msg);
    }

    /**
     * Reads box directly, so instance() must have run first; a null title leaves the title
     * unchanged.
     */
    private static void show(String title, String msg, int flag) {
        box.initDialog();
        if (title != null)
            box.setTitle(title);
    }
}
