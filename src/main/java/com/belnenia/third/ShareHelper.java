/*
 * Shows a dialog listing the share platforms. When one is chosen, it builds empty share params,
 * lets the caller's callback fill them for that platform, attaches the optional result listener
 * and starts the share. shareImgAndUrl supplies a ready callback that sends the same web-page
 * content to every platform.
 */
package com.belnenia.third;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.belnenia.third.onekeyshare.ShareContentCustomizeCallback;

/**
 * 一键分享：弹出平台列表，选定平台后由回调填写分享内容，再交给该平台分享
 */
public class ShareHelper {
	/**
	 * Parallel to PLATFORM_LABELS: the dialog's item index selects the platform, so both arrays
	 * must keep the same order and length.
	 */
	private static final String[] PLATFORMS = { SinaWeibo.NAME, QQ.NAME };
	private static final String[] PLATFORM_LABELS = { "新浪微博", "QQ" };
	private static ShareHelper instance;

	public static ShareHelper instance() {
		if (instance == null) {
			instance = new ShareHelper();
		}
		return instance;
	}

	public void showShare(Context context, ShareContentCustomizeCallback callback) {
		showShareInvite(context, null, callback, null);
	}

	/**
	 * @param tip
	 *            列表上方的提示（如分享奖励），空则显示“分享到”
	 * @param listener
	 *            分享结果回调，可为null
	 */
	public void showShareInvite(Context context, String tip, final ShareContentCustomizeCallback callback,
			final PlatformActionListener listener) {
		new AlertDialog.Builder(context).setTitle(TextUtils.isEmpty(tip) ? "分享到" : tip)
				.setItems(PLATFORM_LABELS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Platform platform = ShareSDK.getPlatform(PLATFORMS[which]);
						Platform.ShareParams params = new Platform.ShareParams();
						// The callback runs before the listener is set and share is called, and it
						// gets a fresh params object for each choice.
						callback.onShare(platform, params);
						platform.setPlatformActionListener(listener);
						platform.share(params);
					}
				}).show();
	}

	/**
	 * 分享本地图片和链接，各平台内容相同
	 */
	public void shareImgAndUrl(Context context, final String title, final String text, final String imagePath,
			final String url) {
		showShare(context, new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				paramsToShare.setTitle(title);
				paramsToShare.setText(text);
				paramsToShare.setImagePath(imagePath);
				paramsToShare.setUrl(url);
				paramsToShare.setTitleUrl(url);
				// The content is sent as a web page, with the url placed in both the url and
				// titleUrl fields.
				paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
			}
		});
	}
}
