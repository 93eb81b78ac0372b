/*
 * Shows nearby goods or shops as grouped map markers and as a list, switching between a goods view
 * and a shop view. When the camera settles, a request for features inside the visible bounds is
 * sent after a short delay, and only the newest response is used. That response replaces both
 * lists, rebuilds the list adapter for the current type, and starts refreshView, which groups
 * close items into MapMarkerInfo entries on a worker thread. The entries come back through the
 * handler tagged with the type they were built for. Marker taps fill the gallery with a marker's
 * items, and switching to the list collects the items of the markers on screen.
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
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.entity.MapGoodsInfo;
import com.belnenia.entity.MapMarkerInfo;
import com.belnenia.entity.MapShopInfo;
import com.belnenia.methods.MyLocationManager;
import com.belnenia.network.http.packet.MapNearFeatureParser;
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

public class NearFeatureMapActivity extends BaseMapActivity implements View.OnClickListener {

    private TextView firstTextView; // 单品
    private TextView secondTextView; // 门店
    private TextView chooseTextView;
    private View chooseLayout;
    private View moreImageView;
    private ListView listView;

    // *****数据*****//
    private CameraPosition lastCameraPosition = null;
    private static final int VIEW_TYPE_SHOP = 0; // 门店类型
    private static final int VIEW_TYPE_GOODS = 1; // 单品类型
    /**
     * Starts as goods, so the chooseViewType call in init matches it and skips the adapter swap.
     */
    private int viewType = VIEW_TYPE_GOODS;

    /**
     * Null until the first successful response, and then replaced whole by each one; worker
     * threads in refreshView read it.
     */
    private ArrayList<MapShopInfo> shopList; // 门店信息
    private ArrayList<MapGoodsInfo> goodsList; // 单品

    /**
     * Cleared by the first marker set the handler applies, so the camera jumps to a nearest marker
     * at most once.
     */
    private boolean isFirstLoadMarker = true; // 是否为第一次加载markers

    private static final int HANDLER_REFRESH_VIEW = 0; // 刷新地图上的Marker
    private static final int HANDLER_DELAY_REQUEST = 1; // 延时发起请求

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created on the UI thread with that thread's looper, so marker
            // building runs on worker threads but refreshMarkers and camera moves run here.
            switch (msg.what) {
                case HANDLER_REFRESH_VIEW: // 刷新地图上的Marker
                    // arg1 holds the type the markers were built for; for example, goods markers
                    // (1) that arrive after the user picked shops (viewType 0) are dropped.
                    if (msg.arg1 != viewType) { // 类型已切换，丢弃旧类型的Marker
                        break;
                    }
                    ArrayList<MapMarkerInfo> markerList = (ArrayList<MapMarkerInfo>) msg.obj;
                    refreshMarkers(markerList); // 刷新Marker
                    // The flag is cleared even when no location is known, so a later marker set
                    // never moves the camera.
                    if (isFirstLoadMarker) { // 如果是第一次加载，则移到离用户定位最近的marker
                        isFirstLoadMarker = false;
                        LatLng latLng = MyLocationManager.getInstance().getLastKnowLatLng();
                        if (latLng != null) {
                            MapMarkerInfo info = getNearestMarker(markerList, latLng);
                            // A null nearest marker or a marker without a position leaves the
                            // camera where it is.
                            if (info != null && info.position != null) {
                                moveToPosition(info.position);
                            }
                        }
                    }
                    break;
                case HANDLER_DELAY_REQUEST: // 获取数据
                    getOnLineDataList();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * 初始化
     */
    private void init() {

        /**** 地图右下角的"选择"布局 ****/
        View bottomRightView = LayoutInflater.from(this).inflate(R.layout.map_bottom_right_choose_layout, null);
        chooseLayout = bottomRightView.findViewById(R.id.chooseLayout);
        firstTextView = (TextView) bottomRightView.findViewById(R.id.firstTextView);
        secondTextView = (TextView) bottomRightView.findViewById(R.id.secondTextView);
        chooseTextView = (TextView) bottomRightView.findViewById(R.id.chooseTextView);
        moreImageView = bottomRightView.findViewById(R.id.moreImageView);

        // *****设置视图类型的文字*****//
        firstTextView.setText("单品");
        secondTextView.setText("门店");
        showTitleTextView();

        /**** 设置点击事件 ****/
        firstTextView.setOnClickListener(this); // 单品
        secondTextView.setOnClickListener(this); // 门店
        chooseTextView.setOnClickListener(this); // 选择

        // The type passed equals viewType here, so only the button state is set; a different type
        // would reach listView.setAdapter before listView is assigned below.
        chooseViewType(viewType); // 选择类型

        // *****设置控件布局参数*****//
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The choose layout sits in the map's bottom right corner, 12dp from both edges, converted
        // to pixels for this screen.
        int margin = Utils.dipToPx(this, 12);
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.rightMargin = margin;
        lp.bottomMargin = margin;
        addMapChildView(bottomRightView, lp);

        /**** 顶部布局 ****/
        showTitleTextView();
        setTitleTextView("主编推荐");

        /**** listview布局 ****/
        listView = (ListView) findViewById(R.id.listView);
        // Image loading pauses while the list scrolls and while it flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The adapter is replaced whenever viewType changes, so the cast matches it; the
                // catch only logs an unexpected failure.
                try {
                    if (viewType == VIEW_TYPE_GOODS) {
                        MapGoodsInfo info = (MapGoodsInfo) listView.getAdapter().getItem(position);
                        GoodsDetailActivity.startGoodsDetailActivity(NearFeatureMapActivity.this, info.goodsId);
                    } else if (viewType == VIEW_TYPE_SHOP) {
                        MapShopInfo info = (MapShopInfo) listView.getAdapter().getItem(position);
                        ShopDetailActivity.startThisActivity(NearFeatureMapActivity.this, info.shopId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The screen opens in list mode, and the right button offers a switch to the map.
        showListView();

        // Closed by onSuccessful and onNetError for GET_FEATURE; a response whose task ID is out
        // of date leaves it open.
        showProgressDialog("获取数据中", true);
    }

    private void showListView() {
        isMapType = false;
        findViewById(R.id.listLayout).setVisibility(View.VISIBLE);
        setRightBtnDrawable(R.drawable.top_right_switch_to_map_selector);
    }

    /**
     * 最近一次附近数据请求的任务ID
     */
    private int lastTaskId = 0;

    /**
     * Sends the visible bounds as two "lat,lng" strings, northeast then southwest; for a northeast
     * corner at 31.2, 121.5 the first is "31.2,121.5". The returned task ID replaces lastTaskId,
     * so responses to earlier requests are ignored in onSuccessful.
     */
    private void getOnLineDataList() {
        LatLngBounds bounds = getCurrentLatLngBounds();
        lastTaskId = GApp.instance().getWtHttpManager().getNearFeature(this,
                bounds.northeast.latitude + "," + bounds.northeast.longitude,
                bounds.southwest.latitude + "," + bounds.southwest.longitude, GET_FEATURE);
    }

    /**
     * Token that routes the near feature response in onSuccessful and onNetError.
     */
    private static final int GET_FEATURE = 1;

    /**
     * 加载地图的Markers
     */
    private void refreshView() {
        // Each call starts its own thread for the current type and does nothing while that type's
        // list is still null; results reach the map only through HANDLER_REFRESH_VIEW.
        if (viewType == VIEW_TYPE_SHOP) {
            if (shopList != null) {
                new Thread() {
                    public void run() {
                        ArrayList<MapMarkerInfo> markerList = getShopMarkerList();
                        if (markerList != null) {
                            Message msg = new Message();
                            msg.what = HANDLER_REFRESH_VIEW;
                            msg.arg1 = VIEW_TYPE_SHOP;
                            msg.obj = markerList;
                            handler.sendMessage(msg);
                        }
                    }
                }.start();
            }
        } else if (viewType == VIEW_TYPE_GOODS) {
            if (goodsList != null) {
                new Thread() {
                    public void run() {
                        ArrayList<MapMarkerInfo> markerList = getGoodsMarkerList();
                        if (markerList != null) {
                            Message msg = new Message();
                            msg.what = HANDLER_REFRESH_VIEW;
                            msg.arg1 = VIEW_TYPE_GOODS;
                            msg.obj = markerList;
                            handler.sendMessage(msg);
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Groups shops greedily in list order. Each shop joins the first existing marker, newest
     * first, whose position isNeedToCombine judges close; otherwise it starts a new marker. A
     * marker keeps the position of the shop that created it, so for shops A, B, C where B is near
     * A and C is near B but not A, C starts a second marker.
     */
    private ArrayList<MapMarkerInfo> getShopMarkerList() {
        ArrayList<MapMarkerInfo> markerList = null;

        if (shopList == null) {
            return null;
        }

        markerList = new ArrayList<MapMarkerInfo>();

        for (MapShopInfo shopInfo : shopList) {

            LatLng ll = new LatLng(shopInfo.shopLat, shopInfo.shopLng);

            // *****判断是否已经存在位置相近的Marker， 如果位置相近， 则要把该门店合并到相应的Marker中*****//
            boolean isCombined = false; // 是否存在位置相近的Marker
            for (int i = markerList.size() - 1; i >= 0; i--) {
                MapMarkerInfo saveMarkerInfo = markerList.get(i);
                if (isNeedToCombine(saveMarkerInfo.position, ll)) { // 如果该marker的位置在这些相近的位置
                    // The V flag of a group is an OR over its shops: one V shop marks the whole
                    // marker as V.
                    if (!saveMarkerInfo.isGvip && shopInfo.shopIsGvip) {
                        saveMarkerInfo.isGvip = true; // 可能美容院跟V跑的位置相近， 当发现有v的美容院后，显示为v
                    }
                    saveMarkerInfo.objectList.add(shopInfo); // 把该门店加入到saveMarkerInfo中
                    markerList.set(i, saveMarkerInfo);
                    isCombined = true;
                    break;
                }
            }

            // *****如果不存在位置一样的Marker*****//
            if (!isCombined) {
                MapMarkerInfo marker = new MapMarkerInfo();
                marker.objectList = new ArrayList<>();
                marker.objectList.add(shopInfo);
                marker.position = ll;
                // A new marker takes its logo and V flag from its first shop; later shops that
                // join only add to objectList and may set isGvip.
                marker.imageUrl = shopInfo.brandLogo;
                marker.isGvip = shopInfo.shopIsGvip;
                marker.defaultIconId = R.drawable.brand_default_circle_icon;
                markerList.add(marker);
            }
        }

        return markerList;
    }

    /**
     * Same grouping as getShopMarkerList, but each goods item is placed at its shop's coordinates,
     * so every item needs a non-null shopInfo.
     */
    private ArrayList<MapMarkerInfo> getGoodsMarkerList() {
        ArrayList<MapMarkerInfo> markerList = null;

        if (goodsList == null) {
            return null;
        }

        markerList = new ArrayList<MapMarkerInfo>();

        for (MapGoodsInfo goodsInfo : goodsList) {

            LatLng ll = new LatLng(goodsInfo.shopInfo.shopLat, goodsInfo.shopInfo.shopLng);

            // *****判断是否已经存在位置相近的Marker， 如果位置相近， 则要把该goods合并到相应的Marker中*****//
            boolean isCombined = false; // 是否存在位置相近的Marker
            for (int i = markerList.size() - 1; i >= 0; i--) {
                MapMarkerInfo saveMarkerInfo = markerList.get(i);
                if (isNeedToCombine(saveMarkerInfo.position, ll)) { // 如果该marker的位置在这些相近的位置
                    if (!saveMarkerInfo.isGvip && goodsInfo.shopInfo.shopIsGvip) {
                        saveMarkerInfo.isGvip = true; // 可能美容院跟V跑的位置相近，当发现有v的美容院后，显示为v
                    }
                    saveMarkerInfo.objectList.add(goodsInfo); // 把该单品加入到saveMarkerInfo中
                    markerList.set(i, saveMarkerInfo);
                    isCombined = true;
                    break;
                }
            }

            // *****如果不存在位置一样的Marker*****//
            if (!isCombined) {
                MapMarkerInfo marker = new MapMarkerInfo();
                marker.objectList = new ArrayList<>();
                marker.objectList.add(goodsInfo);
                marker.position = ll;
                marker.imageUrl = goodsInfo.goodsLogo;
                marker.isGvip = goodsInfo.shopInfo.shopIsGvip;
                // Goods markers use their own fallback icon, which keeps them apart from the brand
                // icon used for shops.
                marker.defaultIconId = R.drawable.goods_default_circle_icon;
                markerList.add(marker);
            }
        }

        return markerList;
    }

    /**
     * Always updates the button arrows and closes the choose panel. Data changes only when the
     * type really changes: the list adapter is rebuilt from the full list of the new type and the
     * markers are regrouped, without a new request.
     */
    private void chooseViewType(int type) {
        switch (type) {
            case VIEW_TYPE_SHOP:
                firstTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                secondTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.map_bottom_right_choose_arrow,
                        0);

                chooseTextView.setText("门店");
                chooseLayout.setVisibility(View.GONE);
                moreImageView.setVisibility(View.VISIBLE);
                break;

            case VIEW_TYPE_GOODS:
                firstTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.map_bottom_right_choose_arrow, 0);
                secondTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                chooseTextView.setText("单品");
                chooseLayout.setVisibility(View.GONE);
                moreImageView.setVisibility(View.VISIBLE);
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
            // The open detail gallery holds items of the old type, so it is closed.
            dismissDetailLayout();
        }
    }

    /**
     * 重新获取数据
     */
    private void delayGetOnLineData() {
        // Debounces requests: each call cancels the pending one and sets the request 800 ms later.
        // Three camera stops 300 ms apart send one request, 800 ms after the last stop.
        handler.removeMessages(HANDLER_DELAY_REQUEST);
        handler.sendEmptyMessageDelayed(HANDLER_DELAY_REQUEST, 800);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.firstTextView: // 单品
                chooseViewType(VIEW_TYPE_GOODS);
                break;
            case R.id.secondTextView: // 门店
                chooseViewType(VIEW_TYPE_SHOP);
                break;
            case R.id.chooseTextView: // 选择
                // Toggles the choose panel; the more icon is shown only while the panel is hidden.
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

    @SuppressWarnings("unchecked")
    @Override
    public boolean onMarkerClick(Marker marker) {

        // The marker's object is cast to the item type of the current view, which matches because
        // markers are rebuilt on each type change. A null or empty list shows nothing, and
        // returning true consumes the tap in both cases.
        if (viewType == VIEW_TYPE_SHOP) {
            ArrayList<MapShopInfo> shopList = (ArrayList<MapShopInfo>) marker.getObject();
            if (shopList == null || shopList.size() == 0) {
                return true;
            }

            MapGoodsShopAdapter adapter = new MapGoodsShopAdapter(this);
            setGalleryAdapter(adapter);
            adapter.refreshList(shopList);
        } else {
            ArrayList<MapGoodsInfo> shopList = (ArrayList<MapGoodsInfo>) marker.getObject();
            if (shopList == null || shopList.size() == 0) {
                return true;
            }

            MapGoodsGoodsAdapter adapter = new MapGoodsGoodsAdapter(this);
            adapter.refreshList(shopList);
            setGalleryAdapter(adapter);
        }

        showDetailLayout();
        return true;
    }

    @Override
    public void onCameraChange(CameraPosition cp) {
    }

    /**
     * No request is made while a finger is still on the map. Otherwise a request is sent on the
     * first stop, when the target moved further than isNeedToCombine allows, or when zoom did not
     * grow. For example, zooming from 14 to 16 near the same target sends no request, while
     * zooming out to 12 does.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cp) {
        if (!isFingerDown()) {
            if (lastCameraPosition == null || !isNeedToCombine(lastCameraPosition.target, cp.target)
                    || lastCameraPosition.zoom >= cp.zoom) {
                delayGetOnLineData(); // 重新获取数据
            }
        }
        // Any change in zoom regroups the current data into markers, whether or not a request was
        // sent.
        if (lastCameraPosition != null) {
            if (lastCameraPosition.zoom != cp.zoom) {
                refreshView();
            }
        }
        // Stored even while a finger is down, so the next comparison uses the latest camera.
        lastCameraPosition = cp;
    }

    @Override
    public void onSwitchToMap() {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSwitchToList() {
        // The list then shows only items whose markers are on screen, not the full fetched list;
        // markers without an object list add nothing.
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
    @Deprecated
    public void onCacel(int token) {

    }

    /**
     * Stale responses, those whose taskId is not lastTaskId, change nothing. A fresh one replaces
     * both lists even though only one type is shown, so later type switches use this data without
     * a new request.
     */
    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // An unsuccessful result only closes the progress dialog.
        if (!ResultData.hasSuccess(resultData)) {
            dismissDialog();
            return;
        }
        switch (token) {
            case GET_FEATURE:
                if (lastTaskId == taskId) {
                    MapNearFeatureParser p = (MapNearFeatureParser) resultData.inflater();
                    if (p != null) {
                        shopList = p.shopList;
                        goodsList = p.goodsList;
                        // The "no data" toast looks only at the list of the current type; the
                        // other list may still hold items.
                        if (viewType == VIEW_TYPE_SHOP && (shopList == null || shopList.size() == 0)
                                || viewType == VIEW_TYPE_GOODS && (goodsList == null || goodsList.size() == 0)) {
                            ToastUtil.showShort("暂无相关数据");
                        }

                        if (viewType == VIEW_TYPE_SHOP) {
                            listView.setAdapter(new MapListShopAdapter(this, shopList));
                        } else if (viewType == VIEW_TYPE_GOODS) {
                            listView.setAdapter(new MapListGoodsAdapter(this, goodsList));
                        }

                        // Markers are rebuilt after the adapter, so the list and the map show the
                        // same response.
                        refreshView();
                    } else {
                        ToastUtil.showShort("暂无相关数据");
                    }
                    dismissDialog();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        // A network failure only closes the dialog; the lists, markers and adapter keep the data
        // from the last success.
        switch (token) {
            case GET_FEATURE:
                dismissDialog();
                break;
            default:
                break;
        }
    }

}
