package com.belnenia.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * 竖排文字：一字一行，从上往下排成一列。
 */
public class CustomVerticalTextView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";

	public CustomVerticalTextView(Context context) {
		super(context);
		paint.setColor(0xFF333333);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		requestLayout();
		invalidate();
	}

	private float lineHeight() {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return fm.descent - fm.ascent;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float charWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			charWidth = Math.max(charWidth, paint.measureText(text, i, i + 1));
		}
		int w = (int) Math.ceil(charWidth) + getPaddingLeft() + getPaddingRight();
		int h = (int) Math.ceil(lineHeight() * text.length()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float lineHeight = lineHeight();
		float top = getPaddingTop() - paint.getFontMetrics().ascent;
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		for (int i = 0; i < text.length(); i++) {
			float x = getPaddingLeft() + (contentWidth - paint.measureText(text, i, i + 1)) / 2;
			canvas.drawText(text, i, i + 1, x, top + lineHeight * i, paint);
		}
	}
}
