/*
 * Shows the user's favourite brands in a pull-to-refresh list grouped into titled sections. A
 * refresh, whether from a pull, the retry button or a result from a child screen, requests the
 * data from the app's HTTP manager with the GET_BRAND_LIST token, and onSuccessful passes the
 * parsed result to buildListData. buildListData regroups up to four brand lists into sections and
 * picks between content and the no-data layout, while failures switch to the error layout.
 * favoriteBrandList is one shared list, cleared and refilled on every successful response.
 */
package com.belnenia.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.MyFavoriteBrandInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.MyFavoriteBrandListParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.adapter.MyFavoriteBrandAdapter;
import com.belnenia.ui.view.pulltorefresh.IPullToRefresh;
import com.belnenia.ui.view.pulltorefresh.PullToRefreshListView;
import com.belnenia.util.ToastUtil;

import java.util.ArrayList;

public class MyFavoriteBrandActivity extends BaseActivity implements View.OnClickListener, UICallBack, IPullToRefresh.OnRefreshListener{
	
	private PullToRefreshListView listView;
	
	/**
	 * Created with no list; it gets data only through refreshList in buildListData.
	 */
	private MyFavoriteBrandAdapter adapter;
	private ArrayList<MyFavoriteBrandInfo> favoriteBrandList = new ArrayList<MyFavoriteBrandInfo>();
	private View backBtn;
	
	private View errorLayout;//错误布局
	private View nodateLayout;
	private View retryBtn;
	private View timeLine;
	
	/**
	 * Request token that routes responses in onSuccessful; RESULT_BRAND is a separate request code
	 * for onActivityResult that happens to share the value 1.
	 */
	private static final int GET_BRAND_LIST = 1;
	public static final int RESULT_BRAND = 1;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_favorite_brand);
		initView();
		initData();
	}

	private void initView(){
		backBtn = findViewById(R.id.backBtn);
		errorLayout = findViewById(R.id.errorLayout);
		nodateLayout = findViewById(R.id.include_nodata_layout);
		timeLine = findViewById(R.id.timeLine);
		
		retryBtn = findViewById(R.id.retryBtn);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// Starts empty until the first response arrives.
		adapter = new MyFavoriteBrandAdapter(this, null);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		// Puts the list into its refreshing state right away; the actual request is issued from
		// onRefresh.
		listView.startRefreshing();
		listView.setPullRefreshEnable(true);
		backBtn.setOnClickListener(this);
		retryBtn.setOnClickListener(this);
	}
	
	private void initData(){
		
	}
	
	/**
	 * The error and no-data layouts are never visible together; showContentLayout hides both.
	 */
	private void showErrorLayout(){
		errorLayout.setVisibility(View.VISIBLE);
		nodateLayout.setVisibility(View.GONE);
	}
	private void showContentLayout(){
		errorLayout.setVisibility(View.GONE);
		nodateLayout.setVisibility(View.GONE);
	}
	private void showNoDataLayout(){
		errorLayout.setVisibility(View.GONE);
		nodateLayout.setVisibility(View.VISIBLE);
		TextView noticeTextView = (TextView) nodateLayout.findViewById(R.id.noticeTextView);
		// The no-data notice text is set each time this layout is shown.
		noticeTextView.setText("暂无品牌收藏记录");
	}
	
	/**
	 * Sections are built in a fixed order and null or empty lists are skipped, so a response with
	 * only GVIP and no-discount brands yields two sections, GVIP first. Each section holds the
	 * parser's list itself, not a copy.
	 */
	private void buildListData(MyFavoriteBrandListParser parser){
		if (parser == null) return;
		// Clearing rather than replacing means the adapter keeps being handed the same list
		// object.
		favoriteBrandList.clear();
		if (parser.discountAndGvipBrandList != null && parser.discountAndGvipBrandList.size() > 0){
			MyFavoriteBrandInfo info = new MyFavoriteBrandInfo();
			info.titleStr = "一周有折扣&GVIP折上折";
			info.brandList = parser.discountAndGvipBrandList;
			favoriteBrandList.add(info);
		}
		if (parser.gvipBrandList != null && parser.gvipBrandList.size() > 0){
			MyFavoriteBrandInfo info = new MyFavoriteBrandInfo();
			info.titleStr = "GVIP独家折扣";
			info.brandList = parser.gvipBrandList;
			favoriteBrandList.add(info);
		}
		
		if (parser.discountBrandList != null && parser.discountBrandList.size() > 0){
			MyFavoriteBrandInfo info = new MyFavoriteBrandInfo();
			info.titleStr = "一周有折扣";
			info.brandList = parser.discountBrandList;
			favoriteBrandList.add(info);
		}
		
		if (parser.nodiscountBrandList != null && parser.nodiscountBrandList.size() > 0){
			MyFavoriteBrandInfo info = new MyFavoriteBrandInfo();
			info.titleStr = "暂无折扣";
			info.brandList = parser.nodiscountBrandList;
			favoriteBrandList.add(info);
		}
		// With no sections the emptied list is still handed to the adapter, so no rows from an
		// earlier response stay behind the no-data layout.
		if (favoriteBrandList.size() == 0){
			timeLine.setVisibility(View.GONE);
			adapter.refreshList(favoriteBrandList);
			showNoDataLayout();
		}else {
			showContentLayout();
			timeLine.setVisibility(View.VISIBLE);
			adapter.refreshList(favoriteBrandList);
		}
	}
	
	private void getBrandData(){
		// This activity is the callback, and the token tells onSuccessful which request answered.
		GApp.instance().getWtHttpManager().getMyFavoriteBrand(this, GET_BRAND_LIST);
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			onBackPressed();
			break;
		case R.id.retryBtn:
			// Hides the error layout before refreshing again, so the list is visible during the
			// retry.
			showContentLayout();
			listView.startRefreshing();
			break;

		default:
			break;
		}
	}

    @Override
    public void onBackPressed() {
    	finish();
    }

	@Override
	@Deprecated
	public void onCacel(int token) {
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		dismissDialog();
		// A result that failed stops the refresh and shows the error layout before returning.
		if (!ResultData.hasSuccess(resultData)) {
			listView.stopRefresh();
			showErrorLayout();
			return;
		}
		// Only GET_BRAND_LIST responses are handled; any other token is ignored.
		switch (token) {
		case GET_BRAND_LIST:
			listView.stopRefresh();
			// Paging is switched off after each load; onLoadMore does nothing.
			listView.setPullLoadEnable(false);
			MyFavoriteBrandListParser parser = (MyFavoriteBrandListParser) resultData.inflater();
			// A null parse result leaves the current list and layout as they were.
			if (parser != null){
				buildListData(parser);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		dismissDialog();
		// Ends the refresh indicator so the user can pull again after the error.
		listView.stopRefresh();
		showErrorLayout();
		ToastUtil.showShort("操作失败，请稍候重试");
	}

	@Override
	public void onRefresh() {
		getBrandData();
	}

	@Override
	public void onLoadMore() {
		
	}
	
	@Override
	protected void onActivityResult(int req, int res, Intent intent) {
		super.onActivityResult(req, res, intent);
		// A child screen opened with request code RESULT_BRAND reports "isChanged"; the list
		// reloads only when that flag is true and the result is RESULT_OK.
		if (req == RESULT_BRAND && res == RESULT_OK){
			boolean isChange = intent.getBooleanExtra("isChanged", false);
			if (isChange){
				listView.startRefreshingAndScrollBack();
				listView.startRefreshing();
			}
		}
	}
}
