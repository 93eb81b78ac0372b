/*
 * Shows a single mall from the intent extra "mall" as one marker on the map screen provided by
 * BaseMapActivity, and closes at once if that extra is missing. init wraps the mall in a
 * one-element marker list, draws it and centres the map on it at zoom 15. Clicking the marker
 * shows the mall in a detail gallery. Switching to list mode fills the list with the malls of the
 * markers on screen, and tapping a row opens that mall's detail screen. The loading dialog opened
 * in init closes when the map loads or when a network callback arrives.
 */
package com.belnenia.ui.map;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belnenia.R;
import com.belnenia.entity.MallBaseInfo;
import com.belnenia.entity.MapMarkerInfo;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.MallDetailActivity;
import com.belnenia.ui.adapter.MapListMallAdapter;
import com.belnenia.ui.adapter.MapMallMallAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个商场地图
 *
 */
public class ShowOneMallMapActivity extends BaseMapActivity implements View.OnClickListener {
    private boolean isMapType = true;
    private ListView listView;
    private MallBaseInfo mallInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mallInfo = (MallBaseInfo) getIntent().getSerializableExtra("mall");
        if (mallInfo == null) {
            // Returns without calling initView or init, so no views or markers are set up.
            finish();
        } else {
            initView();
            init();
        }
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the mall from whichever adapter is currently set, which onSwitchToList
                // supplies.
                MallBaseInfo info = (MallBaseInfo) listView.getAdapter().getItem(position);
                MallDetailActivity.startMallDetailActivity(ShowOneMallMapActivity.this, info.mallId);
            }
        });

        setTitleTextView("商场列表");
        showTitleTextView();
    }

    private void init() {
        showProgressDialog("加载地图数据中");
        LatLng ll = new LatLng(mallInfo.mallLat, mallInfo.mallLng);
        MapMarkerInfo marker = new MapMarkerInfo();
        // The marker's object list holds only this mall, and the click and list handlers read it
        // back.
        marker.objectList = new ArrayList<Object>();
        marker.objectList.add(mallInfo);
        marker.position = ll;
        marker.imageUrl = mallInfo.mallLogo;
        marker.isGvip = false;
        marker.defaultIconId = R.drawable.mall_default_circle_icon;
        ArrayList<MapMarkerInfo> markerList = new ArrayList<MapMarkerInfo>();
        markerList.add(marker);
        refreshMarkers(markerList);
        if (ll != null) {
            moveToPosition(ll, 15.0f);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Expects the marker's attached object to be a list of malls, as built in init. A null or
        // empty list shows nothing. Returning true consumes the click.
        @SuppressWarnings("unchecked")
        ArrayList<MallBaseInfo> mallList = (ArrayList<MallBaseInfo>) marker.getObject();
        if (mallList != null && mallList.size() > 0) {
            showDetailLayout();
            MapMallMallAdapter adapter = new MapMallMallAdapter(ShowOneMallMapActivity.this);
            setGalleryAdapter(adapter);
            adapter.refreshList(mallList);
        }
        return true;
    }


    @Override
    public void onMapLoaded() {
        dismissDialog();
    }


    @Override
    public void onCameraChange(CameraPosition cp) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cp) {

    }

    @Override
    public void onSwitchToMap() {

    }

    @Override
    public void onSwitchToList() {
        // Only markers inside the visible screen area count, and markers without an attached
        // object are skipped.
        List<Marker> markerList = getAMap().getMapScreenMarkers();// 获取当前在屏幕范围内的marker
        ArrayList<MallBaseInfo> currentList = new ArrayList<MallBaseInfo>();
        for (Marker m : markerList) {
            @SuppressWarnings("unchecked")
            List<MallBaseInfo> list = (List<MallBaseInfo>) m.getObject();
            if (list != null) {
                currentList.addAll(list);
            }
        }
        listView.setAdapter(new MapListMallAdapter(ShowOneMallMapActivity.this, currentList));
    }

    @Override
    @Deprecated
    public void onCacel(int token) {

    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        dismissDialog();
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        dismissDialog();
    }
}
