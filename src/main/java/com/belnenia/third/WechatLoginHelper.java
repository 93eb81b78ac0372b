/*
 * Login takes three hops. sendReq opens WeChat, and onResp receives the auth code; then two HTTP
 * calls through the app's HTTP manager exchange the code for access_token and openid and fetch the
 * profile. Both calls return to onSuccessful, which tells them apart by the TOKEN_ constant passed
 * as the callback id. init must set the API object and the listener before Login, since every
 * failure, missing field or cancellation ends at that listener.
 */
package com.belnenia.third;

import android.content.Context;

import com.belnenia.GApp;
import com.belnenia.entity.MUserInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录：向微信请求授权，WXEntryActivity收到授权码后交回onResp；再用授权码向微信换取
 * access_token和openid，取得用户资料，转成MUserInfo交给监听者
 */
public class WechatLoginHelper implements UICallBack {
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
	/**
	 * These are the callback ids of the two HTTP steps: TOKEN_ACCESS for the code exchange and
	 * TOKEN_USER_INFO for the profile.
	 */
	private static final int TOKEN_ACCESS = 1;
	private static final int TOKEN_USER_INFO = 2;
	private static WechatLoginHelper instance;
	private IWXAPI api;
	private WechatLoginListener listener;

	public interface WechatLoginListener {
		public void onLoginSuccess(MUserInfo u);

		public void onLoginFail();

		public void onCancel();
	}

	public static WechatLoginHelper instance() {
		if (instance == null) {
			instance = new WechatLoginHelper();
		}
		return instance;
	}

	public static boolean isCreated() {
		return instance != null;
	}

	public void init(Context context, WechatLoginListener listener) {
		api = WXAPIFactory.createWXAPI(context, APP_ID);
		this.listener = listener;
	}

	public void Login() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "belnenia_login";
		// When sendReq returns false the request never reaches WeChat, so the login fails at once
		// with no onResp to follow.
		if (!api.sendReq(req)) {
			listener.onLoginFail();
		}
	}

	/**
	 * 登录界面关闭后不再接收微信的回调
	 */
	public void destroy() {
		// Clearing the static lets the next instance() build a fresh helper and makes isCreated
		// report false.
		instance = null;
	}

	/**
	 * 微信发来的请求与登录无关，不处理
	 */
	public void onReq(BaseReq req) {
	}

	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// Only the ERR_OK branch needs the auth code, so only this branch casts the response
			// to SendAuth.Resp.
			GApp.instance().getWtHttpManager().getWechatAccessToken(this, APP_ID, APP_SECRET, ((SendAuth.Resp) resp).code,
					TOKEN_ACCESS);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			listener.onCancel();
			break;
		default:
			listener.onLoginFail();
			break;
		}
	}

	@Override
	public void onSuccessful(ResultData result, int taskId, int token) {
		if (result == null) {
			listener.onLoginFail();
			return;
		}
		// 微信出错时返回errcode/errmsg，没有下面的字段
		try {
			JSONObject json = new JSONObject(result.getDataStr());
			// getString throws when a field is missing, and the catch below turns that into
			// onLoginFail.
			if (token == TOKEN_ACCESS) {
				GApp.instance().getWtHttpManager().getWechatUserInfo(this, json.getString("access_token"),
						json.getString("openid"), TOKEN_USER_INFO);
			} else {
				MUserInfo u = new MUserInfo();
				u.userName = json.getString("nickname");
				u.setOpenid(json.getString("openid"));
				u.headUrl = json.optString("headimgurl");
				// 微信性别：1男 2女
				u.setSex(json.optInt("sex") == 2 ? MUserInfo.SEX_FEMALE : MUserInfo.SEX_MALE);
				listener.onLoginSuccess(u);
			}
		} catch (JSONException e) {
			listener.onLoginFail();
		}
	}

	@Override
	public void onCacel(int taskId) {
		listener.onCancel();
	}

	@Override
	public void onNetError(int code, String message, int taskId, int callbackId) {
		listener.onLoginFail();
	}
}
