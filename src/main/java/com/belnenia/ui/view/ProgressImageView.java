/*
 * An ImageView that draws a circular progress ring over its image while Universal Image Loader
 * reports download progress. The field percent holds the state: -1 means no ring, and values from
 * 0 up to but not including 1 draw a thin full circle plus a thicker arc sweeping clockwise from
 * the top. Setting any image resets percent to -1, so the ring disappears once the loaded image is
 * applied.
 */
package com.belnenia.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belnenia.R;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import com.belnenia.util.Utils;

public class ProgressImageView extends ImageView implements
		ImageLoadingProgressListener {

	private Paint mPaint;
	private RectF mOval;
	/**
	 * A negative value means no ring is shown; onDraw draws the ring only for 0 <= percent < 1.
	 */
	private float percent = -1f;

	private int circleRadius = 0;
	private int bgCircleStrokeWidth = 0;
	private int sweepStrokeWidth = 0;
	private int roundProgressColor = 0xFFFFFFFF;

	public ProgressImageView(Context context) {
		super(context);
		init();
	}

	public ProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		initTypedArray(attrs);
	}

	public ProgressImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		initTypedArray(attrs);
	}

	private void init() {
		mPaint = new Paint();
		mOval = new RectF(0, 0, 0, 0);

		circleRadius = Utils.dipToPx(getContext(), 10);
		bgCircleStrokeWidth = Utils.dipToPx(getContext(), 1);
		sweepStrokeWidth = Utils.dipToPx(getContext(), 2);
	}

	private void initTypedArray(AttributeSet attrs) {
		TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.ProgressImageView);
		// Reads the first attribute of the ProgressImageView styleable as the ring color, falling
		// back to white when it is absent.
		roundProgressColor = mTypedArray.getColor(0, 0xFFFFFFFF);
		mTypedArray.recycle();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		percent = -1f;
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		percent = -1f;
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageResource(int resId) {
		percent = -1f;
		super.setImageResource(resId);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (percent >= 0f && percent < 1f) {
			int halfW = getWidth() / 2;
			int halfH = getHeight() / 2;

			mPaint.setColor(roundProgressColor);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(bgCircleStrokeWidth);
			mPaint.setAntiAlias(true);
			// The background circle's radius is circleRadius minus its own stroke plus the arc
			// stroke; with the default sizes that is 10 - 1 + 2 = 11 dp.
			canvas.drawCircle(halfW, halfH, circleRadius - bgCircleStrokeWidth
					+ sweepStrokeWidth, mPaint);

			if (percent > 0) {
				// The arc starts at -90 degrees, the top, and sweeps clockwise; a percent of 0.25
				// gives 90 degrees.
				float mSweep = 360 * percent;
				mPaint.setAntiAlias(true);
				mPaint.setStrokeWidth(sweepStrokeWidth);
				mOval.set(halfW - circleRadius, halfH - circleRadius, circleRadius
						+ halfW, circleRadius + halfH);
				canvas.drawArc(mOval, -90, mSweep, false, mPaint);
			}
		}
	}

	/**
	 * The argument is used directly as a color value. It applies at the next redraw, since nothing
	 * is invalidated here.
	 */
	public void setProgressColor(int resID) {
		roundProgressColor = resID;
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		// Negative input is raised to 0, so a caller cannot hide the ring this way. A redraw is
		// requested only when the value actually changes.
		if (percent < 0)
			percent = 0;
		if (this.percent != percent) {
			this.percent = percent;
			invalidate();
		}
	}

	@Override
	public void onProgressUpdate(String imageUri, View view, int current,
			int total) {
		// Progress is the fraction current / total; for example, 512 of 2048 bytes gives 0.25.
		// Reaching 1 hides the ring.
		setPercent(current / (float) total);
	}

	public ImageLoadingProgressListener getImageProgressListener() {
		return this;
	}
}
