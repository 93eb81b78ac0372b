/*
 * Lists wallet transactions once refreshList supplies them. getView groups rows under a date
 * header by submitTime, signs and colours the amount by transaction type, and shows a detail arrow
 * for some types. It also maps numeric status codes to Chinese labels. Views are reused through a
 * TempItem holder stored in each row's tag.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.entity.WalletDetailItemInfo;
import com.belnenia.util.StringUtil;

import java.util.ArrayList;

public class WalletDetailListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Stays null until refreshList is called; until then getCount returns 0, so the list asks for
	 * no rows.
	 */
	private ArrayList<WalletDetailItemInfo> mlist = null;

	public WalletDetailListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public WalletDetailItemInfo getItem(int positon) {
		return mlist == null ? null : mlist.get(positon);
	}

	public ArrayList<WalletDetailItemInfo> getList() {
		return mlist;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		TempItem item;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_wallet_detail_list, null);
			item = new TempItem();
			item.dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
			item.divideLine = (View)convertView.findViewById(R.id.divideLine);
			item.typeTextView = (TextView) convertView.findViewById(R.id.typeTextView);
			item.descTextView = (TextView) convertView.findViewById(R.id.descTextView);
			item.recieptTextView = (TextView) convertView.findViewById(R.id.recieptTextView);
			item.statusTextView = (TextView) convertView.findViewById(R.id.statusTextView);
			item.arrowImageView = (View) convertView.findViewById(R.id.arrowImageView);
			convertView.setTag(item);
		} else {
			item = (TempItem) convertView.getTag();
		}
		
		WalletDetailItemInfo info = mlist.get(pos);
		
		//日期
		WalletDetailItemInfo lastInfo = null;
		// The first row has no previous item, so it always shows its date.
		if(pos>0)
			lastInfo = mlist.get(pos-1);
		// The date and divider show only on the first row of a run of equal submitTime values; for
		// example, times A, A, B show the date on rows 0 and 2.
		if(lastInfo==null ||!info.submitTime.equals(lastInfo.submitTime)){
			item.dateTextView.setVisibility(View.VISIBLE);
			item.divideLine.setVisibility(View.VISIBLE);
			item.dateTextView.setText(info.submitTime);
		}else{
			item.dateTextView.setVisibility(View.GONE);
			item.divideLine.setVisibility(View.GONE);
		}
		//类型
		item.typeTextView.setText(info.typeStr);
		//描述
		item.descTextView.setText(info.id+"\n"+info.descStr);
		String recieptStr = StringUtil.getFormatDecimalString(info.reciept+"", 2);
		// Types 0 to 2 are shown as outgoing, with a minus sign and the e60012 colour; any other
		// type gets a plus sign and the 56ae2e colour.
		switch(info.type){
		case 0:
		case 1:
		case 2:
			item.recieptTextView.setText("-"+recieptStr);
			item.recieptTextView.setTextColor(context.getResources().getColor(R.color.color_e60012));
			break;
		default:
			item.recieptTextView.setText("+"+recieptStr);
			item.recieptTextView.setTextColor(context.getResources().getColor(R.color.color_56ae2e));
			if(info.type == 4){
				item.arrowImageView.setVisibility(View.INVISIBLE);
			}else{
				item.arrowImageView.setVisibility(View.VISIBLE);
			}
			break;
		}
		//详情
		switch (info.type) {
		// This switch runs after the one above and sets the arrow again, so the arrow ends up
		// visible for types 0 to 3 and invisible for all other types.
		case 0:
		case 1:
		case 2:
		case 3:
			item.arrowImageView.setVisibility(View.VISIBLE);
			break;
		default:
			item.arrowImageView.setVisibility(View.INVISIBLE);
			break;
		}
		//状态
		switch(info.status){
		// Statuses 0, 8, 9 and 10 share one label, while 1 and 4 to 7 share another.
		case 0:
		case 8:
		case 9:
		case 10:
			item.statusTextView.setText("处理中");
			break;
		case 1:
		case 4:
		case 5:
		case 6:
		case 7:
			item.statusTextView.setText("审核通过");
			break;
		case 2:
			item.statusTextView.setText("未通过");
			break;
		case 3:
			item.statusTextView.setText("减核通过");
			break;

		}
		
		return convertView;
	}

	//刷新列表
	public void refreshList(ArrayList<WalletDetailItemInfo> list){
		// Keeps a reference to the caller's list rather than a copy, so later changes to that list
		// show at the next redraw.
		mlist = list;
		notifyDataSetChanged();
	}

	public class TempItem {
		private TextView dateTextView;
		private View divideLine;
		private TextView typeTextView;
		private TextView descTextView;
		private TextView statusTextView;
		private View arrowImageView;
		private TextView recieptTextView;
	}

}
