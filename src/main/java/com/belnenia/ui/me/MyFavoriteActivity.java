/*
 * Shows a four-tab favourites screen where each tab tag maps to a fragment class. A tab click
 * restyles the tab texts and the three divider lines, then shows that tab's fragment, creating it
 * by reflection the first time and hiding the others. Fragments are stored in the support fragment
 * manager under their tag, so an instance is reused on later switches. initView must run before
 * initData, because the tab views and the tag-to-class map it fills are used when initData shows
 * the first tab.
 */
package com.belnenia.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import com.belnenia.util.Utils;

public class MyFavoriteActivity extends BaseActivity implements View.OnClickListener,UICallBack
{
	private TextView mallTabTextView;
	private TextView brandTabTextView;
	private TextView shopTabTextView;
	private TextView goodsTabTextView;
	private View contentLayout;
    private View tabDivideLine1;
	private View tabDivideLine2;
	private View tabDivideLine3;
	
	  //tag
    public static final String TAB_BRAND = "brand";
    public static final String TAB_MALL = "mall";
    public static final String TAB_SHOP = "shop";
    public static final String TAB_ITEM = "item";
    
    
    
    /**
     * Brand is the tab initData shows first; showFragment overwrites this after each switch.
     */
    private String currentTag = TAB_BRAND;
    /**
     * Holds the four tab views only for the styling loop in updateTagView.
     */
    private ArrayList<TextView> tagViewList;
    
    /**TAG和tab类的map*/
    private HashMap<String, Class<? extends Fragment>> mTabMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfavorite);
		initView();
		initData();
	}
	
	private void initView(){
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText("我喜欢的");
		contentLayout = findViewById(R.id.contentLayout);
		mallTabTextView = (TextView) findViewById(R.id.mallTabTextView);
		brandTabTextView = (TextView) findViewById(R.id.brandTabTextView);
		shopTabTextView = (TextView) findViewById(R.id.shopTabTextView);
		goodsTabTextView = (TextView) findViewById(R.id.goodsTabTextView);
		tabDivideLine1 = findViewById(R.id.tabDivideLine1);
		tabDivideLine2 = findViewById(R.id.tabDivideLine2);
		tabDivideLine3 = findViewById(R.id.tabDivideLine3);
		// The map keys double as fragment manager tags, which is how showFragment finds existing
		// fragments.
		mTabMap = new HashMap<>();
        mTabMap.put(TAB_BRAND, MyFavoriteBrandFragment.class);
        mTabMap.put(TAB_MALL, MyFavoriteMallFragment.class);
        mTabMap.put(TAB_SHOP, MyFavoriteShopFragment.class);
        mTabMap.put(TAB_ITEM, MyFavoriteItemFragment.class);
		
		mallTabTextView.setOnClickListener(this);
		brandTabTextView.setOnClickListener(this);
		shopTabTextView.setOnClickListener(this);
		goodsTabTextView.setOnClickListener(this);
		findViewById(R.id.include_backBtn).setOnClickListener(this);
	}
	
	private void initData(){
		tagViewList = new ArrayList<>();
		tagViewList.add(brandTabTextView);
		tagViewList.add(mallTabTextView);
		tagViewList.add(shopTabTextView);
		tagViewList.add(goodsTabTextView);
		
		// Opens the default tab, styling it and adding its fragment.
		showFragmentByTag(currentTag);
	}
	
	 /**
     * 根据tag显示不同的fragment
     * @param tag
     */
    private void showFragmentByTag(String tag) {
        updateTagView(tag);
        showFragment(tag, R.id.contentLayout);
    }
    
    /**
     * 根据不同的标签显示不同的控件状态
     * @param tag
     */
    private void updateTagView(String tag) {
        // Stays 0 for a tag matching none of the four constants, and the loop then styles every
        // tab as unselected.
        int selectTabId = 0;
        int topMargin = Utils.dipToPx(this, 10);
        // Both params copy tabDivideLine1's current size, so only the vertical margins differ
        // between them.
        LinearLayout.LayoutParams lpShort = new LinearLayout.LayoutParams(tabDivideLine1.getLayoutParams());
        LinearLayout.LayoutParams lpLong = new LinearLayout.LayoutParams(tabDivideLine1.getLayoutParams());
        // Short dividers get 10dp of inset at top and bottom; long ones run the full height.
        lpShort.topMargin = topMargin;
        lpShort.bottomMargin = topMargin;
        lpLong.topMargin = 0;
        lpLong.bottomMargin = 0;
        // For example, TAB_MALL makes dividers 1 and 2 full height and insets divider 3 by 10dp on
        // both ends.
        if (TAB_MALL.equals(tag)) {
        	selectTabId = R.id.mallTabTextView;
        	tabDivideLine1.setLayoutParams(lpLong);
			tabDivideLine2.setLayoutParams(lpLong);
			tabDivideLine3.setLayoutParams(lpShort);
        } else if (TAB_BRAND.equals(tag)) {
            selectTabId = R.id.brandTabTextView;
            tabDivideLine1.setLayoutParams(lpLong);
			tabDivideLine2.setLayoutParams(lpShort);
			tabDivideLine3.setLayoutParams(lpShort);
        } else if (TAB_SHOP.equals(tag)) {
            selectTabId = R.id.shopTabTextView;
            tabDivideLine1.setLayoutParams(lpShort);
			tabDivideLine2.setLayoutParams(lpLong);
			tabDivideLine3.setLayoutParams(lpLong);
        } else if (TAB_ITEM.equals(tag)) {
        	selectTabId = R.id.goodsTabTextView;
        	tabDivideLine1.setLayoutParams(lpShort);
			tabDivideLine2.setLayoutParams(lpShort);
			tabDivideLine3.setLayoutParams(lpLong);
        }
        // The matching tab gets a white background and the accent text colour; continue skips the
        // unselected styling below.
        for(TextView v : tagViewList){
        	if(v.getId() == selectTabId){
        		 v.setBackgroundColor(getResources().getColor(android.R.color.white));
        		 v.setTextColor(getResources().getColor(R.color.color_ef5088));
        		 continue;
        	}
       	 // Resource 0 clears the background of each unselected tab.
       	 v.setBackgroundResource(0);
       	 v.setTextColor(getResources().getColor(R.color.color_d2ccc5));
       }
    }
    
    /**
     * 根据tag获取相应的Fragment
     * @param tag
     * @return
     */
    private Fragment getFragmentByTag(String tag) {
        // Returns null when the tab's fragment has not been added yet, which tells showFragment to
        // create it.
        return getSupportFragmentManager().findFragmentByTag(tag);
    }
    
    /***
     * 显示fragment，其他的进行隐藏
     * @param tag
     * @param viewContainer
     */
	private void showFragment(String tag, int viewContainer) {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		Fragment fragment = getFragmentByTag(tag);
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		// Hide every other tab, including one restored after the activity was recreated.
		for (String key : mTabMap.keySet()) {
			Fragment oldfragment = mFragmentManager.findFragmentByTag(key);
			if (oldfragment != null && !key.equals(tag))
				fragmentTransaction.hide(oldfragment);
		}
		// First visit: the class from mTabMap is instantiated with newInstance, which needs a
		// public no-argument constructor; any exception is printed and fragment stays null.
		if (fragment == null) {
			// A tag missing from mTabMap gives a null class, and the resulting exception is caught
			// by the same handler.
			Class<? extends Fragment> cl = mTabMap.get(tag);
			try {
				fragment = cl.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (fragment != null)
				fragmentTransaction.add(viewContainer, fragment, tag);
			else
				LogUtil.show("test", "new fragment null");
		} else {
			// Already created: it is only shown again, so its state from the earlier visit is
			// kept.
			fragmentTransaction.show(fragment);
			LogUtil.show("test", "fragment show isAdd=" + fragment.isAdded() + ",hidden" + fragment.isHidden() + ",tag=" + fragment.getTag());
		}
		// commitAllowingStateLoss lets the switch go through even after state was saved, at the
		// cost that the change may not survive a restore.
		fragmentTransaction.commitAllowingStateLoss();
		// currentTag is updated even when creating the fragment failed.
		currentTag = tag;
	}

	/**
	 * The UICallBack methods are empty; this screen makes no requests itself.
	 */
	@Override
	public void onCacel(int token) {
		
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		
	}

	/**
	 * Clicking the tab already shown runs the same path again, which just restyles and re-shows
	 * the existing fragment.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.brandTabTextView:
			showFragmentByTag(TAB_BRAND);
			break;
		case R.id.mallTabTextView:
			showFragmentByTag(TAB_MALL);
			break;
		case R.id.shopTabTextView:
			showFragmentByTag(TAB_SHOP);
			break;
		case R.id.goodsTabTextView:
			showFragmentByTag(TAB_ITEM);
			break;
		case R.id.include_backBtn:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Launches with no extras, so the screen always opens on the brand tab.
	 */
	public static void startMyFavorite(Context c){
		Intent it = new Intent(c,MyFavoriteActivity.class);
		c.startActivity(it);
	}
}
