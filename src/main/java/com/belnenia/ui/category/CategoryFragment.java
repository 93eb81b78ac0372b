/*
 * Category browsing screen: a row of hot categories, a column of tabs whose selected tab fills a
 * grid of categories, and a search overlay that filters categories across all tabs. initData shows
 * the loading layout, fills the views from cached JSON stored under cacheKey when there is any,
 * and then requests fresh data. A successful reply redraws the hot row and tabs and writes the raw
 * data back to the cache. Tapping a hot item, a grid cell or a search result opens
 * CategoryDetailActivity. setTabLayout fills categoryList and tabViewList, setSelectedTab reads
 * them, and the search watcher walks categoryList.
 */
package com.belnenia.ui.category;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseFragment;
import com.belnenia.entity.CategoryInfo;
import com.belnenia.entity.CategoryTabInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.CategoryListParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.adapter.CategoryAdapter;
import com.belnenia.ui.adapter.CategorySearchAdapter;
import com.belnenia.util.CacheFileUtil;
import com.belnenia.util.StringUtil;

import java.util.ArrayList;

import com.belnenia.util.Utils;

/**
 * 底部标签列表
 */
public class CategoryFragment extends BaseFragment implements View.OnClickListener, UICallBack {
    /**
     * Key under which the last category response is saved and read back, so content can appear
     * before the network answers.
     */
    public static final String cacheKey = "categoryList";

    private static final int GET_CATEGORY_LIST = 1;

    private LinearLayout hotLayout;
    private LinearLayout tabLayout;
    private GridView gridView;

    private View loadingLayout;
    private View contentLayout;
    private View errorLayout;
    private View searchLayout;
    private EditText searchEditText;
    private CategoryAdapter adapter;
    private CategorySearchAdapter searchAdapter;
    /**
     * Tab views that setSelectedTab matches by their text.
     */
    private ArrayList<TextView> tabViewList = new ArrayList<TextView>();
    private View searchView;
    private ListView searchListView;
    private View subSearchLayout;
    /**
     * Tabs last drawn; null until a non-empty tab list arrives, and search finds nothing while it
     * is null.
     */
    private ArrayList<CategoryTabInfo> categoryList;
    /**
     * Title of the selected tab, kept so a reload of the tabs reselects the same tab; empty means
     * the first tab.
     */
    private String selectedTitle = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_fragment_category, container, false);
        initView(v);
        initData();
        return v;
    }

    private void initView(View v) {
        searchLayout = v.findViewById(R.id.searchLayout);
        subSearchLayout = v.findViewById(R.id.subSearchLayout);
        searchEditText = (EditText) v.findViewById(R.id.searchEditText);
        searchListView = (ListView) v.findViewById(R.id.searchListView);
        searchAdapter = new CategorySearchAdapter(getActivity());
        searchListView.setAdapter(searchAdapter);
        searchEditText.addTextChangedListener(searchEditTextTextWatcher);

        hotLayout = (LinearLayout) v.findViewById(R.id.hotLayout);
        tabLayout = (LinearLayout) v.findViewById(R.id.tabLayout);
        gridView = (GridView) v.findViewById(R.id.gridView);
        searchView = v.findViewById(R.id.searchView);
        adapter = new CategoryAdapter(getActivity(), null);
        gridView.setAdapter(adapter);

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryInfo info = (CategoryInfo) searchAdapter.getItem(position);
                if (info != null) {
                    // Only entries with a positive id open the detail screen; choosing a search
                    // result also closes the overlay and keyboard.
                    if (info.id > 0) {
                        gotoCategoryDetailView(info.title, info.id);
                        hideSearchLayout();
                    }
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryInfo info = (CategoryInfo) adapter.getItem(position);
                if (info != null) {
                    if (info.id > 0) {
                        gotoCategoryDetailView(info.title, info.id);
                    }
                }
            }
        });
        errorLayout = v.findViewById(R.id.errorLayout);
        loadingLayout = v.findViewById(R.id.loadingLayout);
        contentLayout = v.findViewById(R.id.contentLayout);

        searchView.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        v.findViewById(R.id.retryBtn).setOnClickListener(this);
    }

    private void initData() {
        // Shows the loading state first; cached content or the reply then replaces it.
        showLoadingLayout();
        // 加载缓存数据
        CacheFileUtil.getCache(cacheKey, new CacheFileUtil.CacheListener() {
            @Override
            public void onGetCache(String cacheJson) {
                if (!StringUtil.isEmptyString(cacheJson)) {
                    CategoryListParser parser = new CategoryListParser();
                    parser.parser(cacheJson);
                    showContentLayout();
                    setHotLayout(parser.hotList);
                    setTabLayout(parser.categoryList);
                }
            }
        });

        // 加载最新数据
        getCategoryData();
    }

    /**
     * Rebuilds the hot row with one centered text per category. Each text gets width 0 and weight
     * 1, so all items share the row equally. A null or empty list keeps the old views, and nothing
     * happens once the fragment has no activity.
     */
    private void setHotLayout(ArrayList<CategoryInfo> list) {
        if (getActivity() != null) {
            if (list != null && list.size() > 0) {
                hotLayout.removeAllViews();
                for (final CategoryInfo info : list) {
                    TextView textView = new TextView(getActivity());
                    textView.setTextColor(getResources().getColor(R.color.color_666666));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    textView.setText(info.title);
                    textView.setGravity(Gravity.CENTER);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoCategoryDetailView(info.title, info.id);
                        }
                    });
                    hotLayout.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                }
            }
        }
    }

    /**
     * Stores tabList as categoryList, rebuilds the tab column with one full-width, 57dp-high text
     * per tab, and reapplies selectedTitle. A null or empty list keeps the previous tabs.
     */
    private void setTabLayout(ArrayList<CategoryTabInfo> tabList) {
        if (getActivity() != null) {
            if (tabList != null && tabList.size() > 0) {
                categoryList = tabList;
                tabLayout.removeAllViews();
                for (int i = 0; i < tabList.size(); i++) {
                    final String title = tabList.get(i).title;
                    TextView tabTextView = new TextView(getActivity());
                    tabTextView.setTextColor(getResources().getColor(R.color.color_666666));
                    tabTextView.setGravity(Gravity.CENTER);
                    tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    tabTextView.setText(title);
                    tabTextView.setTag(title);
                    tabTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setSelectedTab(title);
                        }
                    });
                    tabLayout.addView(tabTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPx(getActivity(), 57)));
                    tabViewList.add(tabTextView);
                }
                // Reapplies the remembered selection so the grid shows that tab's categories after
                // a reload.
                setSelectedTab(selectedTitle);
            }
        }
    }

    /**
     * Highlights the tab whose text equals title, loads the first tab with that title into the
     * grid and remembers the title. Example: with selectedTitle empty and tabs "A" and "B", "A" is
     * highlighted and the grid shows A's list. A title matching no tab leaves every tab
     * unhighlighted and the grid unchanged, but the title is still stored.
     */
    private void setSelectedTab(String title) {
        if (categoryList == null || categoryList.isEmpty()) {
            return;
        }
        if (StringUtil.isEmptyString(title)) {
            title = categoryList.get(0).title;
        }
        // Colors are read here, which needs the fragment to be attached.
        int selectedColor = getResources().getColor(R.color.color_ef5088);
        int unselectColor = getResources().getColor(R.color.color_aaaaaa);
        for (TextView tabView : tabViewList) {
            if (title.equals(tabView.getText())) {
                tabView.setTextColor(selectedColor);
                tabView.setBackgroundResource(R.drawable.category_left_tab_selected_bg);
            } else {
                tabView.setTextColor(unselectColor);
                tabView.setBackgroundResource(0);
            }
        }
        for (CategoryTabInfo tabInfo : categoryList) {
            if (title.equals(tabInfo.title)) {
                adapter.refreshList(tabInfo.list);
                break;
            }
        }
        selectedTitle = title;
    }

    public void gotoCategoryDetailView(String title, long categoryId) {
        CategoryDetailActivity.startThisActivity(getActivity(), title, categoryId);
    }

    private void showLoadingLayout() {
        loadingLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showErrorLayout() {
        contentLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void showContentLayout() {
        contentLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * With an empty query, subSearchLayout is sized to searchView's height so only the input bar
     * shows; the keyboard is then raised for the edit text.
     */
    private void showSearchLayout() {
        searchLayout.setVisibility(View.VISIBLE);
        if (StringUtil.isEmptyString(searchEditText.getText().toString())) {
            ViewGroup.LayoutParams lp = subSearchLayout.getLayoutParams();
            lp.height = searchView.getHeight();
            subSearchLayout.setLayoutParams(lp);
        }
        com.belnenia.util.Utils.showSoftInputMethod(searchEditText);
    }

    private void hideSearchLayout() {
        com.belnenia.util.Utils.hideSoftInputMethod(searchEditText);
        searchLayout.setVisibility(View.GONE);
    }

    private void getCategoryData() {
        GApp.instance().getWtHttpManager().getCategoryList(this, GET_CATEGORY_LIST);
    }

    @Override
    public void onClick(View v) {
        // A tap on the overlay background closes search; retry returns to the loading state and
        // repeats the request.
        switch (v.getId()) {
            case R.id.searchLayout:
                hideSearchLayout();
                break;
            case R.id.searchView:
                showSearchLayout();
                break;
            case R.id.retryBtn:
                showLoadingLayout();
                getCategoryData();
                break;
        }
    }

    @Deprecated
    @Override
    public void onCacel(int token) {

    }

    @Override
    public void onSuccessful(ResultData resultData, int mission, int token) {
        // Failed results keep a cached view; while still loading they show the error layout.
        if (ResultData.hasSuccess(resultData)) {
            switch (token) {
                case GET_CATEGORY_LIST:
                    showContentLayout();
                    // The cache is written only when the reply parses, so a reply that cannot be
                    // parsed leaves the old cache.
                    CategoryListParser p = (CategoryListParser) resultData.inflater();
                    if (p != null) {
                        setHotLayout(p.hotList);
                        setTabLayout(p.categoryList);
                        // Saves the raw data string that initData parses on the next launch.
                        CacheFileUtil.saveCache(cacheKey, resultData.getDataStr());
                    }
                    break;
            }
        } else if (token == GET_CATEGORY_LIST && loadingLayout.getVisibility() == View.VISIBLE) {
            showErrorLayout();
        }
    }

    @Override
    public void onNetError(int errCode, String errMsg, int ype, int token) {
        switch (token) {
            case GET_CATEGORY_LIST:
                showErrorLayout();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        if (searchLayout != null && searchLayout.getVisibility() == View.VISIBLE) {
            hideSearchLayout();
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the search results after each edit from the categories of every loaded tab.
     */
    private TextWatcher searchEditTextTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String filterStr = s.toString();
            ArrayList<CategoryInfo> filterDateList = new ArrayList<CategoryInfo>();
            if (!StringUtil.isEmptyString(filterStr)) {
                // The first non-empty query shows the result list and lets the panel grow to wrap
                // it.
                if (searchListView.getVisibility() != View.VISIBLE) {
                    searchListView.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams lp = subSearchLayout.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    subSearchLayout.setLayoutParams(lp);
                }
                CategoryInfo info = null;
                // Skips categoryList while no tabs have loaded, so typing early finds no match.
                for (int index = 0; categoryList != null && index < categoryList.size(); index++) {
                    ArrayList<CategoryInfo> list = categoryList.get(index).list;
                    if (list != null && list.size() > 0) {
                        for (int i = list.size() - 1; i >= 0; i--) {
                            info = list.get(i);
                            String title = info.title;
                            if (StringUtil.isHasKeyword(title, filterStr)) {
                                filterDateList.add(info);
                            }
                        }
                    }
                }
                if (filterDateList == null || filterDateList.size() == 0) {
                    info = new CategoryInfo();
                    info.title = "无匹配信息";
                    filterDateList.add(info);
                    searchAdapter.setKeyword("");
                } else {
                    searchAdapter.setKeyword(filterStr);
                }
                searchAdapter.refreshView(filterDateList);
            } else {
                searchListView.setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = subSearchLayout.getLayoutParams();
                lp.height = searchEditText.getHeight();
                subSearchLayout.setLayoutParams(lp);
            }
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
}
