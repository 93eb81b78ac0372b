/*
 * Lists malls fetched once from the server and filters them locally, first by discount type and
 * then by the search keyword set through FilterInterface. mallList holds the full result.
 * filterData derives the discount subset into myFilterList, and filterDataByKeyStr narrows that
 * subset by keyword before passing it to the adapter. Changing the discount type reruns both
 * steps, while changing the keyword reruns only the second. The show methods switch between
 * loading, error, the list and a lazily inflated empty-result view, and retry fetches the whole
 * list again.
 */
package com.belnenia.ui.discount;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.base.BaseFragment;
import com.belnenia.entity.BusinessEventInfo;
import com.belnenia.entity.MallBaseInfo;
import com.belnenia.methods.BusinessEventHelper;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.MallDiscountListParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.FeedbackActivity;
import com.belnenia.ui.activity.MallDetailActivity;
import com.belnenia.ui.adapter.MapListMallAdapter;
import com.belnenia.ui.view.indexlistview.CharacterParser;
import com.belnenia.util.StringUtil;
import com.belnenia.util.ToastUtil;

import java.util.ArrayList;

import com.belnenia.util.Utils;

public class MallFilterFragment extends BaseFragment implements View.OnClickListener,UICallBack,FilterInterface{

    private static final int GET_MALL_LIST = 1;
    private static final int POST_SUGGEST=2;

    private ListView listView;
    private View loadingLayout;
    private View errorLayout;
    private View suggestView;

    /**
     * Malls left after the discount filter; the keyword filter reads from this list. It starts
     * empty, so keyword filtering before the first response yields an empty list.
     */
    private ArrayList<MallBaseInfo> myFilterList = new ArrayList<MallBaseInfo>();
    /**
     * Full server result. It stays null until the first successful response, and filterData does
     * nothing while it is null.
     */
    private ArrayList<MallBaseInfo> mallList;
    /**
     * Index into mallDiscountArray. 0 keeps every mall, and 1 and 2 select the discount filters in
     * filterData.
     */
    private int discountPosition = 0;
    private String keyword = ""; //搜索框关键词
    private MapListMallAdapter adapter;
    /**
     * Display labels for the discount types, loaded at construction. Its length bounds
     * discountPosition.
     */
    private String[] mallDiscountArray= GApp.instance().getResources().getStringArray(R.array.mall_discount_filter);
    @SuppressWarnings("unused")
    private EditText suggestEditText;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_discount_mall, container,false);
        initView(v);
        return v;
    }

    private void initView(View v){
        errorLayout = v.findViewById(R.id.errorLayout);
        loadingLayout= v.findViewById(R.id.loadingLayout);
        listView = (ListView) v.findViewById(R.id.listView);
        // A blank footer 30 dp tall adds space below the last mall.
        View view = new View(getActivity());
        view.setLayoutParams(new AbsListView.LayoutParams(0, Utils.dipToPx(getActivity(), 30)));
        listView.addFooterView(view);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
                MallBaseInfo info = (MallBaseInfo) listView.getAdapter().getItem(position);
                if (info == null) return; // the blank footer
                MallDetailActivity.startMallDetailActivity(getActivity(), info.mallId);
                 // Records a business event tagged "lb2" each time a mall is opened.
                 BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("lb2",0));
            }
        });

        adapter = new MapListMallAdapter(getActivity(),null);
        listView.setAdapter(adapter);
        //错误显示 点击重试
        v.findViewById(R.id.retryBtn).setOnClickListener(this);

        // There is no paging here: one request loads every mall.
        showLoadingLayout();
        getMallList();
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


    private void getMallList(){
        GApp.instance().getWtHttpManager().getMallList(this,GET_MALL_LIST);
    }

    /**
     * 根据搜索框文字进行过滤
     *
     * @param filterStr
     */
    private void filterDataByKeyStr(String filterStr) {
        // Does nothing before the adapter exists.
        if(adapter==null)return;
        ArrayList<MallBaseInfo> filterDateList = new ArrayList<MallBaseInfo>();
        if (TextUtils.isEmpty(filterStr)) {
            // filterDateList now refers to myFilterList itself.
            filterDateList = myFilterList;
        } else {
            filterDateList.clear();
            // A mall matches if its name contains the keyword, ignoring case, or if the value
            // CharacterParser.getSelling gives for the name starts with the keyword exactly as
            // typed. For example, keyword "Ab" matches a mall named "xaby" through the name test.
            for (MallBaseInfo mall : myFilterList) {
                String name = mall.mallName;
                String pinyin =CharacterParser.getInstance().getSelling(name);
                if (name.toLowerCase().indexOf(filterStr.toLowerCase()) != -1
                        || pinyin.startsWith(filterStr.toString())) {
                    filterDateList.add(mall);
                }
            }

        }
        adapter.refreshView(filterDateList);
    }

    private void filterData() {
        // Does nothing until a list has arrived and the adapter exists.
        if(mallList==null||adapter==null)return;
        ArrayList<MallBaseInfo> filterDateList = new ArrayList<MallBaseInfo>();
        if(discountPosition==0){
            filterDateList = mallList;
        }else{
            filterDateList.clear();
            // Position 1 keeps malls whose mallDiscountCount is above zero. Position 2 also keeps
            // malls that only have a mallShopDiscountCount above zero. For example, a mall with
            // counts 0 and 3 is dropped at 1 but kept at 2.
            for (MallBaseInfo brandInfo : mallList) {
                boolean isDiscoundTypeNeedAdd=false;
                if(discountPosition==1){
                    if(brandInfo.mallDiscountCount>0)
                        isDiscoundTypeNeedAdd=true;
                }else if(discountPosition==2){
                    if(brandInfo.mallDiscountCount>0||brandInfo.mallShopDiscountCount>0)
                        isDiscoundTypeNeedAdd=true;
                }
                if(isDiscoundTypeNeedAdd)
                    filterDateList.add(brandInfo);
            }
        }
        // Saved so that a later keyword change filters within this discount subset.
        myFilterList = filterDateList;
        // When a keyword is set, the keyword step refreshes the adapter instead. Otherwise an
        // empty subset shows the empty-result view.
        if(!StringUtil.isEmptyString(keyword)){
            filterDataByKeyStr(keyword);
        }else{
            if(filterDateList!=null&&filterDateList.size()!=0){
                showListView();
            }else{
                showSuggestView();
            }
            adapter.refreshView(filterDateList);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_suggest: //商场搜索不到 问题反馈
            if(getActivity()!=null){
                 FeedbackActivity.startFeedBackActivity(getActivity(),"suggestion","");
            }
            break;
        // Retry fetches all malls again, and the current filters are reapplied when they arrive.
        case R.id.retryBtn:
            showLoadingLayout();
            getMallList();
            break;

        default:
            break;

        }
    }

    /**
     * Cycles the discount type, wrapping to 0 after the last label, and filters locally without a
     * request.
     */
    @Override
    public String switchDiscountType() {
        discountPosition++;
        if(discountPosition >= mallDiscountArray.length){
            discountPosition = 0;
        }
        filterData();
        return  this.getDiscountShowStr();
    }

    /**
     * Request strings for positions 1 and 2. Position 0, or any other value, gives an empty
     * string.
     */
    @Override
    public String getDiscountRequestStr() {
        String str = "";
        if(discountPosition == 1){
            str = "mall_discount";
        }else if(discountPosition == 2 ){
            str = "both";
        }
        return str;
    }

    /**
     * Resets an out-of-range position to 0 before indexing the labels.
     */
    @Override
    public String getDiscountShowStr() {
        if(discountPosition>= mallDiscountArray.length){
            discountPosition = 0;
        }
        return mallDiscountArray[discountPosition];
    }

    @Override
    public void setKeyword(String str) {

        // Null is treated as empty, and an unchanged keyword does no filtering.
        if(str == null){
            str = "";
        }
        if(!str.equals(keyword)){
            keyword = str;
            // Filters only within myFilterList, so the current discount choice stays applied.
            filterDataByKeyStr(keyword);
        }

    }


    @SuppressWarnings("rawtypes")
    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        switch (token) {
        case GET_MALL_LIST:
            // A failed result shows the empty-result view rather than the error layout.
            if(ResultData.hasSuccess(resultData)){
                showListView();
                MallDiscountListParser p = (MallDiscountListParser) resultData.inflater();
                if(p!=null){
                    // Both lists first point at the full result. filterData then replaces
                    // myFilterList with the discount subset and decides between the list and the
                    // empty view. For an empty result, the suggest view has already been shown
                    // before that.
                    mallList = p.mallList;
                    myFilterList = mallList;
                    if(mallList==null||mallList.size()==0)
                        showSuggestView();
                    filterData();

                }
            }else showSuggestView();
            break;

        default:
            break;
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {

        // Task ids are not compared here, so any list error shows the error layout.
        switch (token) {
        case GET_MALL_LIST:
            showErrorLayout();
            break;



        // Feedback token: closes the host dialog, which requires the activity to be a
        // BaseActivity, and shows a short network-error toast.
        case POST_SUGGEST: //反馈
            if (this.getActivity() != null) {
                ((BaseActivity) getActivity()).dismissDialog();
                ToastUtil.showShort("网络错误~");
            }
            break;

        default:
            break;
        }
    }

    @Override
    @Deprecated
    public void onCacel(int token) {
    }

}
