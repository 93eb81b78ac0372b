/*
 * Drives WTHttpManager's request methods against the server state that TestApi.start() returns,
 * each request reporting into an Answer that records what reaches the UI callback. Every test
 * fires its request, calls TestApi.settle() before reading the Answer, and checks the server side
 * through ApiState where it matters, such as signedIn for a uid/token pair or table for stored
 * rows. Tests that need a signed-in user log in first and hand the result to GApp.saveUserInfo,
 * and tearDown clears it again. The last two tests take the error routes: a path the server lacks,
 * and no active network.
 */
package com.belnenia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.belnenia.GApp;
import com.belnenia.TestApi;
import com.belnenia.apiserver.ApiState;
import com.belnenia.entity.MUserInfo;
import com.belnenia.network.http.BaseInPacket;
import com.belnenia.network.http.GetPacket;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.WTHttpEngine;
import com.belnenia.network.http.packet.ResultData;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's requests through WTHttpManager, its engine and parsers, answered by stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class WTHttpManagerTest {

	/**
	 * Returned by TestApi.start() in setUp; tests query it to see what a request changed on the
	 * server side.
	 */
	private ApiState server;
	/**
	 * The manager GApp hands out, not one built for the test.
	 */
	private WTHttpManager http;

	/** Records what the engine hands to the app's callback. */
	static class Answer implements UICallBack {
		/**
		 * Stays null unless onSuccessful ran, which is how the error tests show no parsed result
		 * arrived.
		 */
		ResultData result;
		/**
		 * Boxed so that null, meaning no error callback, differs from every code including 0; the
		 * int casts below throw if no error came.
		 */
		Integer error;

		public void onSuccessful(ResultData result, int taskId, int callbackId) {
			this.result = result;
		}

		/**
		 * Cancellations are not recorded; no test here cancels a task.
		 */
		public void onCacel(int taskId) {
		}

		public void onNetError(int code, String message, int taskId, int callbackId) {
			error = code;
		}
	}

	@Before
	public void setUp() {
		server = TestApi.start();
		http = GApp.instance().getWtHttpManager();
	}

	@After
	public void tearDown() {
		// Signs the app out after each test, so a user saved by one test does not put its uid and
		// token on another test's requests.
		GApp.instance().saveUserInfo(null);
	}

	/**
	 * Settles before returning, so the Answer already holds the callback's data when the caller
	 * reads it.
	 */
	private Answer login(String email, String password) {
		Answer answer = new Answer();
		http.login(answer, email, password, 1);
		TestApi.settle();
		return answer;
	}

	@Test
	public void rightLoginGivesTheUserWithALiveToken() {
		MUserInfo user = login("xiaomei@mail.example", "xiaomei24").result.getLoginInfo();

		assertEquals(10000001, user.userId);
		assertEquals("小美", user.userName);
		assertEquals(MUserInfo.SEX_FEMALE, user.getSex());
		assertEquals(1, user.walletActive);
		// A non-null session means the token parsed on the client is one the server holds for this
		// uid.
		assertNotNull(server.signedIn(user.userId, user.getToken()));
	}

	@Test
	public void wrongPasswordGetsTheServersMessageAndNoUser() {
		ResultData result = login("xiaomei@mail.example", "xiaomei25").result;

		assertFalse(result.isSuccess());
		assertEquals("账号或密码错误", result.messageDes);
		assertNull(result.getLoginInfo());
	}

	@Test
	public void registeredAccountSignsIn() {
		Answer registered = new Answer();
		http.regedit(registered, "lin.xia@mail.example", "xiaxia123", 2);
		TestApi.settle();
		assertTrue(registered.result.isSuccess());

		MUserInfo user = login("lin.xia@mail.example", "xiaxia123").result.getLoginInfo();
		assertEquals("lin.xia", user.userName);
		// A fresh account has walletActive 0, unlike the user in the first test.
		assertEquals(0, user.walletActive);
		assertEquals(user.userId, server.signedIn(user.userId, user.getToken()).optLong("id"));
	}

	@Test
	public void logoutMakesTheTokenStale() {
		MUserInfo user = login("ahua@mail.example", "huahua88").result.getLoginInfo();
		// Saving the user puts its uid and token on later requests (GetPacketTest checks those
		// parameters), which the status check and logout rely on.
		GApp.instance().saveUserInfo(user);
		Answer before = new Answer();
		Answer out = new Answer();
		Answer after = new Answer();

		// Each request is settled before the next, so the two status checks bracket the logout;
		// after it the same token gets code 301.
		http.checkLoginStatus(before, 3);
		TestApi.settle();
		http.Logout(out, 4);
		TestApi.settle();
		http.checkLoginStatus(after, 5);
		TestApi.settle();

		assertTrue(before.result.isSuccess());
		assertTrue(out.result.isSuccess());
		assertNull(server.signedIn(user.userId, user.getToken()));
		assertEquals(301, after.result.code);
	}

	@Test
	public void aReplyQuotingTextWithSpacesAndAmpersandsIsSent() throws Exception {
		GApp.instance().saveUserInfo(login("ahua@mail.example", "huahua88").result.getLoginInfo());
		Answer answer = new Answer();
		// The quoted text holds spaces and an ampersand, the character that separates query
		// parameters; the newest comments row must carry at_id 5 from the "5" argument.
		http.ReplyComment(answer, "谢谢", "小个子 福音 & more", 3, "10000003", "5", 7);
		TestApi.settle();

		assertTrue(answer.result.isSuccess());
		List<JSONObject> comments = server.table("comments");
		assertEquals(5, comments.get(comments.size() - 1).getLong("at_id"));
	}

	@Test
	public void unknownPathIsAnHttpError() {
		Answer answer = new Answer();
		// Calls sendPacket directly with a base packet and a GetPacket for an unknown path,
		// bypassing the manager's typed request methods.
		http.sendPacket(new BaseInPacket(answer, GApp.instance()), new GetPacket("/user/no_such_path?"), 6);
		TestApi.settle();

		// HTTP 404 leaves no parsed result, which the engine reports as OTHER_ERROR
		assertNull(answer.result);
		assertEquals(WTHttpEngine.OTHER_ERROR, (int) answer.error);
	}

	@Test
	public void withoutNetworkNothingIsSent() {
		ConnectivityManager cm = (ConnectivityManager) GApp.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the login must end in onNetError with NO_NETWORK and never
		// deliver a result.
		shadowOf(cm).setActiveNetworkInfo(null);

		Answer answer = login("xiaomei@mail.example", "xiaomei24");

		assertNull(answer.result);
		assertEquals(WTHttpEngine.NO_NETWORK, (int) answer.error);
	}
}
