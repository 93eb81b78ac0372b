/*
 * Shows favorite goods grouped by brand in a paged pull-to-refresh list, with back and retry
 * buttons. Pulling down sets pageIndex to 1 and pulling up reuses pageIndex; both request through
 * getGoodsData. onSuccessful passes each non-empty page to addListData and advances pageIndex only
 * after such a page, so a failed or empty request asks for the same page again. favoriteGoodsList
 * is the list the adapter is refreshed with, and addListData joins a brand group split across two
 * pages. The time line view is visible only while that list has groups.
 */
package com.belnenia.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.MyFavoriteGoodsInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.MyFavoriteGoodsListParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.adapter.MyFavoriteGoodsAdapter;
import com.belnenia.ui.view.pulltorefresh.IPullToRefresh;
import com.belnenia.ui.view.pulltorefresh.PullToRefreshListView;
import com.belnenia.util.ToastUtil;

import java.util.ArrayList;

public class MyFavoriteGoodsActivity extends BaseActivity implements
		View.OnClickListener, UICallBack, IPullToRefresh.OnRefreshListener {

	/**
	 * Token sent with the goods request and matched in onSuccessful.
	 */
	private static final int GET_BRAND_LIST = 1;

	private PullToRefreshListView listView;
	private View errorLayout;
	private View nodateLayout;
	private View timeLine;
	private View backBtn;
	private View retryBtn;

	private MyFavoriteGoodsAdapter adapter;

	/**
	 * Brand groups, each holding its goods; a reply for page 1 clears it before adding.
	 */
	private ArrayList<MyFavoriteGoodsInfo> favoriteGoodsList = new ArrayList<MyFavoriteGoodsInfo>();

	/**
	 * Request code whose OK result with isChanged set reloads the list in onActivityResult.
	 */
	public static final int RESULT_GOODS = 0x01;
	/**
	 * Goods per page, counted over every goods entry in a reply rather than over brand groups.
	 */
	private static final int PAGE_SIZE = 20;
	/** 加载页面. */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_goods);

		initView();
		initData();
	}

	private void initView() {
		backBtn = findViewById(R.id.backBtn);
		errorLayout = findViewById(R.id.errorLayout);
		nodateLayout = findViewById(R.id.include_nodata_layout);
		timeLine = findViewById(R.id.timeLine);
		retryBtn = findViewById(R.id.retryBtn);
		listView = (PullToRefreshListView) findViewById(R.id.listView);

		// The adapter starts without a list; it receives favoriteGoodsList through refreshList
		// after each reply.
		adapter = new MyFavoriteGoodsAdapter(this, null);
		listView.setPullLoadEnable(true);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		// Starts the first load as soon as the views are wired.
		listView.startRefreshing();

		backBtn.setOnClickListener(this);
		retryBtn.setOnClickListener(this);
	}

	private void initData() {

	}

	private void showErrorLayout() {
		errorLayout.setVisibility(View.VISIBLE);
		nodateLayout.setVisibility(View.GONE);
	}

	private void showContentLayout() {
		errorLayout.setVisibility(View.GONE);
		nodateLayout.setVisibility(View.GONE);
	}

	private void showNoDataLayout() {
		errorLayout.setVisibility(View.GONE);
		nodateLayout.setVisibility(View.VISIBLE);
		((TextView) nodateLayout.findViewById(R.id.noticeTextView))
				.setText("暂无单品收藏记录");
	}

	/** 将服务器端返回的数据追加到列表,新数据首项与列表末项为同一品牌时合并为一项. */
	private void addListData(ArrayList<MyFavoriteGoodsInfo> list) {
		// onSuccessful passes only non-empty lists, so list.get(0) always has an element. E.g. the
		// shown list ends with brand A holding 4 goods and the new page starts with brand A
		// holding 3: A now holds 7, and that first group is removed from the caller's list before
		// the rest is appended.
		if (list != null) {
			if (favoriteGoodsList.size() > 0) {
				MyFavoriteGoodsInfo newGoodsInfo = list.get(0);
				MyFavoriteGoodsInfo lastGoodsInfo = favoriteGoodsList
						.get(favoriteGoodsList.size() - 1);
				if (newGoodsInfo.brandInfo.brandId == lastGoodsInfo.brandInfo.brandId) {
					lastGoodsInfo.goodsList.addAll(newGoodsInfo.goodsList);
					list.remove(0);
				}
			}
			
			favoriteGoodsList.addAll(list);
			
			if (favoriteGoodsList.size() > 0) {
				timeLine.setVisibility(View.VISIBLE);
			} else {
				timeLine.setVisibility(View.GONE);
			}
			adapter.refreshList(favoriteGoodsList);
		}
	}

	private void getGoodsData(int index) {
		GApp.instance()
				.getWtHttpManager()
				.getMyFavoriteGoods(this, GET_BRAND_LIST, index, PAGE_SIZE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			onBackPressed();
			break;
		case R.id.retryBtn:
			// Hides the error view before reloading, so the list is visible while the refresh
			// runs.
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
	public void onSuccessful(ResultData result, int dataFrom, int token) {

		dismissDialog();
		listView.stopRefresh();
		listView.stopLoadMore();
		// A reply that fails hasSuccess only stops both indicators; no error view or toast is
		// shown.
		if (ResultData.hasSuccess(result)) {
			switch (token) {
			case GET_BRAND_LIST:
				MyFavoriteGoodsListParser parser = (MyFavoriteGoodsListParser) result.inflater();
				if (parser != null) {
					ArrayList<MyFavoriteGoodsInfo> list = parser.list;
					if (list != null && list.size() > 0) {
						if (pageIndex == 1) {
							favoriteGoodsList.clear();
						}
						// Goods are counted before addListData, because a merge there removes the
						// first group from list and its goods would be missed.
						int newSize = 0;
						for (MyFavoriteGoodsInfo newGoodsinfo : list) {
							newSize += newGoodsinfo.goodsList.size();
						}
						addListData(list);
						// E.g. groups of 8, 7 and 5 goods make 20, which keeps pull-up on; 19
						// would switch it off.
						if (newSize < PAGE_SIZE) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						// Advanced only here, so the next onLoadMore asks for the following page.
						pageIndex++;
					} else {
						// An empty page ends paging: on page 1 it clears the screen and shows the
						// no-data view, on later pages it only shows a toast.
						listView.setPullLoadEnable(false);
						if (pageIndex == 1) {
							favoriteGoodsList.clear();
							timeLine.setVisibility(View.GONE);
							adapter.refreshList(favoriteGoodsList);
							showNoDataLayout();
						} else {
							ToastUtil.showShort("数据已全部加载完成");
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onNetError(int responseCode, String failureStr, int dataFrom,
			int token) {
		dismissDialog();
		listView.stopRefresh();
		listView.stopLoadMore();
		// pageIndex is left unchanged, so a retry or pull-up asks for the same page again.
		showErrorLayout();
		ToastUtil.showShort("操作失败，请稍候重试");
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		getGoodsData(pageIndex);
	}

	@Override
	public void onLoadMore() {
		// No increment here, since onSuccessful has already moved pageIndex to the next page.
		getGoodsData(pageIndex);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with isChanged set reloads from page 1; other returns keep the current
		// groups.
		if (requestCode == RESULT_GOODS && resultCode == Activity.RESULT_OK) {
			boolean isChanged = data.getBooleanExtra("isChanged", false);
			if (isChanged) {// 判断是否需要刷新
				listView.startRefreshingAndScrollBack();
				listView.startRefreshing();
			}
		}

	}
}
