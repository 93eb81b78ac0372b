/*
 * Shows an exchange mall list that can be filtered by three tabs. The list is loaded first from a
 * local cache and then from the network. initData shows the loading layout, renders any cached
 * list, then sends the request. onSuccessful replaces originalList, re-renders it and overwrites
 * the cache with the raw response string, while failures switch to the error layout. Every render
 * goes through filterListData, which derives the adapter's list from originalList and currentType,
 * so a tab change and a reload never undo each other.
 */
package com.belnenia.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.BusinessEventInfo;
import com.belnenia.entity.ExchangeInfo;
import com.belnenia.methods.BusinessEventHelper;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ExchangeMallListParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.adapter.ExchangeMallListAdapter;
import com.belnenia.util.CacheFileUtil;

import java.util.ArrayList;

import com.belnenia.util.Utils;

/**
 * 兑换商城
 */
public class ExchangeMallListActivity extends BaseActivity implements UICallBack, View.OnClickListener, AdapterView.OnItemClickListener {
    
    /**
     * Key under which the raw list response is saved and later read back by initData, so the
     * cached text must be something ExchangeMallListParser can parse.
     */
    public static final String cacheKey = "exchangeMallCache";
    /**
     * Token sent with the list request and checked in each network callback to recognise its
     * response.
     */
    private static final int GET_LIST_DATA = 0;

    /**
     * Tab filter values held in currentType; filterListData treats items of type 0 as vouchers and
     * any other type as goods.
     */
    private static final int TYPE_ALL = 0;//全部类型
    private static final int TYPE_CASHING = 1;//代金券
    private static final int TYPE_GOODS = 2;//商品

    /**
     * Request code for the item detail screen; onActivityResult reloads the list when that screen
     * returns RESULT_OK.
     */
    private static final int ACTIVITY_RESULT_EXCHANGE_ITEM = 0;
    
    private View contentLayout;
    private View loadingLayout;
    private View errorLayout;
    
    private TextView allTag;
    private TextView cashingTag;
    private TextView couponTag;
    private View tagLine1;
    private View tagLine2;
    private ListView listView;
    private ExchangeMallListAdapter adapter;
    
    /**
     * Unfiltered list from the latest cache read or successful response, null until one arrives;
     * it is kept so tab switches can refilter without a new request.
     */
    private ArrayList<ExchangeInfo> originalList;
    
    /**
     * Selected tab, which survives reloads so fresh data is filtered the same way.
     */
    private int currentType = TYPE_ALL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_mall_list);
        initView();
        initData();
    }


    private void initView(){
        errorLayout = findViewById(R.id.errorLayout);
        contentLayout = findViewById(R.id.contentLayout);
        loadingLayout = findViewById(R.id.loadingLayout);
    
        allTag = (TextView)findViewById(R.id.allTag);
        cashingTag = (TextView)findViewById(R.id.cashingTag);
        couponTag = (TextView)findViewById(R.id.couponTag);

        tagLine1 = findViewById(R.id.tagLine1);
        tagLine2 = findViewById(R.id.tagLine2);
        

        listView = (ListView) findViewById(R.id.listView);
        adapter = new ExchangeMallListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        allTag.setOnClickListener(this);
        cashingTag.setOnClickListener(this);
        couponTag.setOnClickListener(this);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.retryBtn).setOnClickListener(this);
    }
    
    private void initData(){
        showLoadingLayout();
        //先获取缓存数据
        CacheFileUtil.getCache(cacheKey, new CacheFileUtil.CacheListener() {
            @Override
            public void onGetCache(String cache) {
                ExchangeMallListParser parser = new ExchangeMallListParser();
                parser.parser(cache);
                // A missing or unparsable cache leaves list null, so the loading layout stays up
                // until the network result arrives.
                if(parser.list != null){
                    showContentLayout();
                    originalList = parser.list;
                    filterListData();
                }
            }
        });
        
        //然后再获取网络数据
        getListData();
    }
    
    /**
     * Gives the chosen tab the selected background and text colour and greys the others. It also
     * sets the two divider margins: 0 keeps a divider full height, and 12dp top and bottom
     * shortens it. For TYPE_ALL only tagLine2 is shortened, for TYPE_GOODS only tagLine1, and for
     * TYPE_CASHING neither.
     */
    private void updateTagView(int tag){

        int dp12 = Utils.dipToPx(this, 12);
        LinearLayout.LayoutParams tagLine1Lp = (LinearLayout.LayoutParams)tagLine1.getLayoutParams();
        LinearLayout.LayoutParams tagLine2Lp = (LinearLayout.LayoutParams)tagLine2.getLayoutParams();
        
        switch (tag){
            case TYPE_ALL:
                allTag.setBackgroundResource(R.drawable.my_wallet_tab_selected_bg);
                cashingTag.setBackgroundResource(0);
                couponTag.setBackgroundResource(0);

                allTag.setTextColor(getResources().getColor(R.color.color_ef5088));
                cashingTag.setTextColor(getResources().getColor(R.color.color_666666));
                couponTag.setTextColor(getResources().getColor(R.color.color_666666));

                tagLine1Lp.topMargin = 0;
                tagLine1Lp.bottomMargin = 0;
                tagLine2Lp.topMargin = dp12;
                tagLine2Lp.bottomMargin = dp12;
                
                break;
            case TYPE_CASHING:
                allTag.setBackgroundResource(0);
                cashingTag.setBackgroundResource(R.drawable.my_wallet_tab_selected_bg);
                couponTag.setBackgroundResource(0);

                allTag.setTextColor(getResources().getColor(R.color.color_666666));
                cashingTag.setTextColor(getResources().getColor(R.color.color_ef5088));
                couponTag.setTextColor(getResources().getColor(R.color.color_666666));

                tagLine1Lp.topMargin = 0;
                tagLine1Lp.bottomMargin = 0;
                tagLine2Lp.topMargin = 0;
                tagLine2Lp.bottomMargin = 0;
                
                break;
            case TYPE_GOODS:
                allTag.setBackgroundResource(0);
                cashingTag.setBackgroundResource(0);
                couponTag.setBackgroundResource(R.drawable.my_wallet_tab_selected_bg);

                allTag.setTextColor(getResources().getColor(R.color.color_666666));
                cashingTag.setTextColor(getResources().getColor(R.color.color_666666));
                couponTag.setTextColor(getResources().getColor(R.color.color_ef5088));

                tagLine1Lp.topMargin = dp12;
                tagLine1Lp.bottomMargin = dp12;
                tagLine2Lp.topMargin = 0;
                tagLine2Lp.bottomMargin = 0;
                
                break;
        }
    }
    
    /**
     * With TYPE_ALL, or no data yet, originalList itself (possibly null) goes to the adapter;
     * otherwise a new list is built. For example, items of types [0, 2, 0] give two items under
     * TYPE_CASHING and one under TYPE_GOODS.
     */
    private void filterListData(){

        ArrayList<ExchangeInfo> tempList;
        
        if(originalList == null || currentType == TYPE_ALL){
            tempList = originalList;
        }else{
            tempList = new ArrayList<>();
            
            for(ExchangeInfo item : originalList){
                if(currentType == TYPE_CASHING){
                    if(item.type == 0){
                        tempList.add(item);
                    }
                }else if(currentType == TYPE_GOODS){
                    if(item.type != 0){
                        tempList.add(item);
                    }
                }
            }
        }
        
        adapter.refreshList(tempList);
    }
    
    private void getListData(){
        GApp.instance().getWtHttpManager().getExchangeMallList(this, GET_LIST_DATA);
    }
    
    private void showLoadingLayout(){
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
    }
    private void showErrorLayout(){
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }
    private void showContentLayout(){
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    } 
    
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
            case R.id.allTag:
                currentType = TYPE_ALL;
                updateTagView(currentType);
                filterListData();
                break;
            case R.id.cashingTag:
                currentType = TYPE_CASHING;
                updateTagView(currentType);
                filterListData();
                break;
            case R.id.couponTag:
                currentType = TYPE_GOODS;
                updateTagView(currentType);
                filterListData();
                break;
            // Retry shows the loading layout again before re-requesting, so a second failure
            // returns to the error layout.
            case R.id.retryBtn:
                showLoadingLayout();
                getListData();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position indexes the filtered list held by the adapter, not originalList.
        ExchangeInfo data = adapter.getItem(position);
        ExchangeItemDetailActivity.startThisActivity(this, data, ACTIVITY_RESULT_EXCHANGE_ITEM);
        
        // Records a business event with a fixed key each time an item is opened.
        BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("qb4", 0));
    }

    @Override
    public void onSuccessful(ResultData data, int token, int tokenkey) {
        // Only a successful result for this token updates the list; a failed result for it shows
        // the error layout, and other tokens are ignored.
        if(ResultData.hasSuccess(data)){
            if(tokenkey == GET_LIST_DATA){
                
                ExchangeMallListParser response = (ExchangeMallListParser)data.inflater();
    
                // Content is shown even when inflation gives null, in which case the list already
                // on screen is kept.
                showContentLayout();
                
                if(response != null){
                    originalList = response.list;
                    // The cache is written only after a non-null parse, with the raw data string,
                    // so initData can parse it again on the next visit.
                    filterListData();
                    
                    //缓存列表数据，以便下次进来时先展示缓存数据
                    CacheFileUtil.saveCache(cacheKey, data.getDataStr());
                }
                
            }
        }else if(tokenkey == GET_LIST_DATA){
            showErrorLayout();
        }
    }

    @Override
    public void onNetError(int status, String errormsg, int token, int tokenkey) {
        // A network failure shows the error layout even if cached content is already on screen.
        if(tokenkey == GET_LIST_DATA){
            showErrorLayout();
        }
    }

    @Override
    public void onCacel(int tag) {

    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Reloads without showing the loading layout, so the current list stays visible until the
        // response replaces it.
        if(resultCode == RESULT_OK && requestCode == ACTIVITY_RESULT_EXCHANGE_ITEM){
            //刷新数据
            getListData();
        }
        
    } 
}
