/*
 * Lists discounted malls and also shows them as grouped map markers, both built from one full mall
 * list fetched at start. The reply sets mallList and myFilterList and fills the list adapter,
 * while refreshView groups mallList into markers on a background thread and the handler draws
 * them, moving the camera once toward the user's position. Two filters narrow the list view only:
 * the discount drop-down builds myFilterList from mallList, and the search text narrows
 * myFilterList further by name or by the CharacterParser spelling of the name. Markers always come
 * from the unfiltered mallList and are regrouped when the zoom changes.
 */
package com.belnenia.ui.map;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.entity.MallBaseInfo;
import com.belnenia.entity.MapMarkerInfo;
import com.belnenia.methods.MyLocationManager;
import com.belnenia.network.http.packet.MallDiscountListParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.FeedbackActivity;
import com.belnenia.ui.activity.MallDetailActivity;
import com.belnenia.ui.adapter.DiscountFilterAdapter;
import com.belnenia.ui.adapter.MapListMallAdapter;
import com.belnenia.ui.adapter.MapMallMallAdapter;
import com.belnenia.ui.view.indexlistview.CharacterParser;
import com.belnenia.ui.view.indexlistview.ClearEditText;
import com.belnenia.util.StringUtil;
import com.belnenia.util.ToastUtil;
import com.belnenia.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

/**
 * 商场折扣
 * */
public class DiscountMallMapActivity extends BaseMapActivity implements View.OnClickListener {

    /**
     * Token of the mall list request; replies and errors are routed by it.
     */
    private static final int GET_MALL_LIST = 1;
    /**
     * Values of filterType: FILTER_NULL means the drop-down is hidden and FILTER_DISCOUNT means it
     * is open.
     */
    private static final int FILTER_NULL = 0;
    private static final int FILTER_DISCOUNT = 1;

    private ListView listView;
    private MapListMallAdapter adapter;

    private ClearEditText searchEditText;

    private View filterLayout;
    private View filterDiscountCursor;
    private TextView discountFilterTitleTextView;
    private ListView filterListView;
    private DiscountFilterAdapter filterAdapter;

    /**
     * Entries of the mall_discount_filter resource. Index 0 shows every mall and indexes 1 to 3
     * select the rules in filterDataBySelectedType, so the array needs at least four entries for
     * those rules to be read.
     */
    private String[] filterStrList;
    /**
     * Malls that pass the current discount filter; the search text is applied on top of this list
     * and never on mallList directly.
     */
    private ArrayList<MallBaseInfo> myFilterList = new ArrayList<MallBaseInfo>();
    /**
     * Full list from the last reply; until it arrives it is null, and refreshView and
     * filterDataBySelectedType then do nothing.
     */
    private ArrayList<MallBaseInfo> mallList;

    private int filterType = FILTER_NULL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        searchEditText = getSearchEditText();
        
        setTitleTextView("商场折扣");
        View filterTitleLayout = findViewById(R.id.filterTitleLayout);
        filterTitleLayout.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter, so the position refers to the filtered list
                // that is on screen.
                MallBaseInfo info = (MallBaseInfo) listView.getAdapter().getItem(position);
                MallDetailActivity.startMallDetailActivity(DiscountMallMapActivity.this, info.mallId);
            }
        });
        // Starts without data; it is filled when the mall list arrives.
        adapter = new MapListMallAdapter(this, null);
        listView.setAdapter(adapter);

        filterLayout = findViewById(R.id.filterLayout);
        filterDiscountCursor = findViewById(R.id.filterDiscountCursor);
        discountFilterTitleTextView = (TextView) findViewById(R.id.discountFilterTitleTextView);
        filterListView = (ListView) findViewById(R.id.filterListView);
        filterStrList = getResources().getStringArray(R.array.mall_discount_filter);

        filterAdapter = new DiscountFilterAdapter(this, filterStrList);
        filterListView.setAdapter(filterAdapter);
        filterListView.setOnItemClickListener(filterOnItemClickListener);

        // The drop-down title also holds the selected filter; entry 0 at start means no discount
        // filter is applied.
        discountFilterTitleTextView.setText(filterStrList[0]);

        showFilterView(FILTER_NULL);

        filterLayout.setOnClickListener(this);
        discountFilterTitleTextView.setOnClickListener(this);
        searchEditText.setOnClickListener(this);

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke against myFilterList, so the current discount filter
                // is kept.
                filterDataByKeyStr(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The screen opens in list mode with the search box showing.
        showListView();

        showProgressDialog("获取数据中", true);
        // One request for the whole list, with no map bounds; later camera moves only regroup what
        // it returned.
        getMallList();
    }

    private void showListView() {
        showSearchEditText();
        // isMapType is a flag shared with the base activity, set false to match the list layout
        // made visible here.
        isMapType = false;
        findViewById(R.id.listLayout).setVisibility(View.VISIBLE);
        setRightBtnDrawable(R.drawable.top_right_switch_to_map_selector);
    }

    private void getMallList() {
        GApp.instance().getWtHttpManager().getMallList(this, GET_MALL_LIST);
    }

    private void refreshView() {
        if (mallList != null) {
            // Grouping runs off the main thread; only the finished marker list is posted to the
            // handler.
            new Thread() {

                public void run() {
                    final ArrayList<MapMarkerInfo> markerList = getMallMarkerList();
                    if (markerList != null) {
                        Message msg = new Message();
                        msg.what = HANDLER_REFRESH_VIEW;
                        msg.obj = markerList;
                        handler.sendMessage(msg);
                    }
                };
            }.start();
        }
    }

    /**
     * 将商场按位置合并成地图标记
     */
    private ArrayList<MapMarkerInfo> getMallMarkerList() {
        // Same grouping as for goods: each mall joins the newest marker, searched from the end,
        // whose position isNeedToCombine accepts, or else opens a new marker with its own position
        // and logo. Example: malls M1 and M2 close together and M3 far away give [M1, M2] at M1's
        // position and [M3]. No Gvip flag is set here.
        ArrayList<MapMarkerInfo> markerList = null;
        if (mallList == null) {
        } else {
            markerList = new ArrayList<MapMarkerInfo>();
            for (MallBaseInfo mallInfo : mallList) {
                LatLng ll = new LatLng(mallInfo.mallLat, mallInfo.mallLng);
                boolean isCombined = false;
                int size = markerList.size();
                MapMarkerInfo saveMarkerInfo = null;
                for (int i = size - 1; i >= 0; i--) {
                    saveMarkerInfo = markerList.get(i);
                    if (isNeedToCombine(saveMarkerInfo.position, ll)) {
                        saveMarkerInfo.objectList.add(mallInfo);
                        markerList.set(i, saveMarkerInfo);
                        isCombined = true;
                        break;
                    }
                }
                if (!isCombined) {
                    MapMarkerInfo marker = new MapMarkerInfo();
                    marker.objectList = new ArrayList<Object>();
                    marker.objectList.add(mallInfo);
                    marker.position = ll;
                    marker.imageUrl = mallInfo.mallLogo;
                    marker.defaultIconId = R.drawable.mall_default_circle_icon;
                    markerList.add(marker);
                }
            }
        }
        return markerList;
    }

    private void showFilterView(int type) {
        // Opening marks the current title as selected in the adapter, so the drop-down shows the
        // active choice.
        if (type == FILTER_DISCOUNT) {
            filterLayout.setVisibility(View.VISIBLE);
            filterDiscountCursor.setVisibility(View.VISIBLE);
            filterAdapter.setSelectedText(discountFilterTitleTextView.getText().toString());
            filterAdapter.notifyDataSetChanged();
            filterType = FILTER_DISCOUNT;
        } else if (type == FILTER_NULL) {
            filterLayout.setVisibility(View.GONE);
            filterDiscountCursor.setVisibility(View.GONE);
            filterType = FILTER_NULL;
        }
    }

    private AdapterView.OnItemClickListener filterOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The title changes only while the drop-down is open; the filter is then reapplied
            // from the title and the drop-down is closed.
            if (filterType == FILTER_DISCOUNT) {
                String str = filterStrList[position];
                discountFilterTitleTextView.setText(str);
            }
            filterDataBySelectedType(discountFilterTitleTextView.getText().toString());
            showFilterView(FILTER_NULL);
        }
    };

    private void filterDataByKeyStr(String filterStr) {
        ArrayList<MallBaseInfo> filterDateList = new ArrayList<MallBaseInfo>();
        // Empty text shows all of myFilterList. Otherwise a mall is kept when its name contains
        // the text ignoring case, or when the CharacterParser spelling of the name starts with the
        // text exactly as typed. For example, typing AB keeps a mall named xaby, but the spelling
        // test is case sensitive.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = myFilterList;
        } else {
            filterDateList.clear();
            for (MallBaseInfo mall : myFilterList) {
                String name = mall.mallName;
                String pinyin = CharacterParser.getInstance().getSelling(name);
                if (name.toLowerCase().indexOf(filterStr.toLowerCase()) != -1 || pinyin.startsWith(filterStr.toString())) {
                    filterDateList.add(mall);
                }
            }
        }
        // Only the list adapter is updated; text filtering leaves the markers unchanged.
        adapter.refreshView(filterDateList);
    }

    private void filterDataBySelectedType(String discountFilterStr) {
        if (mallList == null) {
        } else {
            ArrayList<MallBaseInfo> filterDateList = new ArrayList<MallBaseInfo>();
            // A title equal to entry 0 keeps the full list. Entry 1 keeps malls with
            // mallDiscountCount or mallShopDiscountCount above zero, entry 2 needs only
            // mallDiscountCount, entry 3 needs only mallShopDiscountCount, and any other text
            // keeps none. Example: counts 0 and 2 pass under entries 1 and 3 but not under entry
            // 2.
            if (filterStrList[0].equals(discountFilterStr)) {
                filterDateList = mallList;
            } else {
                filterDateList.clear();
                for (MallBaseInfo brandInfo : mallList) {
                    boolean isDiscoundTypeNeedAdd = false;
                    if (filterStrList[1].equals(discountFilterStr)) {
                        if (brandInfo.mallDiscountCount > 0 || brandInfo.mallShopDiscountCount > 0) {
                            isDiscoundTypeNeedAdd = true;
                        }
                    } else if (filterStrList[2].equals(discountFilterStr)) {
                        if (brandInfo.mallDiscountCount > 0) {
                            isDiscoundTypeNeedAdd = true;
                        }
                    } else if (filterStrList[3].equals(discountFilterStr)) {
                        if (brandInfo.mallShopDiscountCount > 0) {
                            isDiscoundTypeNeedAdd = true;
                        }
                    }
                    if (isDiscoundTypeNeedAdd) {
                        filterDateList.add(brandInfo);
                    }
                }
            }
            // Saved so later keystrokes start from the discount-filtered list; search text that is
            // not empty is then applied again on top of it.
            myFilterList = filterDateList;
            if (!StringUtil.isEmptyString(searchEditText.getText().toString())) {
                filterDataByKeyStr(searchEditText.getText().toString());
            } else {
                adapter.refreshView(filterDateList);
            }
        }
    }

    private EditText suggestEditText;
    private static final int SUGGEST = 22;

    @Override
    public void onClick(View v) {
        // The base activity handles its own views first; here only the filter title and the
        // surrounding layout are handled.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.discountFilterTitleTextView:
                // Tapping the title opens the drop-down or shuts it.
                if (filterType == FILTER_DISCOUNT) {
                    showFilterView(FILTER_NULL);
                } else {
                    showFilterView(FILTER_DISCOUNT);
                }
                break;
            case R.id.filterLayout:
                // Tapping the layout around the drop-down closes it without changing the filter.
                showFilterView(FILTER_NULL);
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The marker's object is read as the malls grouped into it; a missing or empty list shows
        // nothing, and true is returned either way.
        ArrayList<MallBaseInfo> mallList = (ArrayList<MallBaseInfo>) marker.getObject();
        if (mallList != null && mallList.size() > 0) {
            showDetailLayout();
            MapMallMallAdapter adapter = new MapMallMallAdapter(this);
            adapter.refreshList(mallList);
            setGalleryAdapter(adapter);
        }
        return true;
    }

    /**
     * Set false after the first marker draw, so the camera is moved at most once.
     */
    private boolean isFirstLoadMarker = true;

    private static final int HANDLER_REFRESH_VIEW = 0;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_REFRESH_VIEW: {
                    @SuppressWarnings("unchecked")
                    ArrayList<MapMarkerInfo> markerList = (ArrayList<MapMarkerInfo>) msg.obj;
                    refreshMarkers(markerList);
                    // On the first draw only, the camera moves at zoom 15 to the marker
                    // getNearestMarker picks for the last known location, or to that location if
                    // none is found. With no known location the camera stays put, and later draws
                    // do not try again.
                    if (isFirstLoadMarker) {
                        isFirstLoadMarker = false;
                        LatLng latLng = MyLocationManager.getInstance().getLastKnowLatLng();
                        if (latLng != null) {
                            MapMarkerInfo info = getNearestMarker(markerList, latLng);
                            if (info == null || info.position == null) {
                                moveToPosition(MyLocationManager.getInstance().getLastKnowLatLng(), 15.0F);
                            } else {
                                moveToPosition(info.position, 15.0F);
                            }
                        }
                    }
                }
                    break;
            }
        };
    };

    /**
     * Starts at 0, so the first camera stop with a non-zero zoom regroups markers; refreshView
     * does nothing until mallList is set, but the zoom is still saved.
     */
    float lastZoom = 0;

    @Override
    public void onCameraChange(CameraPosition cp) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cp) {
        if (lastZoom != cp.zoom) {
            refreshView();
            lastZoom = cp.zoom;
        }
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onSwitchToMap() {
        showTitleTextView();
        // The keyboard is hidden because the map shows the title in place of the search box.
        Utils.hideSoftInputMethod(searchEditText);
    }

    @Override
    public void onSwitchToList() {
        showSearchEditText();
    }

    @Override
    @Deprecated
    public void onCacel(int token) {

    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // The dialog is dismissed for every reply, successful or not.
        dismissDialog();
        if (ResultData.hasSuccess(resultData)) {
            switch (token) {
                case GET_MALL_LIST:
                    MallDiscountListParser p = (MallDiscountListParser) resultData.inflater();
                    if (p != null) {
                        mallList = p.mallList;
                        // A new list resets the discount-filtered list to every mall, and the
                        // adapter shows the full list while the drop-down title keeps its previous
                        // text.
                        myFilterList = mallList;
                        if (mallList == null || mallList.size() == 0) {
                            ToastUtil.showShort("暂无相关数据");
                            // An empty result inflates the empty-state layout, whose suggestion
                            // link opens the feedback screen.
                            ViewStub viewStub = (ViewStub) findViewById(R.id.emptyDiscountLayout);
                            viewStub.inflate().findViewById(R.id.tv_suggest).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    FeedbackActivity.startFeedBackActivity(DiscountMallMapActivity.this, "suggestion", "");
                                }
                            });
                        }
                        // Markers and list are both rebuilt from the new full list.
                        refreshView();
                        adapter.refreshView(mallList);
                    }
                    break;
                case SUGGEST:
                    suggestEditText.setText("");
                    ToastUtil.showLong("感谢您的建议！");
                    break;
            }
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        switch (token) {
            case GET_MALL_LIST:
                // An error only closes the dialog; the list keeps whatever it was showing.
                dismissDialog();
                break;
            case SUGGEST:
                dismissDialog();
                break;
            default:
                break;
        }
    }
}
