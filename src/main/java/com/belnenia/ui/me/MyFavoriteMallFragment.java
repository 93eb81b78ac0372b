/*
 * Shows a paged pull-to-refresh list of favorite entries fetched with the type "mall", and opens
 * the mall detail screen for a tapped row. Pulling down sets page to 1 and pulling up raises page
 * before requesting; both go through getFavoriteData. Replies arrive in onSuccessful or onNetError
 * under the GET_MALL_LIST token. Those callbacks undo the page step when a load-more fails or
 * returns no list, keeping page on the last page that loaded. A detail screen that reports a
 * change triggers a full reload.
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
import com.belnenia.ui.activity.MallDetailActivity;
import com.belnenia.ui.adapter.MyFavoriteAdapter;
import com.belnenia.ui.view.pulltorefresh.IPullToRefresh;
import com.belnenia.ui.view.pulltorefresh.PullToRefreshListView;
import com.belnenia.util.ToastUtil;

import java.util.ArrayList;

public class MyFavoriteMallFragment extends BaseFragment implements UICallBack,
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Token sent with each list request and matched in onSuccessful.
	 */
	private static final int GET_MALL_LIST = 0x236;

	private View errorLayout, nodateLayout, retryBtn; // 页面状态的各种布局

	private TextView tipTv;

	private PullToRefreshListView listView;

	private MyFavoriteAdapter adapter;

	/**
	 * Backing list shared with the adapter; a page 1 reply replaces it and later pages append.
	 */
	private ArrayList<FavoriteInfo> data = new ArrayList<FavoriteInfo>();

	/**
	 * Entries per page; a reply with fewer than this means nothing more is left.
	 */
	private int PAGE_SIZE = 15;
	/**
	 * 1-based page of the latest request, shared by the refresh callbacks and the reply handlers.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_my_favorite, container,
				false);

		initView(v);

		return v;
	}

	private void initView(View v) {

		errorLayout = v.findViewById(R.id.errorLayout);
		nodateLayout = v.findViewById(R.id.no_favorite_layout);
		retryBtn = v.findViewById(R.id.retryBtn);

		tipTv = (TextView) v.findViewById(R.id.load_favorite_text);
		tipTv.setText("正在加载中...");

		listView = (PullToRefreshListView) v.findViewById(R.id.list_my_favorite);
		adapter = new MyFavoriteAdapter(getActivity(), data);
		listView.setPullLoadEnable(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {

			@Override
			public void onRefresh() {
				page = 1;
				getFavoriteData(1);
			}

			@Override
			public void onLoadMore() {
				page = page + 1;
				getFavoriteData(page);
			}
		});

		// Starts the first load as soon as the list is ready.
		listView.startRefreshing();

		retryBtn.setOnClickListener(this);
	}

	private void getFavoriteData(int p) {
		GApp.instance().getWtHttpManager()
				.getMyFavoriteList(this, "mall", PAGE_SIZE, p, GET_MALL_LIST);
	}

	private void showErrorLayout() {
		errorLayout.setVisibility(View.VISIBLE);
		nodateLayout.setVisibility(View.GONE);
	}

	private void showContentLayout() {
		errorLayout.setVisibility(View.GONE);
		nodateLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	private void showNoDataLayout() {
		errorLayout.setVisibility(View.GONE);
		nodateLayout.setVisibility(View.VISIBLE);
		tipTv.setText("快去收集一些你喜欢的吧");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retryBtn:
			// Reloads the list from page 1, since a failed load-more steps page back.
			listView.startRefreshing();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCacel(int token) {

	}

	@Override
	public void onSuccessful(ResultData result, int dataFrom, int token) {
		switch (token) {
		case GET_MALL_LIST:
			// Load-more is re-enabled before the reply is checked, and turned off below only when
			// paging has ended.
			listView.setPullLoadEnable(true);

			listView.stopRefresh();
			// 加载更多时同时结束加载更多状态
			if (page > 1) {
				listView.stopLoadMore();
			}

			// An empty but non-null list also lands here: nothing is added, pull-up is switched
			// off as 0 < 15, and the content view stays.
			if (result != null && ResultData.hasSuccess(result)) {
				ArrayList<FavoriteInfo> infos = result.getMyFavoriteInfos();

				if (infos != null) {
					if (page == 1) {
						data.clear();
					}

					data.addAll(infos);
					adapter.notifyDataSetChanged();

					// E.g. 12 entries against 15 ends paging; a full page of 15 leaves pull-up on.
					if (infos.size() < PAGE_SIZE) {
						// 代表数据全部加载完毕
						listView.setPullLoadEnable(false);
					}

					showContentLayout();

				} else {
					// On page 1 the old rows are cleared and the empty view is shown; a later page
					// with no data steps page back so the next pull asks for it again.
					if (page > 1) {
						page--;
						ToastUtil.showLong("亲，已经没有更多咯！");
						listView.setPullLoadEnable(false);
					} else {
						data.clear();
						adapter.notifyDataSetChanged();
					}
					showNoDataLayout();
				}
			} else {
				// A failed reply on a later page rolls page back, e.g. from 2 to 1, so the next
				// pull-up retries page 2.
				if (page > 1) {
					page--;
				}
				showErrorLayout();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onNetError(int responseCode, String failureStr, int dataFrom,
			int token) {
		listView.stopRefresh();
		// Only a load-more has its footer stopped and its page step undone; a failed refresh stays
		// on page 1.
		if (page > 1) {
			listView.stopLoadMore();
			page--;
		}
		showErrorLayout();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 点击进入到MallDetailActivity
		Intent intent = new Intent(getActivity(), MallDetailActivity.class);
		// The row id picks the entry in data, and its id is passed to the detail screen as mallId.
		intent.putExtra("mallId", data.get((int)id).id);
		startActivityForResult(intent, RESULT_MALL);

	}

	/**
	 * Request code for the mall detail screen, matched in onActivityResult.
	 */
	private static final int RESULT_MALL = 0x17;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with isChanged set reloads the list; any other return leaves it
		// unchanged.
		if (requestCode == RESULT_MALL && resultCode == Activity.RESULT_OK) {
			boolean isChanged = data.getBooleanExtra("isChanged", false);
			if (isChanged) {// 判断是否需要刷新
				listView.startRefreshingAndScrollBack();
				listView.startRefreshing();
			}
		}
	}
}
