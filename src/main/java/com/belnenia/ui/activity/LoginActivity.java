/*
 * Handles sign-in through QQ, WeChat or Weibo, links to registration and an exhibition scan
 * screen, and reports success to its caller with RESULT_OK. Each provider helper returns a user
 * object, which is forwarded to the app's HTTP manager together with a request code. That code
 * comes back as the token in onSuccessful, which picks the provider, tags the user's origin and
 * saves the user. A saved user whose walletActive is 0 goes to the invite-code screen first, and
 * this activity finishes only after that screen returns. The progress dialog opened on each
 * provider click is closed by the failure, cancel, network-error and success callbacks.
 */
package com.belnenia.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.MUserInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.third.QQLoginHelp;
import com.belnenia.third.WechatLoginHelper;
import com.belnenia.third.WeiboHelper;
import com.belnenia.ui.me.InsertInviteCodeActivity;
import com.belnenia.ui.me.RegeditActivity;
import com.belnenia.ui.me.SaleScanActivity;
import com.belnenia.util.LogUtil;
import com.belnenia.util.ToastUtil;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, UICallBack {
	// qq登录请求码
	private static final int CODE_REQUEST_QQ = 0x1242;
	// 微博登录请求码
	private static final int CODE_REQUEST_WEIBO = 0x1244;
	// 邮箱登录请求码
	private static final int CODE_REQUEST_EMAIL = 0x1245;
	// 微信登录请求码
	private static final int CODE_REQUEST_WECHAT = 0x1246;
	// 钱包激活（填写邀请码）请求码
	private static final int CODE_WALLET_ACTIVE = 0x231;
	// 微信登录按钮
	private View wechatBtn;
	// 登录按钮
	private View loginBt;
	// qq登录
	private View qqBt;
	// 微博登录
	private View sinaBt;
	// 邮箱登录
	private View emailBt;
	/**
	 * Both helpers are singletons obtained and bound to this activity in initView. The WeChat one
	 * is released in onDestroy.
	 */
	private QQLoginHelp qqLoginHelp;
	private WechatLoginHelper wechatLoginHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		loginBt = findViewById(R.id.goto_index_bt);
		loginBt.setOnClickListener(this);

		wechatBtn = findViewById(R.id.wechatBtn);
		wechatBtn.setOnClickListener(this);
		qqBt = findViewById(R.id.bt_login_qq);
		qqBt.setOnClickListener(this);
		sinaBt = findViewById(R.id.bt_login_sina);
		sinaBt.setOnClickListener(this);
		emailBt = findViewById(R.id.bt_login_email);
		emailBt.setOnClickListener(this);
		findViewById(R.id.layout_show_timer).setOnClickListener(this);

		// qq登录
		qqLoginHelp = QQLoginHelp.instance();
		// A provider success does not finish the login by itself. The returned user is posted to
		// the server with CODE_REQUEST_QQ, and the reply arrives in onSuccessful or onNetError
		// under that token.
		qqLoginHelp.init(this, new QQLoginHelp.QQLoginListener() {
			@Override
			public void onQQLoginSuccess(MUserInfo u) {
				GApp.instance().getWtHttpManager().LoginQQ(LoginActivity.this, u, CODE_REQUEST_QQ);
			}

			@Override
			public void onQQLoginFail() {
				dismissDialog();
				ToastUtil.showLong("登陆失败！");
			}

			@Override
			public void onQQCancel() {
				dismissDialog();
				ToastUtil.showLong("取消登录");
			}
		});

		// 微信登录
		wechatLoginHelper = WechatLoginHelper.instance();
		// WeChat failures and cancels are only logged, so the dialog closes without a toast,
		// unlike on the QQ and Weibo paths.
		wechatLoginHelper.init(this, new WechatLoginHelper.WechatLoginListener() {
			@Override
			public void onLoginSuccess(MUserInfo u) {
				GApp.instance().getWtHttpManager().LoginWechat(LoginActivity.this, u, CODE_REQUEST_WECHAT);
			}

			@Override
			public void onLoginFail() {
				dismissDialog();
				LogUtil.show("登录失败");
			}

			@Override
			public void onCancel() {
				dismissDialog();
				LogUtil.show("取消登录");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 微信登录
		case R.id.wechatBtn:
			showProgressDialog("微信登录中，请稍候...");
			wechatLoginHelper.Login();
			break;
		// QQ登录
		case R.id.bt_login_qq:
			showProgressDialog("QQ登录中,请稍候");
			qqLoginHelp.Login();
			break;
		// 新浪微博登录
		case R.id.bt_login_sina:
			showProgressDialog("微博登录中,请稍候");
			// Weibo is set up on each click with a new listener, instead of once in initView like
			// QQ and WeChat.
			WeiboHelper.instance().initWeibo(this, new WeiboHelper.WeiboLoginListener() {
				@Override
				public void onWeiboLoginSuccess(com.belnenia.entity.MUserInfo u) {
					GApp.instance().getWtHttpManager().LoginWeibo(LoginActivity.this, u, CODE_REQUEST_WEIBO);
				}

				@Override
				public void onWeiboLoginFail() {
					dismissDialog();
					ToastUtil.showLong("登陆失败！");
				}

				@Override
				public void onWeiboLoginCancel() {
					dismissDialog();
					ToastUtil.showLong("取消！");
				}
			});
			break;
		// 注册
		case R.id.bt_login_email:
			// Registration reports back through onActivityResult under CODE_REQUEST_EMAIL. Only a
			// RESULT_OK reply ends this screen.
			RegeditActivity.startRegedit(this, CODE_REQUEST_EMAIL);
			break;
		// 跳转到展会界面
		case R.id.layout_show_timer:
			SaleScanActivity.startActivity(this);
			break;
		}
	}

	// 登录成功
	private void loginSuccessReturn() {
		// A caller that started this screen with a request code receives RESULT_OK here; see
		// startLoginActivity.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onCacel(int token) {
		// A cancelled request clears the stored user by saving null.
		GApp.instance().saveUserInfo(null);
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		dismissDialog();
		MUserInfo u = null;
		// The token is the request code passed to the HTTP manager, so it tells which provider the
		// reply belongs to. A null resultData, a failed result or an unknown token leaves u null,
		// and nothing further happens.
		if (token == CODE_REQUEST_QQ && resultData != null) {
			if (resultData.hasSuccess(resultData)) {
				u = resultData.getLoginInfo();
				if (u != null) {
					ToastUtil.showLong("QQ登陆成功！");
					u.setFrom(MUserInfo.FROM_QQ);
				}
			}
		} else if (token == CODE_REQUEST_WEIBO && resultData != null) {
			if (resultData.hasSuccess(resultData)) {
				u = resultData.getLoginInfo();
				if (u != null) {
					ToastUtil.showLong("微博登陆成功！");
					u.setFrom(MUserInfo.FROM_SINA);
				}
			}
		} else if (token == CODE_REQUEST_WECHAT && resultData != null) {
			if (resultData.hasSuccess(resultData)) {
				u = resultData.getLoginInfo();
				if (u != null) {
					ToastUtil.showLong("微信登陆成功！");
					u.setFrom(MUserInfo.FROM_WECHAT);
				}
			}
		}
		// Example: a QQ reply with walletActive 0 saves the user and opens
		// InsertInviteCodeActivity. This screen closes only when that activity returns under
		// CODE_WALLET_ACTIVE.
		if (u != null) {
			GApp.instance().saveUserInfo(u);
			if (u.walletActive == 0) {
				Intent intent = new Intent(this, InsertInviteCodeActivity.class);
				startActivityForResult(intent, CODE_WALLET_ACTIVE);
			} else {
				loginSuccessReturn();
			}
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		dismissDialog();
		// Every network error shows the same timeout-and-retry message, whatever responseCode or
		// errorDesc say.
		ToastUtil.showLong(getString(R.string.wtools_time_out_retry));
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 跳转到登录界面
	 * 
	 * @param fragment
	 * @param fromCode
	 */
	public static void startLoginActivity(Fragment fragment, int fromCode) {
		Intent loginIt = new Intent(fragment.getActivity(), LoginActivity.class);
		// A negative fromCode starts the screen without asking for a result, so the caller never
		// learns whether login succeeded.
		if (fromCode >= 0) {
			fragment.startActivityForResult(loginIt, fromCode);
		} else {
			fragment.startActivity(loginIt);
		}
	}

	public static void startLoginActivity(Context context, int fromCode) {
		Intent loginIt = new Intent(context, LoginActivity.class);
		// When fromCode is zero or more, the context is cast to Activity, so it must be one or a
		// ClassCastException is thrown.
		if (fromCode >= 0) {
			((Activity) context).startActivityForResult(loginIt, fromCode);
		} else {
			context.startActivity(loginIt);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CODE_REQUEST_EMAIL) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else if (requestCode == CODE_WALLET_ACTIVE) {
			// Login counts as finished whatever resultCode the invite-code screen returns.
			loginSuccessReturn();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wechatLoginHelper != null) {
			wechatLoginHelper.destroy();
		}
	}

}
