/*
 * Draws a filled, antialiased circle centred in the view, with a diameter set apart from the
 * view's own size; callers set the colour and diameter, then call show() to request a redraw.
 */
package com.belnenia.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 居中的实心圆色块，直径为 setHeight 给的值；设好颜色和直径后 show() 重画。
 */
public class RoundView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int diameter;

	public RoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.FILL);
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public void setHeight(int height) {
		this.diameter = height;
	}

	public void show() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The radius comes from diameter, not from the view bounds: with diameter 40 in a 100x60
		// view, the circle has radius 20 centred at (50, 30).
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, diameter / 2f, paint);
	}
}
