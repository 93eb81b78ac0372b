/*
 * Horizontal pager that lays out its children one full width apart and scrolls its own content to
 * show one at a time. Touches are intercepted once horizontal movement passes the touch slop.
 * onTouchEvent then follows the finger. On release it picks a target screen from the fling
 * velocity, or else from which half of a screen is showing, and animates there with a Scroller
 * driven through computeScroll. currentScreen is updated and the listener told as soon as the
 * target is chosen, before the animation ends.
 */
package com.belnenia.ui.view.pagegridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 一屏放一个子 View、左右滑动翻屏的容器（发帖选场景的分页格子）。
 * 滑过半屏或快速一甩就翻到下一屏；当前屏变了时告诉 OnScreenChangeListener。
 */
public class PageGridViewLayout extends ViewGroup {

	/** 甩动超过这个速度（px/s）就翻屏 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller scroller;
	/**
	 * Distance in px a finger may travel before the gesture counts as a horizontal drag.
	 */
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private int currentScreen = 0;
	private float lastMotionX;
	private float downX;
	private boolean dragging = false;
	private OnScreenChangeListener onScreenChangeListener;

	public PageGridViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getCurrentScreenIndex() {
		return currentScreen;
	}

	public void setCurrentScreenIndex(int index) {
		// Clamped to 0..childCount-1; forceFinished stops any running snap so that the jump is
		// immediate.
		int screen = Math.max(0, Math.min(index, getChildCount() - 1));
		scroller.forceFinished(true);
		scrollTo(screen * getWidth(), 0);
		changeScreen(screen);
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		this.onScreenChangeListener = listener;
	}

	private void changeScreen(int screen) {
		if (screen != currentScreen) {
			currentScreen = screen;
			if (onScreenChangeListener != null) {
				onScreenChangeListener.onScreenChange(screen);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Each child is forced to this view's full width; the height is the tallest child's,
		// limited by the parent's spec.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i sits at x = i * width, so screen n is shown at scrollX = n * width.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Skipped while a snap is running, so a relayout does not cut the animation short.
		if (scroller.isFinished()) {
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastMotionX = ev.getX();
			// A down while a snap is still animating is claimed at once, so the user can catch the
			// moving page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only the x distance is compared, so vertical movement stays with the child.
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastMotionX = ev.getX();
			}
			break;
		default:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// dx is the finger's leftward travel; the scroll follows it, clamped between the first
			// and last screens.
			int dx = (int) (lastMotionX - ev.getX());
			lastMotionX = ev.getX();
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			scrollTo(Math.max(0, Math.min(getScrollX() + dx, maxX)), 0);
			break;
		default:
			// Velocity is in px per second; a positive value means the finger moved right, which
			// reveals the previous screen.
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			int screen;
			if (velocityX > SNAP_VELOCITY) {
				screen = currentScreen - 1;
			} else if (velocityX < -SNAP_VELOCITY) {
				screen = currentScreen + 1;
			} else {
				// Rounds to the nearest screen: scrollX 560 at width 1000 gives (560 + 500) / 1000
				// = 1.
				screen = (getScrollX() + getWidth() / 2) / Math.max(getWidth(), 1);
			}
			snapToScreen(screen);
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}

	private void snapToScreen(int screen) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int dx = screen * getWidth() - getScrollX();
		// The duration is 2 ms per pixel of travel, so 440 px takes 880 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
		invalidate();
		changeScreen(screen);
	}

	@Override
	public void computeScroll() {
		// Runs on each draw while the Scroller is active; postInvalidate schedules the next frame
		// until the Scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	public interface OnScreenChangeListener {
		public void onScreenChange(int currentIndex);
	}
}
