/*
 * Shows the user's discoveries grouped by date. Each outer row is a map holding a date under
 * "key", a count under "total" and a list of DiscoveryInfo under "post". A row shows its date
 * header only when its date differs from the row before it, so rows with the same date read as one
 * group. For each row, a new PicAdapter fills a grid with square thumbnails, and tapping one opens
 * the discovery detail screen for its id.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.entity.DiscoveryInfo;
import com.belnenia.ui.discovery.DiscoveryDetailActivity;
import com.belnenia.ui.view.MyGridView;
import com.belnenia.util.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class MyDiscoveryAdpter extends BaseAdapter{

	Context context;
	/**
	 * Refers to the PicAdapter of the row bound most recently. Each bind replaces it.
	 */
	PicAdapter picAdapter=null;
	/**
	 * Kept by reference from the constructor. Every map must hold "key" and "total", because
	 * getView calls toString on both.
	 */
	ArrayList<HashMap<String,Object>> mlist;
	
	public MyDiscoveryAdpter(Context c,ArrayList<HashMap<String,Object>> list){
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
		DiscoveryHolder mholder;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.item_mydiscovery_list, null);
			mholder=new DiscoveryHolder();
			mholder.dateTv=(TextView)convertView.findViewById(R.id.tv_my_date);
			mholder.numTv=(TextView)convertView.findViewById(R.id.tv_mypic_num);
			mholder.picsGv=(MyGridView)convertView.findViewById(R.id.gv_my_pics);
			mholder.point=(ImageView)convertView.findViewById(R.id.iv_my_point);
			mholder.titleLayout=(LinearLayout)convertView.findViewById(R.id.item_layout_my_title);
			convertView.setTag(mholder);
		}else{
			mholder=(DiscoveryHolder)convertView.getTag();
		}
		
		String date=mlist.get(position).get("key").toString();
		
		// Both header parts are reset to visible first, because a recycled row may still hold the
		// hidden state of an earlier position.
		mholder.point.setVisibility(View.VISIBLE);
		mholder.titleLayout.setVisibility(View.VISIBLE);
		// Grouping compares only with the previous row, so equal dates must be next to each other.
		// For example, keys A, A, B show headers on rows 0 and 2 and hide the header on row 1.
		if(position>=1){
			String temp=mlist.get(position-1).get("key").toString();
			if(date.equals(temp)){
				// INVISIBLE keeps the point's space, while GONE removes the title's space.
				mholder.point.setVisibility(View.INVISIBLE);
				mholder.titleLayout.setVisibility(View.GONE);
			}else{
				mholder.point.setVisibility(View.VISIBLE);
				mholder.titleLayout.setVisibility(View.VISIBLE);
			}
		}
		
		mholder.dateTv.setText(date);
		mholder.numTv.setText("("+mlist.get(position).get("total").toString()+")");
		
		ArrayList<DiscoveryInfo> discoveries;
		// This is an unchecked cast: the "post" value must be an ArrayList of DiscoveryInfo, or a
		// ClassCastException follows when an element is read.
		discoveries=(ArrayList<DiscoveryInfo>)mlist.get(position).get("post");
		// When "post" is null or empty the grid is hidden so a recycled row shows no old pictures.
		if(discoveries!=null&&discoveries.size()>0){
			// Each thumbnail becomes a map with "url" taken from small_picUrl and "id" taken from
			// did. PicAdapter reads them back by these keys.
			ArrayList<HashMap<String,Object>> picsList=new ArrayList<HashMap<String,Object>>();
			for(int i=0;i<discoveries.size();i++){
				HashMap<String,Object> map=new HashMap<String,Object>();
				map.put("url", discoveries.get(i).small_picUrl);
				map.put("id", discoveries.get(i).did);
				picsList.add(map);
			}
			
			picAdapter=null;
			if(picsList!=null&&picsList.size()>0){
				// A new inner adapter is set on every bind, so the grid always matches this row's
				// pictures.
				picAdapter=new PicAdapter(picsList);
				mholder.picsGv.setAdapter(picAdapter);
				mholder.picsGv.setVisibility(View.VISIBLE);
			}else{
				mholder.picsGv.setVisibility(View.GONE);
			}
		}else{
			picAdapter=null;
			mholder.picsGv.setAdapter(null);
			mholder.picsGv.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public class DiscoveryHolder {
		public ImageView point;
		public TextView dateTv;
		public TextView numTv;
		public LinearLayout titleLayout;
		public MyGridView picsGv;
	}
	
	/**
	 * Holds the single thumbnail view of a grid cell and is kept in the cell's tag.
	 */
	static class ItemView{
		public ImageView picIv;
	}
	
	/**
	 * 
	 *内层
	 */
	public class PicAdapter extends BaseAdapter{
		/**
		 * Each entry holds the "url" and "id" keys built by the outer getView for one row.
		 */
		private ArrayList<HashMap<String,Object>> picList;
		public PicAdapter(ArrayList<HashMap<String,Object>> m){
			picList=m;
		}
		
		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public Object getItem(int position) {
			return picList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Parses the text of the "id" value as an int. A value that is not a plain integer throws
		 * NumberFormatException.
		 */
		public int getDiscoveryId(int pos){
			return Integer.parseInt(picList.get(pos).get("id").toString());
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemView item;
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.item_item_mypics, null);
				item=new ItemView();
				item.picIv=(ImageView)convertView.findViewById(R.id.item_gv_img);
				convertView.setTag(item);
			}else {
				item=(ItemView)convertView.getTag();
			}
			// Each cell is a square of one third of the screen width minus 20 dp. For example, a
			// 1080-pixel screen with dip2px(20) returning 60 gives 300 pixels.
			int pic_h=Global.screenWidth/3-DensityUtil.dip2px(20);
			ViewGroup.LayoutParams lp=item.picIv.getLayoutParams();
			lp.height=pic_h;
			lp.width=pic_h;
			item.picIv.setLayoutParams(lp);
			
			// The image is loaded with the app's rounded display options, and the URL comes from
			// the "url" key built by the outer adapter.
			ImageLoader.getInstance().displayImage(picList.get(position).get("url").toString(), item.picIv, GApp.instance().getRoundDisplayImageOptions(15));
			item.picIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only positive ids open the detail screen. A zero or negative id makes the
					// tap do nothing.
					int pid=Integer.valueOf(picList.get(position).get("id").toString());
					if(pid>0){
						DiscoveryDetailActivity.startDiscoveryDetailActivity(context, pid);
					}
				}
			});
			return convertView;
		}
		
	}

	
}
