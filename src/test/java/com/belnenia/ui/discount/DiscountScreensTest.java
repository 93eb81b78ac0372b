/*
 * Walks the discount and shopping screens against the TestApi server, signed in as a user the
 * server already knows and with the device placed by a last-known GPS fix. open forces each intent
 * onto the wanted activity class and builds it, and settle alternates server settles with
 * main-looper time so requests, layouts and delayed posts have run before assertions. The other
 * helpers read screens the way they are laid out: names from row layouts, typed items from list
 * adapters, a touch at a letter's slot on the side bar, and the user's stored id arrays from the
 * server. Favourite toggles are checked by reading those arrays back with stored.
 */
package com.belnenia.ui.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.TestApi;
import com.belnenia.apiserver.ApiState;
import com.belnenia.entity.MUserInfo;
import com.belnenia.entity.MallBaseInfo;
import com.belnenia.entity.MapGoodsInfo;
import com.belnenia.entity.SortBrandInfo;
import com.belnenia.entity.SortShopInfo;
import com.belnenia.methods.MyLocationManager;
import com.belnenia.ui.activity.BrandDetailActivity;
import com.belnenia.ui.activity.GoodsDetailActivity;
import com.belnenia.ui.activity.GvipBrandListActivity;
import com.belnenia.ui.activity.GvipDetailActivity;
import com.belnenia.ui.activity.MainActivity2;
import com.belnenia.ui.activity.MallDetailActivity;
import com.belnenia.ui.activity.SelectFavoriteBrandActivity;
import com.belnenia.ui.activity.ShopDetailActivity;
import com.belnenia.ui.map.GetShopByBrandMapActivity;
import com.belnenia.ui.map.ShowOneMallMapActivity;
import com.belnenia.ui.view.BigGvipDialog;
import com.belnenia.ui.view.DiscountCommonView;
import com.belnenia.ui.view.indexlistview.SideBar;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** JOBS part B: discounts and shopping, from the screens as a user meets them, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class DiscountScreensTest {

	/**
	 * Set in setUp; holds the users, sessions and tables the screens' requests read and write.
	 */
	private ApiState server;

	@Before
	public void setUp() throws Exception {
		server = TestApi.start();
		signIn(10000001); // 小美: favourite brands JNBY, ZARA, MO&Co.
		// the phone stands at 深圳万象城 (the app's default city is 深圳); MyLocationManager keeps
		// the location manager of the first Application of this JVM
		Field f = MyLocationManager.class.getDeclaredField("locManager");
		f.setAccessible(true);
		f.set(null, null);
		// Grants fine location to the application, then plants a GPS fix at these coordinates as
		// the last known location.
		shadowOf(GApp.instance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.5395);
		here.setLongitude(114.1113);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) GApp.instance().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/**
	 * Builds the user on the client side, the nickname from the server's record and the token from
	 * server.signIn, without going through any login screen.
	 */
	private void signIn(long uid) {
		MUserInfo user = new MUserInfo();
		user.userId = uid;
		user.userName = server.find("users", uid).optString("nickname");
		user.setToken(server.signIn(uid));
		GApp.instance().saveUserInfo(user);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setClass replaces whatever component the intent carried; the intent must not be null
		// here, so callers pass new Intent() when there is nothing to carry.
		T activity = Robolectric.buildActivity(type, intent.setClass(GApp.instance(), type)).setup().get();
		settle();
		return activity;
	}

	/** Lets the views lay out and the requests (and the screens' short delays) run. */
	private static void settle() {
		// Three rounds of a server settle plus 600 ms of looper time, 1800 ms in all, then a last
		// settle for any request posted in the final round.
		for (int i = 0; i < 3; i++) {
			TestApi.settle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		}
		TestApi.settle();
	}

	private static void click(View view) {
		view.performClick();
		settle();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The texts of the nameTextView of each row a layout holds. */
	private static List<String> names(ViewGroup rows) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Each child row must hold a nameTextView, or findViewById returns null and text()
			// fails on it.
			names.add(text(rows.getChildAt(i).findViewById(R.id.nameTextView)));
		}
		return names;
	}

	private static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private List<Long> stored(long uid, String key) {
		// A missing key gives a null array, which the loop's guard turns into an empty list;
		// entries are read with optLong.
		JSONArray ids = server.find("users", uid).optJSONArray(key);
		List<Long> list = new ArrayList<Long>();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			list.add(ids.optLong(i));
		}
		return list;
	}

	/** The items of a list's adapter that are of the type (not its header or footer rows). */
	private static <T> List<T> rows(ListView list, Class<T> type) {
		List<T> rows = new ArrayList<T>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// isInstance skips header, footer and any other items not of the type.
			if (type.isInstance(list.getAdapter().getItem(i))) {
				rows.add(type.cast(list.getAdapter().getItem(i)));
			}
		}
		return rows;
	}

	/** A finger on the side bar's letter, as SideBar lays its letters out. */
	private static void pickLetter(SideBar bar, int index, int letters) {
		// The middle of slot index out of letters equal slots: for J in the brand list, index is 2
		// + 9 = 11 and y = 11.5 × height / 29.
		float y = (index + 0.5f) * bar.getHeight() / letters;
		long now = SystemClock.uptimeMillis();
		// A down, then an up 50 ms later, at the same point in the horizontal middle of the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
		settle();
	}

	/** The view of a fragment of the list screen (brand, mall or goods). */
	private static View tab(DiscountFilterListActivity screen, String tag) {
		return screen.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** B1 */
	@Test
	public void indexTabShowsTheFavouriteAndNearbyBrandsAndMallsAndOpensThem() {
		// the daily check-in plays its coins' sound (Robolectric's MediaPlayer needs its length)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		// MainActivity2 opens on the index tab, whose fragment view holds the lists read below.
		MainActivity2 main = open(MainActivity2.class, new Intent());
		View index = main.getSupportFragmentManager().findFragmentByTag("index").getView();

		ViewGroup favorites = (ViewGroup) index.findViewById(R.id.favoriteBrandListLayout);
		// the phone is in 深圳 (the app's default city): JNBY has no shop there
		assertEquals(List.of("MO&Co.", "ZARA", "JNBY"), names(favorites));
		// The third favourite row, JNBY, shows the no-shop text.
		assertEquals("暂无门店", text(favorites.getChildAt(2).findViewById(R.id.disTextView)));
		assertEquals(List.of("太平鸟", "优衣库", "UR"), names((ViewGroup) index.findViewById(R.id.brandListLayout)));
		assertEquals(List.of("万象城"), names((ViewGroup) index.findViewById(R.id.mallListLayout)));
		assertEquals(2, ((ViewPager) index.findViewById(R.id.viewPager)).getAdapter().getCount());

		// The second favourite row, ZARA, opens its brand page with brandId 1.
		click(favorites.getChildAt(1));
		assertEquals(1, next(main, BrandDetailActivity.class).getLongExtra("brandId", 0));
		click(index.findViewById(R.id.allMallBtn));
		// The all-malls button opens the filter list in its mall mode.
		assertEquals("mall", next(main, DiscountFilterListActivity.class).getStringExtra("type"));
	}

	/** B2, with a search that finds nothing */
	@Test
	public void listsJumpToALetterAndSearchAndFilterGoods() {
		DiscountFilterListActivity screen = open(DiscountFilterListActivity.class, new Intent().putExtra("type", "brand"));
		ListView brands = (ListView) tab(screen, "brand").findViewById(R.id.listView);
		// 收藏 and 热门 copies first, then A-Z by slug; the side bar has 藏, 热, A-Z and #
		pickLetter((SideBar) tab(screen, "brand").findViewById(R.id.indexListViewSidebar), 2 + 'J' - 'A', 29);
		// After the jump, the first visible row must be JNBY.
		assertEquals("JNBY", ((SortBrandInfo) brands.getItemAtPosition(brands.getFirstVisiblePosition())).brandDisplayName);
		// URBAN REVIVO has a rebate and no coupon: its row shows the rebate badge, not the coupon's
		int ur = brands.getHeaderViewsCount();
		while (((SortBrandInfo) brands.getItemAtPosition(ur)).brandId != 7) {
			ur++;
		}
		// With no recycled view the adapter builds the row fresh, so its badges can be read
		// without scrolling to it.
		View row = brands.getAdapter().getView(ur, null, brands);
		assertEquals(View.VISIBLE, row.findViewById(R.id.mallRebateView).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.couponView).getVisibility());
		// a tap on the blank foot of a list opens nothing
		brands.performItemClick(null, brands.getCount() - 1, 0);
		assertNull(shadowOf(screen).getNextStartedActivity());

		click(screen.findViewById(R.id.mallTabTextView));
		ListView malls = (ListView) tab(screen, "mall").findViewById(R.id.listView);
		// Both malls are listed before the filter tab is used.
		assertEquals(2, rows(malls, MallBaseInfo.class).size());
		// Choosing the filter tab relabels it and leaves a single mall in the list.
		click(screen.findViewById(R.id.filterTabTextView));
		assertEquals("商场优惠", text(screen.findViewById(R.id.filterTabTextView)));
		assertEquals("万象城", rows(malls, MallBaseInfo.class).get(0).mallName);
		assertEquals(1, rows(malls, MallBaseInfo.class).size());
		malls.performItemClick(null, malls.getCount() - 1, 0);
		assertNull(shadowOf(screen).getNextStartedActivity());

		click(screen.findViewById(R.id.goodsTabTextView));
		EditText search = (EditText) screen.findViewById(R.id.searchEditText);
		// Setting the text starts the search; settle lets its request come back.
		search.setText("牛仔");
		settle();
		ListView goods = (ListView) tab(screen, "goods").findViewById(R.id.listView);
		List<String> found = new ArrayList<String>();
		for (MapGoodsInfo g : rows(goods, MapGoodsInfo.class)) {
			found.add(g.goodsName);
		}
		// Exactly the two denim items match, in this order.
		assertEquals(List.of("高腰直筒牛仔裤", "复古破洞阔腿牛仔裤"), found);
		// the keyword goes URL-encoded
		search.setText("MO&Co.");
		settle();
		Set<String> brandNames = new HashSet<String>();
		for (MapGoodsInfo g : rows(goods, MapGoodsInfo.class)) {
			brandNames.add(g.brandName);
		}
		// Every hit belongs to MO&Co., so the ampersand reached the server inside the keyword
		// instead of splitting the query.
		assertEquals(Set.of("MO&Co."), brandNames);

		// A keyword with no matches.
		search.setText("羽绒服");
		settle();
		// the "no result" notice covers the list
		assertTrue(tab(screen, "goods").findViewById(R.id.tv_suggest).isShown());
	}

	/** B3 */
	@Test
	public void brandPageShowsItsOffersNewsAndShopsAndIsFavouritedAndUnfavourited() {
		// The brand id goes in as a long extra.
		BrandDetailActivity screen = open(BrandDetailActivity.class, new Intent().putExtra("brandId", 2L));
		assertEquals("优衣库", text(screen.findViewById(R.id.brandNameTextView)));
		assertEquals("全部3家门店", text(screen.findViewById(R.id.allShopBtn)));
		ViewGroup news = (ViewGroup) screen.findViewById(R.id.brand_detail_brand_news);
		assertEquals("优衣库UT 新一季联名登场", text(news.getChildAt(0)));
		// the discount holds at all 3 shops: the nearest shows, the foot opens the rest
		assertEquals("查看全部3家门店", text(screen.findViewById(R.id.brand_detail_foot)));

		// Each tap on favoriteBtn toggles the brand in the user's favorite_brands on the server;
		// the second tap removes it and toasts the cancel message.
		click(screen.findViewById(R.id.favoriteBtn));
		assertTrue(stored(10000001, "favorite_brands").contains(2L));
		click(screen.findViewById(R.id.favoriteBtn));
		assertFalse(stored(10000001, "favorite_brands").contains(2L));
		assertEquals("已取消收藏~", ShadowToast.getTextOfLatestToast());
	}

	/** B4 */
	@Test
	public void mallPageListsItsShopsByLetterAndIsUnfavouritedSharedAndMapped() {
		MallDetailActivity screen = open(MallDetailActivity.class, new Intent().putExtra("mallId", 1L));
		assertEquals("港汇恒隆广场", text(screen.findViewById(R.id.nameTextView)));
		ListView shops = (ListView) screen.findViewById(R.id.listView);
		List<String> names = new ArrayList<String>();
		// Each shop row's sort label is joined with its brand name, giving the section order the
		// list shows.
		for (SortShopInfo shop : rows(shops, SortShopInfo.class)) {
			names.add(shop.getSortStr() + " " + shop.brandObj.brandDisplayName);
		}
		// 小美's favourite brands, the hot brands, then A-Z by brand
		assertEquals(List.of("收藏 ZARA", "收藏 JNBY", "热门 ZARA", "热门 优衣库", "热门 JNBY", "J JNBY", "O ochirly",
				"Y 优衣库", "Z ZARA"), names);

		click(screen.findViewById(R.id.favoriteBtn)); // 小美 has it among her favourites
		assertFalse(stored(10000001, "favorite_malls").contains(1L));
		// Share opens a chooser; item 0 goes to Sina Weibo, whose newest recorded share must carry
		// this mall's link.
		click(screen.findViewById(R.id.shareBtn));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		List<HashMap<String, Object>> shared = ShareSDK.getPlatform(SinaWeibo.NAME).getShared();
		assertEquals("http://client.shop.example/mall/1", shared.get(shared.size() - 1).get("url"));
		// The map button opens the single-mall map.
		click(screen.findViewById(R.id.gotoMapBtn));
		next(screen, ShowOneMallMapActivity.class);
		// A further tap puts the mall back among the favourites.
		click(screen.findViewById(R.id.favoriteBtn));
		assertTrue(stored(10000001, "favorite_malls").contains(1L));

		// three styles or fewer: the row's padding cells leave the shop list its room
		MallDetailActivity few = open(MallDetailActivity.class, new Intent().putExtra("mallId", 2L));
		// A positive height shows the list was given room in mall 2's layout.
		assertTrue(few.findViewById(R.id.listView).getHeight() > 0);
	}

	/** B5; a shop that is gone closes its page with the server's word */
	@Test
	public void shopPageShowsTheShopAndIsFavouritedUnfavouritedAndShared() {
		// The shop page takes its id under the key shopid.
		ShopDetailActivity screen = open(ShopDetailActivity.class, new Intent().putExtra("shopid", 12L));
		assertEquals("MO&Co. 静安嘉里中心店", text(screen.findViewById(R.id.shop_detail_name)));
		assertEquals("021-22171688", text(screen.findViewById(R.id.shop_detail_tel)));
		assertEquals("MO&Co.", text(screen.findViewById(R.id.brandNameTextView)));
		assertEquals("静安嘉里中心", text(screen.findViewById(R.id.mallNameTextView)));

		// On this page include_top_r1 toggles the favourite and include_top_r2 opens the share
		// chooser.
		click(screen.findViewById(R.id.include_top_r1));
		assertTrue(stored(10000001, "favorite_shops").contains(12L));
		click(screen.findViewById(R.id.include_top_r1));
		assertFalse(stored(10000001, "favorite_shops").contains(12L));
		click(screen.findViewById(R.id.include_top_r2));
		// Item 1 of the chooser shares to QQ; the title joins a prefix with the shop's name.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		List<HashMap<String, Object>> shared = ShareSDK.getPlatform(QQ.NAME).getShared();
		assertEquals("美衣地图-MO&Co. 静安嘉里中心店", shared.get(shared.size() - 1).get("title"));
		// The all-shops link opens the shop map for brandId 6, the brand of shop 12.
		click(screen.findViewById(R.id.allShopTextView));
		assertEquals(6, next(screen, GetShopByBrandMapActivity.class).getLongExtra("brandId", 0));

		// Shop 999 is unknown to the server.
		ShopDetailActivity gone = open(ShopDetailActivity.class, new Intent().putExtra("shopid", 999L));
		assertTrue(gone.isFinishing());
		assertEquals("该门店不存在或已关闭", ShadowToast.getTextOfLatestToast());
	}

	/** B6 */
	@Test
	public void goodsPageShowsTheItemItsNearestShopAndRelatedGoodsAndIsFavourited() {
		GoodsDetailActivity screen = open(GoodsDetailActivity.class, new Intent().putExtra("goodsId", 1L));
		assertEquals("亚麻混纺西装外套", text(screen.findViewById(R.id.goodsNameTextView)));
		// The price shows with one decimal place after the currency sign.
		assertEquals("￥599.0", text(screen.findViewById(R.id.goodsPriceTextView)));
		assertEquals("ZARA 万象城店", text(screen.findViewById(R.id.shopNameTextView)));
		// its look's other goods (one row of two), then its category's (one)
		ListView related = (ListView) screen.findViewById(R.id.listView);
		// getCount includes the wrapping adapter's two extra rows, so subtracting 2 leaves the two
		// data rows.
		assertEquals(2, related.getAdapter().getCount() - 2);
		// the second row holds the category's item, not an empty cell
		View row = ((HeaderViewListAdapter) related.getAdapter()).getWrappedAdapter().getView(1, null, related);
		assertEquals("西装套装", text(row.findViewById(R.id.itemLayout1).findViewById(R.id.secondTextView)));

		click(screen.findViewById(R.id.favoriteBtn));
		assertTrue(stored(10000001, "favorite_items").contains(1L));
		click(screen.findViewById(R.id.favoriteBtn));
		assertFalse(stored(10000001, "favorite_items").contains(1L));
		// The nearest-shop block opens shop 4's page.
		click(screen.findViewById(R.id.nearestShopLayout));
		assertEquals(4, next(screen, ShopDetailActivity.class).getLongExtra("shopid", 0));
	}

	/** B7 */
	@Test
	public void favouriteBrandsArePickedFromASearchAndUnpickedFromTheList() throws Exception {
		// A user added just for this test, with brand 3 already a favourite.
		JSONObject user = server.add("users", new JSONObject().put("nickname", "小雪")
				.put("favorite_brands", new JSONArray().put(3)));
		signIn(user.getLong("id"));
		SelectFavoriteBrandActivity screen = open(SelectFavoriteBrandActivity.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.listView);

		((EditText) screen.findViewById(R.id.searchEditText)).setText("JN");
		assertEquals(2, list.getAdapter().getCount()); // JNBY is hot: under 热门 and under J
		// Picks the first of the two JNBY rows.
		list.performItemClick(null, 0, 0);
		settle(); // the search box empties itself
		// Finds brand 3 by its index among the brand rows and taps that position to unpick it.
		int hm = rows(list, SortBrandInfo.class).indexOf(rows(list, SortBrandInfo.class).stream()
				.filter(b -> b.brandId == 3).findFirst().get());
		list.performItemClick(null, hm, 0);
		click(screen.findViewById(R.id.okBtn));

		// The saved favourites hold only the searched pick, id 9, and brand 3 is gone.
		assertEquals(List.of(9L), stored(user.getLong("id"), "favorite_brands"));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	/** B8 */
	@Test
	public void gvipCardLeadsToTheBrandsAndShowsItsBarcodeAtABrand() {
		// The GVIP card shows the signed-in user's nickname and uid.
		GvipDetailActivity card = open(GvipDetailActivity.class, new Intent());
		assertEquals("小美", text(card.findViewById(R.id.cardNameTextView)));
		assertEquals("10000001", text(card.findViewById(R.id.cardNumberTextView)));
		click(card.findViewById(R.id.gvipBrandListBtn));

		GvipBrandListActivity list = open(GvipBrandListActivity.class, next(card, GvipBrandListActivity.class));
		ListView brands = (ListView) list.findViewById(R.id.listView);
		// 6 brands give rebates for receipts, 4 take the GVIP card
		assertEquals(10, rows(brands, SortBrandInfo.class).size());
		((EditText) list.findViewById(R.id.searchEditText)).setText("JN");
		// Searching JN leaves two brand rows.
		assertEquals(2, rows(brands, SortBrandInfo.class).size());
		// Taps the second brand row, just past the header rows.
		brands.performItemClick(null, brands.getHeaderViewsCount() + 1, 0);

		BrandDetailActivity brand = open(BrandDetailActivity.class, next(list, BrandDetailActivity.class));
		DiscountCommonView offers = (DiscountCommonView) brand.findViewById(R.id.discountCommonView);
		click(((ViewGroup) offers.getChildAt(0)).getChildAt(1)); // the GVIP title
		// Once the GVIP title is tapped, the fourth child of the offers view is the show-card
		// link.
		TextView showCard = (TextView) offers.getChildAt(3);
		assertEquals("点击出示GVIP卡", text(showCard));
		click(showCard);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof BigGvipDialog && dialog.isShowing());
		// The dialog puts the name and the No.-prefixed uid on two lines.
		assertEquals("小美\nNo.10000001", text(dialog.findViewById(R.id.gvipInfoTextView)));
		assertEquals("会员享95折", text(dialog.findViewById(R.id.subjectTextView)));
		assertTrue(dialog.findViewById(R.id.barCodeImageView).isShown());
		assertEquals("结账时向店员出示此条码", text(dialog.findViewById(R.id.barCodeDescTextView)));
	}
}
