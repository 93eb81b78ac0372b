/*
 * Feeds a MyGallery on the map screen with one card per MapShopInfo: a title chosen by shop type,
 * brand, distance, badges, address, phone, a navigation button and a row of round goods icons. The
 * shop list stays null until refreshList, so getCount reports zero before that. getView inflates
 * and sizes a new card for each position. setGallery must be called to route taps: only taps
 * inside the card's shop area open shop details, while each goods icon handles its own click.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.entity.MapGoodsInfo;
import com.belnenia.entity.MapShopInfo;
import com.belnenia.ui.activity.BrandDetailActivity;
import com.belnenia.ui.activity.GoodsDetailActivity;
import com.belnenia.ui.activity.ShopDetailActivity;
import com.belnenia.ui.view.MyGallery;
import com.belnenia.util.StringUtil;
import com.belnenia.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MapGoodsShopAdapter extends MapGalleryAdapter {
	/**
	 * Held by reference from refreshList and read by getCount, getView and the gallery's
	 * item-click listener.
	 */
	private ArrayList<MapShopInfo> shopList;
	private Context mContext;
	
	public MapGoodsShopAdapter(Context context) {
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return shopList == null ? 0 : shopList.size();
	}

	@Override
	public MapShopInfo getItem(int index) {
		return shopList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Because a fresh card is inflated on every call, goodsLayout starts empty and the goods
		// icons added below never pile up from an earlier item.
		View view = LayoutInflater.from(mContext).inflate(R.layout.map_goods_shop_item, null);
		TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
		TextView brandNameTextView = (TextView) view.findViewById(R.id.brandNameTextView);
		TextView distanceTextView = (TextView) view.findViewById(R.id.distanceTextView);
		View gvipIcon = view.findViewById(R.id.gvipIcon);
		View discountIcon = view.findViewById(R.id.discountIcon);
		TextView shopNameTextView = (TextView) view.findViewById(R.id.shopNameTextView);
		TextView addressTextView = (TextView) view.findViewById(R.id.addressTextView);
		TextView telTextView = (TextView) view.findViewById(R.id.telTextView);
		View naviBtn = view.findViewById(R.id.naviBtn);
		LinearLayout goodsLayout = (LinearLayout) view.findViewById(R.id.goodsLayout);
		
		final MapShopInfo shopInfo = shopList.get(position);
		// The title text depends only on isBuyerShop, and buyer shops get the second label.
		if (!shopInfo.isBuyerShop) {
			titleTextView.setText("时尚品牌店");
		} else {
			titleTextView.setText("名品综合店");
		}
		brandNameTextView.setText(shopInfo.brandDisplayName);
		String disStr = new DecimalFormat("###.#").format((shopInfo.shopDistance/1000.0));
		distanceTextView.setText(disStr + "公里");
		if (shopInfo.shopIsGvip) {
			gvipIcon.setVisibility(View.VISIBLE);
		} else {
			gvipIcon.setVisibility(View.GONE);
		}
		// INVISIBLE keeps the badge's space reserved so neighbouring views stay in place.
		if (shopInfo.shopDiscount > 0) {
			discountIcon.setVisibility(View.VISIBLE);
		} else {
			discountIcon.setVisibility(View.INVISIBLE);
		}
		shopNameTextView.setText(shopInfo.shopName);
		addressTextView.setText(shopInfo.shopAddress);
		// An empty phone number shows the no_tel_text string resource instead of a blank field.
		if (StringUtil.isEmptyString(shopInfo.shopTel)) {
			telTextView.setText(R.string.no_tel_text);
		} else {
			telTextView.setText(shopInfo.shopTel);
		}
		
		// 设置商品logo
		for(final MapGoodsInfo goodsInfo : shopInfo.goodsList) {
			// One round icon per goods entry, each with 10-pixel left and right margins, appended
			// to goodsLayout in list order.
			View layout = LayoutInflater.from(mContext).inflate(R.layout.round_item_layout, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			layout.setLayoutParams(lp);
			ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);
			TextView textView = (TextView) layout.findViewById(R.id.textView);
			
			// Only buyer shops label each icon with its brand name.
			if (shopInfo.isBuyerShop) {
				textView.setVisibility(View.VISIBLE);
				textView.setText(goodsInfo.brandName);
			} else {
				textView.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(goodsInfo.goodsLogo, imageView);
			// Tapping an icon opens brand details with brandId for buyer shops and goods details
			// with goodsId otherwise, matching the label choice above.
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent;
					if (shopInfo.isBuyerShop) {
						intent = new Intent(mContext,BrandDetailActivity.class);
						intent.putExtra("brandId", goodsInfo.brandId);
					} else {
						intent = new Intent(mContext,GoodsDetailActivity.class);
						intent.putExtra("goodsId", goodsInfo.goodsId);
					}
					mContext.startActivity(intent);
				}
			});
			
			goodsLayout.addView(layout);
		}
		
		// Navigation uses the latitude and longitude of the shop captured for this card.
		naviBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.gotoOtherNavi(mContext, shopInfo.shopLat, shopInfo.shopLng);
			}
		});
		
		setConvertViewLayoutParam(view);
		return view;
	}
	
	private void setConvertViewLayoutParam(View view) {
		int width = (int) (Global.screenWidth * 0.71428573f);
		// Same width fraction as the goods gallery, but height is 1.2 times the width: a
		// 1080-pixel screen gives 771 by 925.
		int height = (int) (width * 1.2);
		Gallery.LayoutParams params = new Gallery.LayoutParams(width, height);
		view.setLayoutParams(params);
	}
	
	/**
	 * Replaces the list by reference and triggers a redraw; a null list empties the gallery.
	 */
	public void refreshList(ArrayList<MapShopInfo> shopList) {
		this.shopList = shopList;
		notifyDataSetChanged();
	}
	
	@Override
	public void setGallery(final MyGallery gallery) {
		if (gallery != null) {
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View v, final int position, long id) {
					// The shopLayout's on-screen rectangle is tested against the gallery's
					// mLastMotionX and mLastMotionY; taps outside it, such as on the goods icons
					// or the navigation button, do not open the shop from here.
					View shopLayout = v.findViewById(R.id.shopLayout);
					int[] location = new int[] { 0, 0 };
					shopLayout.getLocationOnScreen(location);
					Rect rect = new Rect(location[0], location[1], location[0] + shopLayout.getWidth(), location[1] + shopLayout.getHeight());
					if (rect.contains(gallery.mLastMotionX, gallery.mLastMotionY)) {
						ShopDetailActivity.startThisActivity(mContext, shopList.get(position).shopId);
					}
				}
			});
		}
	}
}
