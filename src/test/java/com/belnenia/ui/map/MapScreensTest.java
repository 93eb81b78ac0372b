package com.belnenia.ui.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.amap.api.maps.model.Marker;
import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.TestApi;
import com.belnenia.entity.MallBaseInfo;
import com.belnenia.entity.MapGoodsInfo;
import com.belnenia.entity.MapShopInfo;
import com.belnenia.methods.MyLocationManager;
import com.belnenia.ui.activity.GoodsDetailActivity;
import com.belnenia.ui.activity.MallDetailActivity;
import com.belnenia.ui.activity.ShopDetailActivity;
import com.belnenia.ui.activity.ShowMapActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The map screens (JOBS C1-C4) on the map stand-in, with the phone placed by Robolectric's location manager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GApp.class)
public class MapScreensTest {

	@Before
	public void setUp() throws Exception {
		TestApi.start();
		GApp.instance().saveUserInfo(null);
		// MyLocationManager keeps the LocationManager of the first Application of this JVM
		java.lang.reflect.Field f = MyLocationManager.class.getDeclaredField("locManager");
		f.setAccessible(true);
		f.set(null, null);
		shadowOf(GApp.instance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	private static void locateAt(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) GApp.instance().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
		T activity = Robolectric.buildActivity(screen, intent.setClass(GApp.instance(), screen)).setup().get();
		settle();
		return activity;
	}

	/** Lets the map lay out and load, and waits out the screen's request delay, its requests and its marker thread. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			TestApi.settle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
		TestApi.settle();
	}

	/** The ids of what each marker on screen carries (the location marker carries nothing). */
	private static List<List<Long>> markers(BaseMapActivity screen) {
		List<List<Long>> list = new ArrayList<List<Long>>();
		for (Marker m : screen.getAMap().getMapScreenMarkers()) {
			if (m.getObject() != null) {
				list.add(ids((List<?>) m.getObject()));
			}
		}
		return list;
	}

	private static List<Long> ids(List<?> infos) {
		List<Long> ids = new ArrayList<Long>();
		for (Object o : infos) {
			ids.add(o instanceof MapShopInfo ? ((MapShopInfo) o).shopId : o instanceof MapGoodsInfo
					? ((MapGoodsInfo) o).goodsId : ((MallBaseInfo) o).mallId);
		}
		return ids;
	}

	private static List<Long> ids(Adapter adapter) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i));
		}
		return ids(items);
	}

	/** A finger's tap at a point of the window. */
	private static void tapAt(Activity screen, float x, float y) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		View window = screen.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	private static void tap(Activity screen, View view) throws InterruptedException {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		tapAt(screen, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
	}

	/** Taps the middle of the first marker that carries something. */
	private static void tapMarker(BaseMapActivity screen) throws InterruptedException {
		for (Marker m : screen.getAMap().getMapScreenMarkers()) {
			if (m.getObject() != null) {
				Point p = screen.getAMap().getProjection().toScreenLocation(m.getPosition());
				int[] map = new int[2];
				screen.findViewById(R.id.mapView).getLocationOnScreen(map);
				tapAt(screen, map[0] + p.x, map[1] + p.y - m.getOptions().getIcon().getBitmap().getHeight() / 2f);
				return;
			}
		}
	}

	private static Intent started(Activity screen, Class<?> page) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(page.getName(), next.getComponent().getClassName());
		return next;
	}

	/** C1: the editors' picks near the phone: the list, the one marker of the mall, its goods and a goods page. */
	@Test
	public void nearFeaturesShowThePicksInTheMapAndOpenOne() throws Exception {
		locateAt(31.1955, 121.4372); // 港汇恒隆广场
		NearFeatureMapActivity screen = open(NearFeatureMapActivity.class, new Intent());

		// the shops of the mall, nearest first; 静安 and 来福士, 3-4 km away, lie outside
		List<Long> picks = List.of(5L, 1L, 2L, 3L, 18L, 12L);
		assertEquals(picks, ids(((ListView) screen.findViewById(R.id.listView)).getAdapter()));
		screen.findViewById(R.id.topRightBtn).performClick();
		assertEquals(List.of(picks), markers(screen));

		tapMarker(screen);
		assertEquals(picks, ids(screen.getGallery().getAdapter()));
		tap(screen, screen.getGallery().getSelectedView().findViewById(R.id.goodsImageView));
		assertEquals(5L, started(screen, GoodsDetailActivity.class).getLongExtra("goodsId", 0));
	}

	/** C1: near shops with the filter "gvip" (only shops of gvip brands), near malls with "mall_discount". */
	@Test
	public void nearShopsKeepToTheFilter() throws Exception {
		locateAt(31.1955, 121.4372);
		NearShopAndMallMapActivity screen = open(NearShopAndMallMapActivity.class, new Intent().putExtra("type", "shop")
				.putExtra("keyword", "").putExtra("filter", "gvip").putExtra("isNeedListMode", false));

		assertEquals(List.of(List.of(17L, 19L)), markers(screen));

		// near malls with "mall_discount": a mall with a promotion of its own, not one with shops only
		Intent malls = new Intent().putExtra("type", "mall").putExtra("keyword", "").putExtra("filter", "mall_discount")
				.putExtra("isNeedListMode", false);
		assertEquals(List.of(List.of(1L)), markers(open(NearShopAndMallMapActivity.class, malls)));
		locateAt(31.2231, 121.4467); // 静安嘉里中心
		assertEquals(List.of(), markers(open(NearShopAndMallMapActivity.class, malls)));
	}

	/** C2: discount goods (filter "both": a discount or the gvip card) in the map; a tap on the shop opens it. */
	@Test
	public void discountGoodsShowTheDiscountedGoodsInTheMap() throws Exception {
		locateAt(31.2336, 121.4751); // 来福士广场
		DiscountGoodsMapActivity screen = open(DiscountGoodsMapActivity.class,
				new Intent().putExtra("keyword", "").putExtra("filter", "both"));

		assertEquals(List.of(List.of(6L, 1L, 2L)), markers(screen));
		tapMarker(screen);
		assertEquals(List.of(6L, 1L, 2L), ids(screen.getGallery().getAdapter()));
		tap(screen, screen.getGallery().getSelectedView().findViewById(R.id.shopNameTextView));
		assertEquals(8L, started(screen, ShopDetailActivity.class).getLongExtra("shopid", 0));
	}

	/** C3: a brand's shops (from a shop page's "all shops"): all listed, the map on the nearest one. */
	@Test
	public void brandShopsListAllAndMapTheNearest() throws Exception {
		locateAt(31.2300, 121.4700);
		GetShopByBrandMapActivity screen = open(GetShopByBrandMapActivity.class, new Intent().putExtra("brandId", 1L));

		assertEquals(List.of(2L, 1L, 3L, 4L), ids(((ListView) screen.findViewById(R.id.listView)).getAdapter()));
		screen.findViewById(R.id.topRightBtn).performClick();
		assertEquals(List.of(List.of(2L)), markers(screen));

		tapMarker(screen);
		tap(screen, screen.getGallery().getSelectedView());
		assertEquals(2L, started(screen, ShopDetailActivity.class).getLongExtra("shopid", 0));
	}

	/** C4: a mall's map (from the mall page): its marker, its card and back to the mall. */
	@Test
	public void oneMallsMapShowsTheMall() throws Exception {
		locateAt(31.2300, 121.4700);
		MallBaseInfo mall = new MallBaseInfo();
		mall.mallId = 2;
		mall.mallName = "来福士广场";
		mall.mallLat = 31.2336;
		mall.mallLng = 121.4751;
		ShowOneMallMapActivity screen = open(ShowOneMallMapActivity.class, new Intent().putExtra("mall", mall));

		assertEquals(List.of(List.of(2L)), markers(screen));
		tapMarker(screen);
		tap(screen, screen.getGallery().getSelectedView());
		assertEquals(2L, started(screen, MallDetailActivity.class).getLongExtra("mallId", 0));
	}

	/** C4: a detail page's small map shows the shop; a tap opens the full map of the same place. */
	@Test
	public void detailPageMapOpensTheFullMap() throws Exception {
		locateAt(31.2300, 121.4700);
		FragmentActivity page = open(FragmentActivity.class, new Intent());
		PageDetailMapFragment map = new PageDetailMapFragment();
		page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commit();
		settle();
		map.setLogoView(31.2338, 121.4753, "https://api.example/img/brand/zara.png", "");
		assertEquals(1, map.getAMap().getMapScreenMarkers().size());
		View over = new View(page);
		map.addMapChildView(over, new FrameLayout.LayoutParams(10, 10));
		assertEquals(R.id.mapContentLayout, ((View) over.getParent()).getId());

		tap(page, page.findViewById(R.id.mapView));
		Intent full = started(page, ShowMapActivity.class);
		assertEquals(31.2338, full.getDoubleExtra("lat", 0), 0);
		FragmentActivity shown = open(ShowMapActivity.class, full);
		map = (PageDetailMapFragment) shown.getSupportFragmentManager().findFragmentById(R.id.map_layout);
		assertEquals(121.4753, map.getAMap().getMapScreenMarkers().get(0).getPosition().longitude, 0);
	}
}
