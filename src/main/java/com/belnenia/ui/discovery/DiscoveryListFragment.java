/*
 * Shows a pull-to-refresh list of discovery entries, reused for four list types picked by the
 * listType argument. The arguments also set the header spacer height and the topic title. Pulling
 * to refresh resets the paging cursor and calls getListData; loading more calls it with the
 * current lastId and page. onSuccessful either replaces or appends to the adapter's list and
 * advances the cursor; an empty reply shows the no-data view or ends loading, and a failure shows
 * the error view with a retry button. Scroll events hide item tag layouts while moving, fade them
 * back when idle, and pass through to the host's listener.
 */
package com.belnenia.ui.discovery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.entity.DiscoveryInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.adapter.DiscoveryAdapter;
import com.belnenia.ui.view.pulltorefresh.IPullToRefresh;
import com.belnenia.ui.view.pulltorefresh.PullToRefreshListView;
import com.belnenia.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

public class DiscoveryListFragment extends Fragment implements UICallBack, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The message code the adapter sends on updteHandler to force a refresh.
	 */
	public static final int HANDLER_CODE_DEL = 11;
	/**
	 * Each list type picks its endpoint and sort order in getListData.
	 */
	public static final int LIST_TYPE_DISCOVERY_NEW = 0;
	public static final int LIST_TYPE_DISCOVERY_GOOD = 1;
	public static final int LIST_TYPE_TOPIC_MOST = 2;
	public static final int LIST_TYPE_TOPIC_NEW = 3;

	/**
	 * Request codes checked in onActivityResult.
	 */
	public static final int CODE_LOGIN = 25;
	public static final int CODE_DETAIL = 26;
	public static final String KEY_EMPTY_VIEW_HEIGHT_KEY = "emptyViewHeight";
	public static final String KEY_TOPIC_TITLE = "topicTitle";
	public static final String KEY_LIST_TYPE = "listType";

	private PullToRefreshListView listView;
	private DiscoveryAdapter adapter;
	private View errorLayout;
	private View noDataLayout;

	/**
	 * Paging cursor: lastId 0 marks a first page, and lastId then holds the did of the last item
	 * received.
	 */
	private int lastId = 0;
	private int page = 1;

	private int TOKEN_GET_DISCOVERY = 1;
	/**
	 * Spacer height from the host; it stays 0 when no argument is given.
	 */
	private int emptyViewHeight = 0;

	private String topicTitle = "";
	private int listType = 0;

	/**
	 * Optional host listener; null when setOnScrollListener was never called.
	 */
	private AbsListView.OnScrollListener scrollListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.activity_fragment_discovery_listview, container, false);
		// getArguments must be non-null here; each key is read only if present, so missing keys
		// keep the field defaults.
		Bundle bundle = getArguments();
		if (bundle.containsKey(KEY_EMPTY_VIEW_HEIGHT_KEY)) {
			emptyViewHeight = bundle.getInt(KEY_EMPTY_VIEW_HEIGHT_KEY);
		}
		if (bundle.containsKey(KEY_TOPIC_TITLE)) {
			topicTitle = bundle.getString(KEY_TOPIC_TITLE);
		}
		if (bundle.containsKey(KEY_LIST_TYPE)) {
			listType = bundle.getInt(KEY_LIST_TYPE);
		}
		initView(view);

		return view;
	}

	private void initView(View vs) {
		errorLayout = vs.findViewById(R.id.errorLayout);
		noDataLayout = vs.findViewById(R.id.include_nodata_layout);
		listView = (PullToRefreshListView) vs.findViewById(R.id.listView);

		// The spacer fills the space covered by the host's top layout, so the first entry starts
		// beneath it. It adds a header, which onItemClick must subtract.
		if (emptyViewHeight >= 0) {
			listView.removeHeaderRefreshView();
			View emptyView = new View(getActivity());
			emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, emptyViewHeight));
			listView.addHeaderView(emptyView);
			listView.initHeaderRefreshView();
		}
		// Pauses image loading while the list is dragged or flung, and passes scroll events on to
		// onScrollListener.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true,true, onScrollListener));

		// The adapter starts with no list, and gets updteHandler so it can ask for a reload.
		adapter = new DiscoveryAdapter(this, null, updteHandler);
		adapter.setTopicStr(topicTitle);
		listView.setFocusable(true);
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to lastId 0 makes onSuccessful clear the old entries rather than
				// append to them.
				lastId = 0;
				page = 1;
				getListData();
			}

			@Override
			public void onLoadMore() {
				getListData();
			}
		});
		listView.setPullRefreshEnable(true);

		// 刷新
		listView.startRefreshing();
		vs.findViewById(R.id.retryBtn).setOnClickListener(this);
	}

	private void getListData() {
		switch (listType) {
		case LIST_TYPE_DISCOVERY_NEW:
			GApp.instance().getWtHttpManager()
					.getDiscoveryList(this, 0, lastId, page, TOKEN_GET_DISCOVERY);
			break;
		case LIST_TYPE_DISCOVERY_GOOD:
			GApp.instance().getWtHttpManager()
					.getDiscoveryList(this, 1, lastId, page, TOKEN_GET_DISCOVERY);
			break;
		case LIST_TYPE_TOPIC_MOST:
			GApp.instance()
					.getWtHttpManager()
					.getTopicList(this, topicTitle, "like", lastId, page,TOKEN_GET_DISCOVERY);
			break;
		case LIST_TYPE_TOPIC_NEW:
			GApp.instance()
					.getWtHttpManager()
					.getTopicList(this, topicTitle, "new", lastId, page,TOKEN_GET_DISCOVERY);
			break;
		default:
			break;
		}
	}

	private void showErrorLayout() {
		errorLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);

	}

	private void showContentLayout() {
		errorLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	private void showNoDataLayout() {
		errorLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retryBtn:
			showContentLayout();
			listView.startRefreshing();
			break;
		default:
			break;
		}
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// When scrolling stops, any hidden tag layout is shown again with an alpha fade from
			// 0.5 to 1 over 300 ms.
			case SCROLL_STATE_IDLE:
				int count = listView.getChildCount();
				for (int i = 0; i < count; i++) {
					View itemView = listView.getChildAt(i);
					View tagLayout = itemView.findViewById(R.id.tagLayout);
					if (tagLayout != null) {
						if (tagLayout.getVisibility() != View.VISIBLE) {
							tagLayout.setVisibility(View.VISIBLE);
							AlphaAnimation anim = new AlphaAnimation(0.5f, 1.0f);
							anim.setDuration(300);
							tagLayout.startAnimation(anim);
						}
					}
				}
				break;
			case SCROLL_STATE_FLING:
			case SCROLL_STATE_TOUCH_SCROLL:
				// Tag layouts are hidden while the list is dragged or flung.
				for (int i = 0; i < listView.getChildCount(); i++) {
					View itemView = listView.getChildAt(i);
					View tagLayout = itemView.findViewById(R.id.tagLayout);
					if (tagLayout != null) {
						if (tagLayout.getVisibility() != View.GONE) {
							tagLayout.setVisibility(View.GONE);
						}
					}
				}
				break;
			default:
				break;
			}

			// The host's listener is called after the local handling.
			if (scrollListener != null) {
				scrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			if (scrollListener != null) {
				scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Converts to an adapter index; for example, with 2 headers a click at position 2 opens
		// item 0, while a click on a header gives a negative index and is ignored.
		position = position - listView.getHeaderViewsCount();

		if (position >= 0) {
			DiscoveryDetailActivity.startDiscoveryDetailActivity(this,(DiscoveryInfo) adapter.getItem(position), CODE_DETAIL);
		}

	}

	Handler updteHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_CODE_DEL) {
				listView.startRefreshing();
			}
		};
	};

	/**
	 * Places row position y pixels from the list's top edge; called from the host's handler.
	 */
	public void scorllY(int position, int y) {
		listView.setSelectionFromTop(position, y);
	}

	@Override
	public void onCacel(int token) {
		listView.stopRefresh();
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		if (ResultData.hasSuccess(resultData)) {
			if (token == TOKEN_GET_DISCOVERY) {

				// Both indicators are stopped, since this reply may answer either a refresh or a
				// load-more.
				listView.stopRefresh();
				listView.stopLoadMore();

				ArrayList<DiscoveryInfo> discoveryInfos = resultData
						.getDiscoveryInfos();
				if (discoveryInfos != null && discoveryInfos.size() > 0) {
					ArrayList<DiscoveryInfo> currentList = adapter.getList();
					if (currentList == null) {
						currentList = new ArrayList<DiscoveryInfo>();
					}
					// A first-page reply replaces the current entries.
					if (lastId == 0) {
						currentList.clear();
					}
					// For example, a reply with dids 90 down to 81 sets lastId to 81 and moves
					// page from 1 to 2.
					lastId = discoveryInfos.get(discoveryInfos.size() - 1).did;
					page++;
					currentList.addAll(discoveryInfos);

					adapter.refreshList(currentList);
					// 始终保持显示loadingview
					listView.setPullLoadEnable(true);

				} else {
					// An empty first page shows the no-data view; an empty later page only shows a
					// toast and stops further load-more.
					if (lastId == 0) {
						showNoDataLayout();
					} else {
						ToastUtil.showShort("已经到底了~");
					}

					listView.setPullLoadEnable(false);
				}

			} else {
				showErrorLayout();
			}

		} else if (token == TOKEN_GET_DISCOVERY) {
			listView.stopRefresh();
			listView.stopLoadMore();
			showErrorLayout();
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		if (token == TOKEN_GET_DISCOVERY) {

			listView.stopRefresh();
			listView.stopLoadMore();
			showErrorLayout();

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful login only redraws the rows; returning from the detail screen reloads the
		// list whatever the result code.
		if (requestCode == CODE_LOGIN) {
			if (resultCode == Activity.RESULT_OK) {
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == CODE_DETAIL) {
			listView.startRefreshing();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The host calls this before adding the fragment; it is not kept across recreation.
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		this.scrollListener = onScrollListener;
	}

}
