/*
 * Runs Sina Weibo login through ShareSDK in one call and forwards each outcome to the listener
 * passed in. It converts the profile with QQLoginHelp.toUserInfo, so both logins fill the same
 * MUserInfo fields.
 */
package com.belnenia.third;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.belnenia.entity.MUserInfo;

/**
 * 新浪微博登录：经ShareSDK授权并取得用户资料，转成MUserInfo交给监听者
 */
public class WeiboHelper {
	private static WeiboHelper instance;

	public interface WeiboLoginListener {
		public void onWeiboLoginSuccess(MUserInfo u);

		public void onWeiboLoginFail();

		public void onWeiboLoginCancel();
	}

	public static WeiboHelper instance() {
		if (instance == null) {
			instance = new WeiboHelper();
		}
		return instance;
	}

	/**
	 * 开始微博登录，结果回调listener
	 */
	public void initWeibo(Context context, final WeiboLoginListener listener) {
		// The listener is captured by the callback rather than stored, so no separate init step is
		// needed; showUser(null) then starts authorisation and the profile fetch.
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				listener.onWeiboLoginSuccess(QQLoginHelp.toUserInfo(platform.getDb()));
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				listener.onWeiboLoginFail();
			}

			@Override
			public void onCancel(Platform platform, int action) {
				listener.onWeiboLoginCancel();
			}
		});
		weibo.showUser(null);
	}
}
