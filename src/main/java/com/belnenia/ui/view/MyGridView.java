/*
 * Passes the layout constructor straight through to InnerGridView and adds no behaviour of its
 * own.
 */
package com.belnenia.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 与 InnerGridView 同一个东西（我的发现列表项里的图片格子），只是名字不同。
 */
public class MyGridView extends InnerGridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
