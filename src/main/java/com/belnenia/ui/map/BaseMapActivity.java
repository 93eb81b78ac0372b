/*
 * Abstract base screen for AMap map pages: it hosts the MapView, a marker for the user's position,
 * a marker-detail gallery and a top bar that switches between a title and a search field, and
 * leaves list/map switching to subclasses. onCreate sets the layout, forwards lifecycle calls to
 * the MapView and wires the listeners once in init. refreshMarkers clears the map, re-adds the
 * location marker and draws each marker from an inflated view, redrawing it when its icon loads; a
 * counter drops icon loads from earlier refreshes or after destroy. Programmatic camera moves go
 * through changeCamera, which also calls onCameraChangeFinish. A location fix moves the location
 * marker and stops locating.
 */
package com.belnenia.ui.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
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
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.MapMarkerInfo;
import com.belnenia.methods.MyLocationManager;
import com.belnenia.network.http.UICallBack;
import com.belnenia.ui.adapter.MapGalleryAdapter;
import com.belnenia.ui.view.MyGallery;
import com.belnenia.ui.view.indexlistview.ClearEditText;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import com.belnenia.util.Utils;

public abstract class BaseMapActivity extends BaseActivity implements View.OnClickListener, AMap.OnCameraChangeListener,
		AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, AMapLocationListener, AMap.OnMapTouchListener, UICallBack {

	/**
	 * Screen distance in dip under which two points are merged; init converts it to pixels.
	 */
	private static final int COMBINE_DIP = 40;
	/**
	 * Zoom level applied when the map finishes loading.
	 */
	public static final int DEFAULT_ZOOM_VALUE = 15;
	private MapView mapView;
	private AMap aMap;
	private Marker locationMarker;

	private ViewGroup mapRootLayout;
	private TextView titleTextView;
	private ClearEditText searchEditText;
	private ViewGroup mapContentLayout;
	private ImageView topRightBtn;
	private View galleryLayout;
	private MyGallery gallery;

	/**
	 * Set and cleared by onTouch and read through isFingerDown.
	 */
	private boolean fingerIsDown = false;

	/** Counts marker refreshes, so icon loads from an earlier refresh do not redraw their markers. */
	private int markerRefreshCount = 0;

	/**
	 * True while the map is shown; the top-right button toggles it.
	 */
	public boolean isMapType = true;

	/** 两点距离在COMBINE_DIP内的两个点可合并成一个点，这里暂时以距离区分 **/
	private int pxCombineDis = 0;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		mapView = (MapView) findViewById(R.id.mapView);
		// MapView must receive onCreate with the saved state before getMap is used.
		mapView.onCreate(savedInstanceState);
		init();
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// Guards setup so listeners and the location marker are added only once.
		if (aMap == null) {
			aMap = mapView.getMap();

			pxCombineDis = Utils.dipToPx(this, COMBINE_DIP);

			mapRootLayout = (ViewGroup) findViewById(R.id.mapRootLayout);
			titleTextView = (TextView) findViewById(R.id.titleTextView);
			searchEditText = (ClearEditText) findViewById(R.id.searchEditText);
			mapContentLayout = (ViewGroup) findViewById(R.id.mapContentLayout);
			galleryLayout = findViewById(R.id.galleryLayout);
			gallery = (MyGallery) findViewById(R.id.gallery);
			findViewById(R.id.backBtn).setOnClickListener(this);
			topRightBtn = (ImageView) findViewById(R.id.topRightBtn);
			topRightBtn.setOnClickListener(this);
			findViewById(R.id.getLocationBtn).setOnClickListener(this);

			galleryLayout.setOnClickListener(this);

			// Uses the last known position, so a marker exists before any location fix arrives.
			addLocationMarker();

			UiSettings uiSettings = aMap.getUiSettings();
			uiSettings.setMyLocationButtonEnabled(false);
			uiSettings.setZoomControlsEnabled(false);
			// Turns on the map's own location layer while its built-in locate button stays hidden.
			aMap.setMyLocationEnabled(true);

			aMap.setOnMapLoadedListener(this);
			aMap.setOnMarkerClickListener(this);
			aMap.setOnCameraChangeListener(this);
			aMap.setOnMapTouchListener(this);
		}
	}

	public void setTitleTextView(String title) {
		titleTextView.setText(title);
	}

	public ClearEditText getSearchEditText() {
		return searchEditText;
	}

	public void showTitleTextView() {
		titleTextView.setVisibility(View.VISIBLE);
		searchEditText.setVisibility(View.GONE);
	}

	public void showSearchEditText() {
		titleTextView.setVisibility(View.GONE);
		searchEditText.setVisibility(View.VISIBLE);
	}

	public void addMapChildView(View childView, FrameLayout.LayoutParams lp) {
		mapContentLayout.addView(childView, lp);
	}

	public boolean isFingerDown() {
		return fingerIsDown;
	}

	public void setRightBtnDrawable(int resId) {
		topRightBtn.setImageResource(resId);
	}

	public void setRightBtnVisibility(int visibility) {
		topRightBtn.setVisibility(visibility);
	}

	public void showDetailLayout() {
		galleryLayout.setVisibility(View.VISIBLE);
	}

	public void dismissDetailLayout() {
		galleryLayout.setVisibility(View.GONE);
	}

	public void setGalleryAdapter(MapGalleryAdapter adapter) {
		gallery.setAdapter(adapter);
		adapter.setGallery(gallery);
	}

	public Gallery getGallery() {
		return gallery;
	}

	public AMap getAMap() {
		return aMap;
	}

	public LatLngBounds getCurrentLatLngBounds() {
		VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
		return visibleRegion.latLngBounds;
	}

	/**
	 * Returns the entry with the smallest straight-line distance; e.g. distances 300, 120 and 500
	 * m pick the 120 m one. dis of 0 marks "none chosen yet", so the first entry is always taken.
	 * An empty list gives a new empty MapMarkerInfo, not null.
	 */
	public MapMarkerInfo getNearestMarker(ArrayList<MapMarkerInfo> markerList, LatLng pointLatLng) {
		float dis = 0;
		MapMarkerInfo nearestMarker = new MapMarkerInfo();
		for (MapMarkerInfo markerInfo : markerList) {
			float pointDis = AMapUtils.calculateLineDistance(pointLatLng, markerInfo.position);
			if (dis == 0 || dis > pointDis) {
				dis = pointDis;
				nearestMarker = markerInfo;
			}
		}
		return nearestMarker;
	}

	/**
	 * A null position is ignored, and the current zoom is kept.
	 */
	public void moveToPosition(LatLng ll) {
		if (ll != null) {
			changeCamera(CameraUpdateFactory.changeLatLng(ll));
		}
	}

	public void moveToPosition(LatLng ll, float zoom) {
		if (ll != null) {
			changeCamera(CameraUpdateFactory.newLatLngZoom(ll, zoom));
		}
	}

	/**
	 * 计算两点地理位置是否相距较近，在某一距离内认为一致
	 */
	public boolean isNeedToCombine(LatLng point1, LatLng point2) {
		// Metres per pixel at the current zoom times the pixel threshold gives metres; e.g. 120 px
		// at 2 m/px is 240 m, so points 200 m apart are combined.
		float scale = aMap.getScalePerPixel();
		float combineDis = pxCombineDis * scale;
		float pointDis = AMapUtils.calculateLineDistance(point1, point2);
		return combineDis > pointDis;
	}

	/**
	 * 刷新标志点集合
	 */
	@SuppressWarnings("deprecation")
	public void refreshMarkers(ArrayList<MapMarkerInfo> markerList) {
		// clear removes every marker, including the location marker, so it is added again right
		// after.
		aMap.clear();
		addLocationMarker();
		// Each listener captures this refresh's number and compares it to the field when its icon
		// arrives.
		final int refreshCount = ++markerRefreshCount;

		if (markerList != null && markerList.size() > 0) {
			for (final MapMarkerInfo marker : markerList) {
				final View markerView = LayoutInflater.from(this).inflate(R.layout.map_marker_layout, null);
				ImageView iconImageView = (ImageView) markerView.findViewById(R.id.iconImageView);
				ImageView maskImageView = (ImageView) markerView.findViewById(R.id.maskImageView);
				TextView numberTextView = (TextView) markerView.findViewById(R.id.numberTextView);
				iconImageView.setImageResource(marker.defaultIconId);

				// More than one object gets a count badge and the multi mask; isGvip picks the
				// mask variant in both cases.
				if (marker.objectList != null && marker.objectList.size() > 1) {
					numberTextView.setVisibility(View.VISIBLE);
					numberTextView.setText(marker.objectList.size() + "");
					maskImageView.setBackgroundResource(marker.isGvip ? R.drawable.map_marker_multi_has_gvip_mask
							: R.drawable.map_marker_multi_no_gvip_mask);
				} else {
					numberTextView.setVisibility(View.GONE);
					maskImageView.setBackgroundResource(marker.isGvip ? R.drawable.map_marker_has_gvip_mask
							: R.drawable.map_marker_no_gvip_mask);
				}
				// The object list is stored on the marker so the click handler can read it back.
				final Marker mapMarker = addMarker(marker.position, markerView, marker.objectList);
				// The marker is drawn with the default icon first and drawn again once the icon
				// has loaded.
				ImageLoader.getInstance().displayImage(
						marker.imageUrl,
						iconImageView,
						GApp.instance().getCircleDisplayImageOptions(marker.defaultIconId, marker.defaultIconId,
								marker.defaultIconId), new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// Only the latest refresh redraws. fromView takes a bitmap
								// snapshot, so the marker does not change when the ImageView does
								// and must be re-iconed by hand.
								if (refreshCount == markerRefreshCount) {
									mapMarker.setIcon(BitmapDescriptorFactory.fromView(markerView));
								}
							}
						});
			}
		}
	}

	/**
	 * 添加位置标志位
	 */
	@SuppressWarnings("deprecation")
	private void addLocationMarker() {
		// The position comes from the last known location; the icon is anchored at its centre.
		LatLng latlng = MyLocationManager.getInstance().getLastKnowLatLng();
		locationMarker = aMap.addMarker(new MarkerOptions()
				.position(latlng)
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.location_marker))).anchor(0.5f, 0.5f));
	}

	/**
	 * 往地图添加一个Marker
	 * 
	 * @param latlng
	 * @param view
	 *            marker的自定义内容
	 * @param object
	 *            marker携带的业务信息，方便从marker中获取相关信息 {@link Marker#getObject()}
	 */
	@SuppressWarnings("deprecation")
	private Marker addMarker(LatLng latlng, View view, Object object) {
		// The icon is a bitmap snapshot of the view at this moment.
		Marker marker = aMap.addMarker(new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromView(view)));
		marker.setObject(object);
		return marker;
	}

	private void changeCamera(CameraUpdate update) {
		aMap.moveCamera(update);
		// Calling onCameraChangeFinish directly lets camera-change handling run for programmatic
		// moves as well.
		onCameraChangeFinish(aMap.getCameraPosition());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.getLocationBtn:
			// Jumps at once to the last known position, then asks for a fresh fix that arrives in
			// onLocationChanged.
			if (locationMarker != null) {
				LatLng ll = locationMarker.getPosition();
				moveToPosition(ll);
			}
			MyLocationManager.getInstance().startLocation(this);
			break;
		case R.id.galleryLayout:
			dismissDetailLayout();
			break;
		case R.id.topRightBtn:
			// Each tap flips isMapType, toggles the list layout and the button icon, and calls the
			// matching subclass hook.
			if (isMapType) {
				isMapType = false;
				findViewById(R.id.listLayout).setVisibility(View.VISIBLE);
				setRightBtnDrawable(R.drawable.top_right_switch_to_map_selector);
				onSwitchToList();
			} else {
				isMapType = true;
				findViewById(R.id.listLayout).setVisibility(View.GONE);
				setRightBtnDrawable(R.drawable.top_right_switch_to_list_selector);
				onSwitchToMap();
			}
		}
	}

	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Bumping the counter makes any pending icon loads skip their markers after the MapView is
		// destroyed.
		markerRefreshCount++;
		mapView.onDestroy();
	}

	public void onBackPressed() {
		// Back first closes an open gallery and only leaves the screen when the gallery is hidden.
		if (galleryLayout.getVisibility() == View.VISIBLE) {
			dismissDetailLayout();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Called after the list layout has been made visible.
	 */
	public abstract void onSwitchToList();

	public abstract void onSwitchToMap();

	@Override
	public void onMapLoaded() {
		// The first camera position is the location marker at DEFAULT_ZOOM_VALUE.
		if (locationMarker != null) {
			moveToPosition(locationMarker.getPosition(), DEFAULT_ZOOM_VALUE);
		}
	}

	@Override
	public void onTouch(MotionEvent event) {
		// DOWN sets the flag; UP, CANCEL and OUTSIDE clear it; MOVE and other actions leave it as
		// is.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			fingerIsDown = true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP:
			fingerIsDown = false;
			break;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (aLocation != null) {
			// Without a marker, one is added at the last known position rather than at this fix.
			if (locationMarker == null) {
				addLocationMarker();
			} else {
				LatLng ll = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
				locationMarker.setPosition(ll);
				moveToPosition(ll);
			}
			// Locating stops after the first non-null fix, then the current city is checked.
			MyLocationManager.getInstance().stopLocation(this);
			MyLocationManager.getInstance().checkCurrentCity(this);
		}
	}

	/**
	 * The android.location callbacks are empty; only the AMapLocation overload handles fixes.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}
}
