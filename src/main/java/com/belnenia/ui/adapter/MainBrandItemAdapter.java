/*
 * Shows BrandDetailInfo rows in the item_my_favorite layout, filling the logo, the name, the HTML
 * info text and three tag icons driven by counts. The constructor's list is held directly, so
 * changes to it appear after notifyDataSetChanged. Distance, location, mall, brand and road views
 * are always hidden.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.entity.BrandDetailInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MainBrandItemAdapter extends BaseAdapter {
	
	
	/**
	 * Must be non-null, since getCount and getView read it without a check.
	 */
	ArrayList<BrandDetailInfo> mlist=null;
	private Context context;
	
	public MainBrandItemAdapter(Context c,ArrayList<BrandDetailInfo> list){
		context=c;
		mlist=list;
	}

	@Override
	public int getCount() {
		
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyFavoriteItem mItem;
		// A recycled view without a holder tag is treated like a missing view and inflated again.
		if( (convertView == null) || (convertView.getTag() == null) ){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_favorite, null);
			mItem = new MyFavoriteItem();
			mItem.picIv = (ImageView)convertView.findViewById(R.id.item_favorite_iv);
			mItem.titleTv = (TextView)convertView.findViewById(R.id.item_title);
			mItem.infoTv = (TextView)convertView.findViewById(R.id.item_info_tag);
			mItem.brandTv = (TextView)convertView.findViewById(R.id.item_tag_brand);
			mItem.distanceTv = (TextView)convertView.findViewById(R.id.item_road_num);
			mItem.locationTv = (TextView)convertView.findViewById(R.id.item_tag_location);
			mItem.mallTv = (TextView)convertView.findViewById(R.id.item_tag_shop);
			mItem.img_discount = (ImageView)convertView.findViewById(R.id.item_img_tag_discount);
			mItem.img_gvipIv = (ImageView)convertView.findViewById(R.id.item_img_tag_gvip);
			mItem.img_saleIv = (ImageView)convertView.findViewById(R.id.item_img_tag_sale);
			mItem.img_promotionIv = (ImageView)convertView.findViewById(R.id.item_img_tag_big_sale);
			mItem.roadTagTv = (TextView)convertView.findViewById(R.id.item_road_tv);
			convertView.setTag(mItem);
		}
		else{
			mItem = (MyFavoriteItem)convertView.getTag();
		}
		
		// Layout params are reset to WRAP_CONTENT on every bind, so each row sizes to its content.
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
		
		BrandDetailInfo cInfo = mlist.get(position);
		
		ImageLoader.getInstance().displayImage(cInfo.logo, mItem.picIv);
		mItem.titleTv.setText(cInfo.brandDisplayName);
		// Info is parsed as HTML, so its markup renders as styled text instead of showing as raw
		// tags.
		mItem.infoTv.setText(Html.fromHtml(cInfo.info));
		// Each tag icon shows only when its count is above zero, e.g. discountCount 2 shows the
		// discount icon and 0 hides it.
		mItem.img_discount.setVisibility(cInfo.discountCount>0?View.VISIBLE:View.GONE);
		mItem.img_saleIv.setVisibility(cInfo.coupontCount>0?View.VISIBLE:View.GONE);
		mItem.img_gvipIv.setVisibility(cInfo.gvipCount>0?View.VISIBLE:View.GONE);
		mItem.distanceTv.setVisibility(View.GONE);
		mItem.locationTv.setVisibility(View.GONE);
		mItem.mallTv.setVisibility(View.GONE);
		mItem.brandTv.setVisibility(View.GONE);
		mItem.roadTagTv.setVisibility(View.GONE);
		return convertView;
	}
	
	
	
	/**
	 * Holder for the row's child views, cached in the row's tag.
	 */
	public class MyFavoriteItem{
		public ImageView picIv;
		public TextView titleTv;
		public TextView infoTv;
		public TextView brandTv;
		public TextView distanceTv;
		public TextView locationTv;
		public TextView mallTv;
		public ImageView img_discount;
		public ImageView img_gvipIv;
		public ImageView img_saleIv;
		public ImageView img_promotionIv;
		public TextView roadTagTv;
	}

}
