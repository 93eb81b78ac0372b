/*
 * Draws a row of rounded colored squares, each of side "with", separated by a gap of "space". The
 * four-int setColor treats 0 as no color and skips those squares without leaving a gap; the array
 * form draws every entry. flag chooses which source draw reads. num, the square count used by
 * onMeasure, is set by both setColor forms and again in draw. Neither setColor redraws, so call
 * show() afterwards.
 */
package com.belnenia.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belnenia.util.DensityUtil;

public class RoundColorView extends View {

	private int with = DensityUtil.dip2px(25);
	private int[] mColor;
	private int firstc = 0;
	private int secondc = 0;
	private int thirdc = 0;
	private int fourc = 0;
	private int num = 0;
	int flag = 0;
	private int space = DensityUtil.dip2px(5);

	public RoundColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundColorView(Context context) {
		super(context);
	}

	public void init(int h) {
		with = h;
	}

	public void show() {
		invalidate();
	}

	public void setColor(int color1, int color2, int color3, int color4) {
		firstc = color1;
		secondc = color2;
		thirdc = color3;
		fourc = color4;
		// num becomes the 1-based position of the last nonzero color rather than a count, so (a,
		// 0, b, 0) gives 3. If all four colors are 0, num keeps its previous value.
		flag = 0;
		if (firstc != 0) {
			num = 1;
		}
		if (secondc != 0) {
			num = 2;
		}
		if (thirdc != 0) {
			num = 3;
		}
		if (fourc != 0) {
			num = 4;
		}
	}
	
	
	public void setColor(int[] colors){
		flag = 1;
		mColor = colors;
		num = mColor.length;
	}

	@Override
	@SuppressLint("DrawAllocation")
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		int src = 0;
		if(flag == 1){
			if(mColor!=null&&mColor.length>0){
				num = mColor.length;
				for(int i =0;i<mColor.length;i++){
					p.setColor(mColor[i]);
				     RectF rect = new RectF();
				     rect.left = src;
				     rect.right = with+src;
				     rect.top = 0;
				     rect.bottom = with;
				     canvas.drawRoundRect(rect, 8, 8,p);
				     // Each square moves the next left edge along by side plus gap; with 25 dp
				     // squares and 5 dp gaps, the squares start at 0, 30 and 60 dp.
				     src += with + space;
				}
			}
		}else{
			if (firstc != 0) {
				 p.setColor(firstc);
			     RectF rect = new RectF();
			     rect.left = 0;
			     rect.right = with;
			     rect.top = 0 ;
			     rect.bottom = with;
			     canvas.drawRoundRect(rect, 5, 5,p);
			     // src advances only past squares that are drawn, so zero colors leave no hole.
			     src = with + space;
			     num = 1;
			}
	
			if (secondc != 0) {
				p.setColor(secondc);
			     RectF rect = new RectF();
			     rect.left = src;
			     rect.right = with+src;
			     rect.top = 0 ;
			     rect.bottom = with;
			     canvas.drawRoundRect(rect, 5, 5,p);
			     src = with + src + space;
			     num = 2;
			}
	
			if (thirdc != 0) {
				p.setColor(thirdc);
			     RectF rect = new RectF();
			     rect.left = src;
			     rect.right = with+src;
			     rect.top = 0 ;
			     rect.bottom = with;
			     canvas.drawRoundRect(rect, 5, 5,p);
			     src = with + src + space;
			     num = 3;
			}
	
			if (fourc != 0) {
				p.setColor(fourc);
			     RectF rect = new RectF();
			     rect.left = src;
			     rect.right = with+src;
			     rect.top = 0 ;
			     rect.bottom = with;
			     canvas.drawRoundRect(rect, 5, 5,p);
			     src = with + src + space;
			     num = 4;
			}
		}
	}
	
	

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The width reserves a gap after every square: num 3 with 25 dp squares and 5 dp gaps
		// gives 90 dp. The height is one square.
		int mwidht = with * num + space * num;
		setMeasuredDimension(mwidht, with);
	}

}
