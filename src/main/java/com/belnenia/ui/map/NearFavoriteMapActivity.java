/*
 * Shows the logged-in user's favourite goods or shops inside the visible map area, both as grouped
 * markers on the map and as a list. When the camera settles, a debounced request is sent for the
 * current bounds. The reply replaces both shopList and goodsList, resets the list adapter and
 * calls refreshView, which groups nearby items into markers on a worker thread and posts them back
 * through the handler. The viewType field decides which list drives the markers, the list adapter,
 * marker clicks and row clicks. lastTaskId lets only the newest request's reply update the screen.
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
import com.belnenia.network.http.packet.MapNearFavoriteParser;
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
 * 附近收藏地图
 *
 */
public class NearFavoriteMapActivity extends BaseMapActivity implements View.OnClickListener {

    /**
     * Token passed with the request and matched in onSuccessful and onNetError to route the reply.
     */
    private static final int GET_FAVOTITE = 1;

    private View chooseLayout, moreImageView;
    private TextView firstTextView, secondTextView, chooseTextView;

    /**
     * Camera from the previous settled change; while it is null, the first settled change always
     * triggers a request.
     */
    private CameraPosition lastCameraPosition = null;

    private ArrayList<MapShopInfo> shopList;
    private ArrayList<MapGoodsInfo> goodsList;
    private static final int VIEW_TYPE_SHOP = 0;
    private static final int VIEW_TYPE_GOODS = 1;
    /**
     * Starts on goods; both list and marker code branch on this value everywhere.
     */
    private int viewType = VIEW_TYPE_GOODS;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login the activity finishes before init, so no views or listeners are wired.
        if (!GApp.instance().isLogin()) {
            ToastUtil.showShort("你还没有登录，请登录后再查看哦~");
            finish();
        } else {
            init();
        }
    }


    private void init() {

        // Inflated without a parent; it is attached to the map further down with explicit
        // bottom-right layout params and a 12dp margin.
        View bottomRightView = LayoutInflater.from(this).inflate(R.layout.map_bottom_right_choose_layout, null);
        chooseLayout = bottomRightView.findViewById(R.id.chooseLayout);
        firstTextView = (TextView) bottomRightView.findViewById(R.id.firstTextView);
        secondTextView = (TextView) bottomRightView.findViewById(R.id.secondTextView);
        chooseTextView = (TextView) bottomRightView.findViewById(R.id.chooseTextView);
        moreImageView = bottomRightView.findViewById(R.id.moreImageView);

        firstTextView.setText("单品");
        secondTextView.setText("门店");

        showTitleTextView();

        firstTextView.setOnClickListener(this);
        secondTextView.setOnClickListener(this);
        chooseTextView.setOnClickListener(this);

        // Here the argument equals viewType, so only the labels and title are set; the adapter
        // branch is skipped, which matters because listView is still null at this point.
        chooseViewType(viewType);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int margin = Utils.dipToPx(this, 12);
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.rightMargin = margin;
        lp.bottomMargin = margin;
        addMapChildView(bottomRightView, lp);
        showTitleTextView();


        listView = (ListView) findViewById(R.id.listView);
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The cast assumes the adapter holds the item type matching viewType; any
                // exception is printed and the click is ignored.
                try {

                    if (viewType == VIEW_TYPE_GOODS) {
                        MapGoodsInfo info = (MapGoodsInfo) listView.getAdapter().getItem(position);
                        GoodsDetailActivity.startGoodsDetailActivity(NearFavoriteMapActivity.this, info.goodsId);
                    } else if (viewType == VIEW_TYPE_SHOP) {
                        MapShopInfo info = (MapShopInfo) listView.getAdapter().getItem(position);
                        ShopDetailActivity.startThisActivity(NearFavoriteMapActivity.this, info.shopId);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // The screen opens in list mode.
        showListView();
        // The dialog is closed only by a reply to the latest favourites request or by a network
        // error.
        showProgressDialog("获取数据中", true);

    }

    private void showListView() {
        isMapType = false;
        findViewById(R.id.listLayout).setVisibility(View.VISIBLE);
        setRightBtnDrawable(R.drawable.top_right_switch_to_map_selector);
    }

    /**
     * Makes the camera jump to the nearest marker only for the first marker batch, so later
     * refreshes don't pull the view away from where the user moved it.
     */
    private boolean isFirstLoadMarker = true;

    /**
     * Id of the newest request; replies carrying any other id are dropped, so a slow older reply
     * cannot overwrite newer data.
     */
    private int lastTaskId = 0;

    private void getOnLineDataList() {
        // Both corners are sent as "lat,lng" strings, e.g. a northeast corner at 31.25, 121.5
        // becomes "31.25,121.5".
        LatLngBounds bounds = getCurrentLatLngBounds();
        lastTaskId = GApp.instance().getWtHttpManager()
                .getNearFavorite(this,
                        bounds.northeast.latitude + "," + bounds.northeast.longitude,
                        bounds.southwest.latitude + "," + bounds.southwest.longitude,
                        GET_FAVOTITE
                );
    }

    private static final int HANDLER_REFRESH_VIEW = 0;
    private static final int HANDLER_DELAY_REQUEST = 1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case HANDLER_REFRESH_VIEW:
                    // arg1 holds the type the worker thread was built for; if the user switched
                    // types meanwhile, the batch is dropped instead of drawing the wrong markers.
                    if (msg.arg1 != viewType) { // 类型已切换，丢弃旧类型的Marker
                        break;
                    }
                    // obj is set only by the refreshView threads, so this cast matches what they
                    // send.
                    ArrayList<MapMarkerInfo> markerList = (ArrayList<MapMarkerInfo>) msg.obj;
                    refreshMarkers(markerList);
                    if (isFirstLoadMarker) {
                        isFirstLoadMarker = false;
                        LatLng latLng = MyLocationManager.getInstance().getLastKnowLatLng();
                        if (latLng != null) {

                            // The map moves only when a marker is found and it has a position.
                            MapMarkerInfo info = getNearestMarker(markerList, latLng);

                            if (info != null && info.position != null) {
                                moveToPosition(info.position);
                            }
                        }
                    }
                    break;
                // Fires 800 ms after the last settled camera change; see delayGetOnLineData.
                case HANDLER_DELAY_REQUEST:
                    getOnLineDataList();
                    break;
            }
        }

        ;
    };


    /**
     * Grouping compares each item against the markers built so far, so it runs off the UI thread
     * and hands the result to the handler on the main thread. When the current list is null
     * nothing is posted and the existing markers stay.
     */
    private void refreshView() {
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

                    ;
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

                    ;
                }.start();
            }
        }
    }


    private ArrayList<MapMarkerInfo> getShopMarkerList() {
        // The result is null only when shopList is null; an empty shopList gives an empty marker
        // list, which is still posted.
        ArrayList<MapMarkerInfo> markerList = shopList == null ? null : new ArrayList<>();

        if (shopList != null) {

            for (MapShopInfo shopInfo : shopList) {
                LatLng ll = new LatLng(shopInfo.shopLat, shopInfo.shopLng);
                boolean isCombined = false;
                int size = markerList.size();
                // Scans the markers newest-first and joins the shop to the first one
                // isNeedToCombine accepts. For shops A, B, C where B is close to A and C is close
                // to neither, the result is two markers, the first holding [A, B]. A group keeps
                // the position and logo of its first item.
                for (int i = size - 1; i >= 0; i--) {
                    MapMarkerInfo saveMarkerInfo = markerList.get(i);
                    boolean isNeedToCombine = isNeedToCombine(saveMarkerInfo.position, ll);
                    if (isNeedToCombine) {
                        // A group is marked Gvip if any of its members is; merging never clears
                        // the flag.
                        if (!saveMarkerInfo.isGvip && shopInfo.shopIsGvip) {
                            saveMarkerInfo.isGvip = true;
                        }
                        saveMarkerInfo.objectList.add(shopInfo);
                        markerList.set(i, saveMarkerInfo);
                        isCombined = true;
                        break;
                    }
                }
                if (!isCombined) {
                    MapMarkerInfo marker = new MapMarkerInfo();
                    marker.objectList = new ArrayList<>();
                    marker.objectList.add(shopInfo);
                    marker.position = ll;
                    // The logo shown for a group is that of the shop that started it.
                    marker.imageUrl = shopInfo.brandLogo;
                    marker.isGvip = shopInfo.shopIsGvip;
                    marker.defaultIconId = R.drawable.brand_default_circle_icon;
                    markerList.add(marker);
                }
            }
        }
        return markerList;
    }


    private ArrayList<MapMarkerInfo> getGoodsMarkerList() {
        ArrayList<MapMarkerInfo> markerList = goodsList == null ? null : new ArrayList<>();

        if (goodsList != null) {

            for (MapGoodsInfo goodsInfo : goodsList) {

                // Goods are placed at their shop's coordinates, so goods from one shop share a
                // position.
                LatLng ll = new LatLng(goodsInfo.shopInfo.shopLat, goodsInfo.shopInfo.shopLng);
                boolean isCombined = false;
                int size = markerList.size();
                for (int i = size - 1; i >= 0; i--) {
                    MapMarkerInfo saveMarkerInfo = markerList.get(i);
                    boolean isNeedToCombine = isNeedToCombine(saveMarkerInfo.position, ll);
                    if (isNeedToCombine) {
                        // Same rule as for shops: the group turns Gvip as soon as one member's
                        // shop is Gvip.
                        if (!saveMarkerInfo.isGvip && goodsInfo.shopInfo.shopIsGvip) {
                            saveMarkerInfo.isGvip = true;
                        }
                        saveMarkerInfo.objectList.add(goodsInfo);
                        markerList.set(i, saveMarkerInfo);
                        isCombined = true;
                        break;
                    }
                }
                if (!isCombined) {
                    MapMarkerInfo marker = new MapMarkerInfo();
                    marker.objectList = new ArrayList<>();
                    marker.objectList.add(goodsInfo);
                    marker.position = ll;
                    // Goods groups show the first item's goods logo and use a different default
                    // icon than shop groups.
                    marker.imageUrl = goodsInfo.goodsLogo;
                    marker.isGvip = goodsInfo.shopInfo.shopIsGvip;
                    marker.defaultIconId = R.drawable.goods_default_circle_icon;
                    markerList.add(marker);
                }


            }

        }
        return markerList;
    }


    /**
     * Labels, title and the collapsed chooser are updated for either type. Only an actual type
     * change swaps the list adapter, rebuilds the markers and closes the detail panel.
     */
    private void chooseViewType(final int type) {

        switch (type) {
            case VIEW_TYPE_SHOP:
                firstTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                secondTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.map_bottom_right_choose_arrow, 0);
                chooseTextView.setText("门店");
                chooseLayout.setVisibility(View.GONE);
                moreImageView.setVisibility(View.VISIBLE);
                setTitleTextView("门店");
                break;
            case VIEW_TYPE_GOODS:
                firstTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.map_bottom_right_choose_arrow, 0);
                secondTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                chooseTextView.setText("单品");
                chooseLayout.setVisibility(View.GONE);
                moreImageView.setVisibility(View.VISIBLE);
                setTitleTextView("单品");
                break;
        }

        // No new request is made on a switch: both lists come from the same reply, so the other
        // type's data is already loaded.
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


    /**
     * Removing the pending message restarts the 800 ms window, so a burst of camera changes
     * results in a single request.
     */
    private void delayGetOnLineData() {
        handler.removeMessages(HANDLER_DELAY_REQUEST);
        handler.sendEmptyMessageDelayed(HANDLER_DELAY_REQUEST, 800);

    }

    @Override
    public void onClick(View v) {
        // The base class handles its own buttons first; the cases below only react to the chooser
        // views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.firstTextView:

                chooseViewType(VIEW_TYPE_GOODS);

                break;
            case R.id.secondTextView:

                chooseViewType(VIEW_TYPE_SHOP);
                break;
            case R.id.chooseTextView:
                // Toggles the chooser; the "more" icon is visible exactly when the chooser is
                // hidden.
                if (chooseLayout.getVisibility() == View.VISIBLE) {
                    chooseLayout.setVisibility(View.GONE);
                    moreImageView.setVisibility(View.VISIBLE);
                } else {
                    chooseLayout.setVisibility(View.VISIBLE);
                    moreImageView.setVisibility(View.GONE);
                }
                break;
        }

    }


    @Override
    public boolean onMarkerClick(Marker marker) {

        // The marker's object is the list of items grouped into it, cast by the current viewType;
        // an empty or missing list consumes the click without opening anything.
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

        // Returning true consumes the click, so the map's default marker handling does not run.
        showDetailLayout();
        return true;
    }


    @Override
    public void onCameraChange(CameraPosition cp) {

    }


    /**
     * Changes are ignored while a finger is still down. A request is scheduled on the first
     * settled change, when the target moved beyond what isNeedToCombine treats as close, or when
     * zoom did not increase. Zooming in near the same spot (12 to 14) sends nothing, since the
     * area shrinks inside the bounds already fetched.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cp) {
        if (!isFingerDown()) {
            if (lastCameraPosition == null || !isNeedToCombine(lastCameraPosition.target, cp.target) ||
                    lastCameraPosition.zoom >= cp.zoom) {
                delayGetOnLineData();
            }
        }
        // Any zoom change regroups the current lists, e.g. 12 to 14 rebuilds markers without a
        // request, while 14 to 12 does both.
        if (lastCameraPosition != null && lastCameraPosition.zoom != cp.zoom) {
            refreshView();
        }

        // Stored even while a finger is down, so the next comparison uses the latest camera.
        lastCameraPosition = cp;

    }


    @Override
    public void onSwitchToMap() {

    }


    /**
     * The list then shows only items belonging to markers currently on screen, flattening each
     * marker's group; markers without an attached list are skipped.
     */
    @Override
    public void onSwitchToList() {

        List<Marker> markerList = getAMap().getMapScreenMarkers();
        if (viewType == VIEW_TYPE_SHOP) {
            ArrayList<MapShopInfo> currentList = new ArrayList<>();
            for (Marker m : markerList) {
                List<MapShopInfo> list = (List<MapShopInfo>) m.getObject();
                if (list != null) {
                    currentList.addAll(list);
                }
            }
            listView.setAdapter(new MapListShopAdapter(this, currentList));
        } else if (viewType == VIEW_TYPE_GOODS) {
            ArrayList<MapGoodsInfo> currentList = new ArrayList<>();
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

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {

        switch (token) {
            case GET_FAVOTITE:
                // Replies to older requests are dropped entirely, including the dialog dismissal.
                if (lastTaskId == taskId) {
                    if (ResultData.hasSuccess(resultData)) {
                        MapNearFavoriteParser p = (MapNearFavoriteParser) resultData.inflater();
                        if (p != null) {

                            // Both lists are replaced together, even the type not shown, so a
                            // later switch shows this reply's data.
                            shopList = p.shopList;
                            goodsList = p.goodsList;
                            // The toast only warns that the current type is empty; the adapter and
                            // markers are still reset below.
                            if ((viewType == VIEW_TYPE_SHOP && (shopList == null || shopList.size() == 0)) ||
                                    (viewType == VIEW_TYPE_GOODS && (goodsList == null || goodsList.size() == 0))) {
                                ToastUtil.showShort("当前视图暂无相关数据");
                            }

                            if (viewType == VIEW_TYPE_SHOP) {
                                listView.setAdapter(new MapListShopAdapter(this, shopList));
                            } else if (viewType == VIEW_TYPE_GOODS) {
                                listView.setAdapter(new MapListGoodsAdapter(this, goodsList));
                            }
                            refreshView();
                        } else {

                            // Reached when the reply succeeded but gave no parser; the previous
                            // lists and markers stay.
                            ToastUtil.showShort("附近暂无相关收藏数据");
                        }

                    } else {
                        ToastUtil.showShort("附近暂无相关收藏数据");
                    }
                    dismissDialog();
                }
                break;

        }
    }

    /**
     * Any error for this token closes the dialog, whatever its task id; lists and markers are left
     * as they were.
     */
    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        switch (token) {
            case GET_FAVOTITE:
                dismissDialog();
                break;

        }
    }


}
