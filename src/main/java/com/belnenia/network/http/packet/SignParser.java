package com.belnenia.network.http.packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the answer of /user/check_in: "data" {"status": new|continous|break|checked,
 * "sign_day": days signed in a row, "credits": [credit of day 1, day 2, ...]} (30 values, or
 * sign_day values past 30).
 */
public class SignParser extends JsonParser {

	public String status;
	public int signDay;
	public ArrayList<Double> creditArray;

	@Override
	public void parser(JSONObject json) throws Exception {
		JSONObject data = json.optJSONObject("data");
		if (data == null)
			return;
		status = getString(data, "status");
		signDay = getInteger(data, "sign_day");
		JSONArray array = data.optJSONArray("credits");
		// creditArray stays null when "credits" is absent. A non-numeric entry becomes 0 rather
		// than being skipped, so index i still matches day i+1.
		if (array != null) {
			creditArray = new ArrayList<Double>();
			for (int i = 0; i < array.length(); i++) {
				creditArray.add(array.optDouble(i, 0));
			}
		}
	}
}
