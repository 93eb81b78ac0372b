/*
 * Shows favorite brands grouped into sections. Each row carries a group title, the group's brand
 * count in parentheses and an InnerGridView of brand logos. getView binds a group to a new or
 * recycled row. It gives the grid a fresh GridViewBaseAdapter over that group's brands and a click
 * listener that opens BrandDetailActivity for the tapped brand's id with request code 1.
 * refreshView and refreshList replace the whole list and redraw.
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

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.entity.BrandBaseInfo;
import com.belnenia.entity.MyFavoriteBrandInfo;
import com.belnenia.ui.activity.BrandDetailActivity;
import com.belnenia.ui.view.InnerGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import com.belnenia.util.Utils;

public class MyFavoriteBrandAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Also used by the inner grid adapter to inflate cells and convert the cell size to pixels.
	 */
	private Activity context;
	/**
	 * The constructor replaces this empty list with its argument, which may be null; getCount then
	 * returns 0.
	 */
	private ArrayList<MyFavoriteBrandInfo> list = new ArrayList<MyFavoriteBrandInfo>();

	public MyFavoriteBrandAdapter(Activity context,ArrayList<MyFavoriteBrandInfo> list) {
		this.context = context;
		this.list = list;
		this.inflater = (LayoutInflater) this.context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}	

	public void refreshView(ArrayList<MyFavoriteBrandInfo> newList) {
		// A null list is ignored here, so the old groups stay shown.
		if (newList != null) {
			list = newList;
			notifyDataSetChanged();
		}
	}

	public ArrayList<MyFavoriteBrandInfo> getList() {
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
		final MyFavoriteBrandInfo info = list.get(position);
		if (info != null) {
			TempView tempView = null;
			// Any non-null convertView is assumed to be a row from this adapter carrying a
			// TempView tag.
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
			tempView.titleTextView.setText(info.titleStr);
			// The count is the group's brand list size, so three brands show "(3)".
			tempView.numTextView.setText("("+info.brandList.size()+")");
			// A new grid adapter is set on every bind, so a recycled row shows this group's logos
			// and not the previous group's.
			tempView.gridView.setAdapter(new GridViewBaseAdapter(info.brandList));
			// The listener captures this group's info and is replaced on each rebind, so a tap
			// always indexes the list now shown in the grid.
			tempView.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The grid position indexes brandList directly, because the inner adapter's
					// getItem returns null.
					BrandBaseInfo brandInfo = info.brandList.get(position);
					BrandDetailActivity.startBrandDetailActivityForResult(context, brandInfo.brandId, 1);		
				}
				
			});
			_view = convertView;
		}
		return _view;
	}
	
	public void refreshList(ArrayList<MyFavoriteBrandInfo> newList) {
		// Unlike refreshView this accepts null, which empties the list because getCount returns 0
		// for it.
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
		 * The cell side is 90 dp converted to pixels, computed once per inner adapter.
		 */
		private int width = Utils.dipToPx(context, 90);
		private ArrayList<BrandBaseInfo> brandList;
		
		public GridViewBaseAdapter(ArrayList<BrandBaseInfo> brandList) {
			this.brandList = brandList;
		}

		@Override
		public int getCount() {
			return brandList.size();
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
			BrandBaseInfo info = brandList.get(position);
			// Every cell is inflated anew and convertView is ignored, so nothing is recycled
			// inside the grid.
			View view = LayoutInflater.from(context).inflate(R.layout.activity_brand_detail_buyershop_layout, null);
			ImageView imageView = (ImageView)view.findViewById(R.id.logoImageView);	
			// The logo is shown as a circle, with brand_default_icon passed for both drawable
			// arguments of the shared options.
			ImageLoader.getInstance().displayImage(info.logo, imageView,GApp.instance().getCircleDisplayImageOptions(0,R.drawable.brand_default_icon,R.drawable.brand_default_icon));
			// These are AbsListView params because the cell's parent is a grid, and width by width
			// makes each cell square.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width,width);
			view.setLayoutParams(lp);
			return view;
		}
		
	}

}
