/*
 * ScrollView that shares touches with an embedded list. Touches above the list's top on screen go
 * to the ScrollView, while touches on the list are split by drag direction. Until
 * setContentAbsListView supplies the list, it behaves as a plain ScrollView.
 */
package com.belnenia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ScrollView;

public class LScrollView extends ScrollView {
	private AbsListView absListView;
	private float       startY      = 0;
	private float       MOVE_DENSITY = 50;

	public LScrollView (Context context, AttributeSet attrs) {
		super(context, attrs);
		setFadingEdgeLength(0);
	}

	public void setContentAbsListView (AbsListView absListView) {
		this.absListView = absListView;
		setListViewOnScrollListener();
	}

	private void setListViewOnScrollListener () {
	}

	OnTouchListener mGestureListener;

	@Override
	public boolean dispatchTouchEvent (MotionEvent event) {
		boolean dispatched = true;
		if (absListView == null) {
			dispatched = super.dispatchTouchEvent(event);
		}
		else {
			int[] location = new int[2];
			absListView.getLocationOnScreen(location);
			if (event.getRawY() < location[1]) {
				dispatched = super.dispatchTouchEvent(event);
			}
			else {
				float currentY;
				// 是否滚动到底部
				boolean isScrollOnBottom = getChildAt(0).getHeight() == getScrollY() + getHeight();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// DOWN goes to both views so either can take the later gesture; startY is
						// kept for the drag threshold.
						absListView.dispatchTouchEvent(event);
						super.dispatchTouchEvent(event);
						startY = event.getY();

						return true;
					case MotionEvent.ACTION_UP:
						absListView.dispatchTouchEvent(event);
						// UP also reaches the ScrollView through the dispatch after the switch.
						break;
					case MotionEvent.ACTION_MOVE:
						currentY = event.getY();
						// Moves within 50 px of the down point are consumed without being
						// dispatched.
						if (Math.abs(currentY - startY) > MOVE_DENSITY) { // 当滑动距离超过一定范围
							if (currentY - startY > 0) { // 如果手指是下滑
								// 列表已在顶部时交给ScrollView
								if (absListView.getFirstVisiblePosition() == 0){
									return super.dispatchTouchEvent(event);
								}
								absListView.dispatchTouchEvent(event); // 交给列表处理
							}
							else { // 手指上滑
								if (!isScrollOnBottom) {// ScrollView 没有滚动到底部

									super.dispatchTouchEvent(event); // 交给ScrollView处理
									return true;
								}
								absListView.dispatchTouchEvent(event);// 交给列表处理
							}
						}
						return true;
					default:
						break;
				}
				dispatched = super.dispatchTouchEvent(event);
			}
		}
		return dispatched;
	}
}
