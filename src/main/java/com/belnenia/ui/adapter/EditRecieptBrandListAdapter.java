/*
 * Shows brands as single text rows and marks the one whose brandId equals the id given to
 * setCurrentItemBrandId with fixed highlight colours. refreshList replaces the data, and
 * getBrandInfoById looks a brand up by id in the same list.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.entity.BrandBaseInfo;

import java.util.ArrayList;

public class EditRecieptBrandListAdapter extends BaseAdapter {
	private ArrayList<BrandBaseInfo> list;

	/**
	 * Id of the highlighted brand; it stays 0 until set, so no row is highlighted unless some
	 * brand has id 0.
	 */
	private long currentBrandId = 0;

	private Context context;

	public EditRecieptBrandListAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	//根据id寻找item
	public BrandBaseInfo getBrandInfoById(long id) {
		if (list == null) {
			return null;
		} else {
			for (BrandBaseInfo item : list) {
				if (item.brandId == id) {
					return item;
				}
			}
		}
		return null;
	}

	@Override
	public BrandBaseInfo getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View contentView, ViewGroup parent) {
		ViewItem item = null;
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.item_edit_reciept_brand_list, null);
			item = new ViewItem();
			item.textView = (TextView) contentView.findViewById(R.id.textView);
			contentView.setTag(item);
		} else {
			item = (ViewItem) contentView.getTag();
		}
		BrandBaseInfo info = list.get(pos);
		if (info != null) {
			// Both branches set the background and the text colour, so a recycled row never keeps
			// the highlight of a previous brand. A new selection only shows after a redraw, since
			// setCurrentItemBrandId does not call notifyDataSetChanged.
			if (info.brandId == currentBrandId) {
				item.textView.setBackgroundColor(context.getResources().getColor(R.color.color_fdedf0));
				item.textView.setTextColor(context.getResources().getColor(R.color.color_ef5088));
			} else {
				item.textView.setBackgroundResource(R.drawable.edit_reciept_brand_list_item_bg_selector);
				item.textView.setTextColor(context.getResources().getColor(R.color.color_666666));
			}
			// A brand without info shows only its display name.
			if (TextUtils.isEmpty(info.info)) {
				item.textView.setText(info.brandDisplayName);
			} else {
				item.textView.setText(info.brandDisplayName + "(" + info.info + ")");
			}
		}
		return contentView;
	}

	public void setCurrentItemBrandId(long id) {
		this.currentBrandId = id;
	}

	/**
	 * Holds the given list by reference; null is accepted and makes getCount return 0.
	 */
	public void refreshList(ArrayList<BrandBaseInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public class ViewItem {
		TextView textView;
	}

}
