/*
 * Shows the brands a user can pick for a receipt scan, with an auto-advancing banner carousel as
 * the list header. init reads the optional brand and shop extras, builds the header and loads the
 * locally stored unlocked brand ids before it creates the adapter. It then feeds a cached copy of
 * the brand list through setData and requests a fresh list, which goes through setData as well.
 * setData picks the plain or sectioned list mode, puts hot brands first, can expand a brand passed
 * in, and fills the banner. Unlocking a brand calls the server and appends its id to a
 * comma-separated preference. A brand without shops opens the example screen for a result, and an
 * OK result finishes this screen with RESULT_OK.
 */
package com.belnenia.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.data.pref.UserPrefManager;
import com.belnenia.entity.BusinessEventInfo;
import com.belnenia.entity.DiscountFeatureInfo;
import com.belnenia.entity.ScanBrandInfo;
import com.belnenia.methods.BusinessEventHelper;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.BrandEnableParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.MWebViewActivity;
import com.belnenia.ui.activity.ScanRecieptExample;
import com.belnenia.ui.adapter.ScanBrandListAdapter;
import com.belnenia.ui.view.ProgressImageView;
import com.belnenia.ui.view.indexlistview.SideBar;
import com.belnenia.util.CacheFileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import com.belnenia.util.Utils;

public class ScanBrandListActivity extends BaseActivity implements UICallBack, View.OnClickListener {

    /**
     * Tokens are handed to the HTTP manager and come back in the callbacks so responses can be
     * told apart; onSuccessful acts only on TOKEN_GET_BRANDS, so unlock replies are not processed.
     */
    private static final int TOKEN_GET_BRANDS = 1;

    private static final int TOKEN_UNLOCK_BRAND = 3;

    /**
     * Request code for ScanRecieptExample; onActivityResult finishes this screen with RESULT_OK
     * when that request returns RESULT_OK.
     */
    public static final int RESULT_NEXT_STEP = 1;

    /**
     * Brands plus hot brands above this count switch on the sidebar and sort mode, e.g. 18 brands
     * and 3 hot brands make 21, which is more than 20.
     */
    public static final int NORMAL_LIST_MODE_MAX_SIZE = 20;

    private ListView listView;

    private ScanBrandListAdapter adapter;

    private TextView indexListViewDialog;

    private SideBar indexListViewSidebar;

    /**
     * Brand ids treated as unlocked, loaded from the preference in init and handed to the adapter
     * when it is constructed.
     */
    private ArrayList<Long> unlockIdList = new ArrayList<>();

    /**
     * Both stay -1 when the extras are absent; only brandId > 0 triggers an unlock call and the
     * delayed expansion in setData.
     */
    private long brandId = -1;
    private long shopId = -1;

    private FrameLayout adLayout;
    private ViewPager adViewPager;
    private LinearLayout indexLayout;
    private AdAdapter adAdapter;

    /**
     * Key for the raw response data string, saved in onSuccessful and parsed again in
     * getListCache.
     */
    private static final String RECIEPT_BRAND_LIST_CACHE_KEY = "cache.brands";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_brand_list);
        init();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending banner auto-advance messages so the handler does not move the pager
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void init() {
        Intent intent = getIntent();
        this.brandId = intent.getLongExtra("brandId", -1);
        this.shopId = intent.getLongExtra("shopId", -1);

        findViewById(R.id.include_backBtn).setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.titleTextView);
        titleTv.setText("选择品牌及门店");

        indexListViewDialog = (TextView) findViewById(R.id.indexListViewDialog);
        indexListViewSidebar = (SideBar) findViewById(R.id.indexListViewSidebar);
        listView = (ListView) findViewById(R.id.scan_brand_list);

        // The header is added before setAdapter, which older ListView versions require.
        initListHeaderView(listView);
        // Stored ids are loaded first and the passed-in brand is appended after them, so it is
        // unlocked locally and also reported to the server.
        getUnlockIdList();
        if (brandId > 0) {
            unlockIdList.add(brandId);
            unLockBrand(brandId);
        }
        adapter = new ScanBrandListAdapter(this, listView, unlockIdList);
        listView.setAdapter(adapter);

        // The dialog is closed by setData once any brand list arrives, or by either network
        // callback.
        showProgressDialog("品牌列表加载中...");
        // A cached list, if any, is shown through the same setData path while the network request
        // is still running.
        getListCache();
        GApp.instance().getWtHttpManager().getRecieptBrandList(this, TOKEN_GET_BRANDS);

        adapter.setBrandListener(new ScanBrandListAdapter.OnBrandListener() {
            @Override
            public void onUnLock(int position, View v) {
                ScanBrandInfo info = (ScanBrandInfo) adapter.getList().get(position);
                unLockBrand(info.brandId);
                adapter.refreshView(adapter.getList());

                String unlockId = UserPrefManager.getPrefString("pref.unlock.brand.id", "");
                unlockId = unlockId + "," + info.brandId;
                UserPrefManager.setPrefString("pref.unlock.brand.id", unlockId);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // ListView positions count the banner header, so with one header, position 3 is
                // adapter item 2; taps on the header give a negative value and are ignored.
                int newPosition = position - listView.getHeaderViewsCount();
                if (newPosition >= 0) {
                    ScanBrandInfo info = adapter.getItem(newPosition);
                    if (info.isLock == 1) {
                        adapter.showLockNoticeView(view);
                    } else {
                        if (info.shopCount <= 0) { // 暂无门店
                            ScanRecieptExample.startActivity(ScanBrandListActivity.this, null, info, RESULT_NEXT_STEP);
                        } else {
                            // Tapping a brand that is already expanded collapses it by passing -1.
                            // Otherwise it is expanded and scrolled to, and setSelection takes the
                            // raw position because that position already includes the header.
                            if (adapter.isContentLayoutShowing(info.brandId)) {
                                adapter.showContentLayout(-1);
                            } else {
                                adapter.showContentLayout(info.brandId);
                                listView.setSelection(position);
                            }
                        }
                    }
                }
            }
        });

        indexListViewSidebar.setTextView(indexListViewDialog);
        indexListViewSidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The sidebar letter "热" maps to the "热门" hot-brand section, and any other letter
                // is looked up by its first character; -1 means no matching section, so the list
                // does not move.
                int position;
                if ("热".equals(s)) {
                    position = adapter.getPositionForSection("热门");
                } else {
                    position = adapter.getPositionForSection(s.charAt(0));
                }
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
    }

    private void initListHeaderView(ListView listView) {
        adLayout = new FrameLayout(ScanBrandListActivity.this);
        // The header is 40% of the screen width tall, e.g. 432 px on a 1080 px wide screen, with
        // 10 dp of bottom padding.
        adLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (Global.screenWidth * 0.40f)));
        adLayout.setPadding(0, 0, 0, Utils.dipToPx(this, 10));
        adViewPager = new ViewPager(ScanBrandListActivity.this);
        adViewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adLayout.addView(adViewPager);

        indexLayout = new LinearLayout(ScanBrandListActivity.this);
        FrameLayout.LayoutParams indexLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The dot indicator sits centered at the bottom, drawn over the pager.
        indexLp.gravity = Gravity.CENTER | Gravity.BOTTOM;
        indexLayout.setLayoutParams(indexLp);
        indexLayout.setOrientation(LinearLayout.HORIZONTAL);
        adLayout.addView(indexLayout);
        listView.addHeaderView(adLayout);
        adAdapter = new AdAdapter();
        adViewPager.setAdapter(adAdapter);
        adViewPager.setOnPageChangeListener(adOnPageChangeListener);
    }

    /**
     * Hides the header when there are no ads. Dots and auto-advance are set up only for two or
     * more ads, with the first dot selected. removeMessages keeps a second call, for example cache
     * then network, from stacking timers; the first advance comes after 5 seconds.
     */
    private void initAdLayout(final ArrayList<DiscountFeatureInfo> adList) {
        int count = adList == null ? 0 : adList.size();
        adLayout.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        adAdapter.refreshList(adList);
        indexLayout.removeAllViews();
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                ImageView imageView = new ImageView(ScanBrandListActivity.this);
                if (i == 0) {
                    imageView.setImageResource(R.drawable.discovery_scene_index_selected);
                } else {
                    imageView.setImageResource(R.drawable.discovery_scene_index_unselect);
                }
                int minW = Utils.dipToPx(this, 15);
                imageView.setMinimumWidth(minW);
                indexLayout.addView(imageView);
            }
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    /**
     * A null brandList leaves the dialog and the list untouched. The size check runs before hot
     * brands are merged, so each entry is counted once. The hot brands are then inserted at the
     * front of the parser's own list.
     */
    private void setData(BrandEnableParser parser) {
        if (parser.brandList != null) {
            dismissDialog();
            if (parser.brandList.size() + (parser.hotBrandList == null ? 0 : parser.hotBrandList.size()) > NORMAL_LIST_MODE_MAX_SIZE) {// 大于20个显示右侧侧边栏分组
                indexListViewSidebar.setVisibility(View.VISIBLE);
                adapter.setSortMode(true);
            } else {
                indexListViewSidebar.setVisibility(View.GONE);
                adapter.setSortMode(false);
            }
            if (parser.hotBrandList != null && parser.hotBrandList.size() > 0) {
                parser.brandList.addAll(0, parser.hotBrandList);
            }
            adapter.refreshView(parser.brandList);
            if (this.brandId > 0) {
                for (int i = 0; i < parser.brandList.size(); i++) {
                    if (parser.brandList.get(i).brandId == brandId) {
                        // Adds the header count to turn the list index into a ListView position;
                        // expansion and scrolling run 500 ms later. Because both the cache and the
                        // network call setData, this can run twice.
                        final int index = i + listView.getHeaderViewsCount();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.showContentLayout(brandId);

                                listView.setSelection(index);
                            }
                        }, 500);
                        break;
                    }

                }
            }
            initAdLayout(parser.adList);
        }
    }

    /**
     * An index with no matching dot, for example when a single ad has no dots, leaves the
     * indicator as it is.
     */
    private void setIndexLayoutState(int index) {
        if (indexLayout.getChildCount() > index) {
            for (int i = 0; i < indexLayout.getChildCount(); i++) {
                ImageView indexView = (ImageView) indexLayout.getChildAt(i);
                if (index == i) {
                    indexView.setImageResource(R.drawable.discovery_scene_index_selected);
                } else {
                    indexView.setImageResource(R.drawable.discovery_scene_index_unselect);
                }
            }
        }
    }

    /**
     * Rebuilds the unlocked ids from the comma-separated preference, skipping empty pieces and
     * ignoring pieces Long.valueOf rejects, e.g. ",42,,x,7" gives [42, 7].
     */
    private void getUnlockIdList() {
        String unlockIds = UserPrefManager.getPrefString("pref.unlock.brand.id", "");
        if (!TextUtils.isEmpty(unlockIds)) {
            String[] idArray = unlockIds.split(",");
            for (String s : idArray) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        unlockIdList.add(Long.valueOf(s));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void unLockBrand(long brandId) {
        GApp.instance().getWtHttpManager().unlockBrand(this, brandId, TOKEN_UNLOCK_BRAND);
    }

    private void getListCache() {
        //使用缓存
        CacheFileUtil.getCache(RECIEPT_BRAND_LIST_CACHE_KEY, new CacheFileUtil.CacheListener() {
            @Override
            public void onGetCache(String cache) {
                // An empty or missing cache is skipped, so the dialog stays until the network
                // replies.
                if (!TextUtils.isEmpty(cache)) {
                    BrandEnableParser parser = new BrandEnableParser();
                    parser.parser(cache);
                    setData(parser);
                }
            }
        });
    }

    @Override
    public void onCacel(int token) {

    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // The dialog closes for any token. Only the brand-list reply is cached, as the raw data
        // string that getListCache parses later.
        dismissDialog();
        if (token == TOKEN_GET_BRANDS) {
            if (resultData != null && ResultData.hasSuccess(resultData)) {
                BrandEnableParser parser = (BrandEnableParser) resultData.inflater();
                if (parser != null) {
                    //保存缓存
                    CacheFileUtil.saveCache(RECIEPT_BRAND_LIST_CACHE_KEY, resultData.getDataStr());
                    setData(parser);
                }
            }
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        dismissDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_backBtn:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_NEXT_STEP) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    public static void startThisActivity(Context c) {
        Intent it = new Intent(c, ScanBrandListActivity.class);
        c.startActivity(it);
    }

    /**
     * The overload without ids leaves brandId and shopId at -1, so nothing is pre-unlocked or
     * expanded.
     */
    public static void startThisActivity(Context c, long brandId, long shopId) {
        Intent it = new Intent(c, ScanBrandListActivity.class);
        it.putExtra("brandId", brandId);
        it.putExtra("shopId", shopId);
        c.startActivity(it);
    }

    private ViewPager.OnPageChangeListener adOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            setIndexLayoutState(i);
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 3000);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Advances the banner by one page with animation and wraps after the last page, e.g. with 3
     * ads, current page 2 gives 3, which becomes 0; it does so for any message it receives.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int index = adViewPager.getCurrentItem() + 1;
            if (index >= adAdapter.getCount()) {
                index = 0;
            }
            adViewPager.setCurrentItem(index, true);
        }
    };

    /**
     * Builds a fresh image page for each position. POSITION_NONE makes notifyDataSetChanged
     * rebuild every page, so refreshList replaces the shown banners.
     */
    private class AdAdapter extends PagerAdapter {
        private ArrayList<DiscountFeatureInfo> adList = new ArrayList<>();

        public AdAdapter() {
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final DiscountFeatureInfo adInfo = adList.get(position);
            ProgressImageView imageView = new ProgressImageView(ScanBrandListActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageLoader.getInstance().
                    displayImage(adInfo.bannerUrl, imageView, null, null, imageView.getImageProgressListener());

            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only ads with a link open a web page, and each such click records the "gj3"
                    // business event.
                    if (!TextUtils.isEmpty(adInfo.url)) {
                        MWebViewActivity.startWebView(ScanBrandListActivity.this, "",
                                adInfo.url, adInfo.shareUrl, adInfo.bannerUrl);
                        BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("gj3", 0));
                    }
                }
            });

            return imageView;
        }

        @Override
        public int getCount() {
            // Guards against the null list that refreshList can receive from parser.adList.
            return adList == null ? 0 : adList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages released after a refresh are removed too, even when the new list has one ad.
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public void refreshList(ArrayList<DiscountFeatureInfo> list) {
            // Stores the caller's list reference as the pager's data source.
            adList = list;
            notifyDataSetChanged();
        }
    }
}
