/*
 * Shows discounted goods near the visible map area as grouped markers. Each camera stop, once the
 * finger is lifted, can schedule a delayed request for the current bounds, using the keyword and
 * filter taken from the launching intent. The reply replaces goodsList, a background thread groups
 * the goods into markers by position, and the handler draws them on the main thread. lastTaskId
 * ties each reply to the newest request, so older replies are dropped. Tapping a marker fills the
 * gallery with the goods grouped behind it.
 */
package com.belnenia.ui.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.entity.MapGoodsInfo;
import com.belnenia.entity.MapMarkerInfo;
import com.belnenia.network.http.packet.GoodsDiscountListParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.adapter.MapGoodsGoodsAdapter;
import com.belnenia.util.ToastUtil;

import java.util.ArrayList;

public class DiscountGoodsMapActivity extends BaseMapActivity {

    /**
     * Token sent with the near-goods request and matched in onSuccessful and onNetError.
     */
    private static final int GET_NEAR_SHOP = 1;

    private ArrayList<MapGoodsInfo> goodsList;

    private String keyword = "";

    private String discountFilter = "";

    private CameraPosition lastCameraPosition = null;

    /**
     * Id of the most recent near-goods request; replies carrying any other task id are ignored.
     */
    private int lastTaskId = 0;

    private static final int HANDLER_REFRESH_VIEW = 0;
    private static final int HANDLER_DELAY_REQUEST = 1;
    /**
     * Both marker drawing and the delayed request run here, on the thread that created the
     * activity; HANDLER_DELAY_REQUEST is the message queued by delayGetOnLineData.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_DELAY_REQUEST:
                    getOnLineDataList();
                    break;
                case HANDLER_REFRESH_VIEW: {
                    @SuppressWarnings("unchecked")
                    ArrayList<MapMarkerInfo> markerList = (ArrayList<MapMarkerInfo>) msg.obj;
                    Log.i("test", "刷新界面");
                    refreshMarkers(markerList);
                }
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra("keyword")) {
            keyword = intent.getStringExtra("keyword");
        }
        if (intent.hasExtra("filter")) {
            discountFilter = intent.getStringExtra("filter");
        }
        init();
    }

    private void init() {
        showTitleTextView();
        setTitleTextView("单品");
        setRightBtnVisibility(View.INVISIBLE);
        // Only a near-goods reply or a network error dismisses this dialog, so it stays up until
        // the first request, issued from onCameraChangeFinish, finishes.
        showProgressDialog("获取数据中", true);
    }

    private void getOnLineDataList() {
        LatLngBounds bounds = getCurrentLatLngBounds();
        // Sends the visible bounds as two lat,lng strings, northeast then southwest, and records
        // the returned id so onSuccessful can tell the latest reply from older ones.
        lastTaskId = GApp.instance().getWtHttpManager().getNearGoods(this, bounds.northeast.latitude + "," + bounds.northeast.longitude, bounds.southwest.latitude + "," + bounds.southwest.longitude,
                keyword, discountFilter, GET_NEAR_SHOP);
    }

    private void refreshView() {
        if (goodsList != null) {
            // Grouping compares every goods item with every marker built so far, so it runs off
            // the main thread and only the finished list is passed back through the handler.
            new Thread() {

                public void run() {
                    final ArrayList<MapMarkerInfo> markerList = getGoodsMarkerList();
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
     * 将商品按位置合并成地图标记
     */
    private ArrayList<MapMarkerInfo> getGoodsMarkerList() {
        // Each goods item joins the newest marker, searched from the end of the list, whose
        // position isNeedToCombine accepts; otherwise it opens a new marker that takes its image
        // and Gvip flag from that item. Example: A and B close together and C far away give [A, B]
        // at A's position and [C]. A merged marker becomes Gvip once any of its shops is Gvip.
        ArrayList<MapMarkerInfo> markerList = null;
        if (goodsList == null) {
        } else {
            markerList = new ArrayList<MapMarkerInfo>();
            for (MapGoodsInfo goodsInfo : goodsList) {
                LatLng ll = new LatLng(goodsInfo.shopInfo.shopLat, goodsInfo.shopInfo.shopLng);
                boolean isCombined = false;
                int size = markerList.size();
                MapMarkerInfo saveMarkerInfo = null;
                for (int i = size - 1; i >= 0; i--) {
                    saveMarkerInfo = markerList.get(i);
                    if (isNeedToCombine(saveMarkerInfo.position, ll)) {
                        if (saveMarkerInfo.isGvip == false && goodsInfo.shopInfo.shopIsGvip) {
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
                    marker.objectList = new ArrayList<Object>();
                    marker.objectList.add(goodsInfo);
                    marker.position = ll;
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
     * Any pending request is cancelled and a new one is scheduled 800 ms out, so three camera
     * stops 300 ms apart give one request 800 ms after the last stop.
     */
    private void delayGetOnLineData() {
        handler.removeMessages(HANDLER_DELAY_REQUEST);
        handler.sendEmptyMessageDelayed(HANDLER_DELAY_REQUEST, 800);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The marker's object is read as the goods grouped into it; both branches return true,
        // marking the click as handled.
        ArrayList<MapGoodsInfo> shopList = (ArrayList<MapGoodsInfo>) marker.getObject();
        if (shopList == null || shopList.size() == 0) {
            return true;
        } else {
            MapGoodsGoodsAdapter adapter = new MapGoodsGoodsAdapter(this);
            adapter.refreshList(shopList);
            setGalleryAdapter(adapter);
            showDetailLayout();
            return true;
        }
    }

    @Override
    public void onCameraChange(CameraPosition cp) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cp) {

        // While a finger is still on the map no request is queued. Otherwise a request is queued
        // on the first stop, when the target leaves what isNeedToCombine groups with the previous
        // target, or when the zoom stays level or drops.
        if (!isFingerDown()) {
            // 在原位置附近放大时无需重新请求
            if (lastCameraPosition == null || !isNeedToCombine(lastCameraPosition.target, cp.target)
                    || lastCameraPosition.zoom >= cp.zoom) {
                delayGetOnLineData();
            }
        }

        if (lastCameraPosition == null) {

        } else {
            // A zoom change regroups the goods already loaded; the first stop has no previous zoom
            // and relies only on the request above.
            if (lastCameraPosition.zoom != cp.zoom) {
                refreshView();
            }
        }
        // Saved on every stop, finger down or not, so the next comparison is made against the
        // latest camera.
        lastCameraPosition = cp;
    }

    @Override
    public void onSwitchToMap() {

    }

    @Override
    public void onSwitchToList() {

    }

    @Override
    @Deprecated
    public void onCacel(int token) {

    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        switch (token) {
            case GET_NEAR_SHOP:
                // Replies to older requests change neither the dialog nor the goods.
                if (lastTaskId == taskId) {
                    if (ResultData.hasSuccess(resultData)) {
                        GoodsDiscountListParser p = (GoodsDiscountListParser) resultData.inflater();
                        if (p != null) {
                            goodsList = p.goodsList;
                            // An empty result still runs refreshView, so the markers are rebuilt
                            // from the empty list.
                            if (goodsList == null || goodsList.size() == 0) {
                                ToastUtil.showShort("当前视图暂无相关数据");
                            }
                            refreshView();
                        }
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
        switch (token) {
            case GET_NEAR_SHOP:
                // Dismissed for any failed near-goods request, without checking whether it is the
                // latest one.
                dismissDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到该页面
     * 
     * @param context
     */
    public static void startNearGoodsActivity(Context context, String keyword, String discountFilterStr) {
        // These extra keys must match the ones onCreate reads; a null keyword or filter is stored
        // as null and replaces the empty-string defaults there.
        Intent intent = new Intent(context, DiscountGoodsMapActivity.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("filter", discountFilterStr);
        context.startActivity(intent);
    }

}
