/*
 * Fills the view with a six-colour diagonal gradient that drifts while a Handler loop advances
 * offsetY and redraws every 120 ms. onDraw builds a fresh LinearGradient from the current offset,
 * so the loop only needs to change offsetY.
 */
package com.belnenia.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.belnenia.Global;

import com.belnenia.util.Utils;

public class GradientBgView extends View {
	private Paint  mPaint;
	private int[]  colors;
	private int    offsetY = 0;
	private int    gradientX = 70, gradientH = 2000, moveH = 9;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage (Message msg) {
			// Resets to 0 before adding the 9 px step could overflow int.
			if (offsetY >= Integer.MAX_VALUE - moveH) {
				offsetY = 0;
			}
			else {
				offsetY += moveH;
			}
			invalidate();
			// Clearing pending messages first keeps a single chain, even if startAnim queued
			// another message while a delayed one was waiting.
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 30 * 4);
		}
	};

	public GradientBgView (Context context) {
		super(context);
		init();
	}

	public GradientBgView (Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GradientBgView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init () {
		mPaint = new Paint();
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		mPaint.setAntiAlias(true);
		mPaint.setDither(true);

		gradientX = Utils.dipToPx(getContext(), gradientX);
		// Starts the gradient at half the screen height taken from Global.
		offsetY = Global.screenHeight / 2;

		colors = getColors();
	}

	private Shader getShaper () {
		// The gradient runs from (0, offsetY) to (gradientX, offsetY + 2000). With null positions
		// the colours are evenly spaced, and MIRROR tiling repeats them beyond that span.
		return new LinearGradient(0, offsetY, gradientX, offsetY + gradientH, colors, null, Shader.TileMode.MIRROR);
	}

	@Override
	public void onDraw (Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setShader(getShaper());
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
	}

	private int[] getColors () {
		int[] colors = { Color.parseColor("#da5e5b"), Color.parseColor("#ca7cc0"), Color.parseColor("#2174aa"),
		                Color.parseColor("#46cecd"), Color.parseColor("#8add8a"), Color.parseColor("#cbc45c") };

		return colors;
	}

	public void startAnim () {
		handler.sendEmptyMessage(0);
	}

	public void stopAnim () {
		handler.removeMessages(0);
	}
}
