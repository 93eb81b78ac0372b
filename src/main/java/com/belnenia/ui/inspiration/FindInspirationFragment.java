/*
 * Builds the inspiration tab: a header grid of topic tabs above a paged feed of inspiration
 * entries. On creation it fills both parts from file caches first. When the tab cache is empty, it
 * falls back to three built-in tabs and sends an app-init request, then starts a refresh for page
 * 1. Replies arrive in onSuccessful, routed by token: the app-init reply rebuilds the tab grid,
 * while the content reply replaces or extends the adapter's list, caches page 1 and records the
 * newest publish time. Two static item views hold the heart markers for the daily-look and
 * discovery tabs, and onResume and setUserVisibleHint re-check new-content hints that may start
 * another refresh.
 */
package com.belnenia.ui.inspiration;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseFragment;
import com.belnenia.data.pref.PrefManager;
import com.belnenia.data.pref.UserPrefManager;
import com.belnenia.entity.InspirationInfo;
import com.belnenia.entity.InspirationTopTabInfo;
import com.belnenia.methods.MyLocationManager;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.AppInitParser;
import com.belnenia.network.http.packet.InspirationContentListParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.MainActivity2;
import com.belnenia.ui.adapter.FindInspirationAdapter;
import com.belnenia.ui.discovery.DiscoveryActivity;
import com.belnenia.ui.recommend.RecommendActivity;
import com.belnenia.ui.recommend.RecommendFragment;
import com.belnenia.ui.view.GradientBgView;
import com.belnenia.ui.view.pulltorefresh.IPullToRefresh;
import com.belnenia.ui.view.pulltorefresh.PullToRefreshListView;
import com.belnenia.util.CacheFileUtil;
import com.belnenia.util.StringUtil;
import com.belnenia.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 灵感搜索
 */
public class FindInspirationFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, UICallBack {

    /**
     * Request tokens; each reply is handled according to which of these it carries.
     */
    private static final int GET_INSPIRATION_TOP_ITEM_DATA = 0;// 获取灵感顶部条目
    private static final int GET_INSPIRATION_CONTENT_LIST_DATA = 1;// 获取灵感内容列表
    /**
     * Entries per page; a reply shorter than this turns load-more off.
     */
    private static final int PAGE_SIZE = 12;

    /**
     * Cache key under which the raw page-1 reply is saved and read back on the next start.
     */
    private static final String contentListCacheKey = "FindInspirationContentList";

    /**
     * These are static, so the references are shared by every instance and outlive the fragment's
     * view. setContentHeadView clears and reassigns them on each rebuild.
     */
    private static View dailylookItemView;
    private static View discoveryItemView;

    private LinearLayout topContentItemLayout;
    private PullToRefreshListView listView;
    private FindInspirationAdapter adapter;
    private View loadingLayout, errorLayout;

    private GradientBgView gradientBgView;

    /**
     * Next page to request; it is reset to 1 on refresh and advanced only after a non-empty reply.
     */
    private int pageIndex = 1;
    /**
     * City pinyin captured in initData; onResume compares against it to detect a location change.
     */
    private String currentCity = "";
    /**
     * Time of the last refresh attempt, used to throttle pull-to-refresh.
     */
    private long lastRefreshTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_fragment_inspiration, container, false);

        initView(root);
        initData();

        return root;
    }

    private void initView(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.inspirationListview);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        errorLayout = view.findViewById(R.id.errorLayout);

        adapter = new FindInspirationAdapter(getActivity(), null);

        listView.removeHeaderRefreshView();
        initContentHeadView(listView);
        listView.initHeaderRefreshView();

        listView.setAdapter(adapter);
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setOnItemClickListener(this);

        view.findViewById(R.id.retryBtn).setOnClickListener(this);

        listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {

            @Override
            public void onRefresh() {
                pageIndex = 1;
                // A refresh within 3000 ms of the previous attempt only stops the indicator.
                // Example: attempts at 0 ms and 2000 ms drop the second one, and because
                // lastRefreshTime becomes 2000, the next request needs a refresh after 5000 ms.
                // pageIndex is still reset to 1 even when the request is skipped.
                if (System.currentTimeMillis() - lastRefreshTime > 3000) {
                    //相距3秒后
                    getContentListData();
                } else {
                    listView.stopRefresh();
                }
                lastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                getContentListData();
            }
        });
        // Pull-down refresh is switched off for this list; refreshes are started through
        // startRefreshing.
        listView.setPullRefreshEnable(false);
    }

    private void initData() {
        // Records the city at startup for the change check in onResume.
        currentCity = MyLocationManager.getInstance().getCurrentCityPinyin();

        // A cached app-init reply supplies the tab list. With no cache, the three built-in tabs
        // are shown and a fresh app-init request is sent, and its reply rebuilds the grid in
        // onSuccessful.
        CacheFileUtil.getCache("MainActivityAppInit", new CacheFileUtil.CacheListener() {

            @Override
            public void onGetCache(String cacheJsonStr) {
                ArrayList<InspirationTopTabInfo> inspirationTopTabList = null;
                if (!StringUtil.isEmptyString(cacheJsonStr)) {
                    AppInitParser packet = new AppInitParser();
                    packet.parser(cacheJsonStr);
                    inspirationTopTabList = packet.inspirationTopTabList;
                } else {
                    inspirationTopTabList = initTopTabList();

                    getTopItemData();
                }
                setContentHeadView(inspirationTopTabList);
            }
        });

        showLoadingView();

        // A cached page-1 reply is displayed right away so the feed is not empty while the network
        // refresh runs. Nothing is shown from cache when the entry is empty.
        CacheFileUtil.getCache(contentListCacheKey, new CacheFileUtil.CacheListener() {

            @Override
            public void onGetCache(String cacheJsonStr) {
                if (!StringUtil.isEmptyString(cacheJsonStr)) {
                    InspirationContentListParser packet = new InspirationContentListParser();
                    packet.parser(cacheJsonStr);

                    showContentView();
                    ArrayList<InspirationInfo> list = packet.list;
                    adapter.refreshList(list);
                }
            }
        });

        // Starts the refresh that fetches page 1 from the network.
        listView.startRefreshing();
    }

    private void showContentView() {
        listView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showLoadingView() {
        listView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showErrorView() {
        listView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the header only once; a later call while topContentItemLayout is set adds nothing.
     * The gradient animation started here is stopped in onDestroy.
     */
    private void initContentHeadView(ListView listView) {
        if (topContentItemLayout == null) {
            View headView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.fragment_inspiration_content_headview, null);
            topContentItemLayout = (LinearLayout) headView.findViewById(R.id.topContentItemLayout);
            gradientBgView = (GradientBgView) headView.findViewById(R.id.gradientBgView);
            gradientBgView.startAnim();
            listView.addHeaderView(headView);
        }
    }

    /**
     * Returns without change for a null or empty list, leaving the current grid in place.
     */
    private void setContentHeadView(ArrayList<InspirationTopTabInfo> inspirationTopTabList) {
        if (topContentItemLayout == null || inspirationTopTabList == null || inspirationTopTabList.size() <= 0) {
            return;
        }
        // Old rows and heart-view references are cleared, so a rebuild keeps no markers from the
        // previous tab set.
        topContentItemLayout.removeAllViews();
        dailylookItemView = null;
        discoveryItemView = null;
        // Options shared by every tab icon: a transparent placeholder, memory and disk caching,
        // and RGB_565 bitmaps.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Example: 7 tabs give rows for i = 0 and i = 3; at i = 6 the test 8 < 7 fails, so the
        // seventh tab is not shown.
        int size = inspirationTopTabList.size();
        InspirationTopTabInfo info1, info2, info3;
        // three tabs per row; a trailing incomplete row is skipped
        for (int i = 0; i + 2 < size; i = i + 3) {
            View rowView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.fragment_inspiration_content_headview_row, null);
            View itemLayout1 = rowView.findViewById(R.id.itemLayout1);
            View itemLayout2 = rowView.findViewById(R.id.itemLayout2);
            View itemLayout3 = rowView.findViewById(R.id.itemLayout3);

            ImageView imageView1 = (ImageView) itemLayout1.findViewById(R.id.imageView);
            ImageView imageView2 = (ImageView) itemLayout2.findViewById(R.id.imageView);
            ImageView imageView3 = (ImageView) itemLayout3.findViewById(R.id.imageView);
            TextView textView1 = (TextView) itemLayout1.findViewById(R.id.textView);
            TextView textView2 = (TextView) itemLayout2.findViewById(R.id.textView);
            TextView textView3 = (TextView) itemLayout3.findViewById(R.id.textView);

            info1 = inspirationTopTabList.get(i);
            info2 = inspirationTopTabList.get(i + 1);
            info3 = inspirationTopTabList.get(i + 2);

            ImageLoader.getInstance().displayImage(info1.iconUrl, imageView1, options);
            ImageLoader.getInstance().displayImage(info2.iconUrl, imageView2, options);
            ImageLoader.getInstance().displayImage(info3.iconUrl, imageView3, options);
            textView1.setText(info1.text);
            textView2.setText(info2.text);
            textView3.setText(info3.text);

            // Within a row only the first matching tab is taken, and a later row with a match
            // overwrites an earlier one.
            if ("dailylook".equals(info1.key)) {
                dailylookItemView = itemLayout1;
            } else if ("dailylook".equals(info2.key)) {
                dailylookItemView = itemLayout2;
            } else if ("dailylook".equals(info3.key)) {
                dailylookItemView = itemLayout3;
            }

            if ("discovery".equals(info1.key)) {
                discoveryItemView = itemLayout1;
            } else if ("discovery".equals(info2.key)) {
                discoveryItemView = itemLayout2;
            } else if ("discovery".equals(info3.key)) {
                discoveryItemView = itemLayout3;
            }

            // Each image view carries its tab info, which topContentItemClickEvent reads back. The
            // heart state is stored on the enclosing item layout instead, so the two tags do not
            // collide.
            imageView1.setTag(info1);
            imageView2.setTag(info2);
            imageView3.setTag(info3);

            imageView1.setOnClickListener(topContentItemClickEvent);
            imageView2.setOnClickListener(topContentItemClickEvent);
            imageView3.setOnClickListener(topContentItemClickEvent);

            topContentItemLayout.addView(rowView);
        }

        // Heart markers are applied only after the rows exist. Discovery starts grey, and onResume
        // may turn it red.
        boolean isNewData = RecommendFragment.isHasNewData();
        setRecommendHeartView(isNewData);

        setDiscoveryHeartView(false);
    }

    /**
     * Shows the daily-look heart, red when isShow is true and grey otherwise, and stores the flag
     * as the item layout's tag for refreshMainTabRedPoint. Does nothing when no tab in the grid
     * has the key "dailylook".
     */
    private void setRecommendHeartView(boolean isShow) {
        if (dailylookItemView != null) {
            ImageView imageView = (ImageView) dailylookItemView.findViewById(R.id.heartImageView);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(isShow ? R.drawable.inspiration_heart_red : R.drawable.inspiration_heart_grey);
            dailylookItemView.setTag(isShow);

            refreshMainTabRedPoint();
        }
    }

    /**
     * Works the same way as setRecommendHeartView, but for the discovery tab. It is static so it
     * can be called without an instance, and it acts on whichever view the latest grid build
     * assigned.
     */
    public static void setDiscoveryHeartView(boolean isShow) {
        if (discoveryItemView != null) {
            ImageView imageView = (ImageView) discoveryItemView.findViewById(R.id.heartImageView);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(isShow ? R.drawable.inspiration_heart_red : R.drawable.inspiration_heart_grey);
            discoveryItemView.setTag(isShow);

            refreshMainTabRedPoint();
        }
    }

    /**
     * Reads the Boolean tags set by the two heart setters. The daily-look flag is checked first,
     * and discovery is consulted only when that flag is false, so true from either gives true.
     * Tags that are missing or not Boolean count as false.
     */
    private static void refreshMainTabRedPoint() {
        boolean showRedPoint = false;
        if (dailylookItemView != null) {
            Object tag = dailylookItemView.getTag();
            if (tag != null && tag instanceof Boolean) {
                showRedPoint = (Boolean)tag;
            }
        }
        if (showRedPoint==false) {
            if (discoveryItemView!=null) {
                Object tag = discoveryItemView.getTag();
                if (tag!=null && tag instanceof Boolean) {
                    showRedPoint = (Boolean)tag;
                }
            }
        }
    }

    /**
     * Routes a tapped tab by key: "dailylook" and "discovery" open their own screens, and any
     * other key opens the category list with the tab text as title and the key as keyword.
     */
    private View.OnClickListener topContentItemClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            // Views without an InspirationTopTabInfo tag are ignored.
            if (tag != null && tag instanceof InspirationTopTabInfo) {
                InspirationTopTabInfo info = (InspirationTopTabInfo) tag;
                if ("dailylook".equals(info.key)) {
                    startActivity(new Intent(getActivity(), RecommendActivity.class));
                } else if ("discovery".equals(info.key)) {
                    startActivity(new Intent(getActivity(), DiscoveryActivity.class));
                } else {
                    CategoryInspirationListActivity.startThisActivity(getActivity(), info.text, info.key);
                }
            }
        }
    };

    /**
     * The reply arrives in onSuccessful under GET_INSPIRATION_TOP_ITEM_DATA.
     */
    private void getTopItemData() {
        GApp.instance().getWtHttpManager().getAppInit(this, GET_INSPIRATION_TOP_ITEM_DATA);
    }

    /**
     * Sends an empty keyword, where the category screen sends its tab key; the third argument is
     * always 0.
     */
    private void getContentListData() {
        GApp.instance().getWtHttpManager().getInspirationContentListData(this, "", 0, pageIndex, PAGE_SIZE, GET_INSPIRATION_CONTENT_LIST_DATA);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int realPosition, long arg3) {
        // Header rows, including the tab grid, come before the entries, so their count is
        // subtracted; taps on headers give a negative position and are ignored. Items are read
        // from the adapter, which holds the list last passed to refreshList.
        int position = realPosition - listView.getHeaderViewsCount();
        ArrayList<InspirationInfo> contentList = adapter.getList();
        if (position >= 0 && contentList != null && contentList.size() > position) {
            InspirationInfo info = contentList.get(position);
            InspirationDetailActivity.startThisActivity(getActivity(), info);
        }
    }

    @Override
    @Deprecated
    public void onCacel(int token) {

    }

    @Override
    public void onSuccessful(ResultData packet, int ReturnId, int token) {
        if (ResultData.hasSuccess(packet)) {
            switch (token) {
                case GET_INSPIRATION_TOP_ITEM_DATA: {
                    // Besides rebuilding the grid, stores the reply's FIRST_MENU_TAB under
                    // "pref.first.menu.tab".
                    AppInitParser parser = (AppInitParser) packet.inflater();
                    if (parser != null) {
                        ArrayList<InspirationTopTabInfo> inspirationTopTabList = parser.inspirationTopTabList;
                        setContentHeadView(inspirationTopTabList);

                        PrefManager.setPrefInt("pref.first.menu.tab", parser.FIRST_MENU_TAB);
                    }
                }
                break;
                case GET_INSPIRATION_CONTENT_LIST_DATA: {
                    // The content view is shown on any successful content reply, which hides an
                    // error layout left by an earlier failure.
                    showContentView();
                    listView.stopRefresh();
                    listView.stopLoadMore();

                    InspirationContentListParser parser = (InspirationContentListParser) packet.inflater();
                    if (parser != null) {
                        ArrayList<InspirationInfo> list = parser.list;
                        if (list != null && list.size() > 0) {
                            ArrayList<InspirationInfo> contentList = null;
                            // Page 1 replaces the feed; later pages are appended to the adapter's
                            // current list, or to a new list if it has none.
                            if (pageIndex == 1) {
                                contentList = list;
                                //记录最新时间
                                String ptime = list.get(0).publicTime;
                                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                                // The first entry's publicTime is taken as the newest one; if it
                                // cannot be parsed, the stored value stays 0.
                                long current_insp = 0;
                                try {
                                    current_insp = sf.parse(ptime).getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // updateMsg compares this value against
                                // "pref.key.inspiration.current_day".
                                UserPrefManager.setPrefLong("pref.key.inspiration.current_date", current_insp);
                                // Only page 1 is cached, so the next initData can show it before
                                // the network answers. The cast that follows requires the host
                                // activity to be a MainActivity2.
                                CacheFileUtil.saveCache(contentListCacheKey, packet.getDataStr());

                                //隐藏灵感红心
                                ((MainActivity2)getActivity()).setInspirationRedPoint(false);
                            } else {
                                contentList = adapter.getList();
                                if (contentList == null) {
                                    contentList = new ArrayList<>();
                                }
                                contentList.addAll(list);
                            }

                            // Example: a full page 1 of 12 entries moves pageIndex to 2 and keeps
                            // load-more on; a later page of 5 entries turns it off.
                            pageIndex++;
                            adapter.refreshList(contentList);
                            if (list.size() < PAGE_SIZE) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                        } else {
                            // An empty page 1 clears the feed but leaves the list visible; an
                            // empty later page only shows the end-of-list toast.
                            if (pageIndex == 1) {
                                adapter.refreshList(null);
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

            showErrorView();
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int ReturnId, int token) {
        if (token == GET_INSPIRATION_CONTENT_LIST_DATA) {
            listView.stopRefresh();
            listView.stopLoadMore();

            showErrorView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The daily-look heart follows RecommendFragment's new-data flag on every resume. The
        // discovery heart is updated from "pref.new.msg" only for a logged-in user while the
        // fragment is not hidden.
        boolean isShowDot = RecommendFragment.isHasNewData();
        setRecommendHeartView(isShowDot);

        if (GApp.instance().isLogin() && ! isHidden()) {
            isShowDot = UserPrefManager.getPrefBoolean("pref.new.msg", false);
            setDiscoveryHeartView(isShowDot);
        }

        // A non-empty city that differs from the one captured in initData reloads both the tab
        // grid and the feed.
        String city = MyLocationManager.getInstance().getCurrentCityPinyin();
        if (!StringUtil.isEmptyString(city) && !city.equals(currentCity)) {
            getTopItemData();
            listView.startRefreshing();
        }

        updateMsg();
    }

    /**
     * Starts a refresh when the stored day value is later than the stored newest publish time.
     * Example: current_date 1000 and current_day 2000 give a difference of 1000, so a refresh
     * starts; with both unset the difference is 0 and nothing happens. The listView null check
     * matters because setUserVisibleHint can run before onCreateView.
     */
    private void updateMsg() {
        long cur = UserPrefManager.getPrefLong("pref.key.inspiration.current_date", 0);
        long cur_system = UserPrefManager.getPrefLong("pref.key.inspiration.current_day", 0);
        if (cur_system - cur > 0 && listView != null) {
            listView.startRefreshing();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateMsg();
    }

    @Override
    public void onDestroy() {
        // Stops the gradient animation started in initContentHeadView.
        super.onDestroy();

        if (gradientBgView != null) {
            gradientBgView.stopAnim();
        }
    }

    /**
     * Built-in tabs used when no app-init cache exists. There are exactly three, so they fill one
     * grid row, and their icons are drawable resources wrapped in ImageLoader's drawable URI
     * scheme.
     */
    private ArrayList<InspirationTopTabInfo> initTopTabList() {
        ArrayList<InspirationTopTabInfo> inspirationTopTabList = new ArrayList<>();
        InspirationTopTabInfo info1 = new InspirationTopTabInfo();
        info1.key = "horoscope";
        info1.text = "星座";
        info1.iconUrl = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.inspiration1));
        inspirationTopTabList.add(info1);

        InspirationTopTabInfo info2 = new InspirationTopTabInfo();
        info2.key = "fashion_man";
        info2.text = "潮人";
        info2.iconUrl = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.inspiration6));
        inspirationTopTabList.add(info2);

        InspirationTopTabInfo info3 = new InspirationTopTabInfo();
        info3.key = "fashion_show";
        info3.text = "秀场";
        info3.iconUrl = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.inspiration8));
        inspirationTopTabList.add(info3);

        return inspirationTopTabList;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retryBtn:
                // Retry hides the error layout through showLoadingView, then restarts the refresh.
                showLoadingView();
                listView.startRefreshing();
                break;
            default:
                break;
        }
    }
}
