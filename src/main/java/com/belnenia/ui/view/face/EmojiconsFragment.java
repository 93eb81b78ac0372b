/*
 * Hosts the emoji picker: a ViewPager with one EmojiconGridFragment for each entry of
 * Emojicon.PAGES, five category tabs, and a backspace button. The tabs jump to pages and show the
 * current page through their selected state. The backspace press is reported to the host activity.
 * The static input and backspace helpers edit an EditText directly and need no fragment instance,
 * so the activity can call them from its listener callbacks.
 */
package com.belnenia.ui.view.face;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belnenia.R;
import com.belnenia.ui.view.face.emoji.Emojicon;

/**
 * 表情面板：一排分类键（人物、自然、物品、交通、符号）和退格键，下面一页一类
 * （EmojiconGridFragment）。点退格告诉所在的 Activity（它实现 OnEmojiconBackspaceClickedListener 时）。
 * input/backspace 给 Activity 用：把表情放进输入框的光标处、删去光标前的一个字。
 */
public class EmojiconsFragment extends Fragment implements ViewPager.OnPageChangeListener {

	/**
	 * Tab i opens page i and is highlighted while page i is shown, so the order here pairs with
	 * the page order.
	 */
	private static final int[] TAB_IDS = { R.id.emojis_tab_0_people, R.id.emojis_tab_1_nature,
			R.id.emojis_tab_2_objects, R.id.emojis_tab_3_cars, R.id.emojis_tab_4_punctuation };

	private final View[] tabs = new View[TAB_IDS.length];
	private ViewPager pager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emojicons, container, false);
		pager = (ViewPager) view.findViewById(R.id.emojis_pager);
		// support-v4 r7 没有子 FragmentManager，各页放在 Activity 的 FragmentManager 里
		pager.setAdapter(new FragmentStatePagerAdapter(getFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return EmojiconGridFragment.newInstance(position);
			}

			@Override
			public int getCount() {
				return Emojicon.PAGES.length;
			}
		});
		pager.setOnPageChangeListener(this);
		for (int i = 0; i < TAB_IDS.length; i++) {
			final int page = i;
			tabs[i] = view.findViewById(TAB_IDS[i]);
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
		}
		view.findViewById(R.id.emojis_backspace).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
					((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
				}
			}
		});
		// Marks the first tab selected at start, because the pager reports only later page
		// changes.
		onPageSelected(0);
		return view;
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < tabs.length; i++) {
			// With more pages than tabs, no tab is highlighted on the extra pages.
			tabs[i].setSelected(i == position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/** 把表情放在光标处，替换选中的字 */
	public static void input(EditText editText, Emojicon emojicon) {
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		Editable text = editText.getText();
		// A negative start means there is no cursor position, so the emoji is appended at the end.
		if (start < 0) {
			text.append(emojicon.getEmoji());
		} else {
			// min and max handle a selection made backwards: start 5 and end 2 replace chars 2 to
			// 5.
			text.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
		}
	}

	/** 像按了退格键一样删去光标前的一个字（表情整个删去） */
	public static void backspace(EditText editText) {
		editText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
				KeyEvent.KEYCODE_ENDCALL));
	}

	public interface OnEmojiconBackspaceClickedListener {
		public void onEmojiconBackspaceClicked(View v);
	}
}
