/*
 * EditText whose right compound drawable acts as a clear button. The icon shows only while the
 * field has focus and holds text. Focus changes and text changes both re-check this. An ACTION_UP
 * inside the icon's horizontal band empties the field.
 */
package com.belnenia.ui.view.indexlistview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.belnenia.R;

/**
 * 右边带清除图标的输入框：得焦点且有字时显示图标，点图标清空。图标取布局给的 drawableRight，
 * 没给时用 search_edittext_delete_icon。
 */
public class ClearEditText extends EditText {

	private Drawable clearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 2 is the right-hand drawable; the left, top and bottom drawables are kept whenever
		// the icon is toggled.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(R.drawable.search_edittext_delete_icon);
		}
		// setCompoundDrawables uses the drawable's own bounds, so the bounds are set before the
		// drawable is ever shown.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Acts only while the icon is showing; the touch still goes on to super, so focus and
		// cursor handling continue.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// Only x is checked: a tap anywhere in the column between the icon's left edge and the
			// right padding clears the field, at any height.
			if (event.getX() > right - clearDrawable.getBounds().width() && event.getX() < right) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// TextView 的构造里也会调到这里，那时图标还没取
		if (clearDrawable != null) {
			setClearIconVisible(hasFocus() && text.length() > 0);
		}
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
	}
}
