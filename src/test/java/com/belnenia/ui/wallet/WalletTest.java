/*
 * Drives the wallet and receipt screens end to end under Robolectric against the stub server. Its
 * ApiState is both what the app's requests change and the source of every expected value. Each
 * test signs a user in with a real server session, opens screens with open(), and follows each
 * started activity with next(). After every open or click, settle() lets pending requests and
 * layout finish before anything is asserted. Robolectric does not deliver for-result answers by
 * itself, so tests hand them back with receiveResult. Balances come from server.credits, index 0
 * available and index 1 pending, and are formatted with credit() to match the on-screen text.
 */
package com.belnenia.ui.wallet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.TestApi;
import com.belnenia.apiserver.ApiState;
import com.belnenia.entity.MUserInfo;
import com.belnenia.entity.ScanBrandInfo;
import com.belnenia.entity.WalletDetailItemInfo;
import com.belnenia.ui.activity.BigPhotoActivity;
import com.belnenia.ui.activity.MainActivity2;
import com.belnenia.ui.activity.ScanRecieptActivity;
import com.belnenia.ui.activity.ScanRecieptExample;
import com.belnenia.ui.view.CameraPreview;
import com.belnenia.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** JOBS part F: the wallet and receipts, from the cash tab and the screens it opens, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * Ids of the two users the tests sign in as; the same ids key the server's users, bills and
	 * credits when expected values are read.
	 */
	private static final long XIAOMEI = 10000001, AHUA = 10000002;

	/**
	 * Assigned before each test and used both by the app's requests (through the session token)
	 * and as the oracle for bills, passwords and credits.
	 */
	private ApiState server;

	@Before
	public void setUp() {
		server = TestApi.start();
		// the check-in and the new credit play the coins' sound (Robolectric's MediaPlayer needs its length)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
	}

	/** Signs the user of data.json in with a session of the server. */
	private void signIn(long uid) {
		MUserInfo user = new MUserInfo();
		user.userId = uid;
		// The local user is marked wallet-active whatever the server's wallet_active holds.
		user.walletActive = 1;
		// The token is a live server session, so requests sent with it pass the server's user
		// check.
		user.setToken(server.signIn(uid));
		GApp.instance().saveUserInfo(user);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() runs the activity through create, start and resume, so its first requests are
		// already sent when settle() waits for them.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Waits for the requests and lets the screens lay out (Choreographer frames). */
	private static void settle() {
		// Three rounds let a response that starts another request, or a frame that posts more
		// work, be handled too. The last TestApi.settle catches anything sent by the final frame.
		for (int i = 0; i < 3; i++) {
			TestApi.settle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		TestApi.settle();
	}

	private static Intent next(Activity from, Class<?> expected) {
		// If nothing was started, intent is null and the getComponent call fails, so next() also
		// asserts that some activity was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static void click(View view) {
		// Clicks run their handlers synchronously; settle() then waits for whatever requests those
		// handlers sent.
		view.performClick();
		settle();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static void type(Activity screen, int id, String text) {
		type(screen.getWindow().getDecorView(), id, text);
	}

	/** Presses digits on the password screen's keypad (1-9, then blank, 0, delete). */
	private static void keys(Activity screen, String digits) throws InterruptedException {
		ViewGroup grid = (ViewGroup) screen.findViewById(R.id.keyboard_grid);
		for (char d : digits.toCharArray()) {
			// Keypad children 0-8 hold digits 1-9, child 9 is blank, and child 10 is 0. So '0'
			// maps to index 10 and any other digit d to d - '1'; for "2468" that is children 1, 3,
			// 5 and 7.
			grid.getChildAt(d == '0' ? 10 : d - '1').findViewById(R.id.num_grid_item).performClick();
		}
		// the first entry of a new password waits 100 ms before asking for it again
		Thread.sleep(150);
		settle();
	}

	private static String credit(double value) {
		// Uses the app's own formatter on the server's double, so "30.0" and the screen's
		// two-decimal text can be compared as strings.
		return StringUtil.getFormatDecimalString(value + "", 2);
	}

	/** F1: the cash tab's summary, the bill list it opens, and the bills marked read. */
	@Test
	public void cashTabShowsTheWalletAndItsBillsWhichGetMarkedRead() throws Exception {
		signIn(XIAOMEI);
		MainActivity2 main = open(MainActivity2.class, null);
		// the day's check-in (a bill) comes 500 ms after the start
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Expected values are read only after the tab is shown, so the check-in bill has already
		// been added to the balances.
		click(main.findViewById(R.id.tab_cash));
		double[] credits = server.credits(XIAOMEI);
		// Each amount is split over two TextViews, so their texts are joined before comparing.
		assertEquals(credit(credits[0]) + "码币", text(main, R.id.availableTextView1) + text(main, R.id.availableTextView2));
		assertEquals(credit(credits[1]) + "码币", text(main, R.id.checkPriceTextView1) + text(main, R.id.checkPriceTextView2));

		// This button opens the bill list (WalletDetailActivity), not a camera screen.
		click(main.findViewById(R.id.takePicTextView));
		WalletDetailActivity detail = open(WalletDetailActivity.class, next(main, WalletDetailActivity.class));
		ListView list = (ListView) detail.findViewById(R.id.listView);
		int bills = 0;
		// Counts this user's bills in the server table and requires each to be marked read by the
		// time the list has loaded.
		for (JSONObject b : server.table("bills")) {
			if (b.getLong("uid") == XIAOMEI) {
				bills++;
				assertEquals(1, b.getInt("read"));
			}
		}
		// The adapter's count includes header and footer rows, so they are subtracted to get the
		// bill rows alone.
		assertEquals(bills, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertTrue(list.isShown());
		assertFalse(detail.findViewById(R.id.errorLayout).isShown());

		// The takepic tab starts the brand list as a new activity instead of switching pages.
		click(main.findViewById(R.id.tab_takepic));
		next(main, ScanBrandListActivity.class);

		// the page's own opener reaches the wallet tab; a pager's hint before the page's view does nothing
		MyWalletFragment.startThisActivity(main, "");
		MainActivity2 wallet = open(MainActivity2.class, next(main, MainActivity2.class));
		assertTrue(wallet.findViewById(R.id.availableTextView1).isShown());
		new WalletSummayFragment().setUserVisibleHint(true);
	}

	/** F2: a new wallet password set twice alike, checked (a wrong one refused), then changed. */
	@Test
	public void walletPasswordIsSetCheckedAndChanged() throws Exception {
		signIn(AHUA);
		PasswordActivity set = open(PasswordActivity.class, new Intent(GApp.instance(), PasswordActivity.class));
		// The first four digits of a new password only move the screen to the prompt for repeating
		// them.
		keys(set, "2468");
		assertEquals("请再次输入消费密码", text(set, R.id.tv_tip_input_pwd));
		keys(set, "2468");
		// The second, matching entry is what sends the password to the server.
		assertEquals("2468", server.find("users", AHUA).getString("wallet_password"));
		assertTrue(set.isFinishing());
		assertEquals("2468", shadowOf(set).getResultIntent().getStringExtra("pwd"));

		// A second PasswordActivity finds a password already set, so it checks the entry instead
		// of setting a new one.
		PasswordActivity check = open(PasswordActivity.class, new Intent(GApp.instance(), PasswordActivity.class));
		assertEquals("输入消费密码", text(check, R.id.include_title_new));
		keys(check, "1111");
		assertEquals("消费密码验证不正确！", ShadowToast.getTextOfLatestToast());
		assertFalse(check.isFinishing());
		keys(check, "2468");
		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());

		ChangePwdActivity change = open(ChangePwdActivity.class, new Intent(GApp.instance(), ChangePwdActivity.class));
		// The change screen takes the current password first, then the new one twice.
		keys(change, "2468");
		keys(change, "1357");
		keys(change, "1357");
		assertEquals("设置新消费密码成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("1357", server.find("users", AHUA).getString("wallet_password"));
	}

	/** F3: cashing out to Alipay from the exchange shop with the wallet password, then paying for a coupon. */
	@Test
	public void cashingOutAndPayingTakeTheCreditOffTheWallet() throws Exception {
		signIn(XIAOMEI);
		ExchangeMallListActivity shop = open(ExchangeMallListActivity.class, new Intent(GApp.instance(), ExchangeMallListActivity.class));
		((ListView) shop.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		ExchangeItemDetailActivity item = open(ExchangeItemDetailActivity.class, next(shop, ExchangeItemDetailActivity.class));
		click(item.findViewById(R.id.buyBtn));
		double before = server.credits(XIAOMEI)[0];
		assertEquals(credit(before) + "码币", text(item, R.id.availableTextView));
		click(item.findViewById(R.id.confirmBuyBtn));
		// Confirming a purchase asks for the wallet password through a screen started for a
		// result.
		IntentForResult password = shadowOf(item).getNextStartedActivityForResult();
		PasswordActivity check = open(PasswordActivity.class, password.intent);
		keys(check, "1357");
		// The checker's result intent, which carries the password, is handed back to the item
		// screen, which then starts CashActivity.
		shadowOf(item).receiveResult(password.intent, Activity.RESULT_OK, shadowOf(check).getResultIntent());

		CashActivity cash = open(CashActivity.class, next(item, CashActivity.class));
		type(cash, R.id.et_cash_uname, "王小美");
		type(cash, R.id.et_cash_acount, "xiaomei@mail.example");
		type(cash, R.id.et_cash_tel, "13800138001");
		click(cash.findViewById(R.id.save_cash));
		// The cash-out takes 20 off the available credit.
		assertEquals(before - 20, server.credits(XIAOMEI)[0], 0.001);
		// The item screen's remaining-credit label is also refreshed from the new balance.
		assertEquals(text(item, R.id.lastRecieptTextView), credit(before - 20) + "码币");
		assertTrue(cash.isFinishing());
		CashInfoActivity info = open(CashInfoActivity.class, next(cash, CashInfoActivity.class));
		JSONObject bill = last(server);
		assertEquals("钱包流水号：" + bill.getLong("id"), text(info, R.id.tv_wallet_sid));
		assertEquals("xiaomei@mail.example(支付宝)", text(info, R.id.tv_account));

		// The intent carries the password, item id 3 and the coupon tag directly, skipping the
		// shop screens.
		Intent pay = new Intent(GApp.instance(), PayActivity.class).putExtra("pwd", "1357").putExtra("sid", 3L)
				.putExtra("tag", PayActivity.TYPE_COUPON);
		PayActivity coupon = open(PayActivity.class, pay);
		type(coupon, R.id.et_cash_acount, "上海市徐汇区漕溪北路88号");
		click(coupon.findViewById(R.id.save_cash));
		// 48 is the cash-out's 20 plus 28 taken by the coupon payment.
		assertEquals(before - 48, server.credits(XIAOMEI)[0], 0.001);
		assertEquals("coupon", last(server).getString("type"));
		CashInfoActivity paid = open(CashInfoActivity.class, next(coupon, CashInfoActivity.class));
		assertEquals("上海市徐汇区漕溪北路88号", text(paid, R.id.tv_account));

		// a bill the server does not know ends on the error page, not on an empty one
		CashInfoActivity unknown = open(CashInfoActivity.class,
				new Intent(GApp.instance(), CashInfoActivity.class).putExtra("sid", "999999"));
		assertEquals(View.VISIBLE, unknown.findViewById(R.id.errorLayout).getVisibility());
	}

	/** F5: a receipt for a brand's shop, its photo from the album (made here), a promo code, and the pending credit. */
	@Test
	public void postingAReceiptWithItsPhotoAddsAPendingCredit() throws Exception {
		signIn(XIAOMEI);
		// Creates the app's photo folder so the camera and album screens have somewhere to write.
		new File(Global.PHOTO_PATH).mkdirs();
		double pending = server.credits(XIAOMEI)[1];
		// the GVIP screen's scan button opens the brand list
		ScanRecieptActivity gvip = open(ScanRecieptActivity.class, null);
		click(gvip.findViewById(R.id.gvipScanBtn));
		ScanBrandListActivity brands = open(ScanBrandListActivity.class, next(gvip, ScanBrandListActivity.class));
		ListView list = (ListView) brands.findViewById(R.id.scan_brand_list);
		// The first data row sits just after the list's header rows.
		assertEquals("ZARA", ((ScanBrandInfo) list.getItemAtPosition(list.getHeaderViewsCount())).brandDisplayName);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		settle();
		// After the brand click expands it, the first shop row found is clicked through its
		// parent, the row's clickable view.
		TextView shopName = (TextView) list.findViewById(R.id.shopNameTextView);
		click((View) shopName.getParent());
		ScanRecieptExample example = open(ScanRecieptExample.class, next(brands, ScanRecieptExample.class));
		click(example.findViewById(R.id.start_takepic_bt));

		// Registers one camera with orientation 90 so TakePicActivity can open it and place a
		// CameraPreview.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		TakePicActivity camera = open(TakePicActivity.class, next(example, TakePicActivity.class));
		assertTrue(((ViewGroup) camera.findViewById(R.id.previewLayout)).getChildAt(0) instanceof CameraPreview);
		click(camera.findViewById(R.id.iv_from_ablum));
		LocalReceiptActivity album = open(LocalReceiptActivity.class, next(camera, LocalReceiptActivity.class));
		GridView grid = (GridView) album.findViewById(R.id.local_gd);
		// The album grid's first cell starts a picker; the test then writes a real 300x500 white
		// JPEG to return as its result.
		click(grid.getChildAt(0).findViewById(R.id.item_rec));
		File photo = new File(GApp.instance().getCacheDir(), "receipt.jpg");
		Bitmap receipt = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888);
		receipt.eraseColor(Color.WHITE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			receipt.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Intent pick = shadowOf(album).getNextStartedActivity();
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		settle();
		click(album.findViewById(R.id.submitBtn));
		// Submitting does work the main looper alone does not finish, so the test sleeps and
		// settles until the album screen starts its next activity.
		while (shadowOf(album).peekNextStartedActivity() == null) {
			Thread.sleep(20);
			settle();
		}

		EditRecieptActivity edit = open(EditRecieptActivity.class, next(album, EditRecieptActivity.class));
		assertEquals("ZARA(" + shopName.getText() + ")", text(edit, R.id.brandTextView));
		((TextView) edit.findViewById(R.id.dateTextView)).setText(new SimpleDateFormat("yyyy/M/d").format(new Date()));
		type(edit, R.id.priceEditText, "599");
		click(edit.findViewById(R.id.nextBtn));
		ConfirmRecieptActivity confirm = open(ConfirmRecieptActivity.class, next(edit, ConfirmRecieptActivity.class));
		// 29.95 and 47.92 are 599 × 0.05 and 599 × 0.08: the credit before and after the promo
		// code.
		assertEquals("29.95码币", text(confirm, R.id.newPriceTextView));
		click(confirm.findViewById(R.id.promoBtn));
		type(shadowOf(GApp.instance()).getLatestPopupWindow().getContentView(), R.id.hiddenEditText, "ZR26");
		// The promo code is typed into the popup's hidden field; settle() lets the resulting
		// request and redraw finish.
		settle();
		assertEquals("47.92码币", text(confirm, R.id.newPriceTextView));
		assertEquals("29.95码币", text(confirm, R.id.lastNewPriceTextView));
		click(confirm.findViewById(R.id.submitBtn));

		JSONObject bill = last(server);
		assertEquals("pending", bill.getString("status"));
		assertEquals("ZR26", bill.getString("promo"));
		assertEquals(pending + 47.92, server.credits(XIAOMEI)[1], 0.001);
		// The first uploaded photo must be byte for byte the file whose path came in the "files"
		// extra.
		assertArrayEquals(Files.readAllBytes(new File(edit.getIntent().getStringArrayListExtra("files").get(0)).toPath()),
				((List<byte[]>) bill.get("photos")).get(0));
		RecieptDetailActivity detail = open(RecieptDetailActivity.class, next(confirm, RecieptDetailActivity.class));
		assertEquals("您的47.92码币待审核通过后存入", text(detail, R.id.confirmTextView));

		// a submit from the camera's photo preview (bt_ablum's request 1) closes the chain as well
		ShowPhotoActivity.startShowPhoto(camera, null, new ArrayList<String>(List.of(photo.getPath())), null, 1);
		shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("finish", true));
		// The camera screen passes the finishing result on as its own OK result.
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
	}

	/** F3's guard: a cash-out with a wrong wallet password is refused and takes nothing. */
	@Test
	public void cashingOutWithAWrongPasswordIsRefused() throws Exception {
		signIn(XIAOMEI);
		double before = server.credits(XIAOMEI)[0];
		// Item id 1 with a password the server should refuse; the cash-out screen is opened
		// directly.
		Intent intent = new Intent(GApp.instance(), CashActivity.class).putExtra("sid", 1L).putExtra("pwd", "0000");
		CashActivity cash = open(CashActivity.class, intent);
		type(cash, R.id.et_cash_uname, "王小美");
		type(cash, R.id.et_cash_acount, "xiaomei@mail.example");
		type(cash, R.id.et_cash_tel, "13800138001");
		click(cash.findViewById(R.id.save_cash));
		assertEquals("提现失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(cash.isFinishing());
		// The refused cash-out leaves the available credit as it was.
		assertEquals(before, server.credits(XIAOMEI)[0], 0.001);
	}

	private static JSONObject last(ApiState server) {
		// The newest bill is the last row; an empty table would make this throw.
		return server.table("bills").get(server.table("bills").size() - 1);
	}

	/** F4: the exchange shop's tabs and an item the wallet cannot pay for. */
	@Test
	public void exchangeShopListsItemsByTabAndTellsWhenTheCreditFallsShort() throws Exception {
		signIn(AHUA);
		ExchangeMallListActivity shop = open(ExchangeMallListActivity.class, new Intent(GApp.instance(), ExchangeMallListActivity.class));
		ListView list = (ListView) shop.findViewById(R.id.listView);
		// The all tab lists every row of the exchange table.
		assertEquals(server.table("exchange").size(), list.getAdapter().getCount());
		click(shop.findViewById(R.id.couponTag));
		assertEquals(3, list.getAdapter().getCount());
		click(shop.findViewById(R.id.cashingTag));
		assertEquals(2, list.getAdapter().getCount());
		click(shop.findViewById(R.id.allTag));
		// Opens the item at position 2, which the next asserts expect to be the 28.00 coupon.
		list.performItemClick(null, 2, 2);
		ExchangeItemDetailActivity item = open(ExchangeItemDetailActivity.class, next(shop, ExchangeItemDetailActivity.class));
		View content = item.findViewById(R.id.contentLayout);
		assertEquals("星巴克中杯饮品券", text(content, R.id.titleTextView));
		assertEquals("28.00码币", text(content, R.id.recieptTextView));
		assertEquals("货源充足", text(content, R.id.onSaleNumsTextView));
		click(item.findViewById(R.id.buyBtn));
		// After buy, the panel shows the user's available credit next to the price. When that
		// credit is short, it shows the shortage notice in place of the confirm button.
		assertEquals(credit(server.credits(AHUA)[0]) + "码币", text(content, R.id.availableTextView));
		assertEquals("码币不足", text(content, R.id.lastRecieptTextView));
		assertFalse(item.findViewById(R.id.confirmBuyBtn).isShown());
	}

	/** F6: a rejected receipt from the bill list, and its photo full size. */
	@Test
	public void receiptDetailShowsTheRejectedReceiptAndItsPhoto() throws Exception {
		signIn(XIAOMEI);
		// Sets the locally stored credit to 30 available and 0 pending; the promotion text and the
		// items offered below depend on this 30.
		GApp.instance().saveUserWalletCredit(30, 0);
		open(ExchangeMallListActivity.class, new Intent(GApp.instance(), ExchangeMallListActivity.class)); // caches its items
		WalletDetailActivity bills = open(WalletDetailActivity.class, new Intent(GApp.instance(), WalletDetailActivity.class));
		ListView list = (ListView) bills.findViewById(R.id.listView);
		int row = list.getHeaderViewsCount();
		// Walks rows until the bill with id "7"; if none has it, getItemAtPosition eventually
		// returns null and the cast or equals check fails.
		while (!"7".equals(((WalletDetailItemInfo) list.getItemAtPosition(row)).id)) {
			row++;
		}
		list.performItemClick(null, row, 0);
		RecieptDetailActivity receipt = open(RecieptDetailActivity.class, next(bills, RecieptDetailActivity.class));
		assertEquals("MO&Co.", text(receipt, R.id.brandTextView));
		assertEquals("很抱歉，您的小票审核未通过", text(receipt, R.id.confirmTextView));
		assertEquals("小票模糊，无法识别金额，请重新拍摄", text(receipt, R.id.noticeTextView));
		// for 30 credit: next the cheapest item beyond it, and to buy now the two under it
		assertEquals("还需15.00码币，即可购买:", text(receipt, R.id.promotionTextView));
		ViewGroup canBuy = (ViewGroup) receipt.findViewById(R.id.canBuyLayout);
		// The first affordable item is the 28.00 one, and a second one is shown beside it.
		assertEquals("28.00码币", text(canBuy.getChildAt(0), R.id.priceTextView));
		assertEquals(View.VISIBLE, canBuy.getChildAt(1).getVisibility());
		AdapterView<?> photos = (AdapterView<?>) receipt.findViewById(R.id.picGridView);
		// Clicking the first photo opens the full-size viewer, whose pager holds the receipt's one
		// photo.
		photos.performItemClick(null, 0, 0);
		BigPhotoActivity big = open(BigPhotoActivity.class, next(receipt, BigPhotoActivity.class));
		assertEquals(1, ((ViewPager) big.findViewById(R.id.viewPager)).getAdapter().getCount());
	}
}
