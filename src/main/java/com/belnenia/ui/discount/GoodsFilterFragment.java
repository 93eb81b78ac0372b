/*
 * Shows a paged, pull-to-refresh list of goods from the server, filtered by a discount type and a
 * search keyword that the host sets through FilterInterface. Every fetch goes through
 * getGoodsList, which stores the returned task id in lastRequestId. onSuccessful and onNetError
 * act only on the response whose task id matches, so responses to older requests are ignored.
 * Discount or keyword changes go through delayGetOnLineData, which waits 500 ms on the handler and
 * then reloads from page 1. The show methods switch between the list, loading, error and a lazily
 * inflated empty-result view.
 */
package com.belnenia.ui.discount;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.base.BaseFragment;
import com.belnenia.entity.MapGoodsInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.GoodsDiscountListParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.FeedbackActivity;
import com.belnenia.ui.activity.GoodsDetailActivity;
import com.belnenia.ui.adapter.MapListGoodsAdapter;
import com.belnenia.ui.view.pulltorefresh.IPullToRefresh;
import com.belnenia.ui.view.pulltorefresh.PullToRefreshListView;
import com.belnenia.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

/**
 *  商品列表页
 */
public class GoodsFilterFragment extends BaseFragment implements View.OnClickListener,UICallBack,FilterInterface, IPullToRefresh.OnRefreshListener{

    /**
     * Token sent with each list request and checked in the callbacks to tell list responses apart
     * from feedback responses.
     */
    private static final int GET_GOODS_LIST = 1;
    /**
     * Message code for the delayed reload. It has the same value as GET_GOODS_LIST, but one is
     * only used for handler messages and the other only for callback tokens.
     */
    private static final int HANDLER_GET_GOODS_LIST = 1;
    private static final int POST_SUGGEST = 2;

    private PullToRefreshListView listView;
    private View loadingLayout;
    private View errorLayout;
    private View suggestView;

    /**
     * Index into discountArray. 0 sends no discount filter, and 1 and 2 map to the request strings
     * built in getGoodsList.
     */
    private int discountPosition = 0;
    private String keyword = "";
    private MapListGoodsAdapter adapter;
    private static final int PAGE_SIZE = 15;
    /**
     * Next page to request, counting from 1. It is reset to 1 for a fresh load and advanced only
     * after a successful response that matches lastRequestId.
     */
    private int page = 1;
    private ArrayList<MapGoodsInfo> goodsList;
    /**
     * Display labels for the discount types, read from resources when the fragment is constructed.
     * Its length bounds discountPosition.
     */
    private String[] discountArray= GApp.instance().getResources().getStringArray(R.array.normal_discount_filter);
    private EditText suggestEditText;
    /**
     * Task id of the latest list request. It is reset to 0 once that request's success response
     * has been handled.
     */
    private int lastRequestId = 0;





    /**
     * Runs the delayed reload on the main thread. page goes back to 1 first, so the result
     * replaces the list instead of being appended to it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLER_GET_GOODS_LIST:
                page = 1;
                getGoodsList();
                break;

            default:
                break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.activity_discount_page_listview, container,false);
        initView(v);
        initData();
        return v;
    }

    private void initView(View v){
        errorLayout = v.findViewById(R.id.errorLayout);
        loadingLayout= v.findViewById(R.id.loadingLayout);
        listView=(PullToRefreshListView) v.findViewById(R.id.listView);

        // Pauses image loading while the list scrolls or flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
                // Uses the list view's own adapter, so position is resolved the same way the list
                // counts its rows.
                MapGoodsInfo info = (MapGoodsInfo) listView.getAdapter().getItem(position);
                GoodsDetailActivity.startGoodsDetailActivity(getActivity(), info.goodsId);
            }
        });

        adapter = new MapListGoodsAdapter(getActivity(),null);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.startRefreshing();

        v.findViewById(R.id.retryBtn).setOnClickListener(this);//错误显示 点击重试
    }
    /**
     * Shows the loading layout and requests page 1, since page starts at 1.
     */
    private void initData(){
        showLoadingLayout();
        getGoodsList();
    }

    private void showSuggestView() {
        if (getView() != null) {
            if (suggestView == null) {
                ViewStub viewStub = (ViewStub) getView().findViewById(R.id.emptyDiscountLayout);
                suggestView=viewStub.inflate();
                suggestView.findViewById(R.id.tv_suggest).setOnClickListener(this);
            }
            suggestView.setVisibility(View.VISIBLE);
        }
    }
    private void dismissSuggestView() {
        if (suggestView != null) {
            suggestView.setVisibility(View.GONE);
        }
    }

    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        dismissSuggestView();
    }

    private void showErrorLayout() {
        listView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        dismissSuggestView();
    }

    private void showLoadingLayout() {
        listView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        dismissSuggestView();
    }

    /**
     * Maps discountPosition to the request filter: 1 gives "gvip", 2 gives "both", and anything
     * else gives an empty string. Storing the returned id makes this the only request whose
     * response is acted on.
     */
    private void getGoodsList() {
        String filterStr="";
        if(discountPosition==1){
            filterStr="gvip";
        }else if(discountPosition==2){
            filterStr="both";
        }
        lastRequestId = GApp.instance().getWtHttpManager().getGoodsList(this,keyword, filterStr, page, PAGE_SIZE, GET_GOODS_LIST);
    }

    /**
     * Does nothing while the fragment is detached. Pending messages are removed first, so three
     * keystrokes 200 ms apart produce a single request 500 ms after the last one.
     */
    private void delayGetOnLineData() {
        if (this.getActivity() != null) {
            showLoadingLayout();
            handler.removeMessages(HANDLER_GET_GOODS_LIST);
            handler.sendEmptyMessageDelayed(HANDLER_GET_GOODS_LIST, 500);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_suggest:
            if(getActivity()!=null){
                 FeedbackActivity.startFeedBackActivity(getActivity(),"suggestion","");
            }
            break;
        // Retry resends with the current page, so a failed load-more retries that same page.
        case R.id.retryBtn:
            showLoadingLayout();
            getGoodsList();

            break;
        default:
            break;
        }
    }

    /**
     * Cycles the discount type. With three labels, position 2 becomes 3, wraps to 0, a delayed
     * reload is queued, and the label for 0 is returned.
     */
    @Override
    public String  switchDiscountType() {
        discountPosition++;
        if(discountPosition >= discountArray.length){
            discountPosition = 0;
        }
        delayGetOnLineData();
        return getDiscountShowStr();
    }

    @Override
    public String getDiscountRequestStr() {
        String str = "";
        if(discountPosition == 1){
            str = "gvip";
        }else if(discountPosition == 2 ){
            str = "both";
        }
        return str;
    }

    /**
     * Resets an out-of-range discountPosition to 0 before indexing the labels.
     */
    @Override
    public String getDiscountShowStr() {
        if(discountPosition>= discountArray.length){
            discountPosition = 0;
        }
        return discountArray[discountPosition];
    }

    /**
     * Null is treated as an empty keyword, and an unchanged keyword triggers no request.
     */
    @Override
    public void setKeyword(String str) {
        if(str == null){
            str = "";
        }
        if(!str.equals(keyword)){
            keyword = str;
            delayGetOnLineData();
        }

    }

    /**
     * Pull-down refresh restarts from page 1 at once, without the delay.
     */
    @Override
    public void onRefresh() {
        page=1;
        getGoodsList();
    }

    /**
     * Requests the current page, which onSuccessful has already advanced past the last page
     * loaded.
     */
    @Override
    public void onLoadMore() {
        getGoodsList();
    }


    @Override
    @Deprecated
    public void onCacel(int token) {
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // A failed result for the current list request is handled like a network error, in the
        // else branch below.
        if (ResultData.hasSuccess(resultData))
            switch (token) {
            case GET_GOODS_LIST:
                if (lastRequestId == taskId) {
                    showListView();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    GoodsDiscountListParser p = (GoodsDiscountListParser) resultData.inflater();
                    if(p!=null){
                        ArrayList<MapGoodsInfo> newGoodsList = p.goodsList;
                        // A full page of 15 or more items means more may exist, so load-more is
                        // enabled; a short or missing page disables it. For example, 15 items on
                        // page 1 enable it and page becomes 2. Then 7 items on page 2 are appended
                        // for 22 in total, and load-more is turned off.
                        if(newGoodsList!=null&&newGoodsList.size()>= PAGE_SIZE){
                            listView.setPullLoadEnable(true);
                        }else{
                            listView.setPullLoadEnable(false);
                        }
                        // Page 1 replaces the list. Later pages are appended, and the list is
                        // created first if it is still null.
                        if (page == 1) {
                            goodsList = newGoodsList != null ? newGoodsList : new ArrayList<MapGoodsInfo>();
                        } else {
                            if(goodsList==null)goodsList=new ArrayList<MapGoodsInfo>();
                            if(newGoodsList!=null)goodsList.addAll(newGoodsList);
                        }
                        if(goodsList.size()==0)showSuggestView();
                        else
                            showListView();
                        adapter.refreshView(goodsList);
                        // page moves on only after the data is applied, so onLoadMore asks for the
                        // following page.
                        page++;
                    }else{
                        // A result with no parsed content clears the list and shows the
                        // empty-result view. page stays unchanged.
                        showSuggestView();
                        goodsList = null;
                        adapter.refreshView(goodsList);
                    }

                    // Clearing the id marks this request as handled.
                    lastRequestId = 0;
                }

                break;


            // Feedback token: closes the host's dialog, which requires the activity to be a
            // BaseActivity, then shows a toast and clears the input.
            case POST_SUGGEST:
                if (this.getActivity() != null) {
                    ((BaseActivity) getActivity()).dismissDialog();
                    ToastUtil.showShort("反馈成功~");
                    suggestEditText.setText("");
                }
                break;

            default:
                break;
            }
        else if (token == GET_GOODS_LIST && lastRequestId == taskId) {
            listView.stopRefresh();
            listView.stopLoadMore();
            showErrorLayout();
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        switch (token) {

        case GET_GOODS_LIST:
            if (lastRequestId == taskId) {
                listView.stopRefresh();
                listView.stopLoadMore();
                showErrorLayout();
            }

            break;


        case POST_SUGGEST:
            if (this.getActivity() != null) {
                ((BaseActivity) getActivity()).dismissDialog();
                ToastUtil.showShort("网络错误~");
            }
            break;

        default:
            break;
        }
    }

}
