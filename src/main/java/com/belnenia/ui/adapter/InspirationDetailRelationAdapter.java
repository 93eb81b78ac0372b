/*
 * Binds related items to grid cells managed by SpecialGridAdapter. refreshView hands the list to
 * setArrayList, this class reports its size through getNormalListSize, and getCount is left to the
 * superclass. createItemView inflates an empty cell, and getGridView fills a given cell for a
 * position. Type 0 items show brand, title and price and open goods detail; other types show a
 * look marker and open SingleLookDetailActivity.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.entity.InspirationRelationItemInfo;
import com.belnenia.ui.activity.GoodsDetailActivity;
import com.belnenia.ui.recommend.SingleLookDetailActivity;
import com.belnenia.ui.view.ProgressImageView;
import com.belnenia.ui.view.SpecialGridAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CropBitmapDisplayer;

import java.util.ArrayList;

import com.belnenia.util.Utils;

public class InspirationDetailRelationAdapter extends SpecialGridAdapter {
	
	private Context context;
	private ArrayList<InspirationRelationItemInfo> list=new ArrayList<InspirationRelationItemInfo>();
	
	private LayoutInflater inflater;
	
	private ImageLoader imageLoader=ImageLoader.getInstance();
	
	public InspirationDetailRelationAdapter(Context context) {
		super(context);
		this.context = context;
		inflater =(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * The same list instance is kept here and passed to the superclass, so getItem and
	 * getNormalListSize read the data the grid was given.
	 */
	public void refreshView(ArrayList<InspirationRelationItemInfo> list){
		this.list=list;
		setArrayList(this.list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public int getNormalListSize() {
		return list==null ? 0 : list.size();
	}

	/**
	 * Returns null for a null list or for a position at or past its end; getGridView then leaves
	 * the cell as it is.
	 */
	@Override
	public InspirationRelationItemInfo getItem(int position) {
		return list!=null && position<list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View createItemView() {
		return inflater.inflate(R.layout.item_goods_detail_relation, null);
	}
	
	@Override
	public void getGridView(int position, View convertView, ViewGroup parent) {
		final InspirationRelationItemInfo info=getItem(position);
		if(info!=null){
			TempView tempView=null;
			// Cells from createItemView carry no tag, so the first bind builds the holder and
			// later binds reuse it.
			if(convertView.getTag()==null){
				tempView=new TempView();
				tempView.imageView=(ProgressImageView)convertView.findViewById(R.id.imageView);
				tempView.priceTextView=(TextView)convertView.findViewById(R.id.priceTextView);
				tempView.lookImageView=convertView.findViewById(R.id.lookImageView);
				tempView.firstTextView=(TextView)convertView.findViewById(R.id.firstTextView);
				tempView.secondTextView=(TextView)convertView.findViewById(R.id.secondTextView);
				convertView.setTag(tempView);
			}else{
				tempView=(TempView)convertView.getTag();
			}
			
			// Options are rebuilt on each bind. The bitmap is cropped to a 150dp square for the
			// device density and decoded as RGB_565. The default background colour is shown while
			// loading, for an empty URI and on failure.
			DisplayImageOptions option=new DisplayImageOptions.Builder()
											.showImageOnLoading(R.color.image_default_bg)
											.showImageForEmptyUri(R.color.image_default_bg)
											.showImageOnFail(R.color.image_default_bg)
											.cacheInMemory(true)
											.cacheOnDisk(true)
											.considerExifParams(true)
											.displayer(new CropBitmapDisplayer(Utils.dipToPx(context, 150),Utils.dipToPx(context, 150)))
											.bitmapConfig(Bitmap.Config.RGB_565)
											.build();
			imageLoader.displayImage(info.imageUrl,tempView.imageView,option, null,tempView.imageView.getImageProgressListener());
			
			// Price shows only for type 0 with a positive id, e.g. price 99 reads ￥99; a type 0
			// item with id 0 hides it.
			if(info.type==0 && info.id>0){
				tempView.priceTextView.setVisibility(View.VISIBLE);
				tempView.priceTextView.setText("￥"+info.price);
			}else{
				tempView.priceTextView.setVisibility(View.GONE);
			}
			
			if(info.type==0){
				tempView.lookImageView.setVisibility(View.GONE);
				tempView.secondTextView.setVisibility(View.VISIBLE);
				tempView.firstTextView.setText(info.brand);
				tempView.secondTextView.setText(info.title);
			}else{
				tempView.lookImageView.setVisibility(View.VISIBLE);
				tempView.secondTextView.setVisibility(View.GONE);
				tempView.firstTextView.setText(info.title);
			}
			
			// A new listener is attached on every bind, so a recycled cell opens the item it now
			// shows. A type 0 item with id 0 or less does nothing when clicked.
			View.OnClickListener clickListener=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch(v.getId()){
						case R.id.imageView:
							if(info.type==0){
								if(info.id>0){
									GoodsDetailActivity.startGoodsDetailActivity(context,info.id);
								}
							}else{
								SingleLookDetailActivity.startThisActivity(context, info.title, info.imageUrl, info.shareUrl);
							}
							break;
					}
				}
			};
			
			tempView.imageView.setOnClickListener(clickListener);
		}
	}
	
	public class TempView{
		private ProgressImageView imageView;
		private TextView priceTextView;
		private View lookImageView;
		private TextView firstTextView;
		private TextView secondTextView;
	}

}
