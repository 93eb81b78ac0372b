/*
 * Shows the stores of one brand both as a list and as grouped markers on a map. onCreate takes the
 * brand id from the launching intent, and init builds the list, shows a progress dialog and sends
 * one request tagged GET_SHOP_BY_BRANDID. onSuccessful keeps the returned shops in shopList, fills
 * the list and calls refreshView. refreshView groups the shops into markers on a worker thread and
 * hands the result to the main-thread handler to draw. Zoom changes regroup the markers, switching
 * to the list shows only shops under on-screen markers, and tapping a marker lists its shops in a
 * gallery.
 */
package com.belnenia.ui.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.entity.MapMarkerInfo;
import com.belnenia.entity.MapShopInfo;
import com.belnenia.methods.MyLocationManager;
import com.belnenia.network.http.packet.MapGetShopByBrandInfoParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.ShopDetailActivity;
import com.belnenia.ui.adapter.MapListShopAdapter;
import com.belnenia.ui.adapter.MapShopShopAdapter;
import com.belnenia.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class GetShopByBrandMapActivity extends BaseMapActivity implements View.OnClickListener {

	/**
	 * -----------------------------------------
	 * Networking Token 
	 * -----------------------------------------
	 */
	private static final int GET_SHOP_BY_BRANDID = 1;

	/**
	 * Message code that the worker thread in refreshView posts to handler once marker grouping is
	 * done.
	 */
	private static final int HANDLER_REFRESH_VIEW = 0;

	/**
	 * 地图页面数据
	 */
	private long brandId = 0;		// 品牌id
	/**
	 * Null until a successful response arrives, and refreshView does nothing while it is null; it
	 * may also be an empty list when the server returns no shops.
	 */
	private ArrayList<MapShopInfo> shopList;				// 获取到的门店信息 
	/**
	 * Cleared by the handler after the first marker draw, so only the first result moves the
	 * camera to the nearest store.
	 */
	private boolean isFirstLoadMarker = true;				// 是否是首次加载标记
	
	/**
	 * 列表数据
	 */
	private ListView listView;

	
	/**
	 * Copied from the isMapType intent extra; when true, init opens the page on the map instead of
	 * the list.
	 */
	boolean isMap = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra reads as 0, which closes the activity before init runs, so every launch
		// must pass a non-zero brandId.
		brandId = getIntent().getLongExtra("brandId", 0l);
		if(brandId == 0)
			finish();
		else{
			isMap = getIntent().getBooleanExtra("isMapType", false);
			init();
		}
	}

	private void init(){

		setTitleTextView("门店列表");
		showTitleTextView();		
		// 初始化列表视图
		showListView();		
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The row is read back from whichever adapter is current, so this works both for
				// the full list and for the on-screen subset set by onSwitchToList.
				MapShopInfo info = (MapShopInfo)listView.getAdapter().getItem(position);
				ShopDetailActivity.startThisActivity(GetShopByBrandMapActivity.this, 
						info.shopId);
			}			
		});
		showProgressDialog("获取数据中", true);
		getShopList();		
		if(isMap){
			// Sends the top-right switch button through the base class click handling, the same
			// path a user tap on it takes, so the page starts on the map.
			super.onClick(findViewById(R.id.topRightBtn));
		}
	}	

	/**
	 * 显示列表界面
	 */
	private void showListView(){
		// Puts the base class in list mode and gives the right button the switch-to-map icon.
		isMapType = false;
		findViewById(R.id.listLayout).setVisibility(View.VISIBLE);		
		setRightBtnDrawable(R.drawable.top_right_switch_to_map_selector);
	}

	/**
	 * 获取品牌的门店数据
	 */
	private void getShopList(){
		// The reply arrives through onSuccessful or onNetError carrying GET_SHOP_BY_BRANDID as its
		// token.
		GApp.instance().getWtHttpManager().getShopByBrandId(this, brandId, GET_SHOP_BY_BRANDID);
	}
	
	/**
	 * 刷新界面
	 */
	private void refreshView(){
		if(shopList != null){
			// Grouping runs off the main thread, and the result goes back through handler so the
			// markers are drawn on the thread that created it.
			new Thread(){
				public void run() {
					ArrayList<MapMarkerInfo> markerList = getShopMarkerList();
					if(markerList != null){
						Message msg = new Message();
						msg.what = HANDLER_REFRESH_VIEW;
						msg.obj = markerList;						
						handler.sendMessage(msg);
					}					
				}
			}.start();	
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH_VIEW:
				ArrayList<MapMarkerInfo> markerList = (ArrayList<MapMarkerInfo>) msg.obj;
				refreshMarkers(markerList);
				// Only the first drawn result recenters the camera, on the marker nearest the last
				// known location at zoom 15; later regroupings keep the user's view.
				if(isFirstLoadMarker){
					isFirstLoadMarker = false;
					LatLng latLng = MyLocationManager.getInstance().getLastKnowLatLng();
					if(latLng != null){
						MapMarkerInfo info = getNearestMarker(markerList,latLng);
						if(info != null && info.position != null){
							moveToPosition(info.position, 15);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 将门店列表合并为地图标记列表, 位置相近的门店合并到同一个标记中
	 */
	private ArrayList<MapMarkerInfo> getShopMarkerList(){	
		if(shopList == null)
			return null;
		ArrayList<MapMarkerInfo> markerList = new ArrayList<MapMarkerInfo>();			
		// Each shop joins the first existing marker, scanning newest first, that isNeedToCombine
		// reports as close to it, or else starts a new marker at its own position. For example,
		// with shops A, B near A, and C far away, A makes marker 0, B joins marker 0 and C makes
		// marker 1.
		for (MapShopInfo shopInfo : shopList) {
			LatLng ll = new LatLng(shopInfo.shopLat, shopInfo.shopLng);
			boolean isCombined = false;
			int size = markerList.size();
			for(int i = size -1; i >= 0 ; i--){				
				MapMarkerInfo saveMarkerInfo = markerList.get(i);
				if(isNeedToCombine(saveMarkerInfo.position, ll)){
					// 需要合并, 则将该门店的信息保存到已经存在的标记信息中
					if(!saveMarkerInfo.isGvip && shopInfo.shopIsGvip){
						// 需要更新是否是Gvip标记
						saveMarkerInfo.isGvip = true;
					}
					// A grouped marker is GVIP if any of its shops is, while its position, logo
					// and icon stay those of the shop that created it.
					saveMarkerInfo.objectList.add(shopInfo);
					markerList.set(i, saveMarkerInfo);
					isCombined = true;
					break;
				}
			}			

			if(!isCombined){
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
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		}
	}

	@Override
	public void onSwitchToMap() {		
	}

	@Override
	public void onSwitchToList() {
		// 获取当前窗口中的标记列表
		ArrayList<MapShopInfo> shopList = new ArrayList<MapShopInfo>();
		// Only markers visible in the current view contribute, each one's attached object read as
		// a list of shops, so the list shows what the map shows.
		List<Marker> markerList = getAMap().getMapScreenMarkers();
		for (Marker m : markerList) {
			List<MapShopInfo> list = (List<MapShopInfo>) m.getObject();
			if(list != null){
				shopList.addAll(list);
			}			
		}
		listView.setAdapter(new MapListShopAdapter(this, shopList));
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cp) {
		// lastZoom starts at 0, so the first finished camera move always regroups. After that a
		// pan at the same zoom keeps the markers: zoom 15 to 15 is skipped, while 15 to 16
		// regroups.
		if(lastZoom != cp.zoom){
			refreshView();
			lastZoom = cp.zoom;
		}
	}

	@Override
	public void onCameraChange(CameraPosition cp) {
	}

	@Override
	public void onMapLoaded() {
	}
	float lastZoom = 0;
	@Override
	public boolean onMarkerClick(Marker marker) {
		ArrayList<MapShopInfo> shopList = (ArrayList<MapShopInfo>) marker.getObject();
		// Markers without a non-empty shop list open nothing, and returning true marks the click
		// as handled either way.
		if(shopList != null && shopList.size() > 0){
			showDetailLayout();			
			MapShopShopAdapter adapter = new MapShopShopAdapter(this);
			setGalleryAdapter(adapter);
			adapter.refreshList(shopList);
		}		
		return true;
	}
	
	@Deprecated
	@Override
	public void onCacel(int token) {		
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		dismissDialog();
		// A failed result only closes the dialog, with no message shown.
		if(!ResultData.hasSuccess(resultData))
			return ;
		switch(token){
		case GET_SHOP_BY_BRANDID:
			MapGetShopByBrandInfoParser p = (MapGetShopByBrandInfoParser) resultData.inflater();
			if(p != null){
				shopList = p.shopList;					
				// The toast is only a notice: the empty or null list is still passed to
				// refreshView, which skips grouping when it is null, and to a new list adapter.
				if(shopList == null || shopList.size()==0)					
					ToastUtil.showShort("暂无相关数据");	
				refreshView();
				listView.setAdapter(new MapListShopAdapter(this, shopList));
			}
			break;
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		// A network error only closes the progress dialog.
		switch(token){
		case GET_SHOP_BY_BRANDID:
			dismissDialog();
			break;
		}
	}	
	
	/**
	 * The extra keys here must match the ones onCreate reads; a brandid of 0 makes the page close
	 * at once.
	 */
	public static void startGetShopByBrandMap(Context c, long brandid, boolean isMapType){
		Intent it = new Intent(c, GetShopByBrandMapActivity.class);
		it.putExtra("brandId", brandid);
		it.putExtra("isMapType", isMapType);
		c.startActivity(it);
	}
}
