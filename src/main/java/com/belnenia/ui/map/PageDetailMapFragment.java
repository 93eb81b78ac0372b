/*
 * Shows one shop on an AMap map inside a fragment, with an optional marker for the user's own
 * location, and can also draw a set of grouped markers. onCreateView builds the map and wires the
 * listeners; setLogoView must come after it, and stores the shop's position, logo and indoor id.
 * While the map is not clickable, its gestures are off and any tap opens ShowMapActivity with
 * those stored values. A one-shot location request moves the user marker and then stops. Marker
 * lists reach refreshMarkers through the handler, and the first list also moves the camera to the
 * marker nearest the user.
 */
package com.belnenia.ui.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.belnenia.GApp;
import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.base.BaseFragment;
import com.belnenia.entity.MapMarkerInfo;
import com.belnenia.methods.MyLocationManager;
import com.belnenia.ui.activity.ShowMapActivity;
import com.belnenia.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import com.belnenia.util.Utils;

/**
 * 地图界面
 *
 */
public class PageDetailMapFragment extends BaseFragment implements View.OnClickListener, AMap.OnCameraChangeListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, AMapLocationListener,
        AMap.OnMapTouchListener {
    /**
     * The view's map holder; the lifecycle overrides pass their calls on to it, as the map SDK
     * requires.
     */
    private MapView mapView;
    private ViewGroup mapContentLayout;
    private AMap aMap;
    /**
     * The user's position marker; addLocationMarker replaces it, and the location button and
     * onMapLoaded read it.
     */
    private Marker locationMarker;

    /**
     * Set by onTouch and read through isFingerDown, so other code can tell whether the user is
     * touching the map.
     */
    private boolean fingerIsDown = false;
    public int isMapType = 0;
    private static final int COMBINE_DIP = 40;
    /**
     * COMBINE_DIP turned into pixels in init; isNeedToCombine uses it as the merge distance on
     * screen.
     */
    private int pxCombineDis = 0;

    /**
     * Empty by default, which keeps the indoor/outdoor buttons hidden; setLogoView fills it, and
     * it is passed on when ShowMapActivity opens.
     */
    private String indoorIdStr = "";
    /**
     * The shop's coordinates stay 0 until setLogoView runs, and gotoMap ignores zero values.
     */
    double mlat;
    double mlng;
    /**
     * False until setClickable(true) is called; init reads it, so a value set before the view
     * exists is applied once the map is ready.
     */
    private boolean mclickable = false;
    /**
     * Only onCameraChangeFinish writes this; it holds the zoom of the last camera move.
     */
    float lastZoom = 0;
    public static final int DEFAULT_ZOOM_VALUE = 15;
    private String logoUrl;

    TextView mapLeftBt;
    TextView mapRightBt;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pagedetail_map, container, false);
        mapView = (MapView) v.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        init(v);
        return v;
    }

    private void init(View v) {
        // A map that is not clickable is drawn as a square whose side is Global.screenWidth.
        if (!mclickable) {
            ViewGroup.LayoutParams lp = mapView.getLayoutParams();
            lp.width = Global.screenWidth;
            lp.height = Global.screenWidth;
            mapView.setLayoutParams(lp);
        }
        // Setup runs again when the view is recreated, because the new view holds a new map.
        if (aMap != mapView.getMap()) {
            aMap = mapView.getMap();
            pxCombineDis = Utils.dipToPx(getActivity(), COMBINE_DIP);
            mapContentLayout = (ViewGroup) v.findViewById(R.id.mapContentLayout);
            mapLeftBt = ((TextView) v.findViewById(R.id.btn_map_outdoor));
            mapLeftBt.setOnClickListener(this);
            mapLeftBt.setVisibility(View.GONE);
            mapRightBt = ((TextView) v.findViewById(R.id.btn_map_indoor));
            mapRightBt.setOnClickListener(this);
            mapRightBt.setVisibility(View.GONE);

            v.findViewById(R.id.btn_goto_nav).setOnClickListener(this);
            final UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            aMap.setMyLocationEnabled(true);
            aMap.setOnMapLoadedListener(this);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnCameraChangeListener(this);
            aMap.setOnMapTouchListener(this);
            // Applies the gesture and tap mode to the new map, including a value set before the
            // map existed.
            setClickable(mclickable);
        }
    }


    /**
     * Must be called after onCreateView, because mapLeftBt and mapRightBt are dereferenced without
     * a check. The indoorIdStr parameter is stored and decides whether the indoor/outdoor buttons
     * show.
     */
    public void setLogoView(double lat,
                            double lng,
                            String img,
                            String indoorIdStr) {
        // These fields are read later by map taps, marker clicks and the navigation button, so
        // they must be set before any of those happen.
        mlat = lat;
        mlng = lng;
        logoUrl = img;
        this.indoorIdStr = indoorIdStr;
        moveToShop(mlat, mlng, logoUrl);
        if (!StringUtil.isEmptyString(this.indoorIdStr)) {
            mapLeftBt.setVisibility(View.VISIBLE);
            mapRightBt.setVisibility(View.VISIBLE);
        } else {
            mapLeftBt.setVisibility(View.GONE);
            mapRightBt.setVisibility(View.GONE);
        }
    }


    /**
     * When clickable, the map takes zoom, scroll and rotate gestures and has no tap listener. When
     * not, all three gestures are off and a tap opens ShowMapActivity. If the map does not exist
     * yet, only the flag is stored.
     */
    public void setClickable(boolean clickable) {
        mclickable = clickable;
        if (aMap != null) {
            final UiSettings uiSettings = aMap.getUiSettings();
            if (mclickable) {
                uiSettings.setZoomGesturesEnabled(true);
                uiSettings.setScrollGesturesEnabled(true);
                uiSettings.setRotateGesturesEnabled(true);
                aMap.setOnMapClickListener(null);
            } else {
                uiSettings.setZoomGesturesEnabled(false);
                uiSettings.setScrollGesturesEnabled(false);
                uiSettings.setRotateGesturesEnabled(false);
                aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        ShowMapActivity.startShowMapActivity(getActivity(), mlat, mlng, logoUrl, indoorIdStr);
                    }
                });
            }
        }
    }

    public void gotoMap(Context context,
                        double lat,
                        double lng) {
        // Zero means no shop has been set. Zero or negative coordinates are never passed on to
        // navigation.
        if (lat > 0 && lng > 0) {
            com.belnenia.util.Utils.gotoOtherNavi(context, lat, lng);
        }
    }


    /**
     * Adds a view over the map, in the fragment's root layout.
     */
    public void addMapChildView(View childView, FrameLayout.LayoutParams lp) {
        mapContentLayout.addView(childView, lp);
    }

    public boolean isFingerDown() {
        return fingerIsDown;
    }


    public AMap getAMap() {
        return aMap;
    }

    /**
     * Reads the current projection, so the result changes with every pan or zoom.
     */
    public LatLngBounds getCurrentLatLngBounds() {
        VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
        return visibleRegion.latLngBounds;
    }

    /**
     * Goes through the list and keeps the marker with the smallest straight-line distance to the
     * point. If the list is empty, it returns a new, empty MapMarkerInfo, not null.
     */
    public MapMarkerInfo getNearestMarker(ArrayList<MapMarkerInfo> markerList,
                                          LatLng pointLatLng) {
        float dis = 0;
        MapMarkerInfo nearestMarker = new MapMarkerInfo();
        for (MapMarkerInfo markerInfo : markerList) {
            float pointDis = AMapUtils.calculateLineDistance(pointLatLng, markerInfo.position);
            if ((dis == 0) || dis > pointDis) {
                dis = pointDis;
                nearestMarker = markerInfo;
            }
        }
        return nearestMarker;
    }

    public void moveToPosition(LatLng ll) {
        if (ll != null) {
            changeCamera(CameraUpdateFactory.changeLatLng(ll));
        }
    }

    public void moveToPosition(LatLng ll,
                               float zoom) {
        if (ll != null) {
            changeCamera(CameraUpdateFactory.newLatLngZoom(ll, zoom));
        }
    }

    /**
     * Two points should be merged when their distance on the ground is less than the merge
     * distance at the current zoom. For example, at 80 px and 5 metres per pixel the merge
     * distance is 400 m, so points 300 m apart are merged and points 500 m apart are not.
     */
    public boolean isNeedToCombine(LatLng point1,
                                   LatLng point2) {
        // 计算地图缩放所显示的距离
        float scale = aMap.getScalePerPixel();
        float combineDis = pxCombineDis * scale;
        float pointDis = AMapUtils.calculateLineDistance(point1, point2);
        return combineDis > pointDis;
    }

    private final int HANDLER_REFRESH_VIEW = 1;

    boolean isFirstLoadMarker = true;

    /**
     * Each HANDLER_REFRESH_VIEW message carries an ArrayList of MapMarkerInfo in obj. On the first
     * message only, the camera moves to the marker nearest the last known location, at zoom 15;
     * later messages redraw the markers without moving the camera.
     */
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_REFRESH_VIEW:
                    ArrayList<MapMarkerInfo> markerList = (ArrayList<MapMarkerInfo>) msg.obj;
                    refreshMarkers(markerList);
                    if (isFirstLoadMarker) {
                        isFirstLoadMarker = false;
                        LatLng latLng = MyLocationManager.getInstance().getLastKnowLatLng();
                        if (latLng != null) {
                            MapMarkerInfo info = getNearestMarker(markerList, latLng);
                            if (info != null && info.position != null) {
                                moveToPosition(info.position, DEFAULT_ZOOM_VALUE);
                            }
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Does nothing when the fragment is detached. Otherwise it clears every marker on the map,
     * including the shop marker, adds the location marker again, and then adds one marker per
     * entry. An entry with more than one object shows a count badge and the multi mask; the mask
     * also depends on isGvip.
     */
    private void refreshMarkers(ArrayList<MapMarkerInfo> markerList) {
        if (getActivity() != null) {
            aMap.clear();
            addLocationMarker();
            if (markerList != null && markerList.size() > 0) {
                for (MapMarkerInfo marker : markerList) {
                    View markerView = LayoutInflater.from(getActivity()).inflate(R.layout.map_marker_layout, null);
                    ImageView iconImageView = (ImageView) markerView.findViewById(R.id.iconImageView);
                    ImageView maskImageView = (ImageView) markerView.findViewById(R.id.maskImageView);
                    TextView numberTextView = (TextView) markerView.findViewById(R.id.numberTextView);
                    iconImageView.setImageResource(marker.defaultIconId);
                    ImageLoader.getInstance().displayImage(marker.imageUrl, iconImageView, GApp.instance().getCircleDisplayImageOptions(marker.defaultIconId, marker.defaultIconId, marker.defaultIconId));
                    if (marker.objectList != null && marker.objectList.size() > 1) {// 有多个
                        numberTextView.setVisibility(View.VISIBLE);
                        numberTextView.setText("" + marker.objectList.size());
                        maskImageView.setBackgroundResource(marker.isGvip ? R.drawable.map_marker_multi_has_gvip_mask : R.drawable.map_marker_multi_no_gvip_mask);
                    } else { // 有且只有一个
                        numberTextView.setVisibility(View.GONE);
                        maskImageView.setBackgroundResource(marker.isGvip ? R.drawable.map_marker_has_gvip_mask : R.drawable.map_marker_no_gvip_mask);
                    }
                    // The entry's objectList becomes the marker's attached object, so click
                    // handlers can get back the objects the marker stands for.
                    addMarker(marker.position, markerView, marker.objectList);
                }
            }
        }
    }

    private void addLocationMarker() {
        LatLng latlng = MyLocationManager.getInstance().getLastKnowLatLng();
        // The anchor (0.5, 0.5) centres the icon on the position. The field always points at the
        // newest location marker.
        this.locationMarker = aMap.addMarker(new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.location_marker))).anchor(0.5f, 0.5f));
    }

    private void addMarker(LatLng latlng, View view, Object object) {
        aMap.addMarker(new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromView(view))).setObject(object);
    }

    /**
     * Calls onCameraChangeFinish itself straight after the move, so lastZoom matches the new
     * camera.
     */
    private void changeCamera(CameraUpdate update) {
        aMap.moveCamera(update);
        onCameraChangeFinish(aMap.getCameraPosition());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Moves to the current location marker, if there is one, then asks for a fresh fix,
            // which onLocationChanged(AMapLocation) handles.
            case R.id.getLocationBtn:
                if (locationMarker != null) {
                    LatLng ll = locationMarker.getPosition();
                    moveToPosition(ll);
                }
                MyLocationManager.getInstance().startLocation(this);
                break;
            // The outdoor and indoor buttons only swap their own background and text colour, as a
            // two-way toggle.
            case R.id.btn_map_outdoor:
                mapLeftBt.setBackgroundResource(R.drawable.icon_btn_round_blue_left);
                mapLeftBt.setTextColor(Color.WHITE);
                mapRightBt.setBackgroundResource(R.drawable.icon_btn_round_wihte_right);
                mapRightBt.setTextColor(getResources().getColor(R.color.color_333333));
                break;
            case R.id.btn_map_indoor:
                mapLeftBt.setBackgroundResource(R.drawable.icon_btn_round_wihte_left);
                mapRightBt.setBackgroundResource(R.drawable.icon_btn_round_blue_right);
                mapRightBt.setTextColor(Color.WHITE);
                mapLeftBt.setTextColor(getResources().getColor(R.color.color_333333));
                break;
            case R.id.btn_goto_nav:
                gotoMap(getActivity(), mlat, mlng);
                break;
            default:
                break;
        }
    }


    /**
     * Removes all earlier markers first, so the shop marker is the only one left. The last call
     * leaves the camera on the shop at zoom 15.
     */
    private void moveToShop(double lat,
                            double lng,
                            String imageUrl) {
        LatLng myLL = new LatLng(lat, lng);
        if (aMap != null) {
            aMap.clear();
            addMarker(myLL, imageUrl, false);
            moveToPosition(myLL);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLL, DEFAULT_ZOOM_VALUE));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        if (locationMarker != null) {
            moveToPosition(locationMarker.getPosition(), DEFAULT_ZOOM_VALUE);
        }
    }

    /**
     * Tracks whether a finger is on the map.
     */
    @Override
    public void onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fingerIsDown = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            // Treats cancel, outside and up the same way: each one means the finger is no longer
            // down.
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                fingerIsDown = false;
                break;
            default:
                break;
        }
    }


    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider,
                                int status,
                                Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * A null fix is ignored. Any non-null fix stops further updates, so each request gives one
     * update.
     */
    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        if (aLocation != null) {
            if (locationMarker == null) {
                // With no marker yet, the marker is placed at the manager's last known position,
                // not at aLocation.
                addLocationMarker();
            } else {
                LatLng ll = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
                locationMarker.setPosition(ll);
                moveToPosition(ll);
            }
            MyLocationManager.getInstance().stopLocation(this);
            MyLocationManager.getInstance().checkCurrentCity(getActivity());
        }
    }


    /**
     * Outside ShowMapActivity, a marker click opens it with the shop's stored values. Returning
     * false does not consume the event, so the map's own marker handling still runs.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (!(getActivity() instanceof ShowMapActivity)) {
            ShowMapActivity.startShowMapActivity(getActivity(), mlat, mlng, logoUrl, indoorIdStr);
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onCameraChange(CameraPosition position) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cp) {
        // Only records the zoom; it has no other effect.
        if (lastZoom != cp.zoom) {
            lastZoom = cp.zoom;
        }
    }

    /**
     * The shop marker uses the brand's default round icon until the logo loads. It never shows a
     * count. Its anchor (0.5, 1) puts the bottom centre of the view on the coordinate.
     */
    private void addMarker(LatLng latlng, String imageUrl, boolean isGvip) {
        if (getActivity() != null) {
            View markerView = LayoutInflater.from(getActivity()).inflate(R.layout.map_marker_layout, null);

            ImageView iconImageView = (ImageView) markerView.findViewById(R.id.iconImageView);
            ImageView maskImageView = (ImageView) markerView.findViewById(R.id.maskImageView);
            TextView numberTextView = (TextView) markerView.findViewById(R.id.numberTextView);
            iconImageView.setImageResource(R.drawable.brand_default_circle_icon);
            ImageLoader.getInstance().displayImage(imageUrl, iconImageView, GApp.instance().getCircleDisplayImageOptions(R.drawable.brand_default_circle_icon, R.drawable.brand_default_circle_icon, R.drawable.brand_default_circle_icon));
            numberTextView.setVisibility(View.GONE);
            maskImageView.setBackgroundResource(isGvip ? R.drawable.map_marker_has_gvip_mask : R.drawable.map_marker_no_gvip_mask);

            aMap.addMarker(new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromView(markerView)).anchor(0.5f, 1));
        }
    }

}
