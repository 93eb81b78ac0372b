/*
 * Vertical index bar that splits its height evenly among its keys (A to Z, #, and optional extra
 * keys from the layout) and reports the key under the finger. It handles touches in
 * dispatchTouchEvent and consumes them all. While it is pressed, it tints its background. When the
 * key under the finger changes, it highlights that key, calls the listener and shows the key in
 * the optional TextView. Lifting or cancelling clears the choice and hides the TextView.
 */
package com.belnenia.ui.view.indexlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belnenia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 列表右边的字母索引条：A-Z 和 # 从上到下等分排开。手指按下或划到哪个字母，就把它报给
 * OnTouchingLetterChangedListener，并在 setTextView 给的 TextView 里大字显示；松手后隐藏。
 * 布局属性（IndexSideBar）：hashKeyText 另加几个键，每个字一个（如 "热藏"、"折"）；
 * hashKeyOnBottom 为 true 时加在最下面，否则加在最上面。
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final String[] letters;
	/**
	 * Index of the highlighted key, or -1 while the bar is not touched.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView textDialog;
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndexSideBar);
		String keys = a.getString(R.styleable.IndexSideBar_hashKeyText);
		boolean onBottom = a.getBoolean(R.styleable.IndexSideBar_hashKeyOnBottom, false);
		a.recycle();

		List<String> list = new ArrayList<String>(Arrays.asList(LETTERS));
		if (keys != null) {
			List<String> extra = new ArrayList<String>();
			// Each char of hashKeyText becomes a key of its own.
			for (int i = 0; i < keys.length(); i++) {
				extra.add(keys.substring(i, i + 1));
			}
			// Inserted at the end (after #) or at index 0 (before A).
			list.addAll(onBottom ? list.size() : 0, extra);
		}
		letters = list.toArray(new String[list.size()]);
		// Key text is 12 sp, converted to px for the current screen.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For example, with 30 keys in a 600 px bar each slot is 20 px tall.
		float singleHeight = (float) getHeight() / letters.length;
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int i = 0; i < letters.length; i++) {
			boolean chosen = i == choose;
			paint.setColor(chosen ? 0xFFEF5088 : 0xFF666666);
			paint.setTypeface(chosen ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float x = (getWidth() - paint.measureText(letters[i])) / 2;
			// Centres the text in its slot: ascent is negative, so (slot - ascent - descent) / 2
			// places the baseline where the glyph's middle meets the slot's middle.
			float y = singleHeight * i + (singleHeight - fm.ascent - fm.descent) / 2;
			canvas.drawText(letters[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Maps y to a slot: y = 250 in a 600 px bar with 30 keys gives 12. Indices outside
		// 0..length-1 are skipped below, and truncation toward zero maps a touch just above the
		// top to 0.
		int index = (int) (event.getY() / getHeight() * letters.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		setBackgroundColor(0x33000000);
		// Further moves within the same key do nothing, so the listener fires once per key change.
		if (index != choose && index >= 0 && index < letters.length) {
			choose = index;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[index]);
			}
			if (textDialog != null) {
				textDialog.setText(letters[index]);
				textDialog.setVisibility(View.VISIBLE);
			}
			invalidate();
		}
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
