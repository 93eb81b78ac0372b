/*
 * Copies the available and pending wallet amounts from the summary answer. Both stay 0 when "data"
 * is missing, and each defaults to 0 when its field is absent or not numeric.
 */
package com.belnenia.network.http.packet;

import org.json.JSONObject;

/**
 * Reads the answer of /v2/wallet/get_wallet_summay: "data" {"available_credit", "pending_credit"}.
 */
public class WalletSummayParser extends JsonParser {

	public double availableReciept = 0;
	public double pendingReciept = 0;

	@Override
	public void parser(JSONObject json) throws Exception {
		JSONObject obj = json.optJSONObject("data");
		if (obj == null)
			return;
		availableReciept = obj.optDouble("available_credit", 0);
		pendingReciept = obj.optDouble("pending_credit", 0);
	}
}
