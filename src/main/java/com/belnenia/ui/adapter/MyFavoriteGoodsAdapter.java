/*
 * Shows favorite goods grouped by brand, reusing the brand-section row layout. Each row has the
 * brand name as its title, the number of goods in parentheses and an InnerGridView of goods
 * images. getView gives the grid a new GridViewBaseAdapter over that group's goods and a click
 * listener that opens GoodsDetailActivity for the tapped goods id with request code 1. refreshView
 * and refreshList replace the whole list and redraw.
 */
package com.belnenia.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.entity.GoodsBaseInfo;
import com.belnenia.entity.MyFavoriteGoodsInfo;
import com.belnenia.ui.activity.GoodsDetailActivity;
import com.belnenia.ui.view.InnerGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import com.belnenia.util.Utils;

public class MyFavoriteGoodsAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Activity context;
	/**
	 * Overwritten by the constructor argument. A null argument makes getCount report 0.
	 */
	private ArrayList<MyFavoriteGoodsInfo> list = new ArrayList<MyFavoriteGoodsInfo>();

	public MyFavoriteGoodsAdapter(Activity context,ArrayList<MyFavoriteGoodsInfo> list) {
		this.context = context;
		this.list = list;
		this.inflater = (LayoutInflater) this.context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}	

	public void refreshView(ArrayList<MyFavoriteGoodsInfo> newList) {
		// Skips a null list and keeps the current groups, unlike refreshList.
		if (newList != null) {
			list = newList;
			notifyDataSetChanged();
		}
	}

	public ArrayList<MyFavoriteGoodsInfo> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View _view = null;
		final MyFavoriteGoodsInfo info = list.get(position);
		if (info != null) {
			TempView tempView = null;
			// A reused convertView must carry the TempView tag set when it was inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_my_favorite_brand_item, null);
				tempView = new TempView();
				tempView.gridView = (InnerGridView)convertView.findViewById(R.id.gridView);
				tempView.titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
				tempView.numTextView = (TextView)convertView.findViewById(R.id.numTextView);
				convertView.setTag(tempView);
			} else {
				tempView = (TempView) convertView.getTag();
			}
			// The title reads the group's brandInfo, so every non-null group needs one.
			tempView.titleTextView.setText(info.brandInfo.brandName);
			tempView.numTextView.setText("("+info.goodsList.size()+")");
			// Rebinding swaps in a fresh grid adapter, so recycled rows never show the goods of
			// another group.
			tempView.gridView.setAdapter(new GridViewBaseAdapter(info.goodsList));
			tempView.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The grid position indexes goodsList directly, since the inner getItem gives
					// null. The captured info is the group bound when this listener was set.
					GoodsBaseInfo goodsInfo = info.goodsList.get(position);					
					GoodsDetailActivity.startGoodsDetailActivityForResult(context,goodsInfo.id, 1);	
				}
				
			});
			_view = convertView;
		}
		return _view;
	}
	
	public void refreshList(ArrayList<MyFavoriteGoodsInfo> newList) {
		// Takes null too, which leaves the list empty since getCount then returns 0.
		list = newList;
		notifyDataSetChanged();
	}
	
	private class TempView {
		InnerGridView gridView;
		TextView titleTextView;
		TextView numTextView;
	}
	
	private class GridViewBaseAdapter extends BaseAdapter {
		/**
		 * A square cell side of 90 dp in pixels, computed when the inner adapter is built.
		 */
		private int width = Utils.dipToPx(context, 90);
		private ArrayList<GoodsBaseInfo> goodsList;
		
		public GridViewBaseAdapter(ArrayList<GoodsBaseInfo> brandList) {
			this.goodsList = brandList;
		}

		@Override
		public int getCount() {
			return goodsList.size();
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
			GoodsBaseInfo info = goodsList.get(position);
			// Cells are never recycled: a fresh view is inflated for each position.
			View view = LayoutInflater.from(context).inflate(R.layout.corner_image_item, null);
			ImageView imageView = (ImageView)view.findViewById(R.id.logoImageView);	
			// No display options are passed, so the loader's configured defaults apply.
			ImageLoader.getInstance().displayImage(info.image, imageView);
			// Fixed width-by-width params keep every goods cell square inside the grid.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width,width);
			view.setLayoutParams(lp);
			return view;
		}
		
	}


}
