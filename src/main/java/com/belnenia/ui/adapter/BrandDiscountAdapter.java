/*
 * Shows brands under index headers and acts as a SectionIndexer, with each section number taken
 * from a brand's sort string. refreshView sorts the brands with PinyinComparator, but first skips
 * any leading entries whose sort string is one of two fixed values, so those stay at the top in
 * their given order. getView shows a row's header only on the first row of its section, found by
 * comparing getSectionForPosition with getPositionForSection. It then binds the logo, name,
 * description and badge visibilities. getPositionForSection(String) maps a whole sort string to
 * its first row.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.entity.SortBrandInfo;
import com.belnenia.ui.view.indexlistview.PinyinComparator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 
 *
 *         品牌Discount列表适配器
 * 
 */
public class BrandDiscountAdapter extends BaseAdapter implements SectionIndexer {

	private Context context;

	private LayoutInflater inflater;

	/**
	 * The constructor replaces this empty list with its argument.
	 */
	private ArrayList<SortBrandInfo> list = new ArrayList<SortBrandInfo>();

	private PinyinComparator pinyinComparator;

	/**
	 * Uses the shared ImageLoader instance for the logo downloads.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public BrandDiscountAdapter(Context context, ArrayList<SortBrandInfo> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pinyinComparator = new PinyinComparator();
	}

	/**
	 * 刷新页面
	 * 
	 * @param list
	 *            品牌Discount列表
	 */
	public void refreshView(ArrayList<SortBrandInfo> list) {
		if (list != null) {
			// 根据a-z进行排序
			int start = 0;
			// Finds the first entry whose sort string is neither fixed value and stops there. If
			// every entry matches, start stays 0 and the whole list is sorted.
			for (int i = 0; i < list.size(); i++) {
				String sortStr = list.get(i).getSortStr();
				if ("\u70ed\u95e8".equals(sortStr) || "\u6536\u85cf".equals(sortStr)) {
					continue;
				} else {
					start = i;
					break;
				}
			}
			// subList is a view of the list, so this sorts the caller's list in place, and that
			// same list object is the one kept.
			Collections.sort(list.subList(start, list.size()), pinyinComparator);
			this.list = list;
			notifyDataSetChanged();
		}
	}

	public ArrayList<SortBrandInfo> getList() {
		return list;
	}

	@Override
	public Object[] getSections() {
		// Gives no section array, so only the two position and section lookups are available to
		// callers.
		return null;
	}

	@Override
	public int getCount() {
		return (null == list) ? 0 : list.size();
	}

	@Override
	public SortBrandInfo getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View view = null;
		SortBrandInfo info = list.get(position);
		if (info != null) {
			TempView tempView = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.brand_discount_list_item, null);
				tempView = new TempView();
				tempView.indexTextView = (TextView) convertView.findViewById(R.id.indexTextView);
				tempView.indexLine = convertView.findViewById(R.id.indexLine);
				tempView.logoImageView = (ImageView) convertView.findViewById(R.id.logoImageView);
				tempView.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
				tempView.descTextView = (TextView) convertView.findViewById(R.id.descTextView);

				tempView.buyerShopImagView = convertView.findViewById(R.id.buyerShopImagView);
				tempView.couponView = convertView.findViewById(R.id.couponView);
				tempView.gvipView = convertView.findViewById(R.id.gvipView);
				tempView.discountView = convertView.findViewById(R.id.discountView);
				tempView.mallDiscountView = convertView.findViewById(R.id.mallDiscountView);
				tempView.mallRebateView = convertView.findViewById(R.id.mallRebateView);

				convertView.setTag(tempView);
			} else {
				tempView = (TempView) convertView.getTag();
			}
			// 滚动title
			int section = getSectionForPosition(position);
			// For sort strings A, A, B, row 0 maps to section 'A', whose first row is 0, so it
			// shows a header. Row 1 has the same first row, 0, so its header is hidden. Row 2
			// starts section 'B' and shows a header.
			if (position == getPositionForSection(section)) {
				tempView.indexTextView.setVisibility(View.VISIBLE);
				tempView.indexLine.setVisibility(View.VISIBLE);
				tempView.indexTextView.setText(info.getSortStr());
			} else {
				tempView.indexLine.setVisibility(View.GONE);
				tempView.indexTextView.setVisibility(View.GONE);
			}
			// 显示品牌名
			imageLoader.displayImage(info.logo, tempView.logoImageView,
					GApp.instance().getRoundDisplayImageOptions(10));
			// The logo is loaded above with rounded display options, and the name and description
			// are set as plain text.
			tempView.nameTextView.setText(info.brandDisplayName);
			tempView.descTextView.setText(info.info);

			// A brandType of 0 hides the buyer-shop marker, and any other value shows it.
			if (info.brandType == 0) {
				tempView.buyerShopImagView.setVisibility(View.GONE);
			} else {
				tempView.buyerShopImagView.setVisibility(View.VISIBLE);
			}

			// gvipInfo is dereferenced here, so every brand needs a non-null gvipInfo. Each badge
			// below is shown only when its count is positive, and both states are set because rows
			// are recycled.
			if (info.gvipInfo.gvipCount > 0)
				tempView.gvipView.setVisibility(View.VISIBLE);
			else
				tempView.gvipView.setVisibility(View.GONE);

			if (info.discountCount > 0)
				tempView.discountView.setVisibility(View.VISIBLE);
			else
				tempView.discountView.setVisibility(View.GONE);

			// mall discount
			if (info.mallDiscountCount > 0)
				tempView.mallDiscountView.setVisibility(View.VISIBLE);
			else
				tempView.mallDiscountView.setVisibility(View.GONE);
			
			// Coupon
			if (info.coupontCount > 0)
				tempView.couponView.setVisibility(View.VISIBLE);
			else
				tempView.couponView.setVisibility(View.GONE);

			// rebate coupon
			if (info.rebateCount > 0)
				tempView.mallRebateView.setVisibility(View.VISIBLE);
			else
				tempView.mallRebateView.setVisibility(View.GONE);

			view = convertView;
		}
		return view;
	}

	private class TempView {
		TextView indexTextView;
		View indexLine;
		ImageView logoImageView;
		TextView nameTextView;
		TextView descTextView;

		View gvipView;
		View discountView;
		View mallDiscountView;
		View couponView;
		View mallRebateView;
		View buyerShopImagView;

	}

	@Override
	public int getSectionForPosition(int position) {
		// The section number is the character code of the sort string's first character; for
		// example, "A" gives 65. The sort string must not be empty.
		return list.get(position).getSortStr().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans from the top and returns the first row whose upper-cased first character equals
		// the section, or -1 if there is none. getView calls this for every row it binds.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortStr();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 获取当前sortStr对用的item的位置
	 */
	public int getPositionForSection(String sortStr) {
		// Matches the whole sort string exactly and is case-sensitive; it returns the first
		// matching row or -1.
		for (int i = 0; i < getCount(); i++) {
			String _sortStr = list.get(i).getSortStr();
			if (sortStr.equals(_sortStr)) {
				return i;
			}
		}
		return -1;
	}

	private String getAlpha(String str) {
		// Takes the first character after trimming and upper-cases it. It returns that letter if
		// it is A to Z and "#" otherwise; for example, " beijing" gives "B" and "9a" gives "#".
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

}
