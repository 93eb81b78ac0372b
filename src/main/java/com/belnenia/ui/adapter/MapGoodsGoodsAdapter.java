/*
 * Feeds a MyGallery on the map screen with one card per MapGoodsInfo, showing brand, goods name
 * and image, shop name, distance and shop badges. The list stays null until refreshList supplies
 * one, and getCount reports zero until then. getView inflates a new card on every call and sizes
 * it from Global.screenWidth. setGallery must be called with the gallery to route taps: a tap
 * inside the goods image opens goods details, and a tap elsewhere opens the shop.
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
import android.widget.TextView;

import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.entity.MapGoodsInfo;
import com.belnenia.ui.activity.GoodsDetailActivity;
import com.belnenia.ui.activity.ShopDetailActivity;
import com.belnenia.ui.view.MyGallery;
import com.belnenia.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MapGoodsGoodsAdapter extends MapGalleryAdapter {
	/**
	 * Set only by refreshList and read by getCount, getView and the gallery's item-click listener,
	 * so all three always see the same list.
	 */
	private ArrayList<MapGoodsInfo> goodsList;
	private Context mContext;
	
	public MapGoodsGoodsAdapter(Context context) {
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return goodsList == null ? 0 : goodsList.size();
	}

	@Override
	public MapGoodsInfo getItem(int index) {
		return goodsList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so a fresh card is inflated for every position and no
		// visibility or listener from an earlier item can carry over.
		View view = LayoutInflater.from(mContext).inflate(R.layout.map_goods_goods_item,null);
		TextView brandNameTextView = (TextView) view.findViewById(R.id.brandNameTextView);
		TextView distanceTextView = (TextView) view.findViewById(R.id.distanceTextView);
		TextView goodsNameTextView = (TextView) view.findViewById(R.id.goodsNameTextView);
		ImageView goodsImageView = (ImageView) view.findViewById(getGoodsImageViewId());
		TextView buyerShopBrandNameTextView = (TextView) view.findViewById(R.id.buyerShopBrandNameTextView);
		TextView shopNameTextView = (TextView) view.findViewById(R.id.shopNameTextView);
		View gvipIcon = view.findViewById(R.id.gvipIcon);
		View discountIcon = view.findViewById(R.id.discountIcon);
		View naviBtn = view.findViewById(R.id.naviBtn);
		
		final MapGoodsInfo goodsInfo = goodsList.get(position);
		brandNameTextView.setText(goodsInfo.brandName);
		// Distance is in metres and is shown in kilometres with at most one decimal, and the
		// decimal is dropped when it is zero: 1234 gives "1.2" and 3000 gives "3".
		String disStr = new DecimalFormat("###.#").format((goodsInfo.shopInfo.shopDistance/1000.0));
		distanceTextView.setText(disStr+"公里");
		goodsNameTextView.setText(goodsInfo.goodsName);
		ImageLoader.getInstance().displayImage(goodsInfo.goodsLogo, goodsImageView);
		// The brand name is repeated under the shop only for buyer shops; otherwise the view is
		// removed from the layout.
		if (goodsInfo.shopInfo.isBuyerShop) {
			buyerShopBrandNameTextView.setVisibility(View.VISIBLE);
			buyerShopBrandNameTextView.setText(goodsInfo.brandName);
		} else {
			buyerShopBrandNameTextView.setVisibility(View.GONE);
		}
		shopNameTextView.setText(goodsInfo.shopInfo.shopName);
		if (goodsInfo.shopInfo.shopIsGvip) {
			gvipIcon.setVisibility(View.VISIBLE);
		} else {
			gvipIcon.setVisibility(View.GONE);
		}
		// INVISIBLE rather than GONE keeps the discount badge's space, so the surrounding layout
		// does not shift between shops with and without a discount.
		if (goodsInfo.shopInfo.shopDiscount > 0) {
			discountIcon.setVisibility(View.VISIBLE);
		} else {
			discountIcon.setVisibility(View.INVISIBLE);
		}
		
		// The listener captures this position's goodsInfo, so the navigation button targets the
		// shop shown on its own card.
		android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.naviBtn:
					Utils.gotoOtherNavi(mContext, goodsInfo.shopInfo.shopLat, goodsInfo.shopInfo.shopLng);
					break;
				default:
					break;
				}
			}
		};
		naviBtn.setOnClickListener(listener);
		
		// Layout params are set after binding, so the card gets the gallery size whatever the
		// inflated layout declared.
		setConvertViewLayoutParam(view);
		return view;
	}
	
	/**
	 * Replaces the whole list by reference and asks the gallery to redraw; a null list leaves the
	 * gallery empty.
	 */
	public void refreshList(ArrayList<MapGoodsInfo> goodsList) {
		this.goodsList = goodsList;
		notifyDataSetChanged();
	}
	
	private void setConvertViewLayoutParam(View view) {
		// Width is a fixed fraction of screen width and height is 1.3 times that width, truncated
		// at each step: a 1080-pixel screen gives 771 wide by 1002 high.
		int width = (int) (Global.screenWidth * 0.71428573f);
		int height = (int) (width * 1.3);
		Gallery.LayoutParams params = new Gallery.LayoutParams(width, height);
		view.setLayoutParams(params);
	}
	
	@Override
	public void setGallery(final MyGallery gallery) {
		// With a null gallery no item-click routing is installed.
		if (gallery != null) {
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
					MapGoodsInfo goodsInfo = goodsList.get(position);
					View goodsImageView = v.findViewById(getGoodsImageViewId());
					// The goods image's rectangle is built from its on-screen location and size,
					// then tested against the gallery's mLastMotionX and mLastMotionY to decide
					// which part of the card was tapped.
					int[] location = new int[] { 0, 0 };
					goodsImageView.getLocationOnScreen(location);
					Rect rect = new Rect(location[0], location[1], location[0] + goodsImageView.getWidth(), location[1] + goodsImageView.getHeight());
					if (rect.contains(gallery.mLastMotionX, gallery.mLastMotionY)) {//点击了商品
						Intent intent = new Intent(mContext,GoodsDetailActivity.class);
						intent.putExtra("goodsId", goodsInfo.goodsId);
						mContext.startActivity(intent);
					} else if ((null != goodsInfo.shopInfo) && (goodsInfo.shopInfo.shopId > 0)) {//点击了除商品之外的其它
						ShopDetailActivity.startThisActivity(mContext, goodsInfo.shopInfo.shopId);
					}
				}
			});
		}
	}
	
	/**
	 * Single source for the image view id, shared by getView and the click hit-test so both look
	 * up the same view.
	 */
	private int getGoodsImageViewId() {
		return R.id.goodsImageView;
	}
}
