package com.belnenia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 记下最后一次触摸在屏幕上的位置的 Gallery，地图详情的适配器用它分辨点中了项里的哪一块。
 */
public class MyGallery extends Gallery {

	public int mLastMotionX;
	public int mLastMotionY;

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mLastMotionX = (int) ev.getRawX();
		mLastMotionY = (int) ev.getRawY();
		return super.dispatchTouchEvent(ev);
	}
}
