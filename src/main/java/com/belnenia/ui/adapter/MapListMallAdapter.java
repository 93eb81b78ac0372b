/*
 * Binds a list of MallBaseInfo to rows with a rounded mall logo, name, address, distance and four
 * badges driven by counts. Rows follow the holder pattern: a row is inflated when convertView is
 * missing or has no tag, and its child views are cached in a TempView tag for reuse. refreshView
 * replaces the list only when the new one is not null.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.entity.MallBaseInfo;
import com.belnenia.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MapListMallAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The constructor overwrites this empty list with its argument, which may be null; getCount
	 * treats null as zero rows.
	 */
	private ArrayList<MallBaseInfo> list = new ArrayList<MallBaseInfo>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public MapListMallAdapter(Context context,ArrayList<MallBaseInfo> list){
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void refreshView(ArrayList<MallBaseInfo> list){
		if( null != list ) {
			this.list = list;
			notifyDataSetChanged();
		}
	}
	
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	public MallBaseInfo getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class TempView{
		ImageView logoImageView;
		TextView nameTextView;
		TextView addressTextView;
		View couponView;
		View gvipView;
		View discountView;
		View mallDiscountView;
		TextView disTextView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MallBaseInfo info = list.get(position);
		if( null == info ) {
			// A null entry yields an empty placeholder View instead of a bound row.
			return new View(context);
		}
		
		TempView tempView = null;
		View convert = null;
		// Checking the tag as well keeps a recycled view without a holder from being cast and used
		// below.
		if( null == convertView || null == convertView.getTag() ) {
			tempView = new TempView();
			convert = inflater.inflate(R.layout.mall_discount_list_item, null);
			tempView.logoImageView = (ImageView) convert
					.findViewById(R.id.logoImageView);
			tempView.nameTextView = (TextView) convert
					.findViewById(R.id.nameTextView);
			tempView.addressTextView = (TextView) convert
					.findViewById(R.id.addressTextView);
			tempView.couponView = (View) convert
					.findViewById(R.id.couponView);
			tempView.gvipView = (View) convert
					.findViewById(R.id.gvipView);
			tempView.discountView = (View) convert
					.findViewById(R.id.discountView);
			tempView.mallDiscountView = (View) convert
					.findViewById(R.id.mallDiscountView);
			tempView.disTextView = (TextView) convert
					.findViewById(R.id.disTextView);

			convert.setTag(tempView);
		} else {
			tempView = (TempView)convertView.getTag();
			convert = convertView;
		}
		
		// The logo is drawn with the app-wide options from getRoundDisplayImageOptions(10).
		imageLoader.displayImage(info.mallLogo, tempView.logoImageView, GApp.instance().getRoundDisplayImageOptions(10));
		tempView.nameTextView.setText(info.mallName);
		tempView.addressTextView.setText(info.mallAddress);
		// Each badge appears only when its count is positive, and both branches set visibility so
		// recycled rows drop stale badges.
		if( info.gvipCount > 0 ) {
			tempView.gvipView.setVisibility(View.VISIBLE);
		} else {
			tempView.gvipView.setVisibility(View.GONE);
		}
		if( info.mallShopDiscountCount > 0 ) {
			tempView.discountView.setVisibility(View.VISIBLE);
		} else {
			tempView.discountView.setVisibility(View.GONE);
		}
		if( info.mallDiscountCount > 0 ) {
			tempView.mallDiscountView.setVisibility(View.VISIBLE);
		} else {
			tempView.mallDiscountView.setVisibility(View.GONE);
		}
		if( info.coupontCount > 0 ) {
			tempView.couponView.setVisibility(View.VISIBLE);
		} else {
			tempView.couponView.setVisibility(View.GONE);
		}
		
		// Distance is converted from metres to kilometres, turned into a string and passed to
		// StringUtil.getFormatDecimalString with 1 as the second argument.
		String disStr = StringUtil.getFormatDecimalString(info.mallDistance/1000.0+"", 1);
		tempView.disTextView.setText(disStr);
		return convert;
	}

}
