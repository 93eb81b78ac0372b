/*
 * Draws a background bitmap with a mask bitmap layered over only its lower rows, where the covered
 * height follows a progress value from 0 to 100. setImageBitmap must be called first; until a mask
 * is set, nothing is drawn.
 */
package com.belnenia.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("DrawAllocation")
public class RiseView extends View {

	private Paint mPaint = new Paint();
	private Bitmap maskBitmap;
	private Bitmap bgBitmap;
	private double pregress = 0.00d;
	private int mflag = 0;

	public RiseView(Context context) {
		super(context);
	}

	public RiseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RiseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageBitmap(int maskImageResId,int bgImageResId){
		maskBitmap = BitmapFactory.decodeResource(getResources(), maskImageResId);
		bgBitmap = BitmapFactory.decodeResource(getResources(), bgImageResId);
	}

	public void setProgress(double pro, int flag) {
		pregress = pro;
		mflag = flag;
		invalidate();
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		// Progress is clamped into 0..100, and the clamped value is stored back in the field.
		if (pregress >= 100d) {
			pregress = 100d;
		}
		if (pregress <= 0d) {
			pregress = 0d;
		}
		if (maskBitmap == null) {
		} else {
			canvas.save();
			int h = maskBitmap.getHeight();
			int w = maskBitmap.getWidth();
			int desth = 0;
			// Flag 0 masks the rows below progress percent of the height, and flag 1 masks the
			// bottom progress percent; any other flag masks everything. With h = 200 and progress
			// 25, flag 0 masks rows 50 to 200 and flag 1 masks rows 150 to 200.
			if (mflag == 0) {
				desth =(int) (h * pregress / 100d);
			} else if (mflag == 1) {
				desth = (int) (h *(100 - pregress) / 100d);
			}
			canvas.drawBitmap(bgBitmap, 0.0f, 0.0f, mPaint);
			Rect src = new Rect(0, desth, w, h);
			Rect des = new Rect(0,desth, w, h);
			canvas.drawBitmap(maskBitmap, src, des, mPaint);
			canvas.restore();
		}
}
}
