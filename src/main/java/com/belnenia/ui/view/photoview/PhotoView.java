/*
 * Shows an image that the user can pinch-zoom, drag and fling inside the view. The transform drawn
 * is baseMatrix, which fits the drawable to the centre of the padded area, followed by suppMatrix,
 * which holds the gesture scale and offset. Each gesture edits suppMatrix and then calls
 * applyMatrix. applyMatrix maps the drawable bounds, shifts them back so no empty margin shows
 * where the image is big enough, records which horizontal edge is reached, and pushes the product
 * to the ImageView. ScaleDragDetector turns touches into onDrag, onFling and onScale calls, and
 * FlingRunnable plays a fling frame by frame.
 */
package com.belnenia.ui.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.OverScroller;

import com.belnenia.ui.view.ProgressImageView;

/**
 * 可缩放、拖动、甩动的图。图先按 fitCenter 放进 View，再乘上手势给的缩放（1 到 3 倍）和位移，
 * 不会拖出空边。放在 ViewPager 里时，setAllowParentInterceptOnEdge(true)（默认）让拖到图的
 * 左右边时把手势交还父 View 去翻页。加载进度照 ProgressImageView 画圆环。
 */
public class PhotoView extends ProgressImageView implements OnGestureListener {

	/**
	 * Limits on the zoom held in suppMatrix, relative to the fitted size; onScale enforces them,
	 * so the image never gets smaller than fit-center.
	 */
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;

	/**
	 * Records which horizontal image edge lies against the view edge after the last applyMatrix;
	 * onDrag reads it to decide when to release the gesture to the parent.
	 */
	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;

	/** fitCenter 的矩阵 */
	private final Matrix baseMatrix = new Matrix();
	/** 手势给的缩放和位移 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Scratch objects reused on every touch event; getDisplayRect returns displayRect itself, so a
	 * caller must read it before the next call overwrites it.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final GestureDetector scaleDragDetector;
	private final FlingRunnable flingRunnable;
	private boolean allowParentInterceptOnEdge = true;
	/**
	 * Starts as EDGE_BOTH, so a drag before the first applyMatrix lets the parent intercept.
	 */
	private int scrollEdge = EDGE_BOTH;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The MATRIX scale type is needed so that setImageMatrix controls drawing instead of a
		// built-in scale type.
		setScaleType(ScaleType.MATRIX);
		scaleDragDetector = new ScaleDragDetector(context);
		scaleDragDetector.setOnGestureListener(this);
		flingRunnable = new FlingRunnable(context);
	}

	public void setAllowParentInterceptOnEdge(boolean allow) {
		allowParentInterceptOnEdge = allow;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView 的构造里也会调到这里，那时矩阵还没建
		if (suppMatrix != null) {
			updateBaseMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// baseMatrix depends on the padded size, so a resize fits the image again and drops any
		// zoom.
		updateBaseMatrix();
	}

	private int viewWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int viewHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/**
	 * Resets suppMatrix first, so a new drawable or size starts at scale 1 with no offset. With no
	 * drawable or a zero content size it stops there and leaves baseMatrix as it was. Example: a
	 * 1000x500 drawable in a 500x800 area scales by 0.5 to 500x250, with its top at (800-250)/2 =
	 * 275.
	 */
	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		suppMatrix.reset();
		if (d == null || viewWidth() <= 0 || viewHeight() <= 0) {
			return;
		}
		baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, viewWidth(), viewHeight()), Matrix.ScaleToFit.CENTER);
		applyMatrix();
	}

	/**
	 * Maps the drawable's intrinsic bounds through the base transform and then the gesture
	 * transform. It needs a drawable, which applyMatrix and the touch path check for first.
	 */
	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(displayRect);
		return displayRect;
	}

	/** 把图挪回不留空边的位置，再交给 ImageView 画 */
	private void applyMatrix() {
		if (getDrawable() == null) {
			return;
		}
		RectF rect = getDisplayRect();
		float dx = 0, dy = 0;
		// Vertically, an image no taller than the view is centred. A taller one is moved only if a
		// gap shows. Example: with a view 800 high and the rect spanning 100 to 1300, dy is -100.
		if (rect.height() <= viewHeight()) {
			dy = (viewHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewHeight()) {
			dy = viewHeight() - rect.bottom;
		}
		// The same rule applies horizontally, and the edge is recorded too: an image that fits
		// gives EDGE_BOTH; a left edge at or inside the view, once snapped, gives EDGE_LEFT; a
		// right edge gives EDGE_RIGHT; anything else gives EDGE_NONE.
		if (rect.width() <= viewWidth()) {
			dx = (viewWidth() - rect.width()) / 2 - rect.left;
			scrollEdge = EDGE_BOTH;
		} else if (rect.left >= 0) {
			dx = -rect.left;
			scrollEdge = EDGE_LEFT;
		} else if (rect.right <= viewWidth()) {
			dx = viewWidth() - rect.right;
			scrollEdge = EDGE_RIGHT;
		} else {
			scrollEdge = EDGE_NONE;
		}
		// The correction goes into suppMatrix so it carries into later gestures. drawMatrix is
		// rebuilt because the copy made by getDisplayRect predates this shift.
		suppMatrix.postTranslate(dx, dy);
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}

	/**
	 * Only uniform scales and translations are ever posted to suppMatrix, so its x scale equals
	 * the zoom relative to fit-center.
	 */
	private float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a drawable there is nothing to transform, so touches go to the ImageView's own
		// handling.
		if (getDrawable() == null) {
			return super.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// 先不让父 View 拦截，拖到边时 onDrag 再放开
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			// A new touch stops any running fling, so the finger takes over at once.
			flingRunnable.cancel();
		}
		return scaleDragDetector.onTouchEvent(ev);
	}

	@Override
	public void onDrag(float dx, float dy) {
		// The drag is applied first and then clamped, so dragging past an edge moves nothing.
		suppMatrix.postTranslate(dx, dy);
		applyMatrix();
		ViewParent parent = getParent();
		if (allowParentInterceptOnEdge && !scaleDragDetector.isScaling() && parent != null) {
			// The parent may intercept when the image fits, or when it sits at its left edge and
			// the finger moves right by at least 1px, or when it sits at its right edge and the
			// finger moves left. It never gets the gesture during a pinch.
			if (scrollEdge == EDGE_BOTH || (scrollEdge == EDGE_LEFT && dx >= 1f) || (scrollEdge == EDGE_RIGHT && dx <= -1f)) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		// The detector passes velocities already negated into scroll direction, as
		// FlingRunnable.fling expects. Posting the runnable starts the per-frame loop.
		flingRunnable.fling((int) velocityX, (int) velocityY);
		postOnAnimation(flingRunnable);
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		// Clamps the total zoom to [1, 3] and posts the ratio about the focus point. Example: a
		// scale of 2.5 and a factor of 1.5 would give 3.75; this is clamped to 3, so a factor of
		// 1.2 is posted.
		float target = Math.max(MIN_SCALE, Math.min(scale * scaleFactor, MAX_SCALE));
		suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		applyMatrix();
	}

	/** 松手后按速度继续滑，直到图边 */
	private class FlingRunnable implements Runnable {
		private final OverScroller scroller;
		private int currentX, currentY;

		FlingRunnable(Context context) {
			scroller = new OverScroller(context);
		}

		void cancel() {
			scroller.forceFinished(true);
		}

		/** 速度按滚动的方向给：往左滑图为正 */
		void fling(int velocityX, int velocityY) {
			// The scroll position is the negated left and top, and it runs from 0 to the overflow.
			// On an axis where the image fits, min and max equal start, so there is no motion
			// along it. Example: a rect 1500 wide in a 500 view with left -200 gives start 200 and
			// range 0..1000.
			RectF rect = getDisplayRect();
			int startX = Math.round(-rect.left);
			int startY = Math.round(-rect.top);
			int minX = startX, maxX = startX, minY = startY, maxY = startY;
			if (rect.width() > viewWidth()) {
				minX = 0;
				maxX = Math.round(rect.width() - viewWidth());
			}
			if (rect.height() > viewHeight()) {
				minY = 0;
				maxY = Math.round(rect.height() - viewHeight());
			}
			currentX = startX;
			currentY = startY;
			scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
		}

		@Override
		public void run() {
			// Ends the loop once the scroller has finished or been cancelled.
			if (scroller.isFinished() || !scroller.computeScrollOffset()) {
				return;
			}
			int newX = scroller.getCurrX();
			int newY = scroller.getCurrY();
			// The position grows as the image moves left, so the translation is old minus new;
			// applyMatrix then keeps it within the edges.
			suppMatrix.postTranslate(currentX - newX, currentY - newY);
			applyMatrix();
			currentX = newX;
			currentY = newY;
			postOnAnimation(this);
		}
	}

	/** 两指缩放和单指拖动、甩动的识别，报给 OnGestureListener */
	private static class ScaleDragDetector implements GestureDetector, ScaleGestureDetector.OnScaleGestureListener {
		private final ScaleGestureDetector scaleDetector;
		/**
		 * A finger must move at least touchSlop before a drag begins; a fling needs
		 * minFlingVelocity on one axis, in the pixels-per-second units used at ACTION_UP.
		 */
		private final float touchSlop;
		private final float minFlingVelocity;
		private OnGestureListener listener;
		private VelocityTracker velocityTracker;
		private float lastX, lastY;
		private boolean dragging;

		ScaleDragDetector(Context context) {
			scaleDetector = new ScaleGestureDetector(context, this);
			ViewConfiguration config = ViewConfiguration.get(context);
			touchSlop = config.getScaledTouchSlop();
			minFlingVelocity = config.getScaledMinimumFlingVelocity();
		}

		@Override
		public void setOnGestureListener(OnGestureListener listener) {
			this.listener = listener;
		}

		@Override
		public boolean isScaling() {
			return scaleDetector.isInProgress();
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// The scale detector sees each event first, so one move can report both a scale and a
			// drag.
			scaleDetector.onTouchEvent(ev);
			// 各手指的平均位置，抬起的那根不算
			int skip = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
			float sumX = 0, sumY = 0;
			int count = 0;
			for (int i = 0; i < ev.getPointerCount(); i++) {
				if (i != skip) {
					sumX += ev.getX(i);
					sumY += ev.getY(i);
					count++;
				}
			}
			// Re-seeding lastX/lastY on pointer down and up means a second finger landing or
			// lifting shifts the average without producing a jump in the drag.
			float x = sumX / count;
			float y = sumY / count;

			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A new tracker is made for each gesture and recycled on up or cancel.
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(ev);
				lastX = x;
				lastY = y;
				dragging = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = x - lastX;
				float dy = y - lastY;
				if (!dragging) {
					// lastX/lastY stay put until the drag begins, so the distance builds up from
					// the down point. Example: with a slop of 16, two 10px moves give 20 on the
					// second; the drag starts and reports dx 20.
					dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
				}
				if (dragging) {
					listener.onDrag(dx, dy);
					lastX = x;
					lastY = y;
					if (velocityTracker != null) {
						velocityTracker.addMovement(ev);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// A fling is reported only after a real drag. Velocity is in pixels per second and
				// is negated into scroll direction.
				if (dragging && velocityTracker != null) {
					velocityTracker.addMovement(ev);
					velocityTracker.computeCurrentVelocity(1000);
					float vx = velocityTracker.getXVelocity();
					float vy = velocityTracker.getYVelocity();
					if (Math.max(Math.abs(vx), Math.abs(vy)) >= minFlingVelocity) {
						listener.onFling(lastX, lastY, -vx, -vy);
					}
				}
				// fall through
			case MotionEvent.ACTION_CANCEL:
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			}
			// Returns true so the view keeps receiving the rest of the gesture.
			return true;
		}
	}
}
