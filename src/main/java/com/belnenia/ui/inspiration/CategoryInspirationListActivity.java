/*
 * Shows a paged list of inspiration entries for one keyword passed in the launching intent, with a
 * title taken from the same intent. Pull-to-refresh resets pageIndex to 1, while load-more keeps
 * the current pageIndex. Both send the same request through the shared HTTP manager, with this
 * activity as the callback. Replies come back to onSuccessful or onNetError tagged with the
 * request token, where pageIndex is advanced and contentList is replaced or extended. The list
 * view, error layout and no-data layout are switched so only one of them is visible at a time.
 */
package com.belnenia.ui.inspiration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.InspirationInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.InspirationContentListParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.adapter.CategoryInspirationListAdapter;
import com.belnenia.ui.view.pulltorefresh.IPullToRefresh;
import com.belnenia.ui.view.pulltorefresh.PullToRefreshListView;
import com.belnenia.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

public class CategoryInspirationListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, UICallBack {

    /**
     * Token sent with each request and matched in the callbacks to pick out the replies this
     * activity handles.
     */
    private static final int GET_INSPIRATION_CONTENT_LIST_DATA = 0;// 获取灵感内容列表
    /**
     * Items requested per page; a reply shorter than this is taken as the last page.
     */
    private static final int PAGE_SIZE = 12;

    private TextView titleTextView;

    private PullToRefreshListView listView;
    private CategoryInspirationListAdapter adapter;
    private View errorLayout, nodataLayout;

    /**
     * Items shown so far. Item clicks index into it, so it must stay in step with what the adapter
     * displays.
     */
    private ArrayList<InspirationInfo> contentList = new ArrayList<>();

    /**
     * Next page to request, starting at 1; it is advanced only after a non-empty reply.
     */
    private int pageIndex = 1;
    /**
     * Stays empty when the intent carries no "keyword" extra, and is sent unchanged in every
     * request.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inspiration_cagegory);

        initView();
    }

    private void initView() {
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        if (getIntent().hasExtra("title")) {
            String title = getIntent().getStringExtra("title");
            titleTextView.setText(title);
        }
        if (getIntent().hasExtra("keyword")) {
            keyword = getIntent().getStringExtra("keyword");
        }

        errorLayout = findViewById(R.id.errorLayout);
        nodataLayout = findViewById(R.id.include_nodata_layout);

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // The adapter starts with no data; the first successful reply fills it.
        adapter = new CategoryInspirationListAdapter(this, null);

        listView.setAdapter(adapter);
        // Pauses image loading while the list is scrolled or flung.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {

            @Override
            public void onRefresh() {
                pageIndex = 1;
                getContentListData();
            }

            @Override
            public void onLoadMore() {
                getContentListData();
            }
        });
        listView.setPullRefreshEnable(true);
        // Puts the list into its refreshing state as soon as the screen opens.
        listView.startRefreshing();

        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.retryBtn).setOnClickListener(this);
    }

    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        nodataLayout.setVisibility(View.GONE);
    }

    private void showErrorLayout() {
        listView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        nodataLayout.setVisibility(View.GONE);
    }

    private void showNoDataLayout() {
        listView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        nodataLayout.setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.noticeTextView)).setText("暂无相关信息");
    }

    /**
     * Requests page pageIndex with PAGE_SIZE items for the current keyword; the third argument is
     * always 0.
     */
    private void getContentListData() {
        GApp.instance().getWtHttpManager().getInspirationContentListData(this, keyword, 0, pageIndex, PAGE_SIZE, GET_INSPIRATION_CONTENT_LIST_DATA);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int realPosition,
                            long arg3) {
        // Header rows come before the data rows, so their count is subtracted. For example, with
        // one header, a tap at position 3 opens contentList item 2.
        int position = realPosition - listView.getHeaderViewsCount();
        // Taps on header or trailing rows give indices outside contentList and are ignored.
        if (position >= 0 && contentList != null && contentList.size() > position) {
            InspirationInfo info = contentList.get(position);
            InspirationDetailActivity.startThisActivity(this, info);
        }
    }

    @Override
    @Deprecated
    public void onCacel(int token) {

    }

    /**
     * Only packets with the content-list token are handled; a non-success packet shows the error
     * layout. The refresh indicators are stopped before the parser is checked.
     */
    @Override
    public void onSuccessful(ResultData packet, int ReturnId, int token) {
        if (ResultData.hasSuccess(packet)) {
            switch (token) {
                case GET_INSPIRATION_CONTENT_LIST_DATA: {
                    listView.stopRefresh();
                    listView.stopLoadMore();

                    InspirationContentListParser parser = (InspirationContentListParser) packet.inflater();
                    if (parser != null) {
                        ArrayList<InspirationInfo> list = parser.list;
                        if (list != null && list.size() > 0) {
                            if (contentList == null) {
                                contentList = new ArrayList<>();
                            }
                            // Page 1 replaces the whole list because it is a refresh; later pages
                            // are appended.
                            if (pageIndex == 1) {
                                contentList = list;
                            } else {
                                contentList.addAll(list);
                            }

                            // Example: a full page 1 of 12 items moves pageIndex to 2 and keeps
                            // load-more enabled; a later page of 5 items disables it.
                            pageIndex++;
                            adapter.refreshList(contentList);
                            if (list.size() < PAGE_SIZE) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                        } else {
                            // An empty first page means nothing matches the keyword, so the
                            // no-data layout replaces the list. An empty later page only tells the
                            // user the end has been reached.
                            if (pageIndex==1) {
                                adapter.refreshList(null);
                                showNoDataLayout();
                            } else {
                                ToastUtil.showShort("已经到底了~");
                            }
                            listView.setPullLoadEnable(false);
                        }
                    }

                }
                break;
            }
        } else if (token == GET_INSPIRATION_CONTENT_LIST_DATA) {
            listView.stopRefresh();
            listView.stopLoadMore();

            showErrorLayout();
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int ReturnId,
                           int token) {
        if (token == GET_INSPIRATION_CONTENT_LIST_DATA) {
            listView.stopRefresh();
            listView.stopLoadMore();

            showErrorLayout();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.retryBtn:
                // The list is made visible again before refreshing, because the error layout had
                // hidden it.
                showListView();
                listView.startRefreshing();
                getContentListData();
                break;
            default:
                break;
        }
    }

    /**
     * Opens this screen; title labels the top bar and keyword is sent with every list request.
     */
    public static void startThisActivity(Context context, String title, String keyword) {
        Intent intent = new Intent(context, CategoryInspirationListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("keyword", keyword);
        context.startActivity(intent);
    }
}
