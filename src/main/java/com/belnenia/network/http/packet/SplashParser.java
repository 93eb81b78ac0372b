package com.belnenia.network.http.packet;

import com.belnenia.entity.SplashPicInfo;

import org.json.JSONObject;

/**
 * Reads the answer of /app/get_screen_image: "data" {"date": "yyyyMMdd", "images": [image urls]}.
 */
public class SplashParser extends JsonParser {

	public SplashPicInfo splashPicInfo;

	@Override
	public void parser(JSONObject json) throws Exception {
		JSONObject data = json.optJSONObject("data");
		// Without "data" splashPicInfo stays null, so callers must check it before reading the
		// date or images.
		if (data == null)
			return;
		splashPicInfo = new SplashPicInfo();
		splashPicInfo.date = getString(data, "date");
		splashPicInfo.images = getStringArray(data, "images");
	}
}
