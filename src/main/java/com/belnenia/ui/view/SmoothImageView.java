/*
 * Animates an image between an on-screen source rectangle and the full bounds of this view,
 * drawing it centre-cropped into an interpolated frame over a black background whose alpha follows
 * the animation. setOriginalInfo must be called before transformIn or transformOut. Those two only
 * set a mode and a pending flag, and the first onDraw afterwards starts the animator. Each
 * animator frame rewrites the shared currentRect and bgAlpha and invalidates, and onDraw paints
 * from those fields. When an expand ends, the state returns to STATE_NORMAL and ImageView drawing
 * resumes; a collapse leaves its last frame in place and only notifies the listener.
 */
package com.belnenia.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 点开的图从它在屏幕上的原位置放大到铺满本 View（transformIn），再缩回原位置（transformOut）。
 * 原位置由 setOriginalInfo 给（宽、高和屏幕坐标）。过程中图按 centerCrop 画进当前的框，背景由透明渐黑。
 * 动画完时回调 TransformListener.onTransformComplete：放大完为 STATE_TRANSFORM_IN，缩回完为
 * STATE_TRANSFORM_OUT；放大完后按 ImageView 平常的方式画。
 */
public class SmoothImageView extends ImageView {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_TRANSFORM_IN = 1;
	public static final int STATE_TRANSFORM_OUT = 2;

	private static final int DURATION = 300;

	/**
	 * Source rectangle in screen coordinates; startTransform converts it to view-local
	 * coordinates.
	 */
	private int originalWidth;
	private int originalHeight;
	private int originalLocationX;
	private int originalLocationY;

	private int state = STATE_NORMAL;
	/** 动画等到下一次 onDraw 才开始，那时本 View 已有大小和位置 */
	private boolean transformStart = false;
	private final RectF currentRect = new RectF();
	private int bgAlpha = 0;
	private TransformListener transformListener;

	public SmoothImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOriginalInfo(int width, int height, int locationX, int locationY) {
		originalWidth = width;
		originalHeight = height;
		originalLocationX = locationX;
		originalLocationY = locationY;
	}

	public void transformIn() {
		state = STATE_TRANSFORM_IN;
		transformStart = true;
		invalidate();
	}

	public void transformOut() {
		state = STATE_TRANSFORM_OUT;
		transformStart = true;
		invalidate();
	}

	public void setOnTransformListener(TransformListener listener) {
		this.transformListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (state == STATE_NORMAL) {
			super.onDraw(canvas);
			return;
		}
		if (transformStart) {
			transformStart = false;
			startTransform(state);
		}
		// The background alpha runs from 0 to 255 while expanding and from 255 to 0 while
		// collapsing.
		canvas.drawColor(Color.argb(bgAlpha, 0, 0, 0));
		Drawable d = getDrawable();
		// Without a drawable, or with no positive intrinsic size, only the background is painted,
		// because the scale below needs real dimensions to divide by.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// The larger ratio makes the image cover the frame: a 200x100 drawable in a 100x100 frame
		// gets max(0.5, 1.0) = 1.0, so it is drawn 200x100, centred, and the clip trims 50 px from
		// each side.
		float scale = Math.max(currentRect.width() / dw, currentRect.height() / dh);
		canvas.save();
		canvas.clipRect(currentRect);
		// Offsets the image so the centre of the scaled image lands on the centre of the frame.
		canvas.translate(currentRect.centerX() - dw * scale / 2, currentRect.centerY() - dh * scale / 2);
		canvas.scale(scale, scale);
		d.setBounds(0, 0, dw, dh);
		d.draw(canvas);
		canvas.restore();
	}

	private void startTransform(final int mode) {
		int[] location = new int[2];
		getLocationOnScreen(location);
		// Subtracting this view's screen position turns screen coordinates into local ones: a
		// source at (100, 300), with this view at (0, 50), becomes (100, 250).
		final RectF original = new RectF(originalLocationX - location[0], originalLocationY - location[1],
				originalLocationX - location[0] + originalWidth, originalLocationY - location[1] + originalHeight);
		final RectF full = new RectF(0, 0, getWidth(), getHeight());
		// Expanding runs from the original rectangle to the full view; collapsing runs the other
		// way.
		final RectF from = mode == STATE_TRANSFORM_IN ? original : full;
		final RectF to = mode == STATE_TRANSFORM_IN ? full : original;
		currentRect.set(from);

		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				// Each edge is interpolated linearly: halfway through (f = 0.5), a left edge
				// moving from 100 to 0 is at 50.
				currentRect.set(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
						from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f);
				bgAlpha = (int) (255 * (mode == STATE_TRANSFORM_IN ? f : 1 - f));
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Only an expand goes back to normal ImageView drawing; after a collapse the frame
				// stays on the original rectangle.
				if (mode == STATE_TRANSFORM_IN) {
					state = STATE_NORMAL;
					invalidate();
				}
				if (transformListener != null) {
					transformListener.onTransformComplete(mode);
				}
			}
		});
		animator.start();
	}

	public interface TransformListener {
		/** mode 为 STATE_TRANSFORM_IN 或 STATE_TRANSFORM_OUT */
		public void onTransformComplete(int mode);
	}
}
