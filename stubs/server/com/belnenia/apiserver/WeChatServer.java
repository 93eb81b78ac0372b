package com.belnenia.apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * A plain stand-in for WeChat's sign-in web API, not a rebuild of it: answers the two paths that
 * third/WechatLoginHelper asks (through WTHttpManager) on https://api.weixin.qq.com, port 443 of
 * the address that stubs/hosts gives that name, which is the API server replacement's. An auth
 * code that the WeChat SDK stand-in (WXAPIFactory.signInAs) handed out buys an access token for its
 * account; the token buys the account's profile. Anything else answers WeChat's error JSON.
 */
final class WeChatServer {

	/** Access tokens handed out: token -> the account of WXAPIFactory. */
	private static final Map<String, Map<String, Object>> tokens = new HashMap<String, Map<String, Object>>();

	private WeChatServer() {
	}

	/** Adds its paths to the API server replacement's HTTPS server, which api.weixin.qq.com reaches too. */
	static void start(HttpsServer https) {
		https.createContext("/sns/oauth2/access_token", ex -> answer(ex, accessToken(new Request(ex, null))));
		https.createContext("/sns/userinfo", ex -> answer(ex, userInfo(new Request(ex, null))));
	}

	private static synchronized JSONObject accessToken(Request r) {
		Map<String, Object> account = WXAPIFactory.redeemCode(r.param("code"));
		if (account == null) {
			return error(40029, "invalid code");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, account);
		return Reply.obj("access_token", token, "expires_in", 7200, "openid", account.get("openid"),
				"scope", "snsapi_userinfo");
	}

	private static synchronized JSONObject userInfo(Request r) {
		Map<String, Object> account = tokens.get(r.param("access_token"));
		if (account == null || !account.get("openid").equals(r.param("openid"))) {
			return error(40001, "invalid credential, access_token is invalid");
		}
		return new JSONObject(account);
	}

	private static JSONObject error(int code, String message) {
		return Reply.obj("errcode", code, "errmsg", message);
	}

	private static void answer(HttpExchange ex, JSONObject json) throws IOException {
		try {
			ApiServer.send(ex, 200, "application/json; charset=utf-8", json.toString());
		} finally {
			ex.close();
		}
	}
}
