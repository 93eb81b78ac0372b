/*
 * Runs QQ login through ShareSDK. init stores the listener, and Login registers a platform
 * callback and asks for the current user's profile; each outcome is then forwarded to the stored
 * listener. The profile conversion is shared with WeiboHelper.
 */
package com.belnenia.third;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.belnenia.entity.MUserInfo;

/**
 * QQ登录：经ShareSDK授权并取得用户资料，转成MUserInfo交给监听者
 */
public class QQLoginHelp {
	private static QQLoginHelp instance;
	private QQLoginListener listener;

	public interface QQLoginListener {
		public void onQQLoginSuccess(MUserInfo u);

		public void onQQLoginFail();

		public void onQQCancel();
	}

	public static QQLoginHelp instance() {
		if (instance == null) {
			instance = new QQLoginHelp();
		}
		return instance;
	}

	/**
	 * Must run before Login, because the callbacks call the stored listener without a null check;
	 * a later init replaces the listener on the shared instance.
	 */
	public void init(Context context, QQLoginListener listener) {
		this.listener = listener;
	}

	public void Login() {
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				listener.onQQLoginSuccess(toUserInfo(platform.getDb()));
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				listener.onQQLoginFail();
			}

			@Override
			public void onCancel(Platform platform, int action) {
				listener.onQQCancel();
			}
		});
		qq.showUser(null);
	}

	/**
	 * 第三方平台的用户资料 -> MUserInfo（昵称、openid、头像、性别，性别"f"为女）
	 */
	static MUserInfo toUserInfo(PlatformDb db) {
		MUserInfo u = new MUserInfo();
		u.userName = db.getUserName();
		u.setOpenid(db.getUserId());
		u.headUrl = db.getUserIcon();
		// Only the exact gender "f" maps to female; "m", an empty string or null all give male.
		u.setSex("f".equals(db.getUserGender()) ? MUserInfo.SEX_FEMALE : MUserInfo.SEX_MALE);
		return u;
	}
}
