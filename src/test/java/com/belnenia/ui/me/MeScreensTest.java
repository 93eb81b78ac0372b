/*
 * Robolectric tests that drive the me tab and the screens it opens through the same taps and text
 * a user gives, against the TestApi server whose tables the tests read and change directly. Each
 * test signs in, or stays signed out, then opens screens one by one. The intent that one screen
 * starts is popped with next and used to build the following screen. Results are handed back to
 * the earlier screen with receiveResult. After each click or start comes TestApi.settle, so the
 * server's answers have arrived before any assertion looks at the screen or at the tables.
 */
package com.belnenia.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.TestApi;
import com.belnenia.apiserver.AccountApi;
import com.belnenia.apiserver.ApiState;
import com.belnenia.apiserver.Reply;
import com.belnenia.entity.MUserInfo;
import com.belnenia.entity.SortCityInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.CityListActivity;
import com.belnenia.ui.activity.FeedBackDetailActivity;
import com.belnenia.ui.activity.FeedBackListActivity;
import com.belnenia.ui.activity.FeedbackActivity;
import com.belnenia.ui.activity.GoodsDetailActivity;
import com.belnenia.ui.activity.HelperActivity;
import com.belnenia.ui.activity.LoginActivity;
import com.belnenia.ui.activity.MWebViewActivity;
import com.belnenia.ui.activity.MainActivity2;
import com.belnenia.ui.view.zxing.camera.CameraManager;
import com.belnenia.util.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** JOBS part G: the me tab and the screens it opens, as a user meets them, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

	/**
	 * The server state that TestApi.start returns; tests look rows up in it with find and table
	 * and add rows with add.
	 */
	private ApiState server;

	@Before
	public void setUp() {
		server = TestApi.start();
		// Clears the saved user so that each test begins signed out; tests that need an account
		// call signIn, while the city and help tests run without one.
		GApp.instance().saveUserInfo(null);
		// the phone plays the check-in coins' sound (Robolectric's MediaPlayer needs its length)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
	}

	/** Signs in through the server's login, and keeps the user as the sign-in screens do. */
	private static MUserInfo signIn(String email, String password) {
		// A one-slot array lets the anonymous callback hand its result out, because a local
		// variable captured by an inner class must be effectively final.
		final ResultData[] answer = new ResultData[1];
		GApp.instance().getWtHttpManager().login(new UICallBack() {
			public void onSuccessful(ResultData resultData, int taskId, int token) {
				answer[0] = resultData;
			}

			public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
			}

			public void onCacel(int token) {
			}
		}, email, password, 0);
		// The login answer is delivered only once the request settles. If it fails, onSuccessful
		// never runs, answer[0] stays null, and the next line throws a NullPointerException.
		TestApi.settle();
		MUserInfo user = answer[0].getLoginInfo();
		// Saving the user here, as the sign-in screens do, makes every screen opened later see a
		// signed-in account.
		GApp.instance().saveUserInfo(user);
		return user;
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() drives the activity through create, start and resume. The settle that follows
		// lets the requests the screen sends as it opens be answered.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		TestApi.settle();
		return activity;
	}

	private static Intent next(Activity from, Class<?> expected) {
		// getNextStartedActivity pops the oldest intent the screen started, so repeated calls
		// check successive starts. If nothing was started, the result is null and getComponent
		// throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Settling after the click means any request the click sent has been answered before the
		// caller asserts.
		TestApi.settle();
	}

	/** MainActivity2 on its me tab. */
	private static MainActivity2 meTab() {
		MainActivity2 main = open(MainActivity2.class, null);
		click(main, R.id.tab_me);
		return main;
	}

	/** The texts of a list's rows (its adapter's items, without the list's header and footer). */
	private static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// A list with headers or footers counts them in its adapter, so only positions between
		// them are read. For example, 1 header, 3 rows and 1 footer give a count of 5, and i runs
		// from 1 to 3. getView with a null convertView inflates a fresh row each time.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			texts.add(text(list.getAdapter().getView(i, null, list), id));
		}
		return texts;
	}

	/** Taps row i (from 0, after the headers) of a list. */
	private static void tapRow(ListView list, int i) {
		// Row i is shifted by the header count, so row 0 of a list with one header is adapter
		// position 1.
		int position = list.getHeaderViewsCount() + i;
		// performItemClick calls the list's item click listener with the row view, the position
		// and the adapter's id for it, as a finger tap would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		TestApi.settle();
	}

	/** G1 */
	@Test
	public void meTabShowsTheProfileAndOpensEachEntry() throws Exception {
		signIn("xiaomei@mail.example", "xiaomei24");
		MainActivity2 main = meTab();
		assertEquals("小美", text(main, R.id.item_my_uname));
		assertEquals("GVIP：10000001", text(main, R.id.item_my_gvip));
		JSONObject user = server.find("users", 10000001);
		// The expected tag comes from the server's own user JSON for this account rather than a
		// literal, so it follows whatever favourite brand the server data holds.
		assertEquals(AccountApi.userJson(server, user, null).getString("favorite_brand"), text(main, R.id.item_my_like_tag));
		// Counts this user's feedback that has been replied to but not yet read, which is the
		// number the badge is expected to show.
		int unread = 0;
		for (JSONObject f : server.table("feedback")) {
			unread += f.getLong("uid") == 10000001 && f.getInt("is_replied") == 1 && f.getInt("is_read") == 0 ? 1 : 0;
		}
		assertEquals(String.valueOf(unread), text(main, R.id.item_my_feedback_nums));

		// Each pair is a view on the me tab and the screen its click must start; next pops one
		// intent per click, so each assertion checks exactly the start caused by its own click.
		Object[][] entries = { { R.id.pro_avatar, PersonInfoActivity.class }, { R.id.item_my_info, MyInfoActivity.class },
				{ R.id.item_my_like, MyFavoriteActivity.class }, { R.id.item_my_invite_code, MyInviteCodeActivity.class },
				{ R.id.item_my_suggest, FeedbackActivity.class }, { R.id.main_top_city, CityListActivity.class },
				{ R.id.item_my_help, HelperActivity.class }, { R.id.item_my_xieyi, MWebViewActivity.class },
				{ R.id.main_top_system, SettingActivity.class } };
		for (Object[] entry : entries) {
			click(main, (Integer) entry[0]);
			next(main, (Class<?>) entry[1]);
		}
	}

	/** G2: a new name and a hair length, saved from the profile that the me tab opens */
	@Test
	public void profileSavesTheNewNameAndHairLength() throws Exception {
		signIn("xiaoyun@mail.example", "yunyun61");
		MainActivity2 main = meTab();
		click(main, R.id.item_my_info);
		Intent opened = next(main, MyInfoActivity.class);
		MyInfoActivity info = open(MyInfoActivity.class, opened);
		// Runs the work posted to the main looper so the profile is filled in before it is tapped.
		shadowOf(Looper.getMainLooper()).idle();

		// a new avatar from the album: uploaded, and served back where its url points
		click(info, R.id.iv_setting_header);
		// Picks item 1 of the latest choice dialog, the album according to the test's comment,
		// which makes the screen start a picker activity.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		new File(Global.PHOTO_PATH).mkdirs();
		File photo = new File(GApp.instance().getCacheDir(), "avatar.jpg");
		// A blank 300x300 JPEG in the cache directory serves as the picked photo; its Uri comes
		// back as the picker's result data.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Pops the picker intent the screen started and answers it with RESULT_OK and the photo's
		// Uri, as the picker would.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		TestApi.settle();
		assertEquals("更新头像成功！", ShadowToast.getTextOfLatestToast());
		URL avatar = new URL(GApp.instance().getUserInfo().headUrl);
		// The new headUrl saved for the user must be answerable by the server with HTTP 200, which
		// shows the upload was stored where the url points.
		assertEquals(200, ((HttpURLConnection) avatar.openConnection()).getResponseCode());

		click(info, R.id.tv_setting_uname);
		((EditText) info.findViewById(R.id.et_setting_edit_name)).setText("云朵");
		View elsewhere = info.findViewById(R.id.header_setting_layout);
		// A down event on the header layout, a view outside the name field, delivered after the
		// new name is typed.
		elsewhere.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		GridView hair = (GridView) info.findViewById(R.id.gv_hair);
		// Scans the grid's child views for the item titled 短发 and clicks its check box.
		for (int i = 0; i < hair.getChildCount(); i++) {
			if ("短发".equals(text(hair.getChildAt(i), R.id.item_title))) {
				hair.getChildAt(i).findViewById(R.id.item_check_grid_setting).performClick();
			}
		}
		click(info, R.id.include_top_more_bt);

		assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
		JSONObject user = server.find("users", 10000061);
		assertEquals("云朵", user.getString("nickname"));
		assertEquals("short", user.getString("hair_length"));
		// physique was not edited, so it keeps the value already stored for this account.
		assertEquals("slim", user.getString("physique"));
		assertTrue(info.isFinishing());
		// Hands the info screen's result code back to the me tab, which then shows the saved name.
		shadowOf(main).receiveResult(opened, shadowOf(info).getResultCode(), null);
		TestApi.settle();
		assertEquals("云朵", text(main, R.id.item_my_uname));
	}

	/** G3: the password changed from the settings, and a suggestion */
	@Test
	public void settingsChangeThePasswordAndSendASuggestion() throws Exception {
		// server.add returns the stored row, so later reads of user, such as its password, see
		// what the server changed.
		JSONObject user = server.add("users", Reply.obj("email", "shezhi@mail.example", "password", "oldpass1",
				"nickname", "设置君", "wallet_active", 0, "parent_uid", 0));
		signIn("shezhi@mail.example", "oldpass1");
		MainActivity2 main = meTab();
		click(main, R.id.main_top_system);
		SettingActivity setting = open(SettingActivity.class, next(main, SettingActivity.class));

		click(setting, R.id.tv_change_password);
		// The first dialog asks for the current password; after it is confirmed and settled, the
		// latest dialog is the one that takes the new password twice.
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.et_change_pwd)).setText("oldpass1");
		ask.findViewById(R.id.positiveButton).performClick();
		TestApi.settle();
		Dialog change = ShadowDialog.getLatestDialog();
		((EditText) change.findViewById(R.id.et_change_pwd)).setText("newpass2");
		((EditText) change.findViewById(R.id.et_change_re_pwd)).setText("newpass2");
		change.findViewById(R.id.positiveButton).performClick();
		TestApi.settle();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass2", user.getString("password"));

		// a switch turned on is still on when the settings open again
		click(setting, R.id.bt_setting_sale);
		// A second settings screen, opened fresh, must show the switch as checked, and the
		// server's alert_discount must read 1.
		SettingActivity again = open(SettingActivity.class, null);
		assertTrue(((CheckBox) again.findViewById(R.id.bt_setting_sale)).isChecked());
		assertEquals(1, user.getInt("alert_discount"));

		click(setting, R.id.tv_suggest);
		SuggestActivity suggest = open(SuggestActivity.class, next(setting, SuggestActivity.class));
		((EditText) suggest.findViewById(R.id.suggest_msg)).setText("希望能按城市筛选活动");
		((EditText) suggest.findViewById(R.id.suggest_email)).setText("shezhi@mail.example");
		click(suggest, R.id.bt_suggest_send);
		assertEquals("谢谢您的反馈！有您的支持，我们会做得更好！", ShadowToast.getTextOfLatestToast());
		List<JSONObject> suggestions = server.table("suggestions");
		// New suggestions are read from the end of the table, as the last row.
		JSONObject sent = suggestions.get(suggestions.size() - 1);
		assertEquals(user.getLong("id"), sent.getLong("uid"));
		assertEquals("希望能按城市筛选活动", sent.getString("content"));
	}

	/** G4: feedback sent, then found in the list and followed up */
	@Test
	public void feedbackIsSentListedAndFollowedUp() throws Exception {
		signIn("xiaoyun@mail.example", "yunyun61");
		MainActivity2 main = meTab();
		click(main, R.id.item_my_suggest);
		FeedbackActivity feedback = open(FeedbackActivity.class, next(main, FeedbackActivity.class));
		// The radio button chosen here is what makes the stored feedback's type wallet_credit, as
		// checked below.
		click(feedback, R.id.suggest_rb_jf);
		((EditText) feedback.findViewById(R.id.suggest_feedback_text)).setText("上周的小票还没返码币");
		((EditText) feedback.findViewById(R.id.suggest_email)).setText("xiaoyun@mail.example");
		click(feedback, R.id.suggest_commit);
		assertEquals("反馈成功！", ShadowToast.getTextOfLatestToast());
		List<JSONObject> all = server.table("feedback");
		// The feedback just sent is the table's last row.
		JSONObject sent = all.get(all.size() - 1);
		assertEquals(10000061, sent.getLong("uid"));
		assertEquals("wallet_credit", sent.getString("type"));

		click(feedback, R.id.include_top_right_tv);
		FeedBackListActivity list = open(FeedBackListActivity.class, next(feedback, FeedBackListActivity.class));
		ListView rows = (ListView) list.findViewById(R.id.listView);
		assertEquals(Arrays.asList("上周的小票还没返码币"), rows(rows, R.id.tv_reply_content));
		assertEquals(Arrays.asList("待回复"), rows(rows, R.id.tv_reply_status));
		tapRow(rows, 0);
		FeedBackDetailActivity detail = open(FeedBackDetailActivity.class, next(list, FeedBackDetailActivity.class));
		((EditText) detail.findViewById(R.id.et_reply_content)).setText("小票编号是 20261201");
		click(detail, R.id.feedback_commit);
		assertEquals("回复成功！", ShadowToast.getTextOfLatestToast());
		// sent is the server's own row, so the reply sent from the detail screen shows up in its
		// replies array.
		JSONArray replies = sent.getJSONArray("replies");
		assertEquals("小票编号是 20261201", replies.getJSONObject(0).getString("content"));
		ListView thread = (ListView) detail.findViewById(R.id.listView);
		// The thread lists the original message first and then the reply.
		assertEquals(Arrays.asList("上周的小票还没返码币", "小票编号是 20261201"), rows(thread, R.id.tv_reply_content));
	}

	/** G5: the favourites by kind; a goods item unliked on its page leaves the list */
	@Test
	public void favouritesListEachKindAndDropAnUnlikedItem() throws Exception {
		signIn("xiaoyun@mail.example", "yunyun61");
		MainActivity2 main = meTab();
		click(main, R.id.item_my_like);
		MyFavoriteActivity favorites = open(MyFavoriteActivity.class, next(main, MyFavoriteActivity.class));
		assertEquals(Arrays.asList("JNBY", "ochirly"), rows(list(favorites, "brand"), R.id.item_title));
		click(favorites, R.id.shopTabTextView);
		assertEquals(Arrays.asList("ochirly 港汇恒隆广场店"), rows(list(favorites, "shop"), R.id.item_tag_shop));
		click(favorites, R.id.goodsTabTextView);
		ListView goods = list(favorites, "item");
		assertEquals(Arrays.asList("棉麻宽松连衣裙", "缎面吊带连衣裙", "雪纺百褶半身裙"), rows(goods, R.id.item_title));

		tapRow(goods, 0);
		Intent page = next(favorites, GoodsDetailActivity.class);
		// The first goods row opens goods id 12.
		assertEquals(12, page.getLongExtra("goodsId", 0));
		// the goods page takes it out of the user's favourites and says so when it closes
		JSONArray liked = server.find("users", 10000061).getJSONArray("favorite_items");
		// Removes index 2 of the stored favourites, the same change that unliking on the goods
		// page makes. According to the next assertion, that index is goods 12, the row shown
		// first.
		liked.remove(2);
		// Answering the goods page with isChanged true makes the favourites screen load its list
		// again, and goods 12 is no longer in it.
		shadowOf(favorites).receiveResult(page, Activity.RESULT_OK, new Intent().putExtra("isChanged", true));
		TestApi.settle();
		assertEquals(Arrays.asList("缎面吊带连衣裙", "雪纺百褶半身裙"), rows(goods, R.id.item_title));
	}

	private static ListView list(MyFavoriteActivity screen, String tab) {
		// Each tab is a fragment found by its tag ("brand", "shop" or "item"), and its list has
		// the same id in every tab.
		return (ListView) screen.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.list_my_favorite);
	}

	/** G6: a wrong invite code refused, the right one bound */
	@Test
	public void inviteCodeIsRefusedWhenWrongAndBoundWhenRight() throws Exception {
		signIn("xiaoyun@mail.example", "yunyun61");
		MainActivity2 main = meTab();
		click(main, R.id.item_my_invite_code);
		MyInviteCodeActivity mine = open(MyInviteCodeActivity.class, next(main, MyInviteCodeActivity.class));
		assertEquals("暂无朋友使用你的友情码哦~", text(mine, R.id.gotoListTextView));
		// the one who enters a code gets the child's bonus, its owner the parent's
		assertEquals("录入朋友发布的友情码,你拍小票时\n你会额外获得0.50码币,对方会额外获得1.00码币~", text(mine, R.id.insertCodeInfoTextView));
		click(mine, R.id.insertCodeBtn);
		Intent opened = next(mine, InsertInviteCodeActivity.class);
		InsertInviteCodeActivity insert = open(InsertInviteCodeActivity.class, opened);

		// A code that matches no user is refused with a toast, and parent_uid stays 0.
		type(insert, "10000099");
		assertEquals("友情码用户不正确，请重新输入！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.find("users", 10000061).getLong("parent_uid"));
		type(insert, "10000001");
		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals("录入成功", ((TextView) result.findViewById(R.id.titleTextView)).getText().toString());
		assertEquals("你每次成功拍小票，你将额外获得0.50码币,小美将额外获得1.00码币!",
				((TextView) result.findViewById(R.id.infoTextView)).getText().toString());
		// The right code sets the signed-in user's parent_uid to the code owner's id.
		assertEquals(10000001, server.find("users", 10000061).getLong("parent_uid"));
		result.dismiss();
		TestApi.settle();
		// The insert screen's result code, passed back, makes the invite screen show the bound
		// friend and turn its button into 重置.
		shadowOf(mine).receiveResult(opened, shadowOf(insert).getResultCode(), null);
		assertEquals("已经录入\"小美\"的友情码", text(mine, R.id.insertCodeTitleTextView));
		assertEquals("重置", text(mine, R.id.insertCodeBtn));
	}

	/** Types a code on InsertInviteCodeActivity's keys (1-9 are keys 0-8, 0 is key 10). */
	private static void type(InsertInviteCodeActivity screen, String code) {
		GridView keys = (GridView) screen.findViewById(R.id.keyboardGridView);
		for (char digit : code.toCharArray()) {
			// Digits 1-9 map to keys 0-8 and 0 maps to key 10. For example, "10000001" presses key
			// 0, then key 10 six times, then key 0.
			int key = digit == '0' ? 10 : digit - '1';
			// The view is null and the id equals the position; the grid's listener receives just
			// these.
			keys.performItemClick(null, key, key);
		}
		// One settle after the last digit lets any request that the typed code caused be answered.
		TestApi.settle();
	}

	/** G7 */
	@Test
	public void aCityPickedFromTheListBecomesTheCurrentCity() {
		MainActivity2 main = meTab();
		click(main, R.id.main_top_city);
		Intent opened = next(main, CityListActivity.class);
		CityListActivity cities = open(CityListActivity.class, opened);
		ListView list = (ListView) cities.findViewById(R.id.listView);
		for (int i = 0; i < list.getCount(); i++) {
			// Every position is cast to SortCityInfo; an item of another type there would throw a
			// ClassCastException.
			if ("北京".equals(((SortCityInfo) list.getItemAtPosition(i)).cityNameCn)) {
				list.performItemClick(null, i, i);
			}
		}
		assertTrue(cities.isFinishing());
		// Picking a city finishes the list, and its result code, passed back, updates the me tab's
		// city and the location manager's current city.
		shadowOf(main).receiveResult(opened, shadowOf(cities).getResultCode(), null);
		assertEquals("北京", text(main, R.id.item_my_city_tag));
		assertEquals("beijing", com.belnenia.methods.MyLocationManager.getInstance().getCurrentCityPinyin());
	}

	/** G8: the sale code, a QR code that the test makes, seen in the camera's frame */
	@Test
	public void theScannerReadsASaleCodeAndShowsTheCoupon() throws Exception {
		// An empty codeUrl ensures that the later comparison sees only the value the scan sets.
		GApp.codeUrl = "";
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.layout_show_timer);
		// The controller is kept so that the screen can be paused at the end.
		ActivityController<SaleScanActivity> controller = Robolectric.buildActivity(SaleScanActivity.class,
				next(login, SaleScanActivity.class)).setup();
		SaleScanActivity scan = controller.get();
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
		// Calling surfaceCreated directly makes the scanner open its camera, since no real surface
		// is created.
		scan.surfaceCreated(preview.getHolder());

		String code = "http://coupons.example/coupon/get_coupon_barcode?active_id=20260308";
		// The camera is read from CameraManager's private field, so that a frame can be fed
		// through Robolectric's camera shadow.
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(CameraManager.get());
		shadowOf(camera).invokePreviewCallback(frame(code, camera.getParameters().getPreviewSize(),
				CameraManager.get().getFramingRectInPreview()));
		// Decoding finishes off the main thread, so the loop waits up to 250 x 20 ms, about 5
		// seconds, and idles the looper to run the posted result.
		for (int i = 0; i < 250 && scan.findViewById(R.id.result_layout).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, scan.findViewById(R.id.result_layout).getVisibility());
		assertEquals(View.GONE, preview.getVisibility());
		// The read code comes back as https, with the device type and this device's id appended.
		assertEquals(code.replace("http:", "https:") + "&device=201&device_id=" + Utils.getDeviceId(), GApp.codeUrl);
		// the coupon's half hour counts down from its image's arrival, and at its end the screen closes
		TextView timer = (TextView) scan.findViewById(R.id.tv_timer);
		// The timer text stays empty until the coupon image arrives; the countdown starts from
		// that moment.
		for (int i = 0; i < 250 && timer.getText().length() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One minute of looper time takes the half-hour countdown from 30:00 to 29:00.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("29:00", timer.getText().toString());
		// A further 30 minutes runs the countdown out, and the screen finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
		assertTrue(scan.isFinishing());
		controller.pause();
	}

	/**
	 * A camera frame (landscape, NV21) with the QR code of text in the scanner's box: the decoder
	 * turns the frame upright (x, y) -> (height - 1 - y, x) before it reads the box.
	 */
	private static byte[] frame(String text, Camera.Size size, Rect box) throws Exception {
		// The QR code is drawn square, with a side equal to the box's shorter edge, so it fits
		// inside the box.
		int side = Math.min(box.width(), box.height());
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// An NV21 frame is a width x height luma plane followed by half as many interleaved chroma
		// bytes. For example, 640x480 gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		// Luma 255 makes every pixel white, and chroma 128 is neutral, so the frame has no colour.
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		for (int row = 0; row < side; row++) {
			for (int col = 0; col < side; col++) {
				if (qr.get(col, row)) {
					// This inverts the decoder's turn. The landscape point (top + row, height - 1
					// - (left + col)) becomes upright (left + col, top + row), the module's place
					// inside the box.
					int x = box.top + row, y = size.height - 1 - (box.left + col);
					// Luma 0 paints a dark module black.
					frame[y * size.width + x] = 0;
				}
			}
		}
		return frame;
	}

	/** G9 */
	@Test
	public void helpOpensItsPagesInTheWebView() {
		MainActivity2 main = meTab();
		click(main, R.id.item_my_help);
		HelperActivity help = open(HelperActivity.class, next(main, HelperActivity.class));
		ListView list = (ListView) help.findViewById(R.id.help_listView);
		assertEquals(Arrays.asList("新手指南", "拍小票返码币", "什么是友情码"), rows(list, R.id.helper_title_tv));
		// Row 1 is the second help entry, 拍小票返码币; the web screen it opens must show that title and
		// load its page.
		tapRow(list, 1);
		MWebViewActivity page = open(MWebViewActivity.class, next(help, MWebViewActivity.class));
		assertEquals("拍小票返码币", text(page, R.id.titleTextView));
		assertEquals("http://client.app.example/help/receipt.html?v=1.3",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.view_web)).getLastLoadedUrl());
	}
}
