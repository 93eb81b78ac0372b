/*
 * Animates short words that fly outward from the view centre in eight directions, growing and
 * fading as they go. A Handler loop, started by startAnim and stopped by stopAnim, runs every 40
 * ms: it advances each live word, drops words that leave the bounds, spawns new ones from the
 * centre and redraws. onDraw derives each word's size and alpha from its distance to the centre.
 */
package com.belnenia.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import com.belnenia.util.Utils;

public class FlowTextView extends View {
	private String         [] strs;
	private float              maxTextSize = 50.0f;
	private Paint              mPaint;
	private ArrayList<TextObj> textObjList = new ArrayList<TextObj>();
	private Handler            handler     = new Handler() {
		                                       @Override
		                                       public void handleMessage (Message msg) {
			                                       // Iterates backwards so that remove(i) does not
			                                       // shift entries still to be visited. Words strictly
			                                       // inside the bounds are advanced and the rest are
			                                       // discarded.
			                                       for (int i = textObjList.size() - 1; i >= 0; i--) {
				                                       TextObj textObj = textObjList.get(i);
				                                       if (textObj.x > 0 && textObj.x < getWidth() && textObj.y > 0 && textObj.y < getHeight()) {
					                                       textObjList.set(i, getNewTextObj(textObj));
				                                       }
				                                       else {
					                                       textObjList.remove(i);
				                                       }
			                                       }
			                                       long currentTime = System.currentTimeMillis();
			                                       // A new word is spawned at most every 500 ms, and
			                                       // only while fewer than 12 are live. A word made
			                                       // before the view has a size sits at 0 and is
			                                       // rejected.
			                                       if (currentTime - lastNewTime > 500 && textObjList.size() < 12) {
				                                       TextObj object = new TextObj();
				                                       if (object.x > 0 && object.y > 0) {
					                                       textObjList.add(object);

					                                       // Right after a spawn, a sparse list is topped up
					                                       // with five more words at once.
					                                       if (textObjList.size() < 5) {
						                                       initList(5);
					                                       }
					                                       lastNewTime = currentTime;
				                                       }
			                                       }

			                                       invalidate();
			                                       // Reposting keeps the loop running; stopAnim ends it
			                                       // by removing this pending message.
			                                       handler.sendEmptyMessageDelayed(0, 40);
		                                       }
	                                       };

	public FlowTextView (Context context) {
		super(context);
		init();
	}

	public FlowTextView (Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FlowTextView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init () {
		// Converts the 50 dp maximum text size into pixels.
		maxTextSize = Utils.dipToPx(getContext(), (int) maxTextSize);
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setFakeBoldText(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		strs = getStrs();
	}

	@Override
	public void onDraw (Canvas canvas) {
		super.onDraw(canvas);
		float halfW = getWidth() / 2f;
		float halfH = getHeight() / 2f;
		float promotion = 0;
		for (int i = textObjList.size() - 1; i >= 0; i--) {
			TextObj textObj = textObjList.get(i);
			// promotion is the larger of the normalised x and y distances from the centre: 0 at
			// the centre and 1 at an edge. For example, halfW 500 and x 750 give 0.5, so alpha is
			// 127 and the text is half the maximum size.
			promotion = Math.max(Math.abs(textObj.x - halfW) / halfW, Math.abs(textObj.y - halfH) / halfH);
			if (promotion < 0 || promotion > 1) {
				continue;
			}
			mPaint.setAlpha((int) ((1 - promotion) * 255));
			mPaint.setTextSize(maxTextSize * promotion);
			canvas.drawText(textObj.str, textObj.x, textObj.y, mPaint);
		}
	}

	private void initList (int size) {
		for (int i = 0; i < size; i++) {
			textObjList.add(new TextObj());
		}
	}

	/**
	 * Moves the word in place according to its angle. Straight directions step two offsets along
	 * one axis, and diagonals step one offset along each. y grows downward, so 0 moves up.
	 */
	private TextObj getNewTextObj (TextObj obj) {
		int moveOffset = Utils.dipToPx(getContext(), 4);
		switch (obj.angle) {
			case 0:
				obj.y -= moveOffset * 2;
				break;
			case 45:
				obj.x += moveOffset;
				obj.y -= moveOffset;
				break;
			case 90:
				obj.x += moveOffset * 2;
				break;
			case 135:
				obj.x += moveOffset;
				obj.y += moveOffset;
				break;
			case 180:
				obj.y += moveOffset * 2;
				break;
			case 225:
				obj.x -= moveOffset;
				obj.y += moveOffset;
				break;
			case 270:
				obj.x -= moveOffset * 2;
				break;
			case 315:
				obj.x -= moveOffset;
				obj.y -= moveOffset;
				break;
		}
		return obj;
	}

	private class TextObj {
		/**
		 * Fields are set from the outer view at construction: a random string and the current
		 * centre. Strings repeated in the array are picked more often.
		 */
		String str   = strs[ (int) (Math.random() * strs.length)];
		int    x     = getWidth() / 2;
		int    y     = getHeight() / 2;
		int    angle = getAngle();
	}

	int angle = 0;

	/**
	 * Cycles the shared counter through 45, 90 … 315, 0, so consecutive words head in successive
	 * directions, starting at 45.
	 */
	private int getAngle () {
		angle += 45;
		if (angle == 360) {
			angle = 0;
		}
		return angle;
	}

	long lastNewTime = 0;

	private String[] getStrs () {
		String[] strs = { "19家商场", "192家门店", "12392件美衣", "208个品牌", "88篇热文", "19家商场", "12392件美衣", "208个品牌", "19家商场", "192家门店", "12392件美衣",
		                "208个品牌", "88篇热文" };
		return strs;
	}

	public void startAnim () {
		handler.sendEmptyMessage(0);
	}

	public void stopAnim () {
		handler.removeMessages(0);
	}
}
