/*
 * Gallery whose children lose height the farther their centre lies from the gallery's centre,
 * giving a cover-flow look. onSizeChanged caches the centre and a minimum height of 80% of the
 * view height. The static-transformation hook, enabled in init, then sets each child's layout
 * height on every pass.
 */
package com.belnenia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.belnenia.util.Utils;

public class DiscountGallery extends Gallery {

	private int mMinHeight = 0;// 图片显示最小高度

	private int mCoveflowCenter;// 中心位置

	public DiscountGallery(Context context) {
		super(context);
		init();
	}

	public DiscountGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DiscountGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setFadingEdgeLength(0);
		setSpacing(Utils.dipToPx(getContext(), 5));
		setStaticTransformationsEnabled(true);//允许改变child的外观
	}

	private int getCenterOfCoverflow() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	private static int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		final int childCenter = getCenterOfView(child);

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		int hei;
		// A child exactly at the centre keeps its current height rather than being set to the full
		// view height.
		if (childCenter == mCoveflowCenter) {
			hei = child.getHeight();
		}
		else {
			// Height loss grows with the child's distance from the centre, scaled over the 20%
			// band. For example, with a 200 px view, centre 240 and child centre 120: 120/240*40 =
			// 20, so hei = 180. Children farther out than the centre distance would fall below 80%
			// and are clamped to it.
			int halfMaxHeight = (int) ((float) Math.abs(mCoveflowCenter - childCenter) / mCoveflowCenter * (getHeight() - mMinHeight));
			hei = getHeight() - halfMaxHeight;
			if (hei < mMinHeight) {
				hei = mMinHeight;
			}
		}
		transformImageBitmap(child, t, hei);

		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCoveflowCenter = getCenterOfCoverflow();
		mMinHeight = (int) (getHeight() * 0.8);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private void transformImageBitmap(View child, Transformation t, int hei) {
		final LayoutParams param = (LayoutParams)child.getLayoutParams();
		param.height = hei;
		child.setLayoutParams(param);
	}
}
