/*
 * TextView that draws symbol characters at their own pixel size. Every setText call, including the
 * re-sets from the constructor and from setEmojiconSize, rebuilds the text with an
 * AbsoluteSizeSpan over each code point of type OTHER_SYMBOL.
 */
package com.belnenia.ui.view.face;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belnenia.R;

/**
 * 显示带表情的文字，表情字符按 emojiconSize（px）的大小画，默认与字同大。
 * 布局可用 emojiconSize 属性给，代码用 setEmojiconSize。
 */
public class EmojiconTextView extends TextView {

	private int emojiconSize;

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Emojicon);
		// Falls back to the current text size when the attribute is absent.
		emojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
		a.recycle();
		setText(getText());
	}

	public void setEmojiconSize(int pixels) {
		emojiconSize = pixels;
		setText(getText());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// TextView 的构造里也会调到这里，那时还没有大小
		if (emojiconSize <= 0 || text == null) {
			super.setText(text, type);
			return;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// Removes every existing AbsoluteSizeSpan first, including any the caller added, so
		// setting the same text again does not stack spans.
		for (AbsoluteSizeSpan span : builder.getSpans(0, builder.length(), AbsoluteSizeSpan.class)) {
			builder.removeSpan(span);
		}
		int i = 0;
		while (i < builder.length()) {
			// Steps by code point, so a surrogate pair (two chars) gets a single span.
			int codePoint = Character.codePointAt(builder, i);
			int length = Character.charCount(codePoint);
			if (Character.getType(codePoint) == Character.OTHER_SYMBOL) {
				builder.setSpan(new AbsoluteSizeSpan(emojiconSize), i, i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			i += length;
		}
		super.setText(builder, type);
	}
}
