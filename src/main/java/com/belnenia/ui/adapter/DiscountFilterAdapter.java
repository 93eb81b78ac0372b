/*
 * Shows discount filter labels from a string array. The entry equal to the selected text gets a
 * distinct text color and the selected background. Entries that StringUtil.isEmptyString accepts
 * become bare, empty spacer views.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.util.StringUtil;

public class DiscountFilterAdapter extends BaseAdapter{
	private Context context;
	private String[] list;
	private LayoutInflater inflater;
	/**
	 * Compared with equals against each entry. Setting it through setSelectedText does not redraw
	 * by itself.
	 */
	private String selectedStr = "";
	
	public DiscountFilterAdapter(Context c, String[] str){
		this.context = c;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = str;
	}
	
	/**
	 * A null array is ignored, which keeps the old entries and skips the redraw.
	 */
	public void refreshView(String[] str){
		if(str != null){
			list = str;
			notifyDataSetChanged();
		}
	}
	
	public void setSelectedText(String s){
		selectedStr = s;
	}

	public int getCount() {
		return list == null ? 0 : list.length;
	}

	public String getItem(int position) {
		return list[position];
	}

	public long getItemId(int position){
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		String str = list[position];
		// Spacer cell: a fresh plain View with no text, never recycled from convertView.
		if (StringUtil.isEmptyString(str)) {
			view = new View(context);
		}
		else {
			view = convertView;
			// a recycled placeholder view of an empty entry has no text view
			if (view == null || view.findViewById(R.id.textView) == null) {
				view = inflater.inflate(R.layout.discount_filter_item, null);
			}

			TextView txt = (TextView) view.findViewById(R.id.textView);
			if(selectedStr.equals(str)){
				txt.setTextColor(context.getResources().getColor(R.color.color_ef5088));
				view.setBackgroundResource(R.drawable.filter_list_bg_selected);
			}
			else{
				txt.setTextColor(context.getResources().getColor(R.color.color_666666));
				// Resource 0 removes any selected background left over when the view is recycled.
				view.setBackgroundResource(0);
			}
			
			txt.setText(str);
		}
		return view;
	}


}
