/*
 * Builds a GetPacket as a signed-in user with a chosen city, then parses its request URI to check
 * that the path and its own query survive while uid, token, city and device are added as further
 * query parameters.
 */
package com.belnenia.network.http;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.belnenia.GApp;
import com.belnenia.entity.MUserInfo;
import com.belnenia.methods.MyLocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetPacketTest {

	@Test
	public void urlCarriesTheCommonParametersOfTheSignedInUser() {
		MUserInfo user = new MUserInfo();
		user.userId = 42;
		user.setToken("tok42");
		GApp.instance().saveUserInfo(user);
		MyLocationManager.getInstance().setCurrentCityPinyin("beijing");

		Uri uri = Uri.parse(new GetPacket("/brand/get_brand?brand_id=5").getRequest().getURI().toString());

		assertEquals("https", uri.getScheme());
		assertEquals("api.example", uri.getHost());
		assertEquals("/brand/get_brand", uri.getPath());
		assertEquals("5", uri.getQueryParameter("brand_id"));
		assertEquals("42", uri.getQueryParameter("uid"));
		assertEquals("tok42", uri.getQueryParameter("token"));
		assertEquals("beijing", uri.getQueryParameter("city"));
		assertEquals("201", uri.getQueryParameter("device"));
		// Signs out again so this user does not carry over into other tests on the same app.
		GApp.instance().saveUserInfo(null);
	}
}
