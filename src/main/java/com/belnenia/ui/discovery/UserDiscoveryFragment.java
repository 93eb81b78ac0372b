/*
 * Shows one user's discovery posts as a paged pull-to-refresh list. A refresh reloads page 1, and
 * load-more requests the next page. Each request goes through the app's HTTP manager with this
 * fragment as its callback. Results come back in onSuccessful, which sorts them by month, newest
 * first, then replaces or appends them in the shared data list. The list, error and no-data views
 * are switched so that one of them is shown at a time.
 */
package com.belnenia.ui.discovery;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseFragment;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.adapter.MyDiscoveryAdpter;
import com.belnenia.ui.view.pulltorefresh.IPullToRefresh;
import com.belnenia.ui.view.pulltorefresh.PullToRefreshListView;
import com.belnenia.util.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class UserDiscoveryFragment extends BaseFragment implements View.OnClickListener,UICallBack {

    private View errorLayout, retryBtn, noDataLayout, timeLine;
    /**
     * Backing list shared with the adapter; notifyDataSetChanged must follow each change.
     */
    private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    private int TOKEN_GET_DISCOVERY = 564;
    private MyDiscoveryAdpter adpter;
    private PullToRefreshListView lv;
    /**
     * page is 1-based; pageSize also decides when load-more is turned off.
     */
    private int page = 1, pageSize = 15;
    private long userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_discovery, container, false);
        initView(v);
        return v;

    }

    public void initView(View v) {

        errorLayout = v.findViewById(R.id.errorLayout);
        retryBtn = v.findViewById(R.id.retryBtn);
        retryBtn.setOnClickListener(this);
        noDataLayout = v.findViewById(R.id.include_nodata_layout);
        timeLine = v.findViewById(R.id.timeLine);
        lv = (PullToRefreshListView) v.findViewById(R.id.listView);
        adpter = new MyDiscoveryAdpter(getActivity(), data);
        lv.setAdapter(adpter);
        lv.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {

            @Override
            public void onRefresh() {
                page = 1;
                lv.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                httpGetMyDiscovery();

            }

            @Override
            public void onLoadMore() {
                page++;
                LogUtil.show("page:" + page);
                httpGetMyDiscovery();
            }
        });
        lv.setPullLoadEnable(true);
        // Starting the refresh fires onRefresh, so the first page is requested as soon as the view
        // is built.
        lv.startRefreshing();

    }

    /**
     * Must be set before the first refresh fires; while userId is 0 or negative,
     * httpGetMyDiscovery sends no request.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    private void httpGetMyDiscovery() {
        if (userId > 0) {
            // The signed-in user's own id goes to the "my" endpoint, and any other id to the
            // per-user endpoint.
            if (userId == GApp.instance().getUid()) {
                GApp.instance().getWtHttpManager().getMyDiscoveryList(this, page, pageSize, TOKEN_GET_DISCOVERY);
            } else {
                GApp.instance().getWtHttpManager().getUserDiscoveryList(this, userId, page, pageSize, TOKEN_GET_DISCOVERY);
            }
        }
    }

    private void showlistLayout() {

        errorLayout.setVisibility(View.GONE);
        lv.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
    }

    private void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
        lv.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
    }

    private void showNodataLayout() {

        errorLayout.setVisibility(View.GONE);
        lv.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Message 1 stops the list's refresh indicator.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (lv != null) {
                    lv.stopRefresh();
                }
            }
        }
    };

    @Override
    public void onCacel(int token) {

    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        lv.stopRefresh();
        if (token == TOKEN_GET_DISCOVERY && ResultData.hasSuccess(resultData)) {
            ArrayList<HashMap<String, Object>> m = resultData.getMyDiscoveryInfos();
            // A first page with a non-null result replaces the old rows; on a null result the old
            // rows are kept.
            if (page <= 1 && m != null) {
                data.clear();
            }

            if ((m != null && m.size() > 0)) {
                Comparater comparator = new Comparater();
                Collections.sort(m, comparator);

                data.addAll(m);
                showlistLayout();
                timeLine.setVisibility(View.VISIBLE);
                adpter.notifyDataSetChanged();
                lv.setPullLoadEnable(true);
            } else {
                // An empty first page shows the no-data view; an empty later page keeps the rows
                // already shown.
                if (page <= 1) {
                    adpter.notifyDataSetChanged();
                    lv.setVisibility(View.GONE);
                    timeLine.setVisibility(View.GONE);
                    showNodataLayout();
                }
                lv.setPullLoadEnable(false);
            }
            // A page shorter than pageSize is taken as the last one, e.g. 9 rows with pageSize 15
            // turns load-more off.
            if (m != null && m.size() < pageSize) {
                lv.setPullLoadEnable(false);
            }

        }
    }

    /**
     * Sorts rows by their "key" value parsed as "yyyy-MM". A later month in arg0 gives -1, so it
     * comes first, and a parse failure gives 0.
     */
    class Comparater implements Comparator<HashMap<String, Object>> {

        @SuppressLint("SimpleDateFormat")
        @Override
        public int compare(HashMap<String, Object> arg0, HashMap<String, Object> arg1) {
            String key1 = arg0.get("key").toString();
            String key2 = arg1.get("key").toString();
            int ret = 0;
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
            if (key1 != "" && key2 != "") {
                try {
                    long stime1 = df.parse(key1).getTime();
                    long stime2 = df.parse(key2).getTime();
                    if (stime1 < stime2) {
                        ret = 1;
                    } else {
                        ret = -1;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        // Makes updateHandler stop the refresh indicator.
        updateHandler.sendEmptyMessageAtTime(1, 100);
        showErrorLayout();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.retryBtn:
                showlistLayout();
                // Restarting the refresh fires onRefresh, which sets page back to 1.
                lv.startRefreshing();
                break;
            default:
                break;
        }

    }
}
