/*
 * Feeds a ListView of brand rows, each with a logo, a display name, an info line and a marker
 * icon, plus optional group titles and letter headers. refreshView sorts the incoming list with
 * the inner PinyinComparator and then notifies the view. getView depends on that sorted order to
 * decide which rows start a new group. A row shows its gvipType title only where its type differs
 * from the row above. A row shows a letter header only when it is the first row whose sort string
 * starts with its character, found through getSectionForPosition and getPositionForSection. The
 * showTitleView and setSortMode flags are read on each bind.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.belnenia.entity.SortBrandInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GvipBrandListAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	
	/**
	 * Replaced as a whole by refreshView and may become null, which getCount treats as an empty
	 * list.
	 */
	private ArrayList<SortBrandInfo> list=new ArrayList<SortBrandInfo>();

	private LayoutInflater inflater;
	
	private ImageLoader imageLoader=ImageLoader.getInstance();
	
	private PinyinComparator pinyinComparator;
	
	/**
	 * When false, every gvipType title row is hidden, whatever the grouping.
	 */
	private boolean isShowTitleView=true;
	
	/**
	 * When false, every letter header is hidden; refreshView still applies the comparator order.
	 */
	private boolean isSortMode=true;

	public GvipBrandListAdapter(Context context) {
		super();
		this.context = context;
		inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pinyinComparator =new PinyinComparator();
	}
	
	/**
	 * Sorts the caller's list in place before keeping it, so the caller sees the new order too. A
	 * null list is kept as it is and shows zero rows.
	 */
	public void refreshView(ArrayList<SortBrandInfo> list){
		if(list!=null){
			Collections.sort(list,pinyinComparator);
		}
		this.list=list;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the adapter's own sorted list instance, so changes to it show after the next
	 * notifyDataSetChanged.
	 */
	public ArrayList<SortBrandInfo> getList(){
		return list;
	}

	@Override
	public Object[] getSections() {
		// No section array is offered; headers come only from the two position lookups below.
		return null;
	}

	@Override
	public int getCount() {
		return list==null ? 0 : list.size();
	}

	@Override
	public BrandBaseInfo getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view=null;
		// When the item at this position is null, no row is built and null is returned.
		final SortBrandInfo info=list.get(position);
		if(info!=null){
			TempView tempView=null;
			if(convertView==null){
				// A row is inflated only when nothing is recycled. Its child views are looked up
				// once and cached in the tag, so later binds skip findViewById.
				convertView=inflater.inflate(R.layout.gvip_brand_list_item, null);
				tempView=new TempView();
				tempView.titleLayout=convertView.findViewById(R.id.titleLayout);
				tempView.titleTextView1=(TextView)convertView.findViewById(R.id.titleTextView1);
				tempView.titleTextView2=(TextView)convertView.findViewById(R.id.titleTextView2);
				tempView.titleLine=convertView.findViewById(R.id.titleLine);
				tempView.indexTextView=(TextView)convertView.findViewById(R.id.indexTextView);
				tempView.indexLine=convertView.findViewById(R.id.indexLine);
				tempView.logoImageView=(ImageView)convertView.findViewById(R.id.logoImageView);
				tempView.nameTextView=(TextView)convertView.findViewById(R.id.nameTextView);
				tempView.gvipInfoTextView=(TextView)convertView.findViewById(R.id.gvipInfoTextView);
				tempView.buyerShopImageView=convertView.findViewById(R.id.buyerShopImageView);
				convertView.setTag(tempView);
			}else{
				tempView=(TempView)convertView.getTag();
			}
			
			// The group title appears only on the first row of each gvipType run. This relies on
			// the list keeping rows of one gvipType next to each other. A row after one without
			// gvipInfo also shows the title.
			if (isShowTitleView && info.gvipInfo!=null){
				if(position!=0 && list.get(position-1).gvipInfo!=null && info.gvipInfo.gvipType==list.get(position-1).gvipInfo.gvipType){
					tempView.titleLayout.setVisibility(View.GONE);
					tempView.titleLine.setVisibility(View.GONE);
				}else{
					tempView.titleLayout.setVisibility(View.VISIBLE);
					tempView.titleLine.setVisibility(View.VISIBLE);
					// gvipType 1 gets the receipt title, whose second line appends the recieptName
					// string resource; every other type gets the other fixed pair of texts.
					if(info.gvipInfo.gvipType==1){
						tempView.titleTextView1.setText("拍小票得现金");
						tempView.titleTextView2.setText("1元消费得1"+context.getString(R.string.recieptName));
					}else{
						tempView.titleTextView1.setText("独家到店折上折");
						tempView.titleTextView2.setText("出示GVIP卡获得折上折");
					}
				}
			}else{
				tempView.titleLayout.setVisibility(View.GONE);
				tempView.titleLine.setVisibility(View.GONE);
			}
			
			// Rows whose sort string is "折" never get a letter header; the comparator gathers them
			// into one block at the end.
			if(isSortMode && !"折".equals(info.getSortStr())){
				// Example: sort strings A, A, B give sections 65, 65, 66.
				// getPositionForSection(66) returns 2, so only row 2 shows the header B.
				int section= getSectionForPosition(position);
				if (position == getPositionForSection(section)) {
					tempView.indexTextView.setVisibility(View.VISIBLE);
					tempView.indexLine.setVisibility(View.VISIBLE);
					tempView.indexTextView.setText(info.getSortStr());
				} else {
					tempView.indexLine.setVisibility(View.GONE);
					tempView.indexTextView.setVisibility(View.GONE);
				}
			}else{
				tempView.indexLine.setVisibility(View.GONE);
				tempView.indexTextView.setVisibility(View.GONE);
			}
			
			imageLoader.displayImage(info.logo,tempView.logoImageView,GApp.instance().getRoundDisplayImageOptions(10));
			tempView.nameTextView.setText(info.brandDisplayName);
			// When logged in with an empty info, the text is cleared.
			if(!GApp.instance().isLogin()){
				tempView.gvipInfoTextView.setText(R.string.gvip_no_login_notice_str);
			}else{
				if(!TextUtils.isEmpty(info.info)){
					tempView.gvipInfoTextView.setText(info.info);
				}else{
					tempView.gvipInfoTextView.setText("");
				}
			}
			// brandType 0 hides the marker icon; any other value shows it.
			if(info.brandType==0){
				tempView.buyerShopImageView.setVisibility(View.GONE);
			}else{
				tempView.buyerShopImageView.setVisibility(View.VISIBLE);
			}
			view=convertView;
		}
		return view;
	}
	
	/**
	 * Read only inside getView, so rows already on screen change only after notifyDataSetChanged
	 * or refreshView.
	 */
	public void showTitleView(boolean isShow){
		isShowTitleView=isShow;
	}
	
	public void setSortMode(boolean sortMode){
		isSortMode=sortMode;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the raw first char of the sort string as an int, e.g. "B" gives 66. It is
		// 0 when the list is null or empty.
		return list!=null && list.size()>0 ? list.get(position).getSortStr().charAt(0) : 0;
	}

	/**
	 * Finds the first row whose whole sort string equals section, or returns -1. Unlike the int
	 * variant, it compares full strings rather than first characters.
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
	
	@Override
	public int getPositionForSection(int section) {
		// Linear scan for the first row whose uppercased first char equals section, or -1. With
		// sorted input this is the start of that letter's run.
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
	 * Yields the uppercased first letter, or "#" for anything outside A–Z. An empty or
	 * all-whitespace string throws from substring.
	 */
	private String getAlpha(String str) {  
        String sortStr = str.trim().substring(0, 1).toUpperCase();  
        // 正则表达式，判断首字母是否是英文字母  
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }  
    }

	// “折”排在最后，“@”靠前，“#”靠后
	public class PinyinComparator implements Comparator<SortBrandInfo> {

		/**
		 * Order: "折" last, "@" first, "#" after letters, everything else by plain string
		 * compareTo. When both are "折", they are ordered by slug.
		 */
		public int compare(SortBrandInfo o1, SortBrandInfo o2) {
			int result=1;
			// Two "折" rows fall back to slug order, which gives that trailing block a fixed order.
			if(o1.getSortStr().equals("折") && o2.getSortStr().equals("折")){
				result=o1.slug.compareTo(o2.slug);
			}else{
				if(o1.getSortStr().equals("折")){
					result=1;
				}else if(o2.getSortStr().equals("折")){
					result=-1;
				}else{
					if(o1.getSortStr().equals(o2.getSortStr())){
						result=0;
					}else{
						// Equal sort strings are handled above, so this ordering stays symmetric.
						if(o1.getSortStr().equals("@")|| o2.getSortStr().equals("#")){
							// Example: "@" vs "A" gives -1, and "A" vs "#" also gives -1, so "@"
							// rows lead and "#" rows trail the letters.
							result=-1;
						}else{
							if(o1.getSortStr().equals("#") || o2.getSortStr().equals("@")){
								result=1;
							}else{
								// Plain String compareTo, so "A" sorts before "B" and longer sort
								// strings compare by char code.
								result=o1.getSortStr().compareTo(o2.getSortStr());
							}
						}
					}
				}
			}
			return result;
		}
	}
	
	/**
	 * Holder for a row's child views, stored in that row's tag.
	 */
	private class TempView{
		private View titleLayout;
		private TextView titleTextView1;
		private TextView titleTextView2;
		private View titleLine;
		private TextView indexTextView;
		private View indexLine;
		private ImageView logoImageView;
		private TextView nameTextView;
		private TextView gvipInfoTextView;
		private View buyerShopImageView;
	}
}
