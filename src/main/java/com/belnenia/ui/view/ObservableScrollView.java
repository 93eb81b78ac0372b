/*
 * Forwards each scroll-position change of a ScrollView to one optional listener, after the
 * framework's own handling, so other code can react to how far the content has scrolled.
 */
package com.belnenia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时告诉 OnScrollViewListener 的 ScrollView。
 */
public class ObservableScrollView extends ScrollView {

	private OnScrollViewListener onScrollViewListener;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollViewListener(OnScrollViewListener listener) {
		this.onScrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Calling super first keeps the ScrollView's normal scroll bookkeeping; l and t are the
		// new horizontal and vertical offsets, and oldl and oldt are the previous ones.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollViewListener != null) {
			onScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	public interface OnScrollViewListener {
		public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt);
	}
}
