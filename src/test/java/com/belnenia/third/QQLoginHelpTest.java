/*
 * Drives QQLoginHelp through init and then Login, with a listener that records either the user
 * passed to onQQLoginSuccess or a failure flag. With an account signed in on the ShareSDK QQ
 * platform, its profile fields must become the MUserInfo. With no account, the listener must see a
 * failure and no user.
 */
package com.belnenia.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.belnenia.entity.MUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QQLoginHelpTest {
	private MUserInfo user;
	private boolean failed;

	private void login() {
		QQLoginHelp.instance().init(RuntimeEnvironment.getApplication(), new QQLoginHelp.QQLoginListener() {
			@Override
			public void onQQLoginSuccess(MUserInfo u) {
				user = u;
			}

			@Override
			public void onQQLoginFail() {
				failed = true;
			}

			@Override
			public void onQQCancel() {
			}
		});
		// The assertions run right after Login returns, so both tests expect the listener to have
		// been called by then.
		QQLoginHelp.instance().Login();
	}

	@Test
	public void profileOfTheSignedInAccountBecomesTheUser() {
		ShareSDK.getPlatform(QQ.NAME).signInAs("qq-openid-7", "小雨", "http://img.example/7.png", "f");
		login();
		assertEquals("小雨", user.userName);
		assertEquals("qq-openid-7", user.getOpenid());
		assertEquals("http://img.example/7.png", user.headUrl);
		assertEquals(MUserInfo.SEX_FEMALE, user.getSex());
	}

	@Test
	public void withNoAccountTheLoginFails() {
		login();
		assertTrue(failed);
		assertNull(user);
	}
}
