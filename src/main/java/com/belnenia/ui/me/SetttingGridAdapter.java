/*
 * Fills a grid of selectable picture cells from a list of MyInfo. Each cell shows a square
 * checkbox one quarter of the screen width minus 50 dp wide, the item's image loaded through
 * ImageLoader and, unless the flag is non-zero, its value as a title. While binding, it marks
 * items as pre-selected from the keys given to setPreData or, when none are given, from isDefault
 * "1". It also stores the checkbox of such an item in one of MyInfoActivity's static fields,
 * picked by setFrom. User toggles are passed to the listener set with
 * setOnMyCheckedChangeListener, together with the position and the parent grid.
 */
package com.belnenia.ui.me;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.entity.MyInfo;
import com.belnenia.ui.adapter.ColorSelectAdapter;
import com.belnenia.ui.view.RoundView;
import com.belnenia.util.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class SetttingGridAdapter extends BaseAdapter{
	Context context;
	ArrayList<MyInfo> data = null;
	private ColorSelectAdapter.OnMyCheckedChangeListener ll;
	SettingItem item;
	// non-zero hides the item titles
	private int mFlag = 0;
	@SuppressWarnings("unused")
	int h = (Global.screenHeight-DensityUtil.dip2px(50))/4;
	/**
	 * Cell side in pixels, read once when the adapter is made. Example: with a 1080 px wide screen
	 * and dip2px(50) returning 150, w = (1080 - 150) / 4 = 232.
	 */
	int w = (Global.screenWidth-DensityUtil.dip2px(50))/4;
	 
	/**
	 * Picks which MyInfoActivity field receives a pre-selected checkbox: 1 currentBodyView, 2
	 * currentHairView, 3 currentPersonView, 4 currentShoseView, 5 currentSingleView; any other
	 * value stores nothing.
	 */
	private int fromid = 0;
	
	/**
	 * Keys of the items to show as selected; null or empty falls back to each item's isDefault.
	 */
	String[] myPres;
	
	public SetttingGridAdapter(Context c,ArrayList<MyInfo> hashs) {
		context = c;
		data  = hashs;
	}
	
	public SetttingGridAdapter(Context c,ArrayList<MyInfo> hashs,int flag) {
		context = c;
		data  = hashs;
		mFlag = flag;
	}
	
	public void setPreData(String[] colors){
		myPres = colors;
	}
	
	public void setFrom(int from){
		fromid = from;
	}
	/**
	 * The list must be non-null; both constructors keep the reference they are given.
	 */
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public void setOnMyCheckedChangeListener(ColorSelectAdapter.OnMyCheckedChangeListener l){
		ll = l;
	}
	
	/**
	 * Holds one cell's views in the view's tag, so recycled cells skip findViewById; roundView is
	 * never filled here.
	 */
	public class SettingItem{
		public CheckBox checkBox;
		public ImageView pic;
		public RoundView roundView;
		public TextView titleTv;
	}
	 
	@Override
	public View getView(final int pos, View vs, final ViewGroup root) {
		// item is a field but serves only as a local for this call.
		item = null;
		if(vs == null){
			vs = LayoutInflater.from(context).inflate(R.layout.item_grid_settiing, null);
			item = new SettingItem();
			item.checkBox = (CheckBox)vs.findViewById(R.id.item_check_grid_setting);
			item.pic = (ImageView)vs.findViewById(R.id.item_iv_grid_setting);
			item.titleTv = (TextView) vs.findViewById(R.id.item_title);
			vs.setTag(item);
		}else{
			item = (SettingItem)vs.getTag();
		}
		item.pic.setAdjustViewBounds(true);
		
		MyInfo info = data.get(pos);
		if(mFlag == 0){
			item.titleTv.setText(data.get(pos).value);
		}else{
			item.titleTv.setVisibility(View.GONE);
		}
		
		ViewGroup.LayoutParams sp = item.checkBox.getLayoutParams();
		sp.height = w;
		sp.width = w;
		item.checkBox.setLayoutParams(sp);
		if(data != null && data.size()>0){
			if(info != null){
				// Matching compares the key with every entry, and a match sets isCheck to true.
				// This method never sets isCheck back to false, so a selection stays on the MyInfo
				// object across rebinds.
				if(myPres != null && myPres.length != 0){
					for (int j = 0; j < myPres.length; j++) {
						if(info.key.equals(myPres[j])){
							info.isCheck = true;
							switch (fromid) {
							case 1:
								MyInfoActivity.currentBodyView = item.checkBox;
								break;
							case 2:
								MyInfoActivity.currentHairView = item.checkBox;
								break;
							case 3:
								MyInfoActivity.currentPersonView = item.checkBox; 
								break;
							case 4:
								MyInfoActivity.currentShoseView = item.checkBox;
								break;
							case 5:
								MyInfoActivity.currentSingleView = item.checkBox;
								break;
							}
						}
					}
				}else{
					// Only this default branch clears MyInfoActivity.isSetInfo.
					if("1".equals(info.isDefault)){
						
						info.isCheck = true;
						switch (fromid) {
							case 1:
								MyInfoActivity.currentBodyView = item.checkBox;
								break;
							case 2:
								MyInfoActivity.currentHairView = item.checkBox;
								break;
							case 3:
								MyInfoActivity.currentPersonView = item.checkBox; 
								break;
							case 4:
								MyInfoActivity.currentShoseView = item.checkBox;
								break;
							case 5:
								MyInfoActivity.currentSingleView = item.checkBox;
								break;
						}
						MyInfoActivity.isSetInfo = false;
					}
				}
		
				ImageLoader.getInstance().displayImage(data.get(pos).img, item.pic, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// When a bitmap loads, the image view is resized to the same w by w square
						// as the checkbox.
						if(loadedImage != null){
							int h =(Global.screenHeight-DensityUtil.dip2px(50))/4;
							int w = (Global.screenWidth-DensityUtil.dip2px(50))/4;
							ViewGroup.LayoutParams lp = view.getLayoutParams();
							lp.width = w;
							lp.height = w;
							view.setLayoutParams(lp);
							
						}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
				// The listener is detached first so setChecked cannot fire the listener a recycled
				// view still holds, which would report a change for that view's old position.
				item.checkBox.setOnCheckedChangeListener(null);
				item.checkBox.setChecked(info.isCheck);
				item.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean check) {
						// Only items whose from is 1 to 5 are reported; all five cases make the
						// same call.
						switch (data.get(pos).from) {
						case 1:
							ll.onCheckedChanged(arg0,pos,check,root);
							break;
						case 2:
							ll.onCheckedChanged(arg0,pos,check,root);
							break;
						case 3:
							ll.onCheckedChanged(arg0,pos,check,root);
							break;
						case 4:
							ll.onCheckedChanged(arg0,pos,check,root);
							break;
						case 5: 
							ll.onCheckedChanged(arg0,pos,check,root);
							break;
						}
					}
				});
			}
		}
		return vs;
	}
}
