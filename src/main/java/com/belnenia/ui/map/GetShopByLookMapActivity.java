/*
 * Shows the shops and single goods linked to one look, as clustered markers on a map and as a
 * list, and lets the user switch between the shop and goods views. onCreate reads the look id from
 * the intent and asks the shared HTTP manager for the data. onSuccessful stores both lists, swaps
 * in the list adapter for the current view and calls refreshView. refreshView builds merged
 * markers on a background thread and posts them to the handler, which draws them on the main
 * thread. viewType, shopList and goodsList are shared by the click, camera and list-switch
 * callbacks, so each of them reads whichever view is current when it runs.
 */
package com.belnenia.ui.map;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.entity.MapGoodsInfo;
import com.belnenia.entity.MapMarkerInfo;
import com.belnenia.entity.MapShopInfo;
import com.belnenia.methods.MyLocationManager;
import com.belnenia.network.http.packet.MapGetShopByLookInfoParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.GoodsDetailActivity;
import com.belnenia.ui.activity.ShopDetailActivity;
import com.belnenia.ui.adapter.MapGoodsGoodsAdapter;
import com.belnenia.ui.adapter.MapGoodsShopAdapter;
import com.belnenia.ui.adapter.MapListGoodsAdapter;
import com.belnenia.ui.adapter.MapListShopAdapter;
import com.belnenia.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import com.belnenia.util.Utils;

/**
 * 显示 某个 look 所有门店的 地图 activity
 */
public class GetShopByLookMapActivity extends BaseMapActivity implements View.OnClickListener {

    private TextView firstTextView;
    private TextView secondTextView;
    private TextView chooseTextView;

    private ListView listView;

    private View chooseLayout;
    private View moreImageView;


    /**
     * A value of 0 means the intent carried no look id, and onCreate then finishes the activity.
     */
    private long lookId = 0;

    private static final int VIEW_TYPE_SHOP = 0;
    private static final int VIEW_TYPE_GOODS = 1;

    /**
     * Holds the current view, either shop or goods. The handler compares it with each message's
     * arg1, so a marker list built for the other view is dropped.
     */
    private int viewType = VIEW_TYPE_SHOP;

    /**
     * Both lists stay null until the first successful response. Until then, refreshView and the
     * marker builders return without doing anything.
     */
    private ArrayList<MapShopInfo> shopList;
    private ArrayList<MapGoodsInfo> goodsList;

    // 网络请求类型
    private static final int GET_SHOP_BY_LOOKID = 1;

    private static final int HANDLER_REFRESH_VIEW = 0;

    /**
     * Cleared on the first marker list the handler draws, so the camera is moved for the user at
     * most once.
     */
    private boolean isFirstLoadMarker = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getLongExtra returns 0 when the extra is missing. The return after finish() skips init,
        // so no views or request are set up.
        lookId = getIntent().getLongExtra("lookId", 0);
        if (lookId == 0) {
            finish();
            return;
        }

        init();
    }

    private void init() {
        // Inflated without a parent. Its position comes only from childParams below: bottom-right
        // with a 12dp margin.
        View bottomRightChildView = LayoutInflater.from(this).inflate(
                R.layout.map_bottom_right_choose_layout, null);

        chooseLayout = bottomRightChildView.findViewById(R.id.chooseLayout);
        firstTextView = (TextView) bottomRightChildView.findViewById(R.id.firstTextView);
        secondTextView = (TextView) bottomRightChildView.findViewById(R.id.secondTextView);
        chooseTextView = (TextView) bottomRightChildView.findViewById(R.id.chooseTextView);
        moreImageView =  bottomRightChildView.findViewById(R.id.moreImageView);

        // The first option selects the goods view and the second selects the shop view, as the
        // click cases in onClick confirm.
        firstTextView.setText("单品");
        secondTextView.setText("门店");
        firstTextView.setOnClickListener(this);
        secondTextView.setOnClickListener(this);
        chooseTextView.setOnClickListener(this);

        // Called with the current viewType, so only the labels, arrows and title are set and the
        // adapter branch is skipped. This matters because listView is assigned only further down.
        // Passing a different type here would reach listView while it is still null.
        chooseViewType(viewType);

        FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        int padding = Utils.dipToPx(this, 12);
        childParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        childParams.rightMargin = padding;
        childParams.bottomMargin = padding;

        addMapChildView(bottomRightChildView, childParams);

        // The screen opens in list mode. showListView clears isMapType and shows the list layout.
        showTitleTextView();
        showListView();

        listView = (ListView) findViewById(R.id.listView);
        // Pauses image loading during both scrolling and flinging, so the list does not load
        // images while it moves.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                true, true));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is cast to the type of the current view, which matches the adapter set
                // for that view. If a cast or lookup fails, the exception is printed and the tap
                // does nothing.
                try {
                    if (viewType == VIEW_TYPE_GOODS) {
                        MapGoodsInfo goodsInfo =
                                (MapGoodsInfo) listView.getAdapter().getItem(position);

                        GoodsDetailActivity.startGoodsDetailActivity(GetShopByLookMapActivity.this,
                                goodsInfo.goodsId);
                    } else if (viewType == VIEW_TYPE_SHOP) {
                        MapShopInfo mapShopInfo =
                                (MapShopInfo) listView.getAdapter().getItem(position);

                        ShopDetailActivity.startThisActivity(GetShopByLookMapActivity.this,
                                mapShopInfo.shopId);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The dialog is closed in onSuccessful, or in onNetError for this request's token.
        showProgressDialog("获取数据中", true);
        getShopList();
    }

    private void showListView() {
        isMapType = false;

        findViewById(R.id.listLayout).setVisibility(View.VISIBLE);
        setRightBtnDrawable(R.drawable.top_right_switch_to_map_selector);
    }

    private void getShopList() {
        // This activity is the callback, and the reply comes back through onSuccessful or
        // onNetError tagged with GET_SHOP_BY_LOOKID.
        GApp.instance().getWtHttpManager().getShopByLookId(this, lookId, GET_SHOP_BY_LOOKID);
    }

    /**
     * Builds markers for the current view on a new thread and posts them tagged with that view
     * type. It does nothing while the list for that view is null. A thread whose builder returns
     * null sends no message.
     */
    private void refreshView() {
        if (viewType == VIEW_TYPE_SHOP) {
            if (shopList == null) {
                return;
            }

            new Thread() {
                public void run() {
                    ArrayList<MapMarkerInfo> markerList = getShopMarkerList();
                    if (markerList == null) {
                        return;
                    }

                    Message msg = new Message();
                    msg.what = HANDLER_REFRESH_VIEW;
                    msg.arg1 = VIEW_TYPE_SHOP;
                    msg.obj = markerList;
                    handler.sendMessage(msg);
                }
            }.start();
        } else if (viewType == VIEW_TYPE_GOODS) {
            if (goodsList == null) {
                return;
            }

            new Thread() {
                public void run() {
                    ArrayList<MapMarkerInfo> markerList = getGoodsMarkerList();
                    if (markerList == null) {
                        return;
                    }

                    Message msg = new Message();
                    msg.what = HANDLER_REFRESH_VIEW;
                    msg.arg1 = VIEW_TYPE_GOODS;
                    msg.obj = markerList;
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Merges shops into markers. Each shop joins the first existing marker that isNeedToCombine
     * accepts, otherwise it starts a new marker. Example: if shop B is close to A and C is far
     * from both, A creates marker 0, B joins it, and C creates marker 1, so marker 0 holds [A, B].
     * The image and position of a marker come from its first shop.
     */
    private ArrayList<MapMarkerInfo> getShopMarkerList() {
        if (shopList == null) {
            return null;
        }

        ArrayList<MapMarkerInfo> markerList = new ArrayList<MapMarkerInfo>();

        for (MapShopInfo shopInfo : shopList) {
            LatLng ll = new LatLng(shopInfo.shopLat, shopInfo.shopLng);

            boolean isCombined = false;

            int size = markerList.size();
            // Searches backwards, so the most recently created marker that is close enough wins
            // when more than one qualifies.
            for (int i = size - 1; i >= 0; i--) {
                MapMarkerInfo saveMarkerInfo = markerList.get(i);

                if (!isNeedToCombine(saveMarkerInfo.position, ll)) {
                    continue;
                }

                // A merged marker becomes Gvip as soon as any of its shops is, and it never
                // reverts.
                if (!saveMarkerInfo.isGvip && shopInfo.shopIsGvip) {
                    saveMarkerInfo.isGvip = true;
                }

                saveMarkerInfo.objectList.add(shopInfo);
                markerList.set(i, saveMarkerInfo);

                isCombined = true;
                break;
            }

            if (!isCombined) {
                MapMarkerInfo marker = new MapMarkerInfo();
                marker.objectList = new ArrayList<Object>();
                marker.objectList.add(shopInfo);
                marker.position = ll;
                marker.imageUrl = shopInfo.brandLogo;
                marker.isGvip = shopInfo.shopIsGvip;
                marker.defaultIconId = R.drawable.brand_default_circle_icon;

                markerList.add(marker);
            }
        }

        return markerList;
    }

    /**
     * Works the same way as getShopMarkerList, but each goods item is placed at its shop's
     * coordinates. Goods sold at nearby shops therefore share one marker, which shows the first
     * item's goods logo.
     */
    private ArrayList<MapMarkerInfo> getGoodsMarkerList() {
        if (goodsList == null) {
            return null;
        }

        ArrayList<MapMarkerInfo> markerList = new ArrayList<MapMarkerInfo>();

        for (MapGoodsInfo goodsInfo : goodsList) {
            // Requires every goods entry to carry a non-null shopInfo with coordinates.
            LatLng ll = new LatLng(goodsInfo.shopInfo.shopLat, goodsInfo.shopInfo.shopLng);

            boolean isCombined = false;

            int size = markerList.size();
            for (int i = size - 1; i >= 0; i--) {
                MapMarkerInfo saveMarkerInfo = markerList.get(i);

                if (!isNeedToCombine(saveMarkerInfo.position, ll)) {
                    continue;
                }

                if (!saveMarkerInfo.isGvip && goodsInfo.shopInfo.shopIsGvip) {
                    saveMarkerInfo.isGvip = true;
                }

                saveMarkerInfo.objectList.add(goodsInfo);
                markerList.set(i, saveMarkerInfo);

                isCombined = true;
                break;
            }

            if (!isCombined) {
                MapMarkerInfo marker = new MapMarkerInfo();
                marker.objectList = new ArrayList<Object>();
                marker.objectList.add(goodsInfo);
                marker.position = ll;
                marker.imageUrl = goodsInfo.goodsLogo;
                marker.isGvip = goodsInfo.shopInfo.shopIsGvip;
                marker.defaultIconId = R.drawable.goods_default_circle_icon;

                markerList.add(marker);
            }

        }

        return markerList;
    }

    /**
     * Always updates the arrow on the chosen option, the chooser label and the title, and
     * collapses the dropdown. Only when the type actually changes does it swap in an adapter for
     * the full list, rebuild the markers and close the detail layout.
     */
    private void chooseViewType(int type) {
        switch (type) {
            case VIEW_TYPE_SHOP:
                firstTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                secondTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.map_bottom_right_choose_arrow, 0);
                chooseTextView.setText("门店");

                chooseLayout.setVisibility(View.GONE);
                moreImageView.setVisibility(View.VISIBLE);

                setTitleTextView("门店");
                break;
            case VIEW_TYPE_GOODS:
                firstTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.map_bottom_right_choose_arrow, 0);
                secondTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                chooseTextView.setText("单品");

                chooseLayout.setVisibility(View.GONE);
                moreImageView.setVisibility(View.VISIBLE);

                setTitleTextView("单品");
                break;
            default:
                break;
        }

        if (type != viewType) {
            viewType = type;
            if (viewType == VIEW_TYPE_SHOP) {
                listView.setAdapter(new MapListShopAdapter(this, shopList));
            } else if (viewType == VIEW_TYPE_GOODS) {
                listView.setAdapter(new MapListGoodsAdapter(this, goodsList));
            }
            refreshView();
            dismissDetailLayout();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.firstTextView:

                chooseViewType(VIEW_TYPE_GOODS);
                break;
            case R.id.secondTextView:
                chooseViewType(VIEW_TYPE_SHOP);
                break;
            case R.id.chooseTextView:

                // Toggles the dropdown. The more icon is shown exactly when the dropdown is
                // hidden.
                if (chooseLayout.getVisibility() == View.VISIBLE) {
                    chooseLayout.setVisibility(View.GONE);
                    moreImageView.setVisibility(View.VISIBLE);
                } else {
                    chooseLayout.setVisibility(View.VISIBLE);
                    moreImageView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Reads the marker's attached object as that marker's list of shops or goods, according to
        // the current view. Returns true on every path, including a marker whose list is null or
        // empty, so each click counts as handled. The gallery detail is shown only for a non-empty
        // list.
        if (viewType == VIEW_TYPE_SHOP) {
            ArrayList<MapShopInfo> shopList = (ArrayList<MapShopInfo>) marker.getObject();
            if (shopList == null) {
                return true;
            } else if (shopList.size() == 0) {
                return true;
            }

            MapGoodsShopAdapter adapter = new MapGoodsShopAdapter(this);
            setGalleryAdapter(adapter);
            adapter.refreshList(shopList);

        } else {
            ArrayList<MapGoodsInfo> shopList = (ArrayList<MapGoodsInfo>) marker.getObject();
            if (shopList == null) {
                return true;
            } else if (shopList.size() == 0) {
                return true;
            }

            MapGoodsGoodsAdapter adapter = new MapGoodsGoodsAdapter(this);
            adapter.refreshList(shopList);
            setGalleryAdapter(adapter);
        }

        showDetailLayout();
        return true;
    }

    /**
     * Starts at 0, so the first finished camera move at any real zoom rebuilds the markers. After
     * that, panning at the same zoom leaves them untouched.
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

    @Deprecated
    @Override
    public void onCacel(int token) {

    }

    @Override
    public void onSwitchToMap() {

    }

    @Override
    public void onSwitchToList() {
        // Limits the list to the entries behind the markers now on screen. Markers with a null
        // object add nothing, so an empty visible area gives an empty list.
        List<Marker> markerList = getAMap().getMapScreenMarkers();
        if (viewType == VIEW_TYPE_SHOP) {

            ArrayList<MapShopInfo> currentList = new ArrayList<MapShopInfo>();

            for (Marker m : markerList) {
                List<MapShopInfo> list = (List<MapShopInfo>) m.getObject();

                if (list != null) {
                    currentList.addAll(list);
                }
            }

            listView.setAdapter(new MapListShopAdapter(this, currentList));

        } else if (viewType == VIEW_TYPE_GOODS) {

            ArrayList<MapGoodsInfo> currentList = new ArrayList<MapGoodsInfo>();

            for (Marker m : markerList) {
                List<MapGoodsInfo> list = (List<MapGoodsInfo>) m.getObject();

                if (list != null) {
                    currentList.addAll(list);
                }
            }

            listView.setAdapter(new MapListGoodsAdapter(this, currentList));

        }
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // Dismissed before the token is checked, so the dialog closes on any reply.
        dismissDialog();
        switch (token) {
            case GET_SHOP_BY_LOOKID:
                // A failed result or a missing parser returns here. In that case the lists,
                // adapter and markers keep whatever they held before.
                if (!ResultData.hasSuccess(resultData)) {
                    return;
                }

                MapGetShopByLookInfoParser inflater = (MapGetShopByLookInfoParser) resultData
                        .inflater();
                if (inflater == null) {
                    return;
                }

                shopList = inflater.shopList;
                goodsList = inflater.goodsList;

                // The toast checks only the current view. The other view's list can be empty
                // without any notice until the user switches to it.
                if ((viewType == VIEW_TYPE_SHOP && (shopList == null || shopList.size() == 0))
                        || (viewType == VIEW_TYPE_GOODS && (goodsList == null || goodsList.size() == 0))) {
                    ToastUtil.showShort("暂无相关数据");
                }

                // Marker building runs in the background, while the list adapter below is replaced
                // at once. The list can therefore show the new data before the map does.
                refreshView();

                if (viewType == VIEW_TYPE_SHOP) {
                    listView.setAdapter(new MapListShopAdapter(this, shopList));
                } else if (viewType == VIEW_TYPE_GOODS) {
                    listView.setAdapter(new MapListGoodsAdapter(this, goodsList));
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        switch (token) {
            case GET_SHOP_BY_LOOKID:
                dismissDialog();
                break;
            default:
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_REFRESH_VIEW:
                    if (msg.arg1 != viewType) { // 类型已切换，丢弃旧类型的Marker
                        break;
                    }
                    ArrayList<MapMarkerInfo> markerList = (ArrayList<MapMarkerInfo>) msg.obj;
                    // Draws the list posted by the background thread for the current view.
                    refreshMarkers(markerList);

                    if (isFirstLoadMarker) {
                        isFirstLoadMarker = false;

                        // If no location is known, the flag has already been cleared, so no later
                        // marker list moves the camera. Otherwise the camera centers on the marker
                        // that getNearestMarker picks for that location.
                        LatLng latLng = MyLocationManager.getInstance().getLastKnowLatLng();
                        if (latLng != null) {
                            MapMarkerInfo info = getNearestMarker(markerList, latLng);
                            if (info != null && info.position != null) {
                                moveToPosition(info.position);
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };
}
