/*
 * Builds one card per Discount for a Gallery. Each card is 85% of the screen width and 100dp tall.
 * A card shows the start and end dates as MM/dd on two lines, the subject, and a background color
 * picked by discount type. Its info line depends on the type and the discount's shop list.
 * refreshList swaps in a new list and asks the Gallery to redraw.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.entity.Discount;
import com.belnenia.util.TimeUtil;

import java.util.ArrayList;

import com.belnenia.util.Utils;

public class DiscountGalleryAdapter extends BaseAdapter {
	
	public ArrayList<Discount> discountList = new ArrayList<Discount>();
	private Context context;
	private LayoutInflater inflater;
	private int discountWidth;
	private int discountHeight;
	
	public DiscountGalleryAdapter(Context context, ArrayList<Discount> list){
		this.context = context;
		this.discountList = list;
		// For example, a 1080px-wide screen gives a 918px card.
		discountWidth = (int)(Global.screenWidth*0.85f);
		discountHeight = Utils.dipToPx(context, 100);
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return discountList==null ? 0 : discountList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(discountList != null || discountList.size()>0){
			Discount discountObj = discountList.get(position);
			// A fresh layout is inflated on every call, so convertView is never reused.
			convertView = inflater.inflate(R.layout.brand_detail_has_discount_layout, null);
			View rootLayout = convertView.findViewById(R.id.rootLayout);
			TextView timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
			TextView subjectTextView = (TextView) convertView.findViewById(R.id.subjectTextView);
			TextView infoTextView = (TextView) convertView.findViewById(R.id.infoTextView);

			timeTextView.setText(TimeUtil.dateFormatToString(discountObj.startTime, "MM/dd") + "\n"
					+ TimeUtil.dateFormatToString(discountObj.endTime, "MM/dd"));

			// White remains for any type outside 1 to 4. In that case the info line keeps the
			// layout's default visibility and text.
			int color = R.color.white;
			// Types 2 and 4 show the shop count followed by a fixed suffix only when shopList is
			// non-empty. For example, 3 shops gives "3" plus the suffix. Otherwise they hide the
			// line. Type 1 shows a fixed label, and type 3 hides it.
			switch (discountObj.type) {
			case 1:
				color = R.color.color_a66b5d;
				infoTextView.setVisibility(View.VISIBLE);
				infoTextView.setText("全店适用");
				break;

			case 2://如果关联的门店列表有值：则显示 “xx家门店通用”，如果关联的门店列表没有值，则不显示。
				color = R.color.color_ef5088;
	            if (discountObj.shopList!=null && discountObj.shopList.size()>0){
	                infoTextView.setVisibility(View.VISIBLE);
	                infoTextView.setText(discountObj.shopList.size()+"家门店通用");
	            }else{
	                infoTextView.setVisibility(View.GONE);
	            }
				break;

			case 3://不显示
				color = R.color.color_0098dd;
				infoTextView.setVisibility(View.GONE);
				break;

			case 4:// 如果关联的门店列表有值：则显示 “xx家门店通用”，如果关联的门店列表没有值，则不显示。
				color = R.color.color_f5b225;
	            if (discountObj.shopList!=null && discountObj.shopList.size()>0){
	                infoTextView.setVisibility(View.VISIBLE);
	                infoTextView.setText(discountObj.shopList.size()+"家门店通用");
	            }else{
	                infoTextView.setVisibility(View.GONE);
	            }
				break;
			}
			
			// color holds a resource id, so it is resolved to an actual color value here.
			rootLayout.setBackgroundColor(context.getResources().getColor(color));
			subjectTextView.setText(discountObj.subject);
		}
		// Gallery children need Gallery.LayoutParams. This fixes every card to the computed size
		// whatever the layout file declares.
		Gallery.LayoutParams lp = new Gallery.LayoutParams(discountWidth, discountHeight);
		convertView.setLayoutParams(lp);
		convertView.setLayoutParams(lp);
		
		return convertView;
	}

	/**
	 * Null is accepted here, and getCount then returns 0.
	 */
	public void refreshList(ArrayList<Discount> list){
		discountList = list;
		notifyDataSetChanged();
	}
}
