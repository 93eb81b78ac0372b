/*
 * Walks the start-up and account screens the way a user meets them, with activities built by
 * Robolectric and requests answered by the ApiState that TestApi.start() returns. The helpers wrap
 * each step: open builds and settles a screen, next takes the activity a screen started and checks
 * its class, and type and click drive the views, click settling so any request it sent has been
 * answered. signIn goes through the real login and email screens, so tests that need a user get
 * one by the same route as the app. setUp signs out first, so every test starts from the
 * signed-out state unless it signs in itself.
 */
package com.belnenia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.TestApi;
import com.belnenia.apiserver.ApiState;
import com.belnenia.data.BusinessEventDB;
import com.belnenia.data.pref.PrefManager;
import com.belnenia.entity.BusinessEventInfo;
import com.belnenia.entity.MUserInfo;
import com.belnenia.service.DownloadService;
import com.belnenia.ui.me.ForgetActivity;
import com.belnenia.ui.me.InsertInviteCodeActivity;
import com.belnenia.ui.me.RegeditActivity;
import com.belnenia.ui.me.SettingActivity;
import com.belnenia.ui.view.SignDialog;
import com.belnenia.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** JOBS part A: start and account, from the screens as a user meets them, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountTest {

	/**
	 * The server state for this test; checks read its sessions, users and tables.
	 */
	private ApiState server;

	@Before
	public void setUp() {
		server = TestApi.start();
		// Each test starts signed out, whatever the previous one left behind.
		GApp.instance().saveUserInfo(null);
		// the phone plays the check-in coins' sound (Robolectric's MediaPlayer needs its length)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
	}

	/**
	 * setup() takes the activity through create, start and resume, and the settle afterwards lets
	 * requests sent while creating be answered before the caller looks at the screen; a null
	 * intent is accepted.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		TestApi.settle();
		return activity;
	}

	/**
	 * Taking the next started activity from the shadow consumes it, so launches are checked one at
	 * a time and in order; if nothing was started the intent is null and the test fails on
	 * getComponent.
	 */
	private static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * EditText extends TextView, so this reads typed fields as well as labels.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Settling after the click lets any request the click sent come back before the next
	 * assertion.
	 */
	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		TestApi.settle();
	}

	/** The email sign-in screen, as the login screen's email button opens it. */
	private static RegeditActivity emailScreen() {
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.bt_login_email);
		// The intent the login screen started is handed to open, so the email screen gets the same
		// extras as in the app.
		return open(RegeditActivity.class, next(login, RegeditActivity.class));
	}

	private static RegeditActivity signIn(String email, String password) {
		RegeditActivity screen = emailScreen();
		type(screen, R.id.et_email_name, email);
		type(screen, R.id.et_email_password, password);
		click(screen, R.id.tv_login);
		// Clears the launches caused by the sign-in, so a later next() in the test does not pick
		// up a stale one.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return screen;
	}

	/** A1 */
	@Test
	public void launcherSendsASignedOutUserToLoginAndASignedInOneThroughSplashToMain() {
		// Asks the package manager for the launch intent as a home screen would, and reuses it for
		// both runs below.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.belnenia");
		assertEquals(StartUpActivity.class.getName(), launcher.getComponent().getClassName());
		// With no user saved, the start screen goes to login.
		next(open(StartUpActivity.class, launcher), LoginActivity.class);

		signIn("xiaomei@mail.example", "xiaomei24");
		// Once signed in, the same launch intent leads to the splash screen and the start screen
		// finishes.
		StartUpActivity start = open(StartUpActivity.class, launcher);
		SplashActivity splash = open(SplashActivity.class, next(start, SplashActivity.class));
		assertTrue(start.isFinishing());
		assertEquals("V2.3", text(splash, R.id.verTextView));
		// Advances the main looper by 800 ms, after which the splash is expected to have started
		// MainActivity2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		next(splash, MainActivity2.class);
	}

	/** A2, with an empty password first */
	@Test
	public void emailSignInTellsAnEmptyOrWrongPasswordAndSignsInWithTheRightOne() {
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.bt_login_email);
		// The for-result record keeps the intent, so the email screen's result can be fed back to
		// login at the end.
		IntentForResult opened = shadowOf(login).getNextStartedActivityForResult();
		RegeditActivity screen = open(RegeditActivity.class, opened.intent);
		type(screen, R.id.et_email_name, "coco@mail.example");
		// Only the email is filled in, to reach the empty-password message.
		click(screen, R.id.tv_login);
		assertEquals("密码不能为空！", text(screen, R.id.tv_login_error_tip));
		type(screen, R.id.et_email_password, "coco4321");
		click(screen, R.id.tv_login);
		assertEquals("账号或密码错误", text(screen, R.id.tv_login_error_tip));
		assertFalse(GApp.instance().isLogin());

		type(screen, R.id.et_email_password, "coco1234");
		click(screen, R.id.tv_login);
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		MUserInfo user = GApp.instance().getUserInfo();
		// 10000004 is the server's id for this account, and the server must hold a session for the
		// token the app saved.
		assertNotNull(server.signedIn(10000004, user.getToken()));
		assertTrue(screen.isFinishing());
		// Feeds the email screen's result code back into login as its activity result, after which
		// login finishes with RESULT_OK too.
		shadowOf(login).receiveResult(opened.intent, shadowOf(screen).getResultCode(), null);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	/** A3 */
	@Test
	public void registeringSignsTheNewUserInAndTheInviteCodeActivatesTheWallet() throws Exception {
		RegeditActivity screen = emailScreen();
		type(screen, R.id.et_email_name, "xiaoyu@mail.example");
		type(screen, R.id.et_email_password, "yuyu2026");
		click(screen, R.id.tv_regedit);
		// Registering signs the new user in, so GApp already knows the uid the server gave it.
		long uid = GApp.instance().getUid();
		JSONObject user = server.find("users", uid);
		assertEquals("xiaoyu@mail.example", user.getString("email"));

		InsertInviteCodeActivity invite = open(InsertInviteCodeActivity.class, next(screen, InsertInviteCodeActivity.class));
		GridView keys = (GridView) invite.findViewById(R.id.keyboardGridView);
		for (char digit : "10000001".toCharArray()) {
			// Maps a digit to its key position: '1' to '9' give 0 to 8 and '0' gives 10, so
			// "10000001" presses 0, then 10 six times, then 0.
			int key = digit == '0' ? 10 : digit - '1';
			// Position and id are both passed as the key index.
			keys.performItemClick(null, key, key);
		}
		TestApi.settle();
		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals("录入成功", ((TextView) result.findViewById(R.id.titleTextView)).getText().toString());
		// The server links the new account to the entered code's user and activates its wallet,
		// and the app's own wallet flag follows.
		assertEquals(10000001, user.getLong("parent_uid"));
		assertEquals(1, user.getInt("wallet_active"));
		assertTrue(GApp.instance().isWalletActive());
		// Only after the dialog is dismissed is the invite screen expected to finish with
		// RESULT_OK.
		result.dismiss();
		TestApi.settle();
		assertTrue(invite.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
	}

	/** A4 */
	@Test
	public void forgottenPasswordMailsTheAddress() throws Exception {
		RegeditActivity screen = emailScreen();
		click(screen, R.id.tv_login_forget);
		ForgetActivity forget = open(ForgetActivity.class, next(screen, ForgetActivity.class));
		type(forget, R.id.et_email_name_forget, "editor@mail.example");
		click(forget, R.id.tv_find);
		assertEquals("已发送成功，请及时查看邮件！", ShadowToast.getTextOfLatestToast());
		assertTrue(forget.isFinishing());
		// The newest mails row must be addressed to the typed email.
		List<JSONObject> mails = server.table("mails");
		assertEquals("editor@mail.example", mails.get(mails.size() - 1).getString("to"));
	}

	/** A5: QQ and WeChat through to the server; a refused or unknown WeChat code ends the wait */
	@Test
	public void qqAndWeChatSignInsMakeTheirAccountsAndARefusedOrUnknownCodeEndsTheWait() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		// Primes the QQ platform with an openid, a nickname, an avatar URL and one more field
		// before the QQ button is pressed.
		ShareSDK.getPlatform(QQ.NAME).signInAs("qq-openid-a5", "小雨", "http://img.example/a5.png", "f");
		click(login, R.id.bt_login_qq);
		MUserInfo user = GApp.instance().getUserInfo();
		assertEquals("小雨", user.userName);
		assertEquals(MUserInfo.FROM_QQ, user.getFrom());
		// The server keeps the QQ openid in the account's union object.
		assertEquals("qq-openid-a5", server.find("users", user.userId).getJSONObject("union").getString("qq"));
		// A new QQ account goes on to the invite-code screen.
		next(login, InsertInviteCodeActivity.class);

		// No WeChat sign-in is primed yet: the entry screen finishes at once and login must not be
		// left showing its progress.
		click(login, R.id.wechatBtn);
		WXEntryActivity entry = open(WXEntryActivity.class, next(login, WXEntryActivity.class));
		assertTrue(entry.isFinishing());
		assertFalse(login.isProgressShowing());
		// A code the server does not know also ends the wait, and the QQ user stays signed in.
		WXAPIFactory.signInAs("no-such-code");
		click(login, R.id.wechatBtn);
		open(WXEntryActivity.class, next(login, WXEntryActivity.class));
		assertFalse(login.isProgressShowing());
		assertEquals(MUserInfo.FROM_QQ, GApp.instance().getUserInfo().getFrom());

		// Primes a WeChat sign-in the server can turn into an account; its openid and avatar must
		// reach the server's record.
		WXAPIFactory.signInAs("wx-openid-a5", "阿杰", "http://img.example/a5-wx.png", 1);
		click(login, R.id.wechatBtn);
		open(WXEntryActivity.class, next(login, WXEntryActivity.class));
		user = GApp.instance().getUserInfo();
		assertEquals(MUserInfo.FROM_WECHAT, user.getFrom());
		assertEquals("阿杰", user.userName);
		JSONObject account = server.find("users", user.userId);
		assertEquals("wx-openid-a5", account.getJSONObject("union").getString("wechat"));
		assertEquals("http://img.example/a5-wx.png", account.getString("avatar"));
		next(login, InsertInviteCodeActivity.class);
	}

	/** A6: check-in and the four tabs */
	@Test
	public void mainShowsTheDailyCheckInAndSwitchesItsTabs() throws Exception {
		signIn("ahua@mail.example", "huahua88");
		// The report count before MainActivity2 opens marks where the new report will land in the
		// table.
		int reported = server.table("reports").size();
		MainActivity2 main = open(MainActivity2.class, null);
		// 500 ms of looper time lets the check-in dialog come up before it is looked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		TestApi.settle();
		Dialog sign = ShadowDialog.getLatestDialog();
		assertTrue(sign instanceof SignDialog && sign.isShowing());
		List<JSONObject> bills = server.table("bills");
		// The newest bill must be a sign_in entry for this user.
		assertEquals("sign_in", bills.get(bills.size() - 1).getString("type"));
		assertEquals(10000002, bills.get(bills.size() - 1).getLong("uid"));
		sign.dismiss();

		// tags and tabs are parallel arrays; shown starts at index, where MainActivity2 opens, and
		// follows each click so every switch also checks that the previous tab is hidden, the last
		// one switching back to index.
		String[] tags = { "inspiration", "cash", "me", "index" };
		int[] tabs = { R.id.tab_inspiration, R.id.tab_cash, R.id.tab_me, R.id.tab_index };
		String shown = "index";
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			assertTrue(main.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
			assertFalse(main.getSupportFragmentManager().findFragmentByTag(shown).isVisible());
			shown = tags[i];
		}
		assertEquals("阿花", text(main, R.id.item_my_uname));
		assertEquals(View.GONE, main.findViewById(R.id.item_my_wallect).getVisibility());

		// the start event, reported from MainActivity2's own thread, then deleted
		for (int i = 0; i < 1000 && server.table("reports").size() == reported; i++) {
			// Polls up to 1000 times at 5 ms, about 5 seconds, stopping as soon as the reports
			// table grows.
			Thread.sleep(5);
		}
		TestApi.settle();
		// Position reported is the first row added since the count was taken.
		JSONObject report = server.table("reports").get(reported);
		// The report's content is itself a JSON string; its trigger_event array must mention the
		// start event.
		assertTrue(new JSONObject(report.getString("content")).getJSONArray("trigger_event").toString().contains("|start|"));
		// Once reported, the start event must be gone from the local event database.
		for (BusinessEventInfo event : BusinessEventDB.getEventList()) {
			assertNotEquals("start", event.getEventName());
		}
	}

	/** A6: the new version */
	@Test
	public void theUpdateDialogStartsTheDownloadOfTheNewVersion() {
		MainActivity2 main = open(MainActivity2.class, null);
		// Opening MainActivity2 brings up the update dialog with no further action.
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本", shadowOf(update).getTitle());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApi.settle();
		Intent download = shadowOf(main).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());

		// Runs the captured intent in a Robolectric-built service; startCommand(0, 1) passes no
		// flags and start id 1.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		TestApi.settle();
		// The local path is derived from the APK's URL, and the finished download must be recorded
		// under this pref key.
		String path = DownloadService.getLocalPathByUrl("https://api.example/download/belnenia-2.4.0.apk");
		assertEquals(path, PrefManager.getPrefString("pref.new.ver.app.finish.local.path", ""));
		// The file written must be 256 * 1024 = 262144 bytes long.
		assertEquals(256 * 1024, new File(path).length());
		assertFalse(DownloadService.isServiceRunning());
	}

	/** A7 */
	@Test
	public void anotherAppOpensMainOnTheWalletTab() {
		// An explicit intent naming the handler, as another app would send it, with page set to
		// main_wallet.
		Intent outside = new Intent().setClassName("com.belnenia", HandlerOutsideIntentActivity.class.getName())
				.putExtra("page", "main_wallet");
		HandlerOutsideIntentActivity handler = open(HandlerOutsideIntentActivity.class, outside);
		// The handler finishes after starting MainActivity2.
		assertTrue(handler.isFinishing());
		MainActivity2 main = open(MainActivity2.class, next(handler, MainActivity2.class));
		assertTrue(main.findViewById(R.id.tab_cash).isSelected());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("cash").isVisible());
		assertFalse(main.getSupportFragmentManager().findFragmentByTag("index").isVisible());
		// setUp signed out, so the wallet tab shows its login button.
		assertTrue(main.findViewById(R.id.gotoLoginBtn).isShown());
	}

	/** A8: from the me tab, then from the settings */
	@Test
	public void signingOutEndsTheSession() {
		signIn("xiaobei@mail.example", "beibei66");
		// The token is kept so the server can be asked about it after sign-out.
		String token = GApp.instance().getUserInfo().getToken();
		MainActivity2 main = open(MainActivity2.class, null);
		click(main, R.id.tab_me);
		click(main, R.id.item_my_exit);
		// Confirms the sign-out dialog through its positive button.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		TestApi.settle();
		assertFalse(GApp.instance().isLogin());
		// The server no longer accepts the old token, and the me tab hands over to login.
		assertNull(server.signedIn(10000003, token));
		next(main, LoginActivity.class);

		// Signs in again for a fresh token to end through the settings route.
		signIn("xiaobei@mail.example", "beibei66");
		token = GApp.instance().getUserInfo().getToken();
		SettingActivity setting = open(SettingActivity.class, null);
		// No dialog is clicked here: the settings logout finishes the screen and ends the session
		// on its own.
		click(setting, R.id.bt_logout);
		assertTrue(setting.isFinishing());
		assertFalse(GApp.instance().isLogin());
		assertNull(server.signedIn(10000003, token));
	}
}
