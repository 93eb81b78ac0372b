/*
 * Backs a list of brands grouped under index headers and tracks which brands the user marks or
 * unmarks as favorites while the list is open. refreshView sorts the non-热门 entries with
 * PinyinComparator, seeds favoriteIdMap with brands already flagged favorite, and redraws.
 * addFavoriteId and removeFavoriteId then edit the two id maps, and getView shades each row by
 * isFavorite. getFavoriteBrandIdStr and getUnFavoriteBrandIdStr turn the pending changes into
 * comma-separated id strings. A row shows a header when it is the first row of its section.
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
import java.util.HashMap;
import java.util.Map;

public class SelectFavoriteBrandAdapter extends BaseAdapter implements
		SectionIndexer {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<SortBrandInfo> list = new ArrayList<SortBrandInfo>();
	/**
	 * Value false marks a brand that was already a favorite when the list was loaded; true marks
	 * one added through addFavoriteId.
	 */
	private HashMap<Long, Boolean> favoriteIdMap = new HashMap<Long, Boolean>();
	/**
	 * Ids of loaded favorites that the user has since removed; only the keys are read.
	 */
	private HashMap<Long, Boolean> unFavoriteIdMap = new HashMap<Long, Boolean>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private PinyinComparator pinyinComparator;

	public SelectFavoriteBrandAdapter(Context context,
			ArrayList<SortBrandInfo> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pinyinComparator = new PinyinComparator();
	}

	public void refreshView(ArrayList<SortBrandInfo> targetList) {
		if (targetList != null) {
			// Index of the first entry whose sort string is not 热门; if every entry is 热门 it stays
			// 0 and the whole list is sorted. The sort works on a subList view, so it reorders the
			// caller's list in place.
			int firstId = 0;
			for (int i = 0; i < targetList.size(); i++) {
				String sortStr = targetList.get(i).getSortStr();
				if (!"热门".equals(sortStr)) {
					firstId = i;
					break;
				}
			}
			// 根据a-z进行排序源数据（热门除外）
			Collections.sort(targetList.subList(firstId, targetList.size()),
					pinyinComparator);

			list = targetList;
			// Putting false replaces any true entry that an earlier addFavoriteId left for the
			// same id.
			for (SortBrandInfo brand : targetList) {
				if (brand.isFavorite) {
					favoriteIdMap.put(brand.brandId, false);
				}
			}
			notifyDataSetChanged();
		}
	}

	public boolean isFavorite(long id) {
		return !unFavoriteIdMap.containsKey(id) && favoriteIdMap.containsKey(id);
	}

	/**
	 * A new id is recorded as true; an id already in favoriteIdMap only needs any pending removal
	 * cancelled.
	 */
	public void addFavoriteId(long id) {
		if (!favoriteIdMap.containsKey(id)) {
			favoriteIdMap.put(id, true);
		} else if (this.unFavoriteIdMap.containsKey(id)) {
			this.unFavoriteIdMap.remove(id);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * An id added in this session is simply dropped, while a loaded favorite stays in
	 * favoriteIdMap and is listed in unFavoriteIdMap; ids not in favoriteIdMap change nothing and
	 * cause no redraw.
	 */
	public void removeFavoriteId(long id) {
		if (this.favoriteIdMap.containsKey(id)) {
			if (this.favoriteIdMap.get(id)) {
				this.favoriteIdMap.remove(id);
			} else {
				this.unFavoriteIdMap.put(id, true);
			}
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Only ids with value true are included, so loaded favorites are left out. Example: loaded
	 * {5}, add 7, remove 5 gives "7" here and "5" from getUnFavoriteBrandIdStr.
	 */
	public String getFavoriteBrandIdStr() {
		String favoriteIdStr = "";
		for (Map.Entry<Long, Boolean> entry : favoriteIdMap.entrySet()) {
			if (entry.getValue()) {
				favoriteIdStr += String.valueOf(entry.getKey()) + ",";
			}
		}
		// Strips the trailing comma; with no ids the result stays empty.
		if (favoriteIdStr.length() > 0)
			favoriteIdStr = favoriteIdStr.substring(0,
					favoriteIdStr.length() - 1);
		return favoriteIdStr;
	}

	public String getUnFavoriteBrandIdStr() {
		String unFavoriteIdStr = "";
		for (Map.Entry<Long, Boolean> entry : unFavoriteIdMap.entrySet()) {
			unFavoriteIdStr += String.valueOf(entry.getKey()) + ",";
		}
		if (unFavoriteIdStr.length() > 0)
			unFavoriteIdStr = unFavoriteIdStr.substring(0,
					unFavoriteIdStr.length() - 1);
		return unFavoriteIdStr;
	}

	public ArrayList<SortBrandInfo> getList() {
		return list;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public SortBrandInfo getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View v, ViewGroup vg) {
		final SortBrandInfo brand = list.get(pos);
		if (brand == null) {
			return null;
		}

		TempView tv = null;
		if (v == null) {
			tv = new TempView();
			v = inflater.inflate(R.layout.select_favorite_brand_list_item, null);
			tv.indexTextView = (TextView) v.findViewById(R.id.indexTextView);
			tv.indexLine = (View) v.findViewById(R.id.indexLine);
			tv.logoImageView = (ImageView) v.findViewById(R.id.logoImageView);
			tv.nameTextView = (TextView) v.findViewById(R.id.nameTextView);
			tv.descTextView = (TextView) v.findViewById(R.id.descTextView);
			tv.buyerShopImagView = (View) v.findViewById(R.id.buyerShopImagView);
			tv.contentLayout = (View) v.findViewById(R.id.contentLayout);
			v.setTag(tv);
		} else {
			tv = (TempView) v.getTag();
		}

		// 设置分类标签
		int section = getSectionForPosition(pos);
		// A header shows only on the first row of its section, so a run of rows sharing a leading
		// character shows one label.
		if (pos == getPositionForSection(section)) {
			tv.indexTextView.setVisibility(View.VISIBLE);
			tv.indexLine.setVisibility(View.VISIBLE);
			tv.indexTextView.setText(brand.getSortStr());
		} else {
			tv.indexLine.setVisibility(View.GONE);
			tv.indexTextView.setVisibility(View.GONE);
		}

		imageLoader.displayImage(brand.logo, tv.logoImageView,
				GApp.instance().getRoundDisplayImageOptions(10));

		tv.nameTextView.setText(brand.brandDisplayName);
		tv.descTextView.setText(brand.description);

		if (brand.brandType == 0) {
			tv.buyerShopImagView.setVisibility(View.GONE);
		} else {
			tv.buyerShopImagView.setVisibility(View.VISIBLE);
		}

		if (isFavorite(brand.brandId)) {
			tv.contentLayout.setBackgroundResource(R.drawable.select_favorite_brand_item_bg_selected);
		} else {
			tv.contentLayout.setBackgroundResource(0);
		}

		return v;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section number is the char code of the sort string's first character, taken as
		// stored with no case change.
		return list.get(position).getSortStr().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortStr();
			// Upper-cases before comparing, so a lower-case sort string matches the upper-case
			// char code of its section.
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Matches the whole sort string exactly, which also finds the 热门 group; returns -1 when no
	 * entry matches.
	 */
	public int getPositionForSection(String sortStr) {
		for (int i = 0; i < getCount(); i++) {
			String name = list.get(i).getSortStr();
			if (sortStr.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	private class TempView {
		public TextView nameTextView;
		public TextView descTextView;
		public ImageView logoImageView;
		public TextView indexTextView;
		public View indexLine;
		public View buyerShopImagView;
		public View contentLayout;
	}

}
