/*
 * Shows the stores that carry one goods item, as a list and as grouped markers on a map. onCreate
 * reads the goods id, and init binds the list to an adapter built without shops, shows a progress
 * dialog and sends one request tagged GET_NEAR_SHOP_LIST. A non-empty reply refreshes that adapter
 * and calls refreshView, which groups the shops into markers on a worker thread and posts them to
 * the main-thread handler to draw. Every finished camera move regroups, switching to the list
 * shows the shops under on-screen markers, and tapping a row opens store details.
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
import com.belnenia.network.http.packet.MapNearShopParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.ShopDetailActivity;
import com.belnenia.ui.adapter.MapListShopAdapter;
import com.belnenia.ui.adapter.MapShopShopAdapter;
import com.belnenia.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据商品, 获取门店列表
 *
 */
public class GetShopByGoodsMapActivity extends BaseMapActivity implements View.OnClickListener {

	/**
	 * -----------------------------------------
	 * Networking Token 
	 * -----------------------------------------
	 */
	private static final int GET_NEAR_SHOP_LIST = 4;

	/**
	 * The what code the grouping thread uses when it posts finished markers to handler.
	 */
	private static final int HANDLER_REFRESH_VIEW = 0;
	
	/**
	 * 地图页面数据
	 */
	private ArrayList<MapShopInfo> shopList;				// 获取到的门店信息 
	/**
	 * Set false after the first marker draw, so only that draw moves the camera.
	 */
	private boolean isFirstLoadMarker = true;				// 是否是首次加载标记
	
	/**
	 * 列表数据
	 */
	private ListView listView;
	/**
	 * Kept so onSuccessful can refresh the rows in place instead of setting a new adapter.
	 */
	private MapListShopAdapter adapter;	

	/**
	 * 携带数据
	 */
	private long goodsId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing or zero goodsId closes the page, and the return keeps init from running on a
		// finishing activity.
		goodsId = getIntent().getLongExtra("goodsId", 0);
		if(goodsId == 0){
			finish();
			return;
		}
			
		init();
	}
	
	private void init()
	{
		setTitleTextView("门店");
		showTitleTextView();	
		
		// 初始化列表视图
		showListView();		
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The row is read from the adapter currently on the list, which onSwitchToList may
				// have replaced with the on-screen subset.
				MapShopInfo info = (MapShopInfo)listView.getAdapter().getItem(position);
				ShopDetailActivity.startThisActivity(GetShopByGoodsMapActivity.this, 
						info.shopId);
			}			
		});	
		// The list is bound before the request goes out, and onSuccessful later fills this same
		// adapter.
		adapter =  new MapListShopAdapter(this, null);
		listView.setAdapter(adapter);		
		
		showProgressDialog("获取数据中", true);
		getNearestShopList(goodsId);
	}
	
	/**
	 * 获取周边门店
	 */
	private void getNearestShopList(long brandId){	
		// init passes goodsId here, and the reply reaches onSuccessful or onNetError tagged
		// GET_NEAR_SHOP_LIST.
		GApp.instance().getWtHttpManager().getNearShopListByGoodsId(this, brandId, GET_NEAR_SHOP_LIST);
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
	 * 刷新界面
	 */
	private void refreshView(){
		if(shopList != null){
			// Grouping every shop can be slow, so it runs on a new thread, and only the finished
			// list is handed back to the main thread through handler.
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
				dismissDialog();
				ArrayList<MapMarkerInfo> markerList = (ArrayList<MapMarkerInfo>) msg.obj;
				refreshMarkers(markerList);
				// On the first result only, the camera centers at zoom 15 on the marker nearest
				// the last known location, if one is known.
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
		// Shops are folded into markers in list order. A shop that isNeedToCombine matches with an
		// existing marker, checked from the newest back, joins it; otherwise it opens a new one.
		// So shops X, Y close to X, and Z close to neither give two markers, {X, Y} and {Z}.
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
					// The marker becomes GVIP as soon as any grouped shop is, while its logo and
					// position come from its first shop.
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
		// Collects the shops behind every marker in the visible map area, so the list matches the
		// current view.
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
		// There is no zoom check here, so every finished camera move, including a plain pan,
		// regroups all shops on a new thread.
		refreshView();
	}

	@Override
	public void onCameraChange(CameraPosition cp) {
	}

	@Override
	public void onMapLoaded() {
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true marks the click as handled; a marker without shops shows nothing.
		ArrayList<MapShopInfo> shopList = (ArrayList<MapShopInfo>) marker.getObject();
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
		// A failed result shows a no-stores-in-this-area toast and returns before shopList is
		// touched.
		if(!ResultData.hasSuccess(resultData)){
			switch(token){
			case GET_NEAR_SHOP_LIST:
				ToastUtil.showLong("你所在区域暂无门店");
				break;
			}
			return ;
		}
		switch(token){
		case GET_NEAR_SHOP_LIST:
			MapNearShopParser nearShopListParser = (MapNearShopParser) resultData.inflater();
			if(nearShopListParser != null){
				shopList = nearShopListParser.shopList;					
				// Empty or null data only shows a toast and leaves the list and markers unchanged;
				// non-empty data reaches both the adapter and refreshView.
				if(shopList == null || shopList.size()==0)					
					ToastUtil.showShort("门店数据为空");	
				else{					
					adapter.refreshView(shopList);
					refreshView();
				}
			}
			break;
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		dismissDialog();
		switch(token){
		case GET_NEAR_SHOP_LIST:
			// A network error closes the progress dialog and tells the user the request failed.
			ToastUtil.showLong("获取数据失败");
			break;
		}
	}
	
	/**
	 * 启动门店地址页面, 根据商品id进行加载
	 * @param context
	 * @param goodsId
	 */
	public static void startMapActivity(Context context, long goodsId){
		// The goodsId extra key must match what onCreate reads, and a goodsId of 0 closes the page
		// at once.
		Intent intent = new Intent(context, GetShopByGoodsMapActivity.class);
		intent.putExtra("goodsId", goodsId);
		context.startActivity(intent);
	}
	
}
