package com.belnenia.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.belnenia.util.Utils;

public class SplashTextView extends View {

	private Paint mPaint;
	private int offsetY = 0;
	private float textSize = 12;
	private String[] strs;

	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that constructs
	 * the view.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			offsetY = offsetY - 4;
			invalidate();
			handler.sendEmptyMessageDelayed(0, 10);
		}

	};

	public SplashTextView(Context context) {
		super(context);
		init();
	}

	public SplashTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SplashTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		textSize = Utils.dipToPx(getContext(), (int) textSize);
		mPaint = new Paint();
		mPaint.setTextSize(textSize);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);

		strs = getStrs();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 文字全部滚出顶部后从底部重新开始
		if (offsetY + strs.length * (textSize * 1.5) <= 0) {
			// With 13 lines at a text size of 36 px the block is 702 px tall, so it restarts at
			// the bottom edge once offsetY reaches -702.
			offsetY = this.getHeight();
		}

		for (int i = 0; i < strs.length; i++) {
			float startY = offsetY + i * (textSize * 1.5f);

			// Lines whose baseline lies within one text size of the top or bottom edge are drawn
			// at alpha 80 of 255.
			if (startY < textSize || getHeight() - startY < textSize) {
				mPaint.setAlpha(80);
			} else {
				mPaint.setAlpha(255);
			}

			canvas.drawText(strs[i], getWidth() / 2, startY, mPaint);
		}

	}

	private String[] getStrs() {
		String[] strs = { "19家商场", "192家门店", "12392件美衣", "208个品牌", "88篇热文",
				"19家商场", "12392件美衣", "208个品牌", "19家商场", "192家门店", "12392件美衣",
				"208个品牌", "88篇热文" };
		return strs;
	}

	public void startAnim() {
		handler.sendEmptyMessage(0);
	}

	public void stopAnim() {
		handler.removeMessages(0);
	}

}
