/*
 * Shows a brand list that can be jumped through by sidebar letter and filtered by a style tag, a
 * discount mode and a keyword. On creation it shows the loading view and fills the list from a
 * cached response if one exists. It then always requests the list over HTTP, and a successful
 * response rebuilds the style tags, replaces brandList and saves the raw response to the cache.
 * Filters chain: filterData narrows brandList by brandStyleFilterKey and discountPosition into
 * myFilterList, then filterDataByKeyStr narrows myFilterList by keyword before the adapter is
 * refreshed. The show methods switch between the loading, error, content and suggestion views.
 */
package com.belnenia.ui.discount;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.base.BaseFragment;
import com.belnenia.entity.BrandBaseInfo;
import com.belnenia.entity.BusinessEventInfo;
import com.belnenia.entity.SortBrandInfo;
import com.belnenia.methods.BusinessEventHelper;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.BrandDiscountListParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.BrandDetailActivity;
import com.belnenia.ui.activity.FeedbackActivity;
import com.belnenia.ui.adapter.BrandDiscountAdapter;
import com.belnenia.ui.view.indexlistview.CharacterParser;
import com.belnenia.ui.view.indexlistview.SideBar;
import com.belnenia.util.CacheFileUtil;
import com.belnenia.util.StringUtil;
import com.belnenia.util.ToastUtil;

import java.util.ArrayList;

import com.belnenia.util.Utils;

public class BrandFilterFragment extends BaseFragment implements View.OnClickListener, UICallBack, FilterInterface {

    /**
     * Request tokens passed with HTTP calls and handed back to onSuccessful and onNetError, which
     * switch on them to tell which request finished.
     */
    private static final int GET_BRAND_LIST = 1;
    private static final int POST_SUGGEST = 2;
    /**
     * Key under which the raw brand-list response is read in initData and saved after a successful
     * request.
     */
    private static final String cacheKey = "BrandFilter";

    private TextView indexListViewDialog;
    private SideBar indexListViewSidebar;
    private ListView listView;
    private TableLayout moreStyleLayout,hotStyleLayout;
    private View errorLayout,loadingLayout,suggestView;
    private EditText suggestEditText;

    private TextView moreStyleBtn;
    /**
     * An empty value means no style filter; refreshListDataByStyle sets it and filterData reads
     * it.
     */
    private String brandStyleFilterKey ="";
    /**
     * The reference is replaced, not mutated, on each load. The adapter is built on the first,
     * empty instance and gets later lists through refreshView.
     */
    private ArrayList<SortBrandInfo> brandList=new ArrayList<SortBrandInfo>(); //所有品牌
    /**
     * When no style or discount filter is active, filterData makes this the same object as
     * brandList instead of a copy.
     */
    private ArrayList<SortBrandInfo> myFilterList =new ArrayList<SortBrandInfo>();    //按条件筛选之后的品牌
    /**
     * Applied last, on top of myFilterList; changed only through setKeyword.
     */
    private String keyword = "";	// 品牌关键字
    private BrandDiscountAdapter adapter;
    /**
     * Index into brandDiscountArray. In filterData, 0 keeps every brand, 1 keeps brands with
     * gvipCount > 0, and 2 keeps brands with discountCount > 0 or gvipCount > 0.
     */
    private int discountPosition =0;
    /**
     * Resolved when the fragment object is constructed, through the application instance, so it is
     * ready before the fragment is attached.
     */
    private String[] brandDiscountArray = GApp.instance().getResources().getStringArray(R.array.normal_discount_filter);
    /**
     * setTagSelectedState compares against this to ignore a second tap on the tag that is already
     * selected, and hideMoreStyleLayout uses it to decide the "更多" highlight.
     */
    private View currentSelectedView=null;				//当前高亮的条件View

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_discount_brand, container, false);
        // initView must run before initData, because the cache callback and the show methods use
        // the views and the adapter it creates.
        initView(v);
        initData();
        return v;
    }

    private void initView(View v) {
        indexListViewDialog = (TextView) v.findViewById(R.id.indexListViewDialog);
        indexListViewSidebar = (SideBar) v.findViewById(R.id.indexListViewSidebar);
        listView = (ListView) v.findViewById(R.id.listView);

        // Adds a blank 30dp footer row under the last brand. It has no data item, which is why the
        // item-click listener checks the position.
        View view=new View(getActivity());
        view.setLayoutParams(new AbsListView.LayoutParams(0, Utils.dipToPx(getActivity(), 30)));
        listView.addFooterView(view);
        listView.setOnItemClickListener(onItemClickListener);

        adapter = new BrandDiscountAdapter(getActivity(), brandList);
        listView.setAdapter(adapter);

        errorLayout = v.findViewById(R.id.errorLayout);
        loadingLayout = v.findViewById(R.id.loadingLayout);
        hotStyleLayout = (TableLayout) v.findViewById(R.id.hotStyleLayout);
        moreStyleLayout = (TableLayout) v.findViewById(R.id.moreStyleLayout);
        v.findViewById(R.id.retryBtn).setOnClickListener(this);

        indexListViewSidebar.setTextView(indexListViewDialog);
        indexListViewSidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // "热" and "藏" map to the section titles 热门 and 收藏. Any other letter is looked up
                // by its first char. A result of -1 means there is no such section, so the list is
                // left where it is.
                int position = -1;
                if("热".equals(s)){
                    //热门
                    position = adapter.getPositionForSection("热门");
                }else if("藏".equals(s)){
                    //收藏
                    position = adapter.getPositionForSection("收藏");
                }else{
                    position = adapter.getPositionForSection(s.charAt(0));
                }
                if(position != -1){
                    listView.setSelection(position);
                }
            }
        });
    }

    private void initData() {
        // Loading shows first. The cache callback, the network response or the error handler
        // replaces it.
        showLoadingLayout();

        CacheFileUtil.getCache(cacheKey, new CacheFileUtil.CacheListener() {
            @Override
            public void onGetCache(String cacheData) {
                // The UI is filled from the cache only when the cache string is non-empty and
                // parsing gives a non-null styleList.
                if(!StringUtil.isEmptyString(cacheData)){
                    BrandDiscountListParser p=new BrandDiscountListParser();
                    p.parser(cacheData);
                    if(p.styleList!=null){
                        setTopStyleLayout(p.styleList);

                        brandList=p.brandList;
                        if(brandList==null||brandList.size()==0){
                            showSuggestView();
                        }else{
                            // filterData recomputes myFilterList from brandList and the current
                            // filters, then shows the result.
                            myFilterList = brandList;
                            filterData();
                            showContentLayout();
                        }
                    }
                }
            }
        });
        // Requested even when the cache filled the list; a successful response rebuilds everything
        // from the fresh data.
        getBrandList();
    }

    /**
     * 设置头部品牌标签tag
     * @param styleList
     */
    private void setTopStyleLayout(ArrayList<com.belnenia.entity.BrandBaseInfo.Style> styleList) {
        // Both tables are cleared first, so a second load (cache, then network) does not duplicate
        // tags.
        hotStyleLayout.removeAllViews();
        moreStyleLayout.removeAllViews();

        if (styleList==null || styleList.size()<=0) {
            return;
        }

        // The first row holds "全部" plus at most three style tags. For example, with 2 styles
        // hotEnd is 2, and with 7 styles it is 3.
        int hotStyleSize=3;
        int lineSize=5;
        int hotEnd;
        if(styleList.size()>=hotStyleSize){
            hotEnd=3;
        } else {
            hotEnd=styleList.size();
        }

        //首先添加的是一个第一行的全部按钮
        TableRow hotTableRow=new TableRow(getActivity());
        // "全部" carries no Style, so it does not get styleTagClickListener. Its own listener clears
        // the style filter, because setTagSelectedState refreshes only for tagged views.
        TextView allTagTextView=getStyleTagTextView("全部",null);
        allTagTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTagSelectedState(view);
                refreshListDataByStyle("");
            }
        });
        hotTableRow.addView(allTagTextView);

        addStyleView(hotTableRow,styleList, 0,hotEnd);
        hotStyleLayout.addView(hotTableRow);

        // With more than three styles, "更多" goes at the end of the first row and the remaining
        // styles fill moreStyleLayout in rows of five.
        if(styleList.size()>hotStyleSize){
            //如果总风格数大于3，那么就要显示更多
            moreStyleBtn=getStyleTagTextView("更多",null);
            moreStyleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (moreStyleLayout.getVisibility()!=View.VISIBLE) {
                        showMoreStyleLayout();
                    } else{
                        hideMoreStyleLayout();
                    }
                }
            });
            hotTableRow.addView(moreStyleBtn);
            // hotTableRow is already in hotStyleLayout at this point, which hideMoreStyleLayout
            // needs because it reads hotStyleLayout's first child.
            hideMoreStyleLayout();

            int moreStyleSize=styleList.size()-hotStyleSize;
            // Ceiling division. With 14 styles, 11 are left over: 11/5 = 2, plus 1 for the
            // remainder, gives 3 rows covering indexes 3–7, 8–12 and 13.
            int lineNum=moreStyleSize/lineSize+(moreStyleSize%lineSize>0?1:0);

            for (int i = 0; i < lineNum; i++) {
                TableRow tableRow=new TableRow(getActivity());
                int start=hotStyleSize+i*lineSize;
                int end=start+lineSize;
                // Clamps the last row's exclusive end to the list size, so a short last row holds
                // only the styles that are left.
                if (end>=styleList.size()) {
                    end=styleList.size();
                }
                addStyleView(tableRow, styleList, start, end);
                moreStyleLayout.addView(tableRow);
            }
        } else {
            // With three or fewer styles, pads the first row to five children with zero-size
            // views. For 2 styles the row has 3 children, so 2 empty views are added.
            int emptyViewSize=lineSize-hotTableRow.getChildCount();
            for (int i = 0; i < emptyViewSize; i++) {
                View emptyView=new View(getActivity());
                emptyView.setLayoutParams(new TableLayout.LayoutParams(0, 0));
                hotTableRow.addView(emptyView);
            }
        }
        // Highlights "全部". Because it has no Style tag, this call does not change
        // brandStyleFilterKey.
        setTagSelectedState(allTagTextView);
    }

    private void addStyleView(TableRow layout, ArrayList<BrandBaseInfo.Style> styleList,
                              int start, int end) {
        // end is exclusive, matching how setTopStyleLayout computes hotEnd and each row's end.
        for (int i = start; i < end; i++) {
            BrandBaseInfo.Style style=styleList.get(i);
            TextView textView=getStyleTagTextView(style.displayName,style);
            layout.addView(textView);
        }
    }

    /**
     * Only tags given a Style get it as the view tag and the shared listener. Callers passing null
     * ("全部", "更多") attach their own listeners.
     */
    private TextView getStyleTagTextView(String text, BrandBaseInfo.Style style) {
        TextView textView=new TextView(getActivity());
        TableRow.LayoutParams lp=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        // Gives 5dp top and bottom margins, 10dp side margins and 2dp padding.
        int SMALL = Utils.dipToPx(getActivity(), 2);
        int MIDDLE = Utils.dipToPx(getActivity(), 5);

        lp.topMargin=MIDDLE;
        lp.bottomMargin=MIDDLE;
        lp.leftMargin=MIDDLE*2;
        lp.rightMargin=MIDDLE*2;
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(SMALL, SMALL, SMALL, SMALL);
        textView.setTextColor(getResources().getColor(R.color.color_ef5088));
        textView.setText(text);

        if (style!=null) {
            textView.setTag(style);
            textView.setOnClickListener(styleTagClickListener);
        }

        return textView;
    }

    /**
     * Shared by every style tag. The filter key comes from the view's Style tag inside
     * setTagSelectedState.
     */
    private View.OnClickListener styleTagClickListener=new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            setTagSelectedState(view);

        }
    };

    /**
     *
     * @param tagView 当前tag所属的view
     */
    public void setTagSelectedState(View tagView){
        // A second tap on the selected tag does nothing, and it does not collapse the "更多" panel
        // either.
        if(currentSelectedView != tagView){
            if(currentSelectedView != null){
                setTagViewBg(currentSelectedView, false);
            }
            currentSelectedView = tagView;
            setTagViewBg(tagView, true);

            // Only tags carrying a Style refresh the list here; "全部" refreshes in its own
            // listener.
            if(tagView.getTag()!=null){
                BrandBaseInfo.Style style = (BrandBaseInfo.Style)tagView.getTag();
                refreshListDataByStyle(style.keyword);
            }
            // Collapsing the panel also recomputes whether "更多" should be highlighted for the new
            // selection.
            hideMoreStyleLayout();
        }
    }

    private void setTagViewBg(View view,boolean isSelected){
        if(view!=null){
            if(isSelected){
                view.setBackgroundColor(getResources().getColor(R.color.color_fdeef0));
            } else{
                // A resource id of 0 removes the background, which undoes the highlight colour.
                view.setBackgroundResource(0);
            }
        }
    }

    private void showSuggestView() {
        // Needs the fragment's root view to find the stub; without it nothing is shown.
        if (getView() != null) {
            // A ViewStub can be inflated only once, so the inflated view is kept and reused on
            // later calls.
            if(suggestView == null){
                ViewStub viewStub = (ViewStub) getView().findViewById(R.id.emptyDiscountLayout);
                suggestView = viewStub.inflate();
                // The suggestion button is handled by this fragment's onClick under
                // R.id.tv_suggest.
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

    private void showErrorLayout() {
        // Each of the show methods makes exactly one of error, content and loading visible and
        // also hides the suggestion view.
        errorLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);

        dismissSuggestView();
    }

    private void showContentLayout() {
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        dismissSuggestView();
    }

    private void showLoadingLayout() {
        errorLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        dismissSuggestView();
    }

    private void showMoreStyleLayout(){
        if(moreStyleBtn!=null){
            // While the panel is open the arrow points up and "更多" loses its highlight.
            moreStyleBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
            setTagViewBg(moreStyleBtn, false);
        }

        moreStyleLayout.setVisibility(View.VISIBLE);
    }

    private void hideMoreStyleLayout(){
        if (moreStyleBtn!=null) {
            moreStyleBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);

            // On collapse, "更多" is highlighted only when the selected tag is not in the first row,
            // meaning it sits inside the hidden panel.
            if (currentSelectedView!=null) {
                //判断当前选中的标签，是否是更多里面的某一项，如果是-就将"更多"设置高亮，否则不是高亮
                boolean isHotStyleTagSelected=false;
                TableRow tableRow=(TableRow) hotStyleLayout.getChildAt(0);
                for (int i = 0; i < tableRow.getChildCount(); i++) {
                    View hotTagView=tableRow.getChildAt(i);
                    if (currentSelectedView==hotTagView) {
                        isHotStyleTagSelected=true;
                    }
                }

                setTagViewBg(moreStyleBtn, !isHotStyleTagSelected);
            }
        }
        // The panel is hidden even when no "更多" button was created, which covers three or fewer
        // styles.
        moreStyleLayout.setVisibility(View.GONE);
    }

    private void getBrandList() {
        // The result comes back through onSuccessful or onNetError with the token GET_BRAND_LIST.
        GApp.instance().getWtHttpManager().getBrandList(this,GET_BRAND_LIST);
    }

    @Deprecated
    @Override
    public void onCacel(int token) {
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        switch (token) {
            case GET_BRAND_LIST:
                if(ResultData.hasSuccess(resultData)){
                    // Content is shown before parsing; an empty brand list then switches to the
                    // suggestion view.
                    showContentLayout();
                    BrandDiscountListParser p=(BrandDiscountListParser) resultData.inflater();
                    if(p!=null){
                        // Building tags needs getActivity(), so the UI update is skipped when
                        // detached, but the cache is still saved.
                        if (getActivity()!=null) {
                            setTopStyleLayout(p.styleList);

                            brandList=p.brandList;
                            if(brandList==null || brandList.size()==0){
                                showSuggestView();
                            } else{
                                myFilterList = brandList;
                                filterData();
                            }
                        }
                        // The raw response string is stored so the next initData can show it at
                        // once.
                        CacheFileUtil.saveCache(cacheKey,resultData.getDataStr());
                    }
                } else {
                    showSuggestView();
                }
                break;
        }
    }

    /**
     * 按风格重新刷新列表数据
     * @param styleStr
     */
    private void refreshListDataByStyle(String styleStr) {
        // An empty string clears the style filter. Any keyword still applies afterwards, because
        // filterData passes its result through filterDataByKeyStr.
        brandStyleFilterKey = styleStr;

        filterData();
    }

    /**
     * 根据关键词过滤(字母、首字母)
     * @param filterStr
     */
    private void filterDataByKeyStr(String filterStr){
        // A brand matches if its display name contains the keyword, ignoring case, or if the
        // string from getSelling starts with the keyword exactly as typed. For example, "ab"
        // matches the name "Xabc".
        if(adapter==null){
            return;
        }
        ArrayList<SortBrandInfo> filterDateList = new ArrayList<SortBrandInfo>();

        // An empty keyword passes myFilterList through without copying it.
        if(TextUtils.isEmpty(filterStr) || myFilterList == null){
            //当输入框为空的时候，显示的是 myFilterList
            filterDateList = myFilterList;
        } else{
            filterDateList.clear();
            for(SortBrandInfo sortModel : myFilterList){
                String name = sortModel.brandDisplayName;
                // 汉字转换成拼音
                String sortString = CharacterParser.getInstance().getSelling(name);
                if(name.toLowerCase().indexOf(filterStr.toLowerCase()) != -1 || sortString.startsWith(filterStr.toString())){
                    filterDateList.add(sortModel);
                }
            }
        }

        // The list is null only when myFilterList was null.
        if(filterDateList == null){
            showSuggestView();
        } else{
            showContentLayout();
        }

        adapter.refreshView(filterDateList);
    }

    /**
     * 根据条件重新刷新列表数据
     */
    private void filterData(){
        // The adapter exists only after initView, so calls before it have no effect.
        if(adapter==null){
            return;
        }

        ArrayList<SortBrandInfo> filterDateList = new ArrayList<SortBrandInfo>();

        // Without a style or discount filter, or without any brands, brandList itself is used and
        // no copy is made.
        if (brandList != null && (!StringUtil.isEmptyString(brandStyleFilterKey) || (discountPosition !=0))) {
            filterDateList.clear();
            for(SortBrandInfo sortModel : brandList){
                boolean isBrandTypeNeedAdd=false;
                boolean isDiscoundTypeNeedAdd=false;

                // An empty style key lets every brand pass the style check.
                if (StringUtil.isEmptyString(brandStyleFilterKey)) {
                    isBrandTypeNeedAdd =true;
                } else{
                    // A brand passes the style check when its brandStyleMap has the style keyword
                    // as a key.
                    if(sortModel.brandStyleMap!=null&&sortModel.brandStyleMap.containsKey(brandStyleFilterKey)){
                        isBrandTypeNeedAdd =true;
                    }
                }

                // For example, with discountPosition 1 a brand with gvipInfo null fails, while
                // with position 2 the same brand passes if discountCount > 0.
                if (discountPosition==0) {
                    isDiscoundTypeNeedAdd=true;
                } else if(discountPosition==1){
                    if(sortModel.gvipInfo!=null&&sortModel.gvipInfo.gvipCount>0){//特权
                        isDiscoundTypeNeedAdd=true;
                    }
                } else if (discountPosition==2) {
                    if((sortModel.discountCount>0)||(sortModel.gvipInfo!=null&&sortModel.gvipInfo.gvipCount>0)){//优惠或特权
                        isDiscoundTypeNeedAdd=true;
                    }
                }

                // A brand is kept only when it passes both the style check and the discount check.
                if(isBrandTypeNeedAdd&&isDiscoundTypeNeedAdd){
                    filterDateList.add(sortModel);
                }
            }
        } else{
            filterDateList = brandList;
        }

        // Stored so that a later setKeyword can filter this result without repeating the style and
        // discount checks.
        myFilterList = filterDateList;

        // With a keyword set, filterDataByKeyStr handles the view switching and the adapter
        // refresh; otherwise they are done here.
        if(!StringUtil.isEmptyString(keyword)){
            filterDataByKeyStr(keyword);
        } else{
            if(filterDateList == null){
                showSuggestView();
            } else{
                showContentLayout();
            }
            adapter.refreshView(myFilterList);
        }
    }

    @Override
    public void onNetError(int stateCode, String url, int taskId, int token) {
        switch (token) {
            case GET_BRAND_LIST:
                // Only brandList is tested here. It starts as an empty list, so a failed request
                // with no brands loaded yet shows the error view.
                if(brandList==null || brandList.size()==0){
                    //如果一次都没请求成功，那么只需要显示网络错误
                    showErrorLayout();
                }
                break;
            case POST_SUGGEST:
                // A failed POST_SUGGEST closes the host's dialog, which requires the host activity
                // to be a BaseActivity, and shows a toast.
                if (getActivity() != null) {
                    BaseActivity activity = (BaseActivity)getActivity();
                    activity.dismissDialog();
                    ToastUtil.showShort("网络错误~");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retryBtn:
                // Requests the list again and shows the loading view; the callbacks replace it.
                getBrandList();
                showLoadingLayout();
                break;
            case R.id.tv_suggest:
                if (getActivity()!=null) {
                    FeedbackActivity.startFeedBackActivity(getActivity(), "suggestion","");
                }
                break;
        }
    }

    @Override
    public String switchDiscountType() {
        // Cycles through every label in brandDiscountArray. With three entries the index goes 0 →
        // 1 → 2 → 0.
        discountPosition++;
        if (discountPosition >= brandDiscountArray.length) {
            discountPosition = 0;
        }
        // Re-filters under the new mode and returns its label for the caller to display.
        filterData();
        return getDiscountShowStr();
    }

    @Override
    public String getDiscountRequestStr() {
        // Position 0 and any position other than 1 or 2 give an empty string; 1 gives "gvip" and 2
        // gives "both".
        String requestStr = "";
        if (discountPosition == 1) {
            requestStr = "gvip";
        } else if (discountPosition == 2) {
            requestStr = "both";
        }
        return requestStr;
    }

    @Override
    public String getDiscountShowStr() {
        // Resets an out-of-range index to 0 before indexing the array.
        if (discountPosition >= brandDiscountArray.length) {
            discountPosition = 0;
        }
        return brandDiscountArray[discountPosition];
    }

    @Override
    public void setKeyword(String newKeyword) {
        // A null keyword is treated as empty. An unchanged keyword skips re-filtering.
        if (newKeyword==null) {
            newKeyword="";
        }

        if (!newKeyword.equals(keyword)) {
            keyword =newKeyword;
            // Filters only the current myFilterList; the style and discount result is not
            // recomputed.
            filterDataByKeyStr(keyword);
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads from the adapter's current filtered list, so the position matches what is
            // shown. The footer position is past its end and opens nothing.
            if (position >= adapter.getList().size()) return;
            SortBrandInfo info = (SortBrandInfo)adapter.getList().get(position);
            Intent intent=new Intent(getActivity(),BrandDetailActivity.class);
            // Passes the brand's id to BrandDetailActivity under the extra name "brandId".
            intent.putExtra("brandId", info.brandId);
            startActivity(intent);

            // Records a business event for the tap after starting the detail screen.
            BusinessEventInfo businessInfo = new BusinessEventInfo("lb1",0);
            BusinessEventHelper.getInstance().saveEventInfo(businessInfo);
        }
    };
}
