/*
 * Shows a list of strings, one text row each, starting empty until refreshView supplies a list;
 * refreshView ignores null. Row views are reused through a holder stored as the view's tag.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnenia.R;

import java.util.ArrayList;

public class DiscoverySearchBrandAdapter extends BaseAdapter {

	private ArrayList<String> list = new ArrayList<String>();

	private Context context;
	private LayoutInflater inflater;
	
	public DiscoverySearchBrandAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void refreshView(ArrayList<String> list) {
		if (list != null) {
			this.list = list;
			notifyDataSetChanged();
		}
	}

	public ArrayList<String> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
	
	

	@Override
	public String getItem(int position) {
		return list.get(position);
	}


	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View view = null;
		String str = list.get(position);
		if (str != null) {
			TempView tempView = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_discovery_search_listview_item, null);
				tempView = new TempView();
				tempView.textView = (TextView) convertView.findViewById(R.id.textView);
				convertView.setTag(tempView);
			} else {
				tempView = (TempView) convertView.getTag();
			}
			tempView.textView.setText(str);
			view = convertView;
		}
		return view;
	}

	private class TempView {
		TextView textView;
	}

}
