/*
 * Lists category search results as text rows and colours the part of each title that matches the
 * current keyword. Each row is a plain TextView built in code, with its holder in the tag.
 * setKeyword only stores the keyword, and getView reads it each time a row is bound, so it should
 * be set before refreshView or notifyDataSetChanged.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.entity.CategoryInfo;
import com.belnenia.ui.view.indexlistview.CharacterParser;
import com.belnenia.util.StringUtil;

import java.util.ArrayList;

import com.belnenia.util.Utils;

public class CategorySearchAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<CategoryInfo> list = new ArrayList<CategoryInfo>();

	/**
	 * An empty keyword makes getView show the titles without any colouring.
	 */
	private String keyword = "";

	public CategorySearchAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void setKeyword(String keyword) {
		// Does not call notifyDataSetChanged, so the new keyword shows only when the rows are next
		// bound.
		this.keyword = keyword;
	}

	/**
	 * 刷新页面
	 * 
	 * @param list 分类搜索列表
	 */
	public void refreshView(ArrayList<CategoryInfo> list) {
		if (list != null) {

			this.list = list;
			notifyDataSetChanged();
		}
	}

	public ArrayList<CategoryInfo> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return (null == list) ? 0 : list.size();
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

		TempView tempView = null;
		if (convertView == null) {
			TextView tv = new TextView(context);
			tv.setTextColor(context.getResources().getColor(R.color.color_aaaaaa));
			// Converts 8 dp to pixels and uses it for both top and bottom padding.
			int p = Utils.dipToPx(context, 8);
			tv.setPadding(0, p, 0, p);
			tempView = new TempView();
			tempView.textView = tv;
			convertView = tv;
			convertView.setTag(tempView);
		} else {
			tempView = (TempView) convertView.getTag();
		}

		CategoryInfo info = list.get(position);
		String str = info.title;
		if (!StringUtil.isEmptyString(keyword)) {
			SpannableStringBuilder builder = new SpannableStringBuilder(str);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_ef5088));
			// 获取拼音
			String pinyin = CharacterParser.getInstance().getSelling(str);
			// A case-insensitive substring search; for example, the title "Shoes" with the keyword
			// "sho" gives index 0, and characters 0 to 3 are coloured.
			int index = str.toLowerCase().indexOf(keyword.toLowerCase());
			// The end check keeps the span inside the title.
			if (index != -1 && index + keyword.length() <= str.length()) {
				builder.setSpan(redSpan, index, index + keyword.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// This prefix match against the title's pinyin is case-sensitive and colours the first
			// keyword.length() characters of the title. It reuses redSpan, so when both tests
			// pass, the span moves to this range.
			if (pinyin.startsWith(keyword) && keyword.length() <= str.length()) {
				builder.setSpan(redSpan, 0, keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tempView.textView.setText(builder);
		} else {
			tempView.textView.setText(str);
		}
		return convertView;
	}

	private class TempView {
		TextView textView;
	}

	@Override
	public CategoryInfo getItem(int position) {
		return list.get(position);
	}

}
