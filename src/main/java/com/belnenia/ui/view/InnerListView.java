package com.belnenia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的 ListView：量出所有行的高度，量出的大小有变时告诉 OnMeasureListener。
 */
public class InnerListView extends ListView {

	private OnMeasureListener onMeasureListener;
	private int reportedWidth = -1;
	private int reportedHeight = -1;

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMeasureListener(OnMeasureListener listener) {
		this.onMeasureListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
		// 只在大小变了时报，监听者据此改 LayoutParams 引起的再次测量不会再报
		if (onMeasureListener != null && (getMeasuredWidth() != reportedWidth || getMeasuredHeight() != reportedHeight)) {
			reportedWidth = getMeasuredWidth();
			reportedHeight = getMeasuredHeight();
			onMeasureListener.measure(reportedWidth, reportedHeight);
		}
	}

	public interface OnMeasureListener {
		public void measure(int width, int height);
	}
}
