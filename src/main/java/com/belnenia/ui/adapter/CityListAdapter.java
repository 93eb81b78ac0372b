/*
 * Shows cities under index headers and marks the current city, which is matched by pinyin. As a
 * SectionIndexer, it takes the section number from the first character of each city's sort string.
 * A row shows its header only when it is the first row of that section. setCurrentCityPy chooses
 * the marked city but does not refresh, so the mark changes when the rows are next bound.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.entity.SortCityInfo;

import java.util.ArrayList;

/**
 * 
 *         城市列表适配器
 * 
 */
public class CityListAdapter extends BaseAdapter implements SectionIndexer {

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<SortCityInfo> list = new ArrayList<SortCityInfo>();

	/**
	 * Compared with each city's pinyin in getView until setCurrentCityPy replaces it.
	 */
	private String currentCityPy = "shenzhen";

	public CityListAdapter(Context context, ArrayList<SortCityInfo> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 刷新页面
	 * 
	 * @param list
	 *            城市列表
	 */
	public void refreshView(ArrayList<SortCityInfo> list) {
		// A null argument is ignored, which keeps the current list.
		if (list != null) {
			this.list = list;
			notifyDataSetChanged();
		}
	}

	public ArrayList<SortCityInfo> getList() {
		return list;
	}

	@Override
	public Object[] getSections() {
		// Gives no section array, so only the position and section lookups are available to
		// callers.
		return null;
	}

	@Override
	public int getCount() {
		return (null == list) ? 0 : list.size();
	}

	@Override
	public SortCityInfo getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View view = null;
		SortCityInfo info = list.get(position);
		if (info != null) {
			TempView tempView = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_city_list_item, null);
				tempView = new TempView();
				tempView.indexTextView = (TextView) convertView.findViewById(R.id.indexTextView);
				tempView.selectedImageView = convertView.findViewById(R.id.selectedImageView);
				tempView.cityTextView = (TextView) convertView.findViewById(R.id.cityTextView);
				tempView.cityPyTextView = (TextView) convertView.findViewById(R.id.cityPyTextView);

				convertView.setTag(tempView);
			} else {
				tempView = (TempView) convertView.getTag();
			}
			// 滚动title
			int section = getSectionForPosition(position);
			// With sort strings A, A, B, rows 0 and 2 show their header text and row 1 hides it,
			// since the first row found for section 'A' is 0.
			if (position == getPositionForSection(section)) {
				tempView.indexTextView.setVisibility(View.VISIBLE);
				tempView.indexTextView.setText(info.getSortStr());
			} else {
				tempView.indexTextView.setVisibility(View.GONE);
			}

			// cityNamePinYin must be non-null. The matching row shows the marker and the accent
			// colours. Every other row hides the marker and uses grey, and both branches set all
			// three views because rows are recycled.
			if (info.cityNamePinYin.equals(currentCityPy)) {
				tempView.selectedImageView.setVisibility(View.VISIBLE);
				tempView.cityTextView.setTextColor(context.getResources().getColor(R.color.color_ef5088));
				// Color.parseColor reads this string as an ARGB value.
				tempView.cityPyTextView.setTextColor(Color.parseColor("#5fef5088"));
			} else {
				tempView.selectedImageView.setVisibility(View.GONE);
				tempView.cityTextView.setTextColor(context.getResources().getColor(R.color.color_666666));
				tempView.cityPyTextView.setTextColor(Color.parseColor("#5f666666"));
			}

			tempView.cityTextView.setText(info.cityNameCn);
			tempView.cityPyTextView.setText(info.cityNamePinYin);
			view = convertView;
		}
		return view;
	}

	private class TempView {
		TextView indexTextView;
		View selectedImageView;
		TextView cityTextView;
		TextView cityPyTextView;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The character code of the first character of the sort string; for example, "B" gives 66.
		// An empty sort string would throw.
		return list.get(position).getSortStr().charAt(0);
	}

	public void setCurrentCityPy(String currentCityPy) {
		// Stores the value without calling notifyDataSetChanged.
		this.currentCityPy = currentCityPy;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans from the top and returns the first row whose upper-cased first character equals
		// the section, or -1 if there is none. getView runs this scan once per bound row.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortStr();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	private String getAlpha(String str) {
		// Trims the string, upper-cases its first character and returns it if it is A to Z, or "#"
		// otherwise; for example, "shanghai" gives "S".
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

}
