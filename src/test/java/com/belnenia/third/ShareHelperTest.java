/*
 * Shares a title, text, image path and URL through ShareHelper from a plain activity and picks the
 * first entry of the chooser dialog. It then checks the parameters that reached the SinaWeibo
 * platform as a webpage share, with the URL used both as url and titleUrl.
 */
package com.belnenia.third;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

	@Test
	public void imageAndUrlShareReachesThePickedPlatform() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShareHelper.instance().shareImgAndUrl(activity, "美衣地图－美衣日志", "#美衣地图#[新裙子]",
				"/photos/share_1.jpg", "http://share.example/d/9");
		// Item 0 of the latest alert dialog is expected to be the SinaWeibo entry, the platform
		// whose share record is read next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		List<HashMap<String, Object>> shared = ShareSDK.getPlatform(SinaWeibo.NAME).getShared();
		// Only the newest recorded share is checked, so shares recorded earlier on the same
		// platform do not affect the result.
		HashMap<String, Object> params = shared.get(shared.size() - 1);
		assertEquals("美衣地图－美衣日志", params.get("title"));
		assertEquals("#美衣地图#[新裙子]", params.get("text"));
		assertEquals("/photos/share_1.jpg", params.get("imagePath"));
		assertEquals("http://share.example/d/9", params.get("url"));
		assertEquals("http://share.example/d/9", params.get("titleUrl"));
		assertEquals(Platform.SHARE_WEBPAGE, params.get("shareType"));
	}
}
