/*
 * Binds a list of MapShopInfo to rows with a circular brand logo, brand and shop names, address,
 * distance and three badges. It uses the same holder pattern as the other list adapters: when
 * convertView is null it inflates a row and caches the child views in a TempView tag, and
 * otherwise it reuses that tag. refreshView swaps the list only for a non-null argument and
 * notifies the list to redraw.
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
import com.belnenia.entity.MapShopInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MapListShopAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<MapShopInfo> list;

	public MapListShopAdapter(Context context,ArrayList<MapShopInfo> list){
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * A null argument is ignored and the old rows stay.
	 */
	public void refreshView(ArrayList<MapShopInfo> list){
		if( null != list ) {
			this.list = list;
			notifyDataSetChanged();
		}
	}
	
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	public MapShopInfo getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Child views cached per inflated row; in getView the three badge views follow shopIsGvip,
	 * shopDiscount and shoprebate.
	 */
	private class TempView{
		ImageView logoImageView;
		TextView brandNameTextView;
		TextView shopNameTextView;
		TextView addressTextView;
		View thirdDiscountImageView;
		View discountImageView;
		View secondDiscountImageView;
		TextView disTextView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MapShopInfo info = list.get(position);
		if( null == info ) {
			return null;
		}
		
		TempView tempView = null;
		View convert = null;
		if( null == convertView ) {
			tempView = new TempView();
			
			convert = inflater.inflate(R.layout.map_list_shop_item, null);
			tempView.logoImageView = (ImageView)convert.findViewById(R.id.logoImageView);
			tempView.brandNameTextView = (TextView) convert.findViewById(R.id.brandNameTextView);
			tempView.shopNameTextView = (TextView) convert.findViewById(R.id.shopNameTextView);
			tempView.addressTextView = (TextView) convert.findViewById(R.id.addressTextView);
			tempView.discountImageView = convert.findViewById(R.id.discountImageView);
			tempView.secondDiscountImageView = convert.findViewById(R.id.secondDiscountImageView);
			tempView.disTextView = (TextView) convert.findViewById(R.id.disTextView);
			tempView.thirdDiscountImageView = convert.findViewById(R.id.thirdDiscountImageView);
			
			// This tag is what the recycling branch reads back on later calls.
			convert.setTag(tempView);
		} else {
			tempView = (TempView)convertView.getTag();
			convert = convertView;
		}
		
		// The same default circle drawable is passed for all three placeholder arguments of the
		// circular image options.
		ImageLoader.getInstance().displayImage(info.brandLogo, tempView.logoImageView, GApp.instance().getCircleDisplayImageOptions(R.drawable.brand_default_circle_icon, R.drawable.brand_default_circle_icon, R.drawable.brand_default_circle_icon));
		tempView.brandNameTextView.setText(info.brandDisplayName);
		tempView.shopNameTextView.setText(info.shopName);
		tempView.addressTextView.setText(info.shopAddress);
		// Each badge shows only for a true flag or a positive value, and both branches set
		// visibility so a recycled row never keeps a previous shop's badge.
		if( info.shopIsGvip ) {
			tempView.discountImageView.setVisibility(View.VISIBLE);
		} else {
			tempView.discountImageView.setVisibility(View.GONE);
		}
		if( info.shopDiscount > 0 ) {
			tempView.secondDiscountImageView.setVisibility(View.VISIBLE);
		} else {
			tempView.secondDiscountImageView.setVisibility(View.GONE);
		}
		if( info.shoprebate > 0 ) {
			tempView.thirdDiscountImageView.setVisibility(View.VISIBLE);
		} else {
			tempView.thirdDiscountImageView.setVisibility(View.GONE);
		}
		
		// Kilometres with at most one decimal and no unit suffix: 3000 metres gives "3" and 1234
		// gives "1.2".
		String disStr = new DecimalFormat("###.#").format(info.shopDistance/1000.0);
		tempView.disTextView.setText(disStr);
		return convert;
	}
}
