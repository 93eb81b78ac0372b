/*
 * Lists a mall's shops, each row with the brand logo and name, a description, and coupon, gvip and
 * discount icons, under section headers. refreshView leaves the leading rows whose sort string is
 * "热门" or "收藏" in place and sorts the rest with the PinyinComparator from the indexlistview
 * package. getView shows a header on a row only when getPositionForSection of that row's section
 * returns that row. Headers therefore mark the first row of each run with the same first
 * character.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.entity.BrandBaseInfo;
import com.belnenia.entity.SortShopInfo;
import com.belnenia.ui.view.indexlistview.PinyinComparator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

public class MallDetailShopAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	
	private ArrayList<SortShopInfo> list=new ArrayList<SortShopInfo>();
	
	private LayoutInflater inflater;
	
	private ImageLoader imageLoader=ImageLoader.getInstance();
	
	private PinyinComparator pinyinComparator;
	
	public MallDetailShopAdapter(Context context) {
		super();
		this.context = context;
		inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pinyinComparator =new PinyinComparator();
	}
	
	/**
	 * Keeps the given list unsorted; only refreshView applies the order.
	 */
	public MallDetailShopAdapter(Context context,ArrayList<SortShopInfo> list) {
		super();
		this.context = context;
		this.list=list;
		inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pinyinComparator =new PinyinComparator();
	}
	
	/**
	 * A null list is ignored: the current list stays and no redraw is requested.
	 */
	public void refreshView(ArrayList<SortShopInfo> list){
		if(list!=null){
			// 开头的“热门”“收藏”分组保持原顺序，只排序其后的部分
			int index=0;
			for(int i=0;i<list.size();i++){
				String sortStr=list.get(i).getSortStr();
				if(!"热门".equals(sortStr) && !"收藏".equals(sortStr)){
					index = i;
					break;
				}
			}
			// Sorting the subList reorders the caller's list itself. Example: sort strings 热门, 收藏,
			// C, A give index 2, and the list becomes 热门, 收藏, A, C.
			Collections.sort(list.subList(index, list.size()), pinyinComparator);
			this.list=list;
			notifyDataSetChanged();
		}
	}
	
	public ArrayList<SortShopInfo> getList(){
		return list;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getCount() {
		return list==null ? 0 : list.size();
	}

	@Override
	public SortShopInfo getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view=null;
		final SortShopInfo info=list.get(position);
		if(info!=null){
			TempView tempView=null;
			if(convertView==null){
				convertView=inflater.inflate(R.layout.mall_detail_shop_item, null);
				tempView=new TempView();
				tempView.indexTextView=(TextView)convertView.findViewById(R.id.indexTextView);
				tempView.indexLine=convertView.findViewById(R.id.indexLine);
				tempView.logoImageView=(ImageView)convertView.findViewById(R.id.logoImageView);
				tempView.nameTextView=(TextView)convertView.findViewById(R.id.nameTextView);
				tempView.descTextView=(TextView)convertView.findViewById(R.id.descTextView);
				tempView.buyerShopImagView=convertView.findViewById(R.id.buyerShopImagView);
				tempView.couponView=convertView.findViewById(R.id.couponView);
				tempView.gvipView=convertView.findViewById(R.id.gvipView);
				tempView.discountView=convertView.findViewById(R.id.discountView);
				tempView.mallDiscountView=convertView.findViewById(R.id.mallDiscountView);
				convertView.setTag(tempView);
			}else{
				tempView=(TempView)convertView.getTag();
			}
			
			int section= getSectionForPosition(position);
			// The leading groups get headers the same way: the first char of 热门 is unchanged by
			// uppercasing, so only the first 热门 row shows that header.
			if (position == getPositionForSection(section)) {
				tempView.indexTextView.setVisibility(View.VISIBLE);
				tempView.indexLine.setVisibility(View.VISIBLE);
				tempView.indexTextView.setText(info.getSortStr());
			} else {
				tempView.indexLine.setVisibility(View.GONE);
				tempView.indexTextView.setVisibility(View.GONE);
			}
			
			// brandObj must be non-null; its logo, name and brandType fill the top part of the
			// row.
			BrandBaseInfo brandInfo=info.brandObj;
			imageLoader.displayImage(brandInfo.logo,tempView.logoImageView,GApp.instance().getRoundDisplayImageOptions(10));
			tempView.nameTextView.setText(brandInfo.brandDisplayName);
			if(brandInfo.brandType==0){
				tempView.buyerShopImagView.setVisibility(View.GONE);
			}else{
				tempView.buyerShopImagView.setVisibility(View.VISIBLE);
			}
			tempView.descTextView.setText(info.info);
			if(info.gvip>0){
				tempView.gvipView.setVisibility(View.VISIBLE);
			}else{
				tempView.gvipView.setVisibility(View.GONE);
			}
			if(info.discount>0){
				tempView.discountView.setVisibility(View.VISIBLE);
			}else{
				tempView.discountView.setVisibility(View.GONE);
			}
			// The mall discount icon is always hidden in this list.
			tempView.mallDiscountView.setVisibility(View.GONE);
			// Coupon, gvip and discount each show their icon only when their value is above zero.
			if(info.coupon>0){
				tempView.couponView.setVisibility(View.VISIBLE);
			}else{
				tempView.couponView.setVisibility(View.GONE);
			}
			view=convertView;
		}
		return view;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Unlike getCount, this has no guard for a null or empty list. The value is the first
		// char's code, e.g. "C" gives 67.
		return list.get(position).getSortStr().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {  
            String sortStr = list.get(i).getSortStr();  
            char firstChar = sortStr.toUpperCase().charAt(0);  
            if (firstChar == section) {  
                return i;  
            }  
        }  
        return -1;
	}
	
	/**
	 * Matches the whole sort string, so "热门" finds the first such row; returns -1 when there is
	 * none.
	 */
	public int getPositionForSection(String section) {  
        for (int i = 0; i < getCount(); i++) {  
            String sortStr = list.get(i).getSortStr();  
            if (section.equals(sortStr)) {  
                return i;  
            }  
        }  
        return -1;  
    }
	
	private String getAlpha(String str) {  
        String sortStr = str.trim().substring(0, 1).toUpperCase();  
        // 正则表达式，判断首字母是否是英文字母  
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }  
    }
	
	/**
	 * Holder for the row's child views, cached in the row's tag.
	 */
	private class TempView{
		private TextView indexTextView;
		private View indexLine;
		private ImageView logoImageView;
		private TextView nameTextView;
		private TextView descTextView;
		private View buyerShopImagView;
		private View couponView;
		private View gvipView;
		private View discountView;
		private View mallDiscountView;
	}
}
