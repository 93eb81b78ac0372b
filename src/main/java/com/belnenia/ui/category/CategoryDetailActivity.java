/*
 * Shows a two-column, paged list of items for one category, whose id and title arrive as intent
 * extras set by startThisActivity. onCreate finishes at once when the id is not positive;
 * otherwise initView wires the pull-to-refresh list. Its refresh callback resets pageIndex to 1
 * and its load-more callback reuses the current pageIndex, and both request a page through
 * getListData. Replies come back through onSuccessful or onNetError, matched by the
 * GET_CATEGORY_DETAIL_DATA token. These stop the list's spinners, merge the page into contentList
 * and switch between the list and the error layout.
 */
package com.belnenia.ui.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.InspirationRelationItemInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.InspirationDetailParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.adapter.InspirationDetailRelationAdapter;
import com.belnenia.ui.view.pulltorefresh.IPullToRefresh;
import com.belnenia.ui.view.pulltorefresh.PullToRefreshListView;
import com.belnenia.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

import com.belnenia.util.Utils;

/**
 * 底部标签二级目录及详情页
 */
public class CategoryDetailActivity extends BaseActivity implements View.OnClickListener, UICallBack {
    /**
     * Token passed with each request and checked in the callbacks so only replies to this request
     * are handled.
     */
    private static final int GET_CATEGORY_DETAIL_DATA = 0;

    private PullToRefreshListView listView;
    private InspirationDetailRelationAdapter adapter;
    private View errorLayout;

    private ArrayList<InspirationRelationItemInfo> contentList = new ArrayList<InspirationRelationItemInfo>();
    /**
     * One-based number of the next page to request; advanced only after a non-empty page and reset
     * to 1 by pull-to-refresh.
     */
    private int pageIndex = 1;
    /**
     * Items asked for per request; a reply with fewer items than this is taken as the last page.
     */
    private static final int PAGE_SIZE = 12;

    /**
     * Stays 0 when the intent has no "id" extra, which makes onCreate finish the activity.
     */
    private long id;
    private String title = "";

    /**
     * Keeps the end-of-list footer from being added more than once when several short or empty
     * pages arrive.
     */
    private boolean isAddFooterView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);
        if (getIntent().hasExtra("id")) {
            id = getIntent().getLongExtra("id", -1);
        }
        title = getIntent().getStringExtra("title");
        // A non-positive id means no category to show, so the activity closes before any view is
        // wired or request sent.
        if (id <= 0) {
            finish();
        } else {
            initView();
        }
    }

    private void initView() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(title);
        errorLayout = findViewById(R.id.errorLayout);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        adapter = new InspirationDetailRelationAdapter(this);
        // Two columns separated by a 15dp margin.
        adapter.setColumn(2);
        adapter.setColumMargin(Utils.dipToPx(this, 15));
        listView.setAdapter(adapter);
        // Pauses image loading while the list scrolls or flings, to keep scrolling smooth.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                getListData();
            }

            @Override
            public void onLoadMore() {
                getListData();
            }
        });
        listView.setPullRefreshEnable(true);
        // Called after setOnRefreshListener so the first page load reaches the listener above.
        listView.startRefreshing();

        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.retryBtn).setOnClickListener(this);
    }

    private void addFooterView() {
        if (!isAddFooterView) {
            View footerView = LayoutInflater.from(this).inflate(R.layout.activity_inspiration_detail_footer, null);
            listView.addFooterView(footerView);
            isAddFooterView = true;
        }
    }

    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showErrorLayout() {
        listView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sends pageIndex as it stands, so callers set it first; the reply arrives through this
     * activity's UICallBack methods with the token given here.
     */
    private void getListData() {
        GApp.instance().getWtHttpManager().getCategoryDetailList(this, id,
                pageIndex, PAGE_SIZE, GET_CATEGORY_DETAIL_DATA);
    }

    @Deprecated
    @Override
    public void onCacel(int token) {

    }

    @Override
    public void onSuccessful(ResultData resultData, int mission, int token) {
        if (ResultData.hasSuccess(resultData)) {
            switch (token) {
                case GET_CATEGORY_DETAIL_DATA:
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    InspirationDetailParser p = (InspirationDetailParser) resultData.inflater();
                    if (p != null) {
                        ArrayList<InspirationRelationItemInfo> newContentList = p.list;
                        if (newContentList != null && newContentList.size() > 0) {
                            if (contentList == null) {
                                contentList = new ArrayList<>();
                            }
                            // Page 1 replaces the earlier items so that pull-to-refresh drops
                            // pages loaded before it.
                            if (pageIndex == 1) {
                                contentList = newContentList;
                            } else {
                                contentList.addAll(newContentList);
                            }
                            pageIndex++;
                            adapter.refreshView(contentList);
                            if (newContentList.size() < PAGE_SIZE) {
                                listView.setPullLoadEnable(false);
                                addFooterView();
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                        } else {
                            // An empty reply leaves pageIndex unchanged, so the same page number
                            // would be asked for again.
                            if (pageIndex == 1) {
                                adapter.refreshView(null);
                            } else {
                                ToastUtil.showShort("已经到底了~");
                                addFooterView();
                            }
                            listView.setPullLoadEnable(false);
                        }
                    }
                    break;
            }
        } else if (token == GET_CATEGORY_DETAIL_DATA) {
            listView.stopRefresh();
            listView.stopLoadMore();
            showErrorLayout();
        }
    }

    @Override
    public void onNetError(int errCode, String errMsg, int ype, int token) {
        switch (token) {
            case GET_CATEGORY_DETAIL_DATA:
                listView.stopRefresh();
                listView.stopLoadMore();
                showErrorLayout();
                showErrorLayout();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.retryBtn:
                // Shows the list before refreshing because onNetError hid it; starting the refresh
                // goes through onRefresh, which requests the data.
                showListView();
                listView.startRefreshing();
                break;
        }
    }

    /**
     * Entry point for opening this screen; the extra keys here must match the ones onCreate reads.
     */
    public static void startThisActivity(Context context, String title, long id) {
        Intent intent = new Intent(context, CategoryDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

}
