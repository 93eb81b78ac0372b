/*
 * Plain holder for one animated shape: a mutable x/y position that an animator can drive through
 * setX/setY, the ShapeDrawable whose shape supplies the height, and an optional Paint and Drawable
 * kept for whatever code draws it.
 */
package com.belnenia.ui.view;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

/**
 * 金币动画里的一个小球：位置、形状和画它的图。ObjectAnimator 通过 setY 移动它。
 */
public class ShapeHolder {

	private float x = 0;
	private float y = 0;
	private final ShapeDrawable shape;
	private Paint paint;
	private Drawable mDrawable;

	public ShapeHolder(ShapeDrawable shape) {
		this.shape = shape;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	/**
	 * The height is read from the shape on each call, so it follows any later resize of the shape.
	 */
	public float getHeight() {
		return shape.getShape().getHeight();
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public Drawable getmDrawable() {
		return mDrawable;
	}

	public void setmDrawable(Drawable drawable) {
		this.mDrawable = drawable;
	}
}
