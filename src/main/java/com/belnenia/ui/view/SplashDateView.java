/*
 * Draws a large and a small line of text centered horizontally, first in gray. It then draws them
 * again in white, clipped to a band that starts below the small line and grows upward as percent
 * rises, so the text turns white from the bottom up. setPercent stores the value and requests a
 * redraw through postInvalidate, which may be called off the UI thread.
 */
package com.belnenia.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belnenia.util.Utils;

public class SplashDateView extends View {

	private Paint mPaint;
	private float percent = 0;// 进度百分比
	private String bigTextStr = "", smallTextStr = "";
	private int bigTextSize = 110;
	private int smallTextSize = 23;

	public SplashDateView(Context context) {
		super(context);
		init();
	}

	public SplashDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SplashDateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Sizes are given in dp and converted to pixels once here.
		bigTextSize = Utils.dipToPx(getContext(), bigTextSize);
		smallTextSize = Utils.dipToPx(getContext(), smallTextSize);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		float startX = getWidth() / 2.0f;
		// (getHeight() + bigTextSize) / 2 is integer division, done before the result becomes a
		// float.
		float bigStartY = (getHeight() + bigTextSize) / 2 - smallTextSize; // 大字基线在y轴的位置
		float smallStartY = bigStartY + smallTextSize * 1.5f;

		mPaint.setColor(Color.GRAY);
		mPaint.setTextSize(bigTextSize);
		canvas.drawText(bigTextStr, startX, bigStartY, mPaint); // 灰色画笔写底字
		mPaint.setTextSize(smallTextSize);
		canvas.drawText(smallTextStr, startX, smallStartY, mPaint);

		canvas.save(); // 记录画布快照
		// 矩形动画
		float fromX = 0;
		// At percent 0 fromY equals smallStartY, so only the area under the small baseline is
		// white. At 1 it is bigStartY - bigTextSize, about the top of the large text.
		float fromY = bigStartY - bigTextSize
				+ (bigTextSize + smallTextSize * 1.5f) * (1 - percent);
		float toX = getWidth();
		float toY = smallStartY + smallTextSize;
		canvas.clipRect(fromX, fromY, toX, toY); // 此裁剪区域的文字显示白色
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(bigTextSize);
		canvas.drawText(bigTextStr, startX, bigStartY, mPaint);
		mPaint.setTextSize(smallTextSize);
		canvas.drawText(smallTextStr, startX, smallStartY, mPaint);

		// Drops the clip so drawing after this is no longer limited to the band.
		canvas.restore(); // 恢复画布快照
	}

	public void setText(String bigText, String smallText) {
		bigTextStr = bigText;
		smallTextStr = smallText;
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		// Negative values are clamped to 0, and an unchanged value skips the redraw.
		if (percent < 0) {
			percent = 0;
		}
		if (this.percent != percent) {
			this.percent = percent;
			postInvalidate();
		}
	}

}
