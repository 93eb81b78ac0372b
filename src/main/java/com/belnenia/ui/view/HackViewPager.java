package com.belnenia.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 装 PhotoView 的 ViewPager。两指缩放时 ViewPager 取触点会抛 IllegalArgumentException
 * （pointerIndex out of range），这里把那一次拦截当作不拦截。
 */
public class HackViewPager extends ViewPager {

	public HackViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
}
