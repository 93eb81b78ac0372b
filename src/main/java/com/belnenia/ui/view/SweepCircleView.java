/*
 * Draws an open arc whose sweep is percent of a full circle, starting at mStart degrees. The paint
 * is stroked, and its width, start angle and color can come from XML attributes. The oval is inset
 * by the stroke width so the stroke, centered on the oval edge, stays inside the view. setPercent
 * triggers the redraw.
 */
package com.belnenia.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belnenia.R;

/**
 * 扇形view
 * 
 */
public class SweepCircleView extends View {

    private RectF mOval;
    private Paint mPaint;
    private boolean mUseCenter;
    private float mStart;
    private float mSweep;
    /**
     * Field initializers run after the super constructor, so getResources is usable here. init may
     * replace this value.
     */
    private int color = getResources().getColor(R.color.color_ef5088);
    private float percent = 0; // 进度百分比
    private float strokeWidth = 5;

    public SweepCircleView(Context context) {
        super(context);
        init(null);
    }

    public SweepCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SweepCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }
    
    private void init(AttributeSet attrs){
        if(attrs != null){
          // Attributes are read by index within the SweepCircleView styleable: 0 stroke width, 1
          // color, 2 start angle, with defaults when absent.
          TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SweepCircleView);
          strokeWidth = a.getDimension(0, 5);
          mStart = a.getFloat(2, 0);
          color = a.getColor(1, getResources().getColor(R.color.color_ef5088));
          a.recycle();
        }
        
        mPaint = new Paint();
        mOval = new RectF();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE); // 结合RectF的大小，设置圆环的直径和圆环的宽度
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(color);
        // False leaves the arc open instead of joining its ends to the center.
        mUseCenter = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT); // 设置画布颜色
        // Percent 0.25 gives a 90 degree sweep. Canvas angles run clockwise from the 3 o'clock
        // position.
        mSweep = 360 * percent;
        mOval.set(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
        canvas.drawArc(mOval, mStart, mSweep, mUseCenter, mPaint); // 画扇形
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        if (percent < 0) {
            percent = 0;
        }
        if (this.percent != percent) {
            this.percent = percent;
            postInvalidate();
        }
    }

}
