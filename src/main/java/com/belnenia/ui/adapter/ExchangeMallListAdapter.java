/*
 * Renders exchange items with an image, title, subject, formatted reciept value and a stock label
 * derived from onSellNums. Data arrives only through refreshList, which also triggers the redraw,
 * and getItem and getList expose that same list.
 */
package com.belnenia.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.entity.ExchangeInfo;
import com.belnenia.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ExchangeMallListAdapter extends BaseAdapter {
	/**
	 * Stays null until refreshList is called; until then getCount is 0 and getItem returns null.
	 */
	private ArrayList<ExchangeInfo> mlist = null;

	private Context context;

	public ExchangeMallListAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public ExchangeInfo getItem(int pos) {
		return mlist == null ? null : mlist.get(pos);
	}

	public ArrayList<ExchangeInfo> getList() {
		return mlist;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Item item = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_exchange_mall_list, null);
			item = new Item();
			item.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			item.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			item.onSaleNumsTextView = (TextView) convertView.findViewById(R.id.onSaleNumsTextView);
			item.subjectTextView = (TextView) convertView.findViewById(R.id.subjectTextView);
			item.recieptTextView = (TextView) convertView.findViewById(R.id.recieptTextView);
			item.sellNumZeroView = convertView.findViewById(R.id.sellNumZeroView);
			// Set once at inflation; the limit stays on the view when it is reused for another
			// row.
			item.subjectTextView.setMaxLines(2);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		ExchangeInfo info = mlist.get(pos);
		ImageLoader.getInstance().displayImage(info.image, item.imageView);
		item.titleTextView.setText(info.title);
		item.subjectTextView.setText(info.subject);
		item.recieptTextView.setText(StringUtil.getRecieptFormatString(info.reciept));
		// Stock bands: 0 shows only the sold-out view, any other value up to 50 (negatives
		// included) shows the red shortage label, and anything above 50 shows the plentiful label
		// in the muted colour. For example, 50 gives shortage and 51 gives plentiful. Every branch
		// sets both views' visibility and the label's colour, so recycled rows carry nothing over.
		if (info.onSellNums == 0) {//如果可销售数量为0,
			item.sellNumZeroView.setVisibility(View.VISIBLE);
			item.onSaleNumsTextView.setVisibility(View.GONE);
		} else if (info.onSellNums <= 50) {//库存数量小于等于50减显示为“货源紧张”
			item.sellNumZeroView.setVisibility(View.GONE);
			item.onSaleNumsTextView.setVisibility(View.VISIBLE);
			item.onSaleNumsTextView.setText("货源紧张");
			item.onSaleNumsTextView.setTextColor(context.getResources().getColor(R.color.color_e60012));
		} else {
			item.sellNumZeroView.setVisibility(View.GONE);//库存数量>50，显示为“货源充足”
			item.onSaleNumsTextView.setVisibility(View.VISIBLE);
			item.onSaleNumsTextView.setText("货源充足");
			item.onSaleNumsTextView.setTextColor(context.getResources().getColor(R.color.color_d2ccc5));
		}
		return convertView;
	}

	/**
	 * Holder kept in the row's tag so that getView binds a reused row without repeated
	 * findViewById calls.
	 */
	public class Item {
		private ImageView imageView;

		private TextView titleTextView;

		private TextView onSaleNumsTextView;

		private TextView subjectTextView;

		private TextView recieptTextView;

		private View sellNumZeroView;
	}

	/**
	 * Keeps the caller's list by reference; passing null empties the list view.
	 */
	public void refreshList(ArrayList<ExchangeInfo> list) {
		mlist = list;
		notifyDataSetChanged();
	}
}
