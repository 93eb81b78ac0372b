/*
 * Shows shops or malls inside the visible map area, with an optional list view and an optional
 * bottom-right switcher between the two modes. When a camera move finishes, a data request for the
 * current visible bounds is scheduled with a debounce. Only the response to the latest request
 * replaces the stored list. A background thread groups that list into merged markers and posts the
 * batch through the handler, which drops batches whose type no longer matches viewType. Marker
 * clicks and the switch to list mode read the grouped items back from each marker's object.
 */
package com.belnenia.ui.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.belnenia.entity.MallBaseInfo;
import com.belnenia.entity.MapMarkerInfo;
import com.belnenia.entity.MapShopInfo;
import com.belnenia.network.http.packet.MapNearMallParser;
import com.belnenia.network.http.packet.MapNearShopParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.MallDetailActivity;
import com.belnenia.ui.activity.ShopDetailActivity;
import com.belnenia.ui.adapter.MapListMallAdapter;
import com.belnenia.ui.adapter.MapListShopAdapter;
import com.belnenia.ui.adapter.MapMallMallAdapter;
import com.belnenia.ui.adapter.MapShopShopAdapter;
import com.belnenia.util.StringUtil;
import com.belnenia.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import com.belnenia.util.Utils;

/**
 * 附近门店/商场的地图页面
 */
public class NearShopAndMallMapActivity extends BaseMapActivity implements View.OnClickListener {
	/**
	 * What the handler does with each message: REFRESH_VIEW carries a built marker batch in obj,
	 * with its view type in arg1; DELAY_REQUEST starts the network fetch.
	 */
	private static final int HANDLER_REFRESH_VIEW = 0;
	private static final int HANDLER_DELAY_REQUEST = HANDLER_REFRESH_VIEW + 1;

	/**
	 * Tokens passed with each request and returned in the callbacks, so shop responses can be told
	 * apart from mall responses.
	 */
	private static final int GET_NEAR_SHOP = 1;
	private static final int GET_NEAR_MALL = GET_NEAR_SHOP + 1;

	/**
	 * 切换到门店模式
	 */
	private static final int VIEW_TYPE_SHOP = 0;
	/**
	 * 切换到商场模式
	 */
	private static final int VIEW_TYPE_MALL = VIEW_TYPE_SHOP + 1;

	/** 获取到的所有门店List */
	private ArrayList<MapShopInfo> shopList;
	/** 获取到的所有商场List */
	private ArrayList<MallBaseInfo> mallList;
	/** 列表View */
	private ListView listView;

	/** 上次请求任务的id */
	private int lastTaskId;
	/** 相机的最近位置 */
	private CameraPosition lastCameraPosition;
	/** 商家类型：门店或商场 */
	private int viewType = VIEW_TYPE_SHOP;
	/** 根据品牌名过滤的关键字 */
	private String keyword = "";
	/** 根据折扣类型过滤关键字 */
	private String discountFilter = "";

	/**
	 * 显示列表+地图模式
	 * <p>
	 * true：列表+地图
	 * <p>
	 * false：地图
	 */
	private boolean isNeedListMode = true;
	/**
	 * 是否显示右下角切换门店/商场的view
	 * <p>
	 * true：显示切换view，门店<=>商场
	 * <p>
	 * false：不显示右下角view
	 */
	private boolean isNeedSwitchMode = true;

	/** 切换模式的view父容器 */
	private View chooseLayout;
	/** 第一个文字，默认为"门店" */
	private TextView firstTextView;
	/** 第二个文字，默认为"商场" */
	private TextView secondTextView;
	/** 地图默认显示文字，默认为"门店" */
	private TextView chooseTextView;
	/** 地图模式的更多按钮 */
	private View moreImageView;

	/**
	 * The handler is created as a field during activity construction, so it is bound to the main
	 * looper and handleMessage runs on the UI thread, where markers may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH_VIEW:
				if (msg.arg1 != viewType) { // 类型已切换，丢弃旧类型的标记
					break;
				}
				@SuppressWarnings("unchecked")
				ArrayList<MapMarkerInfo> markerList = (ArrayList<MapMarkerInfo>) msg.obj;
				Log.i("test", "刷新界面");
				// Marker batches reach the map only here, on the main thread, after the background
				// grouping in refreshView.
				refreshMarkers(markerList);
				break;
			case HANDLER_DELAY_REQUEST:
				// Fired by delayGetOnLineData once the camera has stayed still for the debounce
				// delay.
				getOnLineDataList();
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String typeStr = intent.getStringExtra("type");

		// A missing or empty "type" extra ends the screen at once, so it must be opened through
		// the static start methods.
		if (StringUtil.isEmptyString(typeStr)) {
			finish();
			return;
		}

		// Any other non-empty type string keeps the default shop mode.
		if (typeStr.equals("shop")) {
			viewType = VIEW_TYPE_SHOP;
		} else if (typeStr.equals("mall")) {
			viewType = VIEW_TYPE_MALL;
		}

		if (intent.hasExtra("keyword")) {
			keyword = intent.getStringExtra("keyword");
		}

		if (intent.hasExtra("filter")) {
			discountFilter = intent.getStringExtra("filter");
		}

		// Both flags default to true when the extras are absent.
		isNeedListMode = intent.getBooleanExtra("isNeedListMode", true);
		isNeedSwitchMode = intent.getBooleanExtra("isNeedSwitchMode", true);
		init();
	}

	private void init() {
		// 初始化右下角view
		View bottomRightView;
		// The switcher views exist only in this branch, so chooseViewType and the switcher click
		// cases rely on isNeedSwitchMode being true.
		if (isNeedSwitchMode) {
			bottomRightView = LayoutInflater.from(this).inflate(R.layout.map_bottom_right_choose_layout, null);
			// layout
			chooseLayout = bottomRightView.findViewById(R.id.chooseLayout);
			firstTextView = (TextView) bottomRightView.findViewById(R.id.firstTextView);
			secondTextView = (TextView) bottomRightView.findViewById(R.id.secondTextView);
			chooseTextView = (TextView) bottomRightView.findViewById(R.id.chooseTextView);
			moreImageView = bottomRightView.findViewById(R.id.moreImageView);

			firstTextView.setOnClickListener(this);
			secondTextView.setOnClickListener(this);
			// The chooseViewType call below passes the current viewType, so it only styles the
			// switcher and sets the title; no request is sent.
			chooseTextView.setOnClickListener(this);
			// 初始化View状态
			chooseViewType(viewType);

			// The switcher sits in the map's bottom-right corner with a 12dp margin on the right
			// and bottom.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			int margin = Utils.dipToPx(this, 12);
			lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			lp.rightMargin = margin;
			lp.bottomMargin = margin;
			addMapChildView(bottomRightView, lp);
		}
		// 进一步初始化View，获取数据
		showTitleTextView();
		if (isNeedListMode) {
			listView = (ListView) findViewById(R.id.listView);
			// Image loading pauses while the list scrolls or flings.
			listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					try {
						// The adapter is the one onSwitchToList last set for the current viewType,
						// so the item cast matches the mode.
						if (viewType == VIEW_TYPE_MALL) {
							// 商场
							MallBaseInfo info = (MallBaseInfo) listView.getAdapter().getItem(position);
							MallDetailActivity.startMallDetailActivity(NearShopAndMallMapActivity.this, info.mallId);
						} else if (viewType == VIEW_TYPE_SHOP) {
							// 门店
							MapShopInfo info = (MapShopInfo) listView.getAdapter().getItem(position);
							ShopDetailActivity.startThisActivity(NearShopAndMallMapActivity.this, info.shopId);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} else {
			// 只显示地图
			setTitleTextView(viewType == VIEW_TYPE_MALL ? "商场" : "门店");
			// In map-only mode, the right title button is hidden.
			setRightBtnVisibility(View.INVISIBLE);
		}
		// init sends no request itself; the first fetch is scheduled by onCameraChangeFinish when
		// lastCameraPosition is still null.
		showProgressDialog("获取数据中", true);
	}

	/**
	 * Sends the visible bounds as two "lat,lng" strings, northeast first, for example
	 * "31.25,121.5" and then "31.2,121.45". Storing the returned id in lastTaskId makes
	 * onSuccessful ignore replies to any earlier request.
	 */
	private void getOnLineDataList() {
		LatLngBounds bounds = getCurrentLatLngBounds();
		if (this.viewType == VIEW_TYPE_SHOP) {
			// 门店
			lastTaskId = GApp.instance().getWtHttpManager().getNearShop(this, bounds.northeast.latitude + "," + bounds.northeast.longitude, bounds.southwest.latitude + "," + bounds.southwest.longitude, keyword, discountFilter, GET_NEAR_SHOP);

		} else if (this.viewType == VIEW_TYPE_MALL) {
			// 商场
			lastTaskId = GApp.instance().getWtHttpManager().getNearMall(this, bounds.northeast.latitude + "," + bounds.northeast.longitude, bounds.southwest.latitude + "," + bounds.southwest.longitude, keyword, discountFilter, GET_NEAR_MALL);

		}
	}

	/**
	 * Groups the stored list for the current mode off the UI thread. arg1 records that mode, so
	 * the handler can discard the batch if the user has switched modes in the meantime.
	 */
	private void refreshView() {
		// 在子线程中合并标记，完成后交给handler刷新地图
		if (viewType == VIEW_TYPE_SHOP) {
			// 门店
			if (shopList == null) {
				// No data has arrived yet for this mode, so there is nothing to group.
				return;
			}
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
				};
			}.start();
		} else if (viewType == VIEW_TYPE_MALL) {
			// 商场
			if (mallList == null) {
				return;
			}
			new Thread() {
				public void run() {
					ArrayList<MapMarkerInfo> markerList = getMallMarkerList();
					if (markerList != null) {
						Message msg = new Message();
						msg.what = HANDLER_REFRESH_VIEW;
						msg.arg1 = VIEW_TYPE_MALL;
						msg.obj = markerList;
						handler.sendMessage(msg);
					}
				};
			}.start();
		}
	}

	/**
	 * Greedy grouping: each shop joins the first existing marker, searching from the newest, whose
	 * position isNeedToCombine accepts; otherwise it starts a new marker. A marker keeps the
	 * position and logo of the shop that created it. For example, A, then B near A, then C far
	 * away gives two markers: [A, B] and [C].
	 */
	private ArrayList<MapMarkerInfo> getShopMarkerList() {
		ArrayList<MapMarkerInfo> markerList = null;
		if (shopList == null) {
			return markerList;
		}
		markerList = new ArrayList<MapMarkerInfo>();
		for (MapShopInfo shopInfo : shopList) {
			LatLng ll = new LatLng(shopInfo.shopLat, shopInfo.shopLng);
			// 倒序查找可合并的标记，找不到则新建一个
			boolean isCombined = false;
			int size = markerList.size();
			for (int i = size - 1; i >= 0; i--) {
				MapMarkerInfo saveMarkerInfo = markerList.get(i);
				if (isNeedToCombine(saveMarkerInfo.position, ll)) {
					// A grouped marker is flagged Gvip as soon as any one of its shops is.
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
				marker.objectList = new ArrayList<Object>();
				marker.objectList.add(shopInfo);
				marker.position = ll;
				marker.imageUrl = shopInfo.brandLogo;
				marker.isGvip = shopInfo.shopIsGvip;
				// This icon is the fallback for a shop marker whose logo image is not available.
				marker.defaultIconId = R.drawable.brand_default_circle_icon;
				markerList.add(marker);
			}
		}

		return markerList;
	}

	/**
	 * Uses the same newest-first grouping as getShopMarkerList, for malls; mall markers carry no
	 * Gvip flag.
	 */
	private ArrayList<MapMarkerInfo> getMallMarkerList() {
		ArrayList<MapMarkerInfo> markerList = null;
		if (mallList == null) {
			return markerList;
		}
		markerList = new ArrayList<MapMarkerInfo>();
		for (MallBaseInfo mallInfo : mallList) {
			LatLng ll = new LatLng(mallInfo.mallLat, mallInfo.mallLng);
			// 倒序查找可合并的标记，找不到则新建一个
			boolean isCombined = false;
			int size = markerList.size();
			for (int i = size - 1; i >= 0; i--) {
				MapMarkerInfo saveMarkerInfo = markerList.get(i);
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

		return markerList;
	}

	/**
	 * Marks the chosen option with the arrow drawable, collapses the chooser back to the more
	 * icon, and sets the title.
	 */
	private void chooseViewType(int type) {
		switch (type) {
		case VIEW_TYPE_SHOP:
			firstTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.map_bottom_right_choose_arrow, 0);
			secondTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			chooseTextView.setText("门店");
			chooseLayout.setVisibility(View.GONE);
			moreImageView.setVisibility(View.VISIBLE);

			setTitleTextView("门店");
			break;
		case VIEW_TYPE_MALL:
			firstTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			secondTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.map_bottom_right_choose_arrow, 0);
			chooseTextView.setText("商场");
			chooseLayout.setVisibility(View.GONE);
			moreImageView.setVisibility(View.VISIBLE);
			setTitleTextView("商场");
			break;
		}
		// viewType is updated before the request, so getOnLineDataList fetches for the new mode,
		// and any marker batch still in flight for the old mode is dropped by the handler.
		if (type != viewType) {
			viewType = type;
			showProgressDialog("获取数据中");
			getOnLineDataList();
			dismissDetailLayout();
		}
	}

	private void delayGetOnLineData() {
		// Debounce: each new camera stop cancels the pending request and restarts the 800 ms wait.
		// Several quick moves therefore produce a single request.
		handler.removeMessages(HANDLER_DELAY_REQUEST);
		handler.sendEmptyMessageDelayed(HANDLER_DELAY_REQUEST, 800);
	}

	@Override
	public void onClick(View v) {
		// The base class gets the click first for its own views; the cases below handle only the
		// switcher's views.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.firstTextView:
			chooseViewType(VIEW_TYPE_SHOP);
			break;
		case R.id.secondTextView:
			chooseViewType(VIEW_TYPE_MALL);
			break;
		case R.id.chooseTextView:
			// Toggles between the expanded chooser and the collapsed more icon.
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
		if (viewType == VIEW_TYPE_SHOP) {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			ArrayList<MapShopInfo> shopList = (ArrayList) marker.getObject();
			if (shopList == null || shopList.size() == 0) {
				return true;
			}
			MapShopShopAdapter adapter = new MapShopShopAdapter(this);
			setGalleryAdapter(adapter);
			adapter.refreshList(shopList);
		} else if (viewType == VIEW_TYPE_MALL) {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			ArrayList<MallBaseInfo> shopList = (ArrayList) marker.getObject();
			if (shopList == null || shopList.size() == 0) {
				return true;
			}
			MapMallMallAdapter adapter = new MapMallMallAdapter(this);
			adapter.refreshList(shopList);
			setGalleryAdapter(adapter);
		}
		// The detail layout shows a gallery of every item grouped into the clicked marker.
		showDetailLayout();

		return true;
	}

	@Override
	public void onCameraChange(CameraPosition cp) {

	}

	/**
	 * Requests are skipped only when the new center is within combine range of the last one and
	 * the zoom grew. For example, zooming from 12 to 14 over the same spot only regroups the
	 * existing data. A long pan, a zoom out, or the first stop each schedule a new request. No
	 * request is sent while a finger is down.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cp) {
		// 手指未按下，且（初次加载、与上次距离太远或zoom未增大）时重新请求数据
		if (!isFingerDown() && !(lastCameraPosition != null && isNeedToCombine(lastCameraPosition.target, cp.target) && lastCameraPosition.zoom < cp.zoom)) {
			delayGetOnLineData();
		}
		// zoom变化时重新合并标记
		if (lastCameraPosition != null && lastCameraPosition.zoom != cp.zoom) {
			refreshView();
		}
		// Saved after both checks, because each check compares against the previous position.
		lastCameraPosition = cp;
	}

	@Override
	public void onSwitchToMap() {

	}

	@Override
	public void onSwitchToList() {
		// The list shows only the items grouped into markers now on screen, concatenated in marker
		// order.
		List<Marker> markerList = getAMap().getMapScreenMarkers();
		if (viewType == VIEW_TYPE_SHOP) {
			ArrayList<MapShopInfo> currentList = new ArrayList<MapShopInfo>();
			for (Marker m : markerList) {
				@SuppressWarnings("unchecked")
				List<MapShopInfo> list = (List<MapShopInfo>) m.getObject();
				if (list != null) {
					currentList.addAll(list);
				}
			}
			listView.setAdapter(new MapListShopAdapter(this, currentList));
		} else if (viewType == VIEW_TYPE_MALL) {
			ArrayList<MallBaseInfo> currentList = new ArrayList<MallBaseInfo>();
			for (Marker m : markerList) {
				@SuppressWarnings("unchecked")
				List<MallBaseInfo> list = (List<MallBaseInfo>) m.getObject();
				if (list != null) {
					currentList.addAll(list);
				}
			}
			listView.setAdapter(new MapListMallAdapter(this, currentList));
		}
	}

	@Deprecated
	@Override
	public void onCacel(int token) {
	}

	/**
	 * Replies for a superseded task are ignored, so a slow old response cannot overwrite newer
	 * data.
	 */
	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// A failed result for the latest request only closes the progress dialog.
		if (ResultData.hasSuccess(resultData)) {
			switch (token) {
			case GET_NEAR_SHOP:
				if (lastTaskId == taskId) {
					// inflater parses the reply; a null parse result leaves the stored list
					// unchanged but still closes the dialog.
					MapNearShopParser shopP = (MapNearShopParser) resultData.inflater();
					if (shopP != null) {
						shopList = shopP.shopList;
						// An empty list still goes through refreshView and yields an empty marker
						// batch. A null list stops in refreshView, leaving the existing markers in
						// place.
						if (shopList == null || shopList.size() == 0) {
							ToastUtil.showShort("当前视图暂无相关数据");
						}
						refreshView();
					}
					dismissDialog();
				}
				break;
			case GET_NEAR_MALL:
				if (lastTaskId == taskId) {
					MapNearMallParser mallP = (MapNearMallParser) resultData.inflater();
					if (mallP != null) {
						mallList = mallP.mallList;
						if (mallList == null || mallList.size() == 0) {
							ToastUtil.showShort("当前视图暂无相关数据");
						}
						refreshView();
					}
					dismissDialog();
				}
				break;
			}
		} else if (lastTaskId == taskId) {
			dismissDialog();
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		switch (token) {
		case GET_NEAR_SHOP:
		case GET_NEAR_MALL:
			dismissDialog();
			break;
		}
	}

	/**
	 * 跳转到门店地图页面，显示list和切换按钮<br>
	 * 将查询出附近方圆地图地址
	 * 
	 * @param context
	 *            启动的上下文环境
	 */
	public static void startNearShopActivity(Context context) {
		// Opens in shop mode with an empty keyword and no filter, with both the list and the
		// switcher shown.
		NearShopAndMallMapActivity.startThisActivity(context, "shop", "", "", true, true);
	}

	/**
	 * 跳转到商场地图页面，显示list和切换按钮<br>
	 * 将查询出附近方圆地图地址
	 * 
	 * @param context
	 *            启动的上下文环境
	 */
	public static void startNearMallActivity(Context context) {
		// Opens in mall mode with an empty keyword and no filter, with both the list and the
		// switcher shown.
		NearShopAndMallMapActivity.startThisActivity(context, "mall", "", "", true, true);
	}

	/**
	 * 根据参数是否显示list和切换按钮，跳转到门店地图页面<br>
	 * 关键字查询和过滤查询
	 * 
	 * @param context
	 * @param keyword
	 * @param discountFilterStr
	 * @param isNeedListMode
	 *            是否需要map和list两种显示
	 * @param isNeedSwitchMode
	 *            是否显示右下角切换门店/商场的view
	 */
	public static void startNearShopActivity(Context context, String keyword, String discountFilterStr, boolean isNeedListMode, boolean isNeedSwitchMode) {
		NearShopAndMallMapActivity.startThisActivity(context, "shop", keyword, discountFilterStr, isNeedListMode, isNeedSwitchMode);
	}

	/**
	 * 根据参数是否显示list和切换按钮，跳转到商场地图页面<br>
	 * 关键字查询和过滤查询
	 * 
	 * @param context
	 * @param keyword
	 * @param discountFilterStr
	 * @param isNeedListMode
	 *            是否需要map和list两种显示
	 * @param isNeedSwitchMode
	 *            是否显示右下角切换门店/商场的view
	 */
	public static void startNearMallActivity(Context context, String keyword, String discountFilterStr, boolean isNeedListMode, boolean isNeedSwitchMode) {
		NearShopAndMallMapActivity.startThisActivity(context, "mall", keyword, discountFilterStr, isNeedListMode, isNeedSwitchMode);
	}

	/**
	 * 根据参数是否显示list和切换按钮，跳转到某一界面<br>
	 * 关键字查询和过滤查询
	 * 
	 * @param context
	 * @param typeStr
	 * @param keyword
	 * @param discountFilterStr
	 * @param isNeedListMode
	 * @param isNeedSwitchMode
	 */
	public static void startThisActivity(Context context, String typeStr, String keyword, String discountFilterStr, boolean isNeedListMode, boolean isNeedSwitchMode) {
		// The extras written here are the ones onCreate reads; "type" must be "shop" or "mall" for
		// the mode to be set explicitly.
		Intent intent = new Intent(context, NearShopAndMallMapActivity.class);
		intent.putExtra("type", typeStr);
		intent.putExtra("keyword", keyword);
		intent.putExtra("filter", discountFilterStr);
		intent.putExtra("isNeedListMode", isNeedListMode);
		intent.putExtra("isNeedSwitchMode", isNeedSwitchMode);
		context.startActivity(intent);
	}
}
