/*
 * Shows shops as cards in a map gallery. refreshList swaps in the list and notifies the gallery,
 * and getView builds one card per MapShopInfo. Each card has a type title, brand, distance,
 * badges, address, phone and a navigate button. setGallery makes a card click open the shop detail
 * screen, looking up the shop in shopList at click time.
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
import com.belnenia.entity.MapShopInfo;
import com.belnenia.ui.activity.ShopDetailActivity;
import com.belnenia.ui.view.MyGallery;
import com.belnenia.util.StringUtil;
import com.belnenia.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MapShopShopAdapter extends MapGalleryAdapter {

	private Context mContext;
	/**
	 * Null until refreshList is first called. getCount then reports 0, so getView and getItem are
	 * not reached.
	 */
	private ArrayList<MapShopInfo> shopList;
	
	public MapShopShopAdapter(Context context) {
		this.mContext = context;
	}	

	@Override
	public int getCount() {
		return shopList == null ? 0 : shopList.size();
	}

	@Override
	public MapShopInfo getItem(int position) {
		return shopList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Every call inflates a new card and ignores convertView, so no badge or text state leaks
		// between positions.
		View view = LayoutInflater.from(mContext).inflate(R.layout.map_shop_shop_item, null);
		TextView titleTextView = (TextView)view.findViewById(R.id.titleTextView);
		TextView brandNameTextView = (TextView)view.findViewById(R.id.brandNameTextView);
		TextView distanceTextView = (TextView)view.findViewById(R.id.distanceTextView);
		View gvipIcon = view.findViewById(R.id.gvipIcon);
		View discountIcon = view.findViewById(R.id.discountIcon);
		TextView shopNameTextView = (TextView)view.findViewById(R.id.shopNameTextView);
		TextView addressTextView = (TextView)view.findViewById(R.id.addressTextView);
		TextView telTextView = (TextView)view.findViewById(R.id.telTextView);
		View naviBtn = view.findViewById(R.id.naviBtn);
		
		final MapShopInfo shopInfo = shopList.get(position);
		
		// The title depends only on isBuyerShop: false gives the first label and true gives the
		// second.
		if (!shopInfo.isBuyerShop) {
			titleTextView.setText("时尚品牌店");
		} else {
			titleTextView.setText("名品综合店");
		}
		
		brandNameTextView.setText(shopInfo.brandDisplayName);
		
		DecimalFormat df = new DecimalFormat("###.#");
		// Metres become kilometres with at most one decimal, e.g. 2540 gives "2.5".
		String disStr = df.format(shopInfo.shopDistance / 1000.0);
		distanceTextView.setText(disStr + "公里");
		
		if (shopInfo.shopIsGvip) {
			gvipIcon.setVisibility(View.VISIBLE);
		} else {
			gvipIcon.setVisibility(View.GONE);
		}
		
		// Any positive shopDiscount shows the icon. INVISIBLE keeps the icon's space, unlike the
		// GONE used for the badge above.
		if (shopInfo.shopDiscount > 0) {
			discountIcon.setVisibility(View.VISIBLE);
		} else {
			discountIcon.setVisibility(View.INVISIBLE);
		}
		
		shopNameTextView.setText(shopInfo.shopName);
		
		addressTextView.setText(shopInfo.shopAddress);
		
		// When StringUtil reports the phone as empty, the no_tel_text resource is shown instead of
		// a blank field.
		if(StringUtil.isEmptyString(shopInfo.shopTel)){
			telTextView.setText(R.string.no_tel_text);
		}else{
			telTextView.setText(shopInfo.shopTel);
		}
		
		// Captures this card's shopInfo, so the button navigates to this shop's own coordinates.
		naviBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.gotoOtherNavi(mContext, shopInfo.shopLat, shopInfo.shopLng);
				
			}
		});
		
		setConvertViewLayoutParam(view);
		
		return view;
	}

	
	private void setConvertViewLayoutParam(View view) {
		int convertViewWidth = (int)(Global.screenWidth * 0.71428573f);
		// Shop cards are taller for their width than mall cards: a 500-pixel width gives a
		// 450-pixel height.
		int convertViewHeight = (int)(convertViewWidth * 0.9);
		Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(convertViewWidth, convertViewHeight);
		view.setLayoutParams(layoutParams);
	}

	/**
	 * Keeps the caller's list by reference. Passing null empties the gallery through getCount.
	 */
	public void refreshList(ArrayList<MapShopInfo> list) {
		this.shopList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public void setGallery(MyGallery gallery) {
		if (gallery != null) {
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The clicked position indexes shopList at click time to get the shop id
					// passed to the detail screen.
					ShopDetailActivity.startThisActivity(mContext, shopList.get(position).shopId);
					
				}
			});
		}
		
	}
	

}
