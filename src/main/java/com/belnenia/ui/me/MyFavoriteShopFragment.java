/*
 * Shows the signed-in user's favorited shops in a pull-to-refresh list that loads 15 at a time.
 * The refresh and load-more listeners both request through getFavoriteData. The response comes
 * back to onSuccessful or onNetError, matched by the GET_SHOP_LIST token. The page field is shared
 * by the listener and the callbacks: load-more raises it before the request, and a failed or empty
 * load-more lowers it again, so the next load-more asks for the same page. The callbacks switch
 * between the list, an error layout and a no-data layout, and tapping a row opens that shop's
 * details.
 */
package com.belnenia.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseFragment;
import com.belnenia.entity.FavoriteInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.ShopDetailActivity;
import com.belnenia.ui.adapter.MyFavoriteAdapter;
import com.belnenia.ui.view.pulltorefresh.IPullToRefresh;
import com.belnenia.ui.view.pulltorefresh.PullToRefreshListView;
import com.belnenia.util.ToastUtil;

import java.util.ArrayList;

public class MyFavoriteShopFragment extends BaseFragment implements
		UICallBack, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Token sent with each list request so onSuccessful can tell this response apart from others.
	 */
	private static final int GET_SHOP_LIST = 567;
	/**
	 * Request code for ShopDetailActivity, checked again in onActivityResult.
	 */
	private static final int RESULT_SHOP = 23;
	private ArrayList<FavoriteInfo> data = new ArrayList<FavoriteInfo>();
	private PullToRefreshListView listView;
	private View errorLayout;
	private View nodateLayout;
	private View retryBtn;
	private TextView tipTv;
	private MyFavoriteAdapter adapter;
	/**
	 * Number of rows asked for per request, and also the cut-off for spotting the last page.
	 */
	private int PAGE_SIZE = 15;
	/**
	 * 1-based page most recently requested: 1 means a refresh, anything above 1 a load-more.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View vs = inflater.inflate(R.layout.fragment_my_favorite, container,
				false);
		initView(vs);
		return vs;
	}

	private void initView(View v) {
		errorLayout = v.findViewById(R.id.errorLayout);
		nodateLayout = v.findViewById(R.id.no_favorite_layout);
		retryBtn = v.findViewById(R.id.retryBtn);
		tipTv = (TextView)v.findViewById(R.id.load_favorite_text);
		tipTv.setText("正在加载中...");
		listView = (PullToRefreshListView) v.findViewById(R.id.list_my_favorite);
		// The adapter is built on the same data list, so clearing or appending to data and then
		// calling notifyDataSetChanged updates the rows.
		adapter = new MyFavoriteAdapter(getActivity(), data);
		listView.setPullLoadEnable(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Reset before the request so onSuccessful sees page 1 and replaces the rows
				// instead of appending to them.
				page = 1;
				getFavoriteData(1);
			}

			@Override
			public void onLoadMore() {
				// Raised before the request and lowered by the callbacks on failure. For example,
				// if loading page 2 fails, page goes back to 1 and the next load-more asks for 2
				// again.
				page++;
				getFavoriteData(page);
			}
		});
		listView.startRefreshing();
		retryBtn.setOnClickListener(this);
	}
	
	private void getFavoriteData(int page){
		GApp.instance().getWtHttpManager()
		.getMyFavoriteList(this, "shop", PAGE_SIZE, page, GET_SHOP_LIST);
	}
	
	private void showErrorLayout(){
		errorLayout.setVisibility(View.VISIBLE);
		nodateLayout.setVisibility(View.GONE);
	}
	
	private void showContentLayout(){
		errorLayout.setVisibility(View.GONE);
		nodateLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	
	private void showNoDataLayout(){
		errorLayout.setVisibility(View.GONE);
		nodateLayout.setVisibility(View.VISIBLE);
		tipTv.setText("快去收集一些你喜欢的吧");
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.retryBtn:
			// Reloads the list from page 1, since a failed load-more steps page back.
			listView.startRefreshing();
			break;
		}
		
	}

	@Override
	public void onCacel(int token) {

	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		switch (token) {
		case GET_SHOP_LIST:
			// Re-enabled on every response, so only a short or empty page turns load-more off
			// again.
			listView.setPullLoadEnable(true);
			listView.stopRefresh();
			// Only a load-more request (page above 1) has a footer to stop.
			if(page>1){
				listView.stopLoadMore();
			}
			if (resultData == null || !ResultData.hasSuccess(resultData)) {
				if(page>1){
					page--;
				}
				showErrorLayout();
			}else {
				ArrayList<FavoriteInfo> fs = resultData.getMyFavoriteInfos();
				if(fs!=null){
					// Page 1 replaces the rows and later pages append. For example, a refresh with
					// 15 rows leaves 15. A load-more that returns 7 makes 22, and because 7 < 15,
					// load-more is switched off.
					if(page==1)
						data.clear();
					data.addAll(fs);
					adapter.notifyDataSetChanged();
					// a short page means there is nothing more to load
					if(fs.size()<PAGE_SIZE){
						listView.setPullLoadEnable(false);
					}
					showContentLayout();
				}else {
					// A null list on a load-more means there are no more pages, so the page is
					// stepped back and load-more is switched off. On page 1 the old rows are
					// emptied instead.
					if(page>1){
						page--;
						ToastUtil.showLong("亲，已经没有更多咯！");
						listView.setPullLoadEnable(false);
					}else{
						data.clear();
						adapter.notifyDataSetChanged();
					}
					showNoDataLayout();
				}
			}
			break;
		}

	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		// A network failure is handled like an unsuccessful result: the page is stepped back and
		// the error layout is shown.
		listView.stopRefresh();
		if(page>1){
			listView.stopLoadMore();
			page--;
		}
		showErrorLayout();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
		// The row id arg3 serves as the index into data.
		intent.putExtra("shopid", data.get((int)arg3).id);
		startActivityForResult(intent, RESULT_SHOP);
	}
	@Override
	public void onActivityResult(int req, int res, Intent intent){
		super.onActivityResult(req, res, intent);
		// When ShopDetailActivity reports isChanged, the list is reloaded from the top.
		if(req==RESULT_SHOP&&res==Activity.RESULT_OK){
			boolean isChanged = intent.getBooleanExtra("isChanged", false);
			if(isChanged){
			listView.startRefreshingAndScrollBack();
			listView.startRefreshing();
			}
		}
	}
}
