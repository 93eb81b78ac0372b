/*
 * Lets a caller fill in the share parameters once the user has picked a platform.
 */
package com.belnenia.third.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 分享内容按平台定制：用户选定平台后、分享前回调，可按platform.getName()改写分享参数
 */
public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
