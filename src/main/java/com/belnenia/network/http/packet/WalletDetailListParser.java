/*
 * Converts each bill record into a WalletDetailItemInfo. The textual type and status become int
 * codes given by their position in two lookup arrays, and the credit amount becomes a double that
 * defaults to 0. walletList stays null when "data" is not an array.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.WalletDetailItemInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the answer of /v2/wallet/get_wallet_tally: "data" is the array of bill records, newest
 * first.
 */
public class WalletDetailListParser extends JsonParser {

	public ArrayList<WalletDetailItemInfo> walletList;

	@Override
	public void parser(JSONObject json) throws Exception {
		JSONArray array = json.optJSONArray("data");
		if (array == null)
			return;
		walletList = new ArrayList<WalletDetailItemInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			WalletDetailItemInfo info = new WalletDetailItemInfo();
			info.id = obj.optString("tally_id");
			info.type = getType(obj.optString("type"));
			info.typeStr = obj.optString("type_name");
			info.descStr = obj.optString("desc");
			info.submitTime = obj.optString("submit_time");
			info.status = getStatus(obj.optString("status"));
			info.reciept = obj.optDouble("credit", 0);
			walletList.add(info);
		}
	}

	// cashing=0, coupon=1, credit_card=2, credit=3, sign_in=4, invite_code=5, share_invite_code=6, install=7
	private static final String[] TYPES = { "cashing", "coupon", "credit_card", "credit", "sign_in",
			"invite_code", "share_invite_code", "install" };

	// the same status names as RecieptInfoParser, in STATUS_ order 0 to 10
	private static final String[] STATUSES = { "pending", "pass", "reject", "part_pass", "draw",
			"arrives", "wait_for_delivery", "shipped", "abnormally", "credit_reduce_error", "review" };

	/**
	 * Finds the name's index by linear search, so "sign_in" gives 4 and, in getStatus, "shipped"
	 * gives 7. An unknown, empty or null name matches nothing and falls back to TYPE_CASHING, so a
	 * type the list lacks is shown as cashing.
	 */
	private static int getType(String type) {
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i].equals(type)) {
				return i;
			}
		}
		return WalletDetailItemInfo.TYPE_CASHING;
	}

	/**
	 * Uses the same lookup over STATUSES; an unrecognised status is shown as STATUS_PENDING.
	 */
	private static int getStatus(String status) {
		for (int i = 0; i < STATUSES.length; i++) {
			if (STATUSES[i].equals(status)) {
				return i;
			}
		}
		return WalletDetailItemInfo.STATUS_PENDING;
	}
}
