/*
 * Reads unread counts for system, social and feedback messages, a wallet tally and the server's
 * current time.
 */
package com.belnenia.network.http.packet;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class CheckNewMessageParser extends JsonParser {

    public int newSnsMsgNum = 0;
    public int newSysMsgNum = 0;
    public int newFeedbackNum = 0;
    public int walletTally = 0;
    public long currentDay;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json))
            return;
        JSONObject data = json.optJSONObject("data");
        // With no data object the method returns early, and the fields keep their earlier values.
        if (data == null)
            return;
        newSysMsgNum = data.optInt("system", 0);
        newSnsMsgNum = data.optInt("sns", 0);
        newFeedbackNum = data.optInt("feedback", 0);
        walletTally = data.optInt("wallet_tally", 0);
        // current is parsed in the device's default time zone into epoch milliseconds. An empty
        // value gives 0, and a malformed one throws ParseException.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String current = data.optString("current", "");
        currentDay = 0;
        if (current != null && !"".equals(current)) {
            currentDay = sf.parse(current).getTime();
        }

    }

}
