package com.belnenia.ui.discount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.ui.map.DiscountGoodsMapActivity;
import com.belnenia.ui.map.NearShopAndMallMapActivity;
import com.belnenia.ui.view.indexlistview.ClearEditText;
import com.belnenia.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 品牌 / 商场 / 单品列表：顶部标签切换，优惠筛选、搜索框和地图按钮交给当前标签的 FilterInterface。
 */
public class DiscountFilterListActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAB_BRAND = "brand";
	public static final String TAB_MALL = "mall";
	public static final String TAB_GOODS = "goods";

	private ClearEditText searchEditText;
	private TextView filterTabTextView;
	private ArrayList<TextView> tagViewList = new ArrayList<TextView>();

	/** 当前显示的 fragment 的 tag 和它本身 */
	private String currentTag = null;
	private FilterInterface currentFilter;
	private HashMap<String, Class<? extends Fragment>> mTabMap = new HashMap<String, Class<? extends Fragment>>();
	private HashMap<String, Integer> mTabViewMap = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_filter_layout);
		initView();

		String tag = getIntent().getStringExtra("type");
		showFragmentByTag(mTabMap.containsKey(tag) ? tag : TAB_BRAND);

		// 搜索入口进来时，输入框得焦点并弹出键盘
		if (getIntent().getBooleanExtra("isSearch", false)) {
			searchEditText.requestFocus();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	private void initView() {
		searchEditText = (ClearEditText) findViewById(R.id.searchEditText);
		filterTabTextView = (TextView) findViewById(R.id.filterTabTextView);

		mTabMap.put(TAB_BRAND, BrandFilterFragment.class);
		mTabMap.put(TAB_MALL, MallFilterFragment.class);
		mTabMap.put(TAB_GOODS, GoodsFilterFragment.class);
		mTabViewMap.put(TAB_BRAND, R.id.brandTabTextView);
		mTabViewMap.put(TAB_MALL, R.id.mallTabTextView);
		mTabViewMap.put(TAB_GOODS, R.id.goodsTabTextView);
		for (int id : mTabViewMap.values()) {
			TextView tabView = (TextView) findViewById(id);
			tabView.setOnClickListener(this);
			tagViewList.add(tabView);
		}

		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.gotoMapBtn).setOnClickListener(this);
		filterTabTextView.setOnClickListener(this);

		// 每次输入都交给当前列表过滤
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				currentFilter.setKeyword(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void showFragmentByTag(String tag) {
		if (tag.equals(currentTag)) {
			return;
		}
		int selectTabId = mTabViewMap.get(tag);
		for (TextView v : tagViewList) {
			if (v.getId() == selectTabId) {
				v.setBackgroundColor(getResources().getColor(android.R.color.white));
				v.setTextColor(getResources().getColor(R.color.color_ef5088));
			} else {
				v.setBackgroundResource(0);
				v.setTextColor(getResources().getColor(R.color.color_d2ccc5));
			}
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (String key : mTabMap.keySet()) {
			Fragment oldFragment = fragmentManager.findFragmentByTag(key);
			if (oldFragment != null && !key.equals(tag)) {
				transaction.hide(oldFragment);
			}
		}
		// 第一次到这个标签时才建 fragment，之后隐藏/显示，各自保留状态
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			try {
				fragment = mTabMap.get(tag).newInstance();
			} catch (Exception e) {
				LogUtil.show("new fragment fail " + e);
				return;
			}
			transaction.add(R.id.contentLayout, fragment, tag);
		} else {
			transaction.show(fragment);
		}
		// 搜索框的字带到新标签（还没建好的 fragment 只记下关键词，建好时按它取数据）
		currentFilter = (FilterInterface) fragment;
		currentFilter.setKeyword(searchEditText.getText().toString());
		filterTabTextView.setText(currentFilter.getDiscountShowStr());
		transaction.commitAllowingStateLoss();
		currentTag = tag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			onBackPressed();
			break;
		case R.id.brandTabTextView:
			showFragmentByTag(TAB_BRAND);
			break;
		case R.id.mallTabTextView:
			showFragmentByTag(TAB_MALL);
			break;
		case R.id.goodsTabTextView:
			showFragmentByTag(TAB_GOODS);
			break;
		case R.id.filterTabTextView:
			filterTabTextView.setText(currentFilter.switchDiscountType());
			break;
		case R.id.gotoMapBtn: {
			// 按同样的关键词和优惠筛选在地图上看
			String keyword = searchEditText.getText().toString();
			String filterStr = currentFilter.getDiscountRequestStr();
			if (TAB_MALL.equals(currentTag)) {
				NearShopAndMallMapActivity.startNearMallActivity(this, keyword, filterStr, false, false);
			} else if (TAB_GOODS.equals(currentTag)) {
				DiscountGoodsMapActivity.startNearGoodsActivity(this, keyword, filterStr);
			} else {
				NearShopAndMallMapActivity.startNearShopActivity(this, keyword, filterStr, false, false);
			}
			break;
		}
		}
	}

	/** 打开列表，type 为 "brand"、"mall" 或 "goods" */
	public static void startThisActivity(Context context, String type) {
		Intent intent = new Intent(context, DiscountFilterListActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	/** 打开列表并直接进入搜索 */
	public static void startSearchActivity(Context context, String type) {
		Intent intent = new Intent(context, DiscountFilterListActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("isSearch", true);
		context.startActivity(intent);
	}
}
