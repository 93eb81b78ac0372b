/*
 * Binds a list of MapGoodsInfo to rows showing the goods image, goods and brand names, shop name,
 * distance and two shop badges. Rows are recycled: a new row is inflated only when no convertView
 * is passed, and its child views are cached in a TempView stored as the row's tag for later calls
 * to rebind. refreshView swaps in a new list but ignores null, keeping the previous data.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.entity.MapGoodsInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MapListGoodsAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<MapGoodsInfo> list;
	
	public MapListGoodsAdapter(Context context,ArrayList<MapGoodsInfo> list){
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * A null argument is ignored, so the rows keep showing the previous list.
	 */
	public void refreshView(ArrayList<MapGoodsInfo> list){
		if( null != list ) {
			this.list = list;
			notifyDataSetChanged();
		}
	}
	
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	public MapGoodsInfo getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the row's child views, looked up once per inflated row so that recycled rows skip
	 * findViewById.
	 */
	private class TempView{
		ImageView logoImageView;
		TextView goodsNameTextView;
		TextView brandNameTextView;
		TextView shopNameTextView;
		View discountImageView;
		View secondDiscountImageView;
		TextView disTextView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MapGoodsInfo info = list.get(position);
		if( null == info ) {
			return null;
		}
		
		TempView tempView = null;
		View convert = null;
		if( null == convertView ) {
			convert = inflater.inflate(R.layout.map_list_goods_item, null);
			tempView = new TempView();
			tempView.logoImageView = (ImageView)convert.findViewById(R.id.logoImageView);
			tempView.goodsNameTextView = (TextView) convert.findViewById(R.id.goodsNameTextView);
			tempView.brandNameTextView = (TextView) convert.findViewById(R.id.brandNameTextView);
			tempView.shopNameTextView = (TextView) convert.findViewById(R.id.shopNameTextView);
			tempView.discountImageView = convert.findViewById(R.id.discountImageView);
			tempView.secondDiscountImageView = convert.findViewById(R.id.secondDiscountImageView);
			tempView.disTextView = (TextView) convert.findViewById(R.id.disTextView);
			
			// The tag carries the holder to later calls, and the else branch expects every
			// recycled view to have come from this branch.
			convert.setTag(tempView);
		} else {
			tempView = (TempView)convertView.getTag();
			convert = convertView;
		}
		
		// Loading, missing-URL and failed images all fall back to the goods default icon.
		ImageLoader.getInstance().displayImage(info.goodsLogo, tempView.logoImageView, getGoodsDisplayImageOptions());
		tempView.goodsNameTextView.setText(info.goodsName);
		tempView.brandNameTextView.setText(info.brandName);
		tempView.shopNameTextView.setText(info.shopInfo.shopName);
		// Each badge is set in both branches because a recycled row may still show the previous
		// item's state.
		if( info.shopInfo.shopIsGvip ) {
			tempView.discountImageView.setVisibility(View.VISIBLE);
		} else {
			tempView.discountImageView.setVisibility(View.GONE);
		}
		if( info.shopInfo.shopDiscount > 0 ) {
			tempView.secondDiscountImageView.setVisibility(View.VISIBLE);
		} else {
			tempView.secondDiscountImageView.setVisibility(View.GONE);
		}
		
		// Converts metres to kilometres with at most one decimal and adds no unit here: 1234 gives
		// "1.2".
		String disStr = new DecimalFormat("###.#").format(info.shopInfo.shopDistance/1000.0);
		tempView.disTextView.setText(disStr);
		return convert;
	}
	
	
	/**
	 * Builds a new options object on every call, with memory and disk caching, EXIF orientation
	 * honoured and RGB_565 bitmaps, which use two bytes per pixel instead of four.
	 */
	public DisplayImageOptions getGoodsDisplayImageOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.goods_default_icon) // resource or drawable
		.showImageForEmptyUri(R.drawable.goods_default_icon) // resource or drawable
		.showImageOnFail(R.drawable.goods_default_icon) // resource or drawable
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}
}
