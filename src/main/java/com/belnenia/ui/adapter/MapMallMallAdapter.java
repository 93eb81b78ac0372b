/*
 * Shows malls as cards in a map gallery. refreshList stores the list and notifies the gallery,
 * getView builds each card from one MallBaseInfo, and setGallery makes a card click open the mall
 * detail screen. The navigate button and the gallery click both read the mall data when the click
 * happens, not when the card is built.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.entity.MallBaseInfo;
import com.belnenia.ui.activity.MallDetailActivity;
import com.belnenia.ui.view.MyGallery;
import com.belnenia.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MapMallMallAdapter extends MapGalleryAdapter {

	private Context mContext;
	/**
	 * Holds the reference passed to refreshList. It is null until then, which makes getCount
	 * return 0.
	 */
	private ArrayList<MallBaseInfo> mallList;

	public MapMallMallAdapter(Context context) {
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return mallList == null ? 0 : mallList.size();
	}

	@Override
	public MallBaseInfo getItem(int position) {
		return mallList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new card is inflated on every call and convertView is not reused, so nothing from an
		// earlier card carries over.
		View view = LayoutInflater.from(mContext).inflate(R.layout.map_mall_mall_item, null);
		TextView mallNameTextView = (TextView)view.findViewById(R.id.mallNameTextView);
		TextView distanceTextView = (TextView)view.findViewById(R.id.distanceTextView);
		View mallDiscountIcon = view.findViewById(R.id.mallDiscountIcon);
		View discountIcon = view.findViewById(R.id.discountIcon);
		TextView addressTextView = (TextView)view.findViewById(R.id.addressTextView);
		View naviBtn = view.findViewById(R.id.naviBtn);
		
		final MallBaseInfo mallInfo = mallList.get(position);
		
		mallNameTextView.setText(mallInfo.mallName);
		
		DecimalFormat df = new DecimalFormat("###.#");
		// The distance is divided by 1000 and formatted with at most one decimal, e.g. 1260 gives
		// "1.3" and 3000 gives "3".
		String disStr = df.format(mallInfo.mallDistance / 1000.0);
		distanceTextView.setText(disStr + "公里");
		
		if (mallInfo.mallDiscountCount > 0) {
			mallDiscountIcon.setVisibility(View.VISIBLE);
		} else {
			// GONE removes the mall icon's space, while the shop discount icon below uses
			// INVISIBLE and keeps its slot.
			mallDiscountIcon.setVisibility(View.GONE);
		}
		
		if (mallInfo.mallShopDiscountCount > 0) {
			discountIcon.setVisibility(View.VISIBLE);
		} else {
			discountIcon.setVisibility(View.INVISIBLE);
		}
		
		addressTextView.setText(mallInfo.mallAddress);
		
		// The listener captures this card's mallInfo, so each button navigates to its own latitude
		// and longitude.
		naviBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.gotoOtherNavi(mContext, mallInfo.mallLat, mallInfo.mallLng);
				
			}
		});
		
		setConvertViewLayoutParam(view);
		
		return view;
	}

	private void setConvertViewLayoutParam(View view) {
		int convertViewWidth = (int)(Global.screenWidth * 0.71428573f);
		// Height follows width at a fixed ratio, e.g. a 500-pixel width gives a 310-pixel height.
		int convertViewHeight = (int)(convertViewWidth * 0.62);
		Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(convertViewWidth, convertViewHeight);
		view.setLayoutParams(layoutParams);
	}
	
	public void refreshList(ArrayList<MallBaseInfo> list) {
		this.mallList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public void setGallery(MyGallery gallery) {
		if (gallery != null) {
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					long mallId = mallList.get(position).mallId;
					MallDetailActivity.startMallDetailActivity(mContext, mallId);

				}
			});
		}
		
	}
	
}
