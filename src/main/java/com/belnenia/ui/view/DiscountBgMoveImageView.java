/*
 * Shows a bitmap scaled to the view's width with its bottom edge aligned to the view's bottom.
 * setImageBitmap derives scale as view width over bitmap width, falling back to screen width and a
 * 75 dp height before layout. setImageMatrix pre-scales every matrix it receives, so the
 * translation applies after scaling.
 */
package com.belnenia.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belnenia.Global;

import com.belnenia.util.Utils;

public class DiscountBgMoveImageView extends ImageView {
	private int bitmapW = 0;
	private int bitmapH;
	private float scale = 1;

	public DiscountBgMoveImageView(Context context) {
		super(context);
		init();
	}

	public DiscountBgMoveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DiscountBgMoveImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() { }

	public int getBitmapHeight(){
		return (int)(bitmapH * scale);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		if(bm != null){
			bitmapW = bm.getWidth();
			bitmapH = bm.getHeight();
			int imageWidth = getWidth();
			if(imageWidth <= 0){
				imageWidth = Global.screenWidth;
			}
			scale = (float)imageWidth / (float)bitmapW;
		}
		//底部对齐
		Matrix m = getImageMatrix();
		int imageHeight = getHeight();
		if(imageHeight <= 0){
			measure(0,0);
			imageHeight = Utils.dipToPx(getContext(), 110 - 35);
		}
		// Example: a 540x300 bitmap in a view 1080 px wide and 225 px tall gives scale 2 and a
		// scaled height of 600, so it shifts up 375 px and the bottom 225 px show.
		m.setTranslate(0, imageHeight - getBitmapHeight());
		setImageMatrix(m);
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageMatrix(Matrix matrix) {
		if(matrix != null){
			matrix.preScale(scale,scale);
		}
		super.setImageMatrix(matrix);
	}
}
