/*
 * Takes touch events, reports whether a scale is in progress, and notifies the listener that was
 * set.
 */
package com.belnenia.ui.view.photoview;

import android.view.MotionEvent;

/**
 * 手势识别接口
 * 
 *
 */
public interface GestureDetector {

	public boolean onTouchEvent(MotionEvent ev);

	public boolean isScaling();

	public void setOnGestureListener(OnGestureListener listener);
}
