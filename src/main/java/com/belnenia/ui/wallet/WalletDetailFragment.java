/*
 * Shows the user's wallet records in a pull-to-refresh list, one page at a time, and switches
 * between a content view, an empty view and an error view. Pull-to-refresh resets the shared page
 * counter to 1 and load-more keeps it, then both send the same list request. The results come back
 * through onSuccessful or onNetError, tagged with the GET_WALLET_LIST_DATA token. On the first
 * page, checkHasNewCredit compares the records with an id stored in preferences and may show a
 * dialog. onResume sends a separate mark-read request when a stored state flag is positive, and a
 * reply to that request clears the flag.
 */
package com.belnenia.ui.wallet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.data.pref.UserPrefManager;
import com.belnenia.entity.BusinessEventInfo;
import com.belnenia.entity.WalletDetailItemInfo;
import com.belnenia.methods.BusinessEventHelper;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.network.http.packet.WalletDetailListParser;
import com.belnenia.ui.adapter.WalletDetailListAdapter;
import com.belnenia.ui.view.OptionDialog;
import com.belnenia.ui.view.pulltorefresh.IPullToRefresh;
import com.belnenia.ui.view.pulltorefresh.PullToRefreshListView;
import com.belnenia.util.ToastUtil;

import java.util.ArrayList;

/**
 * 送钱记录
 */

public class WalletDetailFragment extends Fragment implements UICallBack, View.OnClickListener, AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    private WalletDetailListAdapter adapter;
    private View errorLayout;
    private View zeroLayout;
    private View contentLayout;
    /**
     * The page counter starts at 1. Pull-to-refresh sets it back to 1, and onSuccessful raises it
     * only after a page with records arrives, so onLoadMore asks for the next page not yet shown.
     */
    private int page = 1;
    /**
     * Sent with every list request. onSuccessful judges whether more pages exist by comparing a
     * page's size with the literal 20, which equals this value.
     */
    private final int PAGE_SIZE = 20;
    /**
     * The callbacks get these tokens back and use them to tell the list request apart from the
     * mark-read request.
     */
    private final static int GET_WALLET_LIST_DATA = 0;
    private final static int GET_WALLET_SET_READ = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(com.belnenia.R.layout.activity_fragment_wallet_detail, container, false);
        // initView must run first, because initData uses the listView that initView assigns.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        errorLayout = view.findViewById(com.belnenia.R.id.errorLayout);
        contentLayout = view.findViewById(com.belnenia.R.id.contentLayout);
        zeroLayout = view.findViewById(com.belnenia.R.id.zeroLayout);
        listView = (PullToRefreshListView) view.findViewById(com.belnenia.R.id.listView);
        adapter = new WalletDetailListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setPullRefreshEnable(true);

        zeroLayout.setOnClickListener(this);
        view.findViewById(com.belnenia.R.id.retryBtn).setOnClickListener(this);
    }

    private void initData() {
        listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Restarting at page 1 makes onSuccessful replace the adapter data instead of
                // appending to it.
                page = 1;
                getWalletListData();
            }

            @Override
            public void onLoadMore() {
                getWalletListData();

            }
        });

        listView.setPullRefreshEnable(true);
        listView.startRefreshing();
    }

    private void getWalletListData() {
        GApp.instance().getWtHttpManager()
                .getWalletDetailList(this, page, PAGE_SIZE, GET_WALLET_LIST_DATA);
    }

    /**
     * Used only when the first page comes back empty; an empty later page only shows a toast.
     */
    private void showZeroLayout() {
        zeroLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Shown both for network errors and for list replies that ResultData.hasSuccess rejects.
     */
    private void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        zeroLayout.setVisibility(View.GONE);
    }

    private void showContentLayout() {
        zeroLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions do not include the list's header views, so the header count is
        // subtracted before the lookup.
        position -= listView.getHeaderViewsCount();
        WalletDetailItemInfo item = adapter.getItem(position);
        if (item != null) {
            // Types 0 to 2 open the cash info screen and type 3 opens the receipt detail. Type 4
            // returns before the flag and the event are recorded. Any other type skips navigation
            // but still sets the flag and records the event.
            switch (item.type) {
                case 0:
                case 1:
                case 2:
                    CashInfoActivity.startCashInfoAcitivity(getActivity(), item.id, false);
                    break;
                case 3:
                    RecieptDetailActivity.startThisActivity(getActivity(), item.id);
                    break;
                case 4:
                    return;
            }
            // Nothing in this class sets the flag back to false; it stays true until a caller
            // passes false to setClickItemHandler.
            setClickItemHandler(true);
            BusinessEventHelper.getInstance().saveEventInfo(
                    new BusinessEventInfo("qb8", 0));
        }
    }

    private boolean isClickItem = false;

    public boolean isClickItemHandler() {
        return this.isClickItem;
    }

    /** 在点击某一条记录后，需要置此flag为true */
    public void setClickItemHandler(boolean flag) {
        this.isClickItem = flag;
    }

    @Override
    public void onClick(View v) {
        // Tapping the empty view opens the brand list screen. Retry makes the list visible again
        // before it restarts the refresh.
        switch (v.getId()) {
            case com.belnenia.R.id.zeroLayout:
                ScanBrandListActivity.startThisActivity(getActivity());
                break;
            case com.belnenia.R.id.retryBtn:
                showContentLayout();
                listView.startRefreshing();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCacel(int taskId) {

    }

    @Override
    public void onSuccessful(ResultData rd, int taskId, int token) {
        // The mark-read token is checked below, outside this test, so the stored state flag is
        // reset whenever that reply reaches this method, successful or not.
        if (ResultData.hasSuccess(rd)) {
            if (token == GET_WALLET_LIST_DATA) {
                // Both stop calls run every time, because refresh and load-more share one token
                // and this code cannot tell which one started the request.
                listView.stopRefresh();
                listView.stopLoadMore();
                // If the parser is null, neither the layouts nor the page counter change.
                WalletDetailListParser p = (WalletDetailListParser) rd.inflater();
                if (p != null) {
                    ArrayList<WalletDetailItemInfo> list = p.walletList;
                    if (list != null && list.size() > 0) {
                        showContentLayout();
                        // The adapter's existing list is reused when there is one, so appended
                        // pages collect in it; a null list is replaced by a new one.
                        ArrayList<WalletDetailItemInfo> adapterData = adapter.getList();
                        if (adapterData == null) {
                            adapterData = new ArrayList<WalletDetailItemInfo>();
                        }
                        // checkHasNewCredit runs before the clear and looks only at the newly
                        // received page, matching it against the id saved on the previous
                        // first-page load.
                        if (page == 1) {
                            // 修改最新的credit_id到本地
                            checkHasNewCredit(list);
                            adapterData.clear();
                        }
                        page += 1;
                        adapterData.addAll(list);
                        adapter.refreshList(adapterData);
                        // A full page keeps load-more on, because more records may follow. For
                        // example, 20 items leave it enabled, while 7 items turn it off.
                        if (list.size() < 20) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                    } else {
                        // With no records, page 1 means the wallet has no records at all, and a
                        // later page means the end has been reached. page is not raised in either
                        // case.
                        if (page == 1) {
                            showZeroLayout();
                        } else {
                            ToastUtil.showShort("已经到底了~");
                        }
                        listView.setPullLoadEnable(false);
                    }
                }
            }
        } else if (token == GET_WALLET_LIST_DATA) {
            showErrorLayout();
        }
        if (token == GET_WALLET_SET_READ) {
            UserPrefManager.setPrefInt("pref.key.wallet.detail.state", 0);
        }
    }

    @Override
    public void onNetError(int errorCode, String errorMsg, int taskId, int token) {
        // Errors from the mark-read request are ignored here, so the state flag stays set and the
        // request is sent again on the next resume.
        if (token == GET_WALLET_LIST_DATA) {
            listView.stopRefresh();
            listView.stopLoadMore();
            showErrorLayout();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This only runs for a logged-in user. A stored state above 0 means there are records not
        // yet viewed; a missing value reads as 0.
        if (GApp.instance().isLogin()) {
            int hasNewWalletDetails =
                    UserPrefManager
                            .getPrefInt("pref.key.wallet.detail.state", 0);
            if (hasNewWalletDetails > 0) {
                setWalletDetailRead();
            }
        }
    }

    /** 设置已浏览过送钱记录了 */
    private void setWalletDetailRead() {
        GApp.instance().getWtHttpManager().setWalletDetailRead(this, GET_WALLET_SET_READ);
    }

    /**
     * 检测是否有新的credit记录
     */
    private void checkHasNewCredit(ArrayList<WalletDetailItemInfo> newResp) {
        // Without an activity there is nowhere to show the dialog, so the method returns without
        // counting or saving a new id.
        if (getActivity() == null)
            return;
        int newCreditCnt = 0;
        String lastId = UserPrefManager.getPrefString("pref.key.wallet_credit_id",
                "");
        // With no saved id the count stays 0 and the newest id is saved as the baseline, so no
        // dialog is shown.
        if (TextUtils.isEmpty(lastId) || (newResp == null || newResp.size() <= 0)) {
            // 第一次不需要显示，以最新为基准
            if (newResp != null && newResp.size() > 0) {
                UserPrefManager.setPrefString("pref.key.wallet_credit_id",
                        newResp.get(0).id);
            }
        } else {
            // The scan runs from the newest entry (start of the list) toward the oldest. Once the
            // saved id is matched, the find flag stays set, so only type-3 entries newer than the
            // saved id are counted. For example, with three type-3 entries holding receipts 5, 3
            // and 2, where the middle one has the saved id, the count is 5.
            boolean find = false;
            for (int i = 0; i < newResp.size(); i++) {
                String iId = newResp.get(i).id;
                int type = newResp.get(i).type;
                if (!find && lastId.equals(iId)) {
                    find = true;
                }
                if (!find && type == 3) {
                    newCreditCnt += newResp.get(i).reciept;
                }
            }
            // 保存新的credit id，标识已经看过新的记录
            UserPrefManager.setPrefString("pref.key.wallet_credit_id",
                    newResp.get(0).id);
        }
        // The dialog receives the sum of the counted entries' reciept values, not the number of
        // entries, and it appears only when that sum is above zero.
        if (newCreditCnt > 0) {
            OptionDialog.showGlodView(getActivity(), newCreditCnt, null);
        }
    }

}
