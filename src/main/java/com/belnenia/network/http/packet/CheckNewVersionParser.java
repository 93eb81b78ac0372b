/*
 * Fills a VersionInfo with the update flag, version string, download url and message from data.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.VersionInfo;

import org.json.JSONObject;

public class CheckNewVersionParser extends JsonParser {
    public VersionInfo versionInfo;

    @Override
    public void parser(JSONObject json) throws Exception {
        // Created before the checks, so versionInfo is non-null after any call. isForce is true
        // only when force equals 1.
        versionInfo = new VersionInfo();
        if (json == null || "".equals(json))
            return;
        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject == null)
            return;
        versionInfo.update = jsonObject.optInt("update");
        versionInfo.version = jsonObject.optString("ver");
        versionInfo.url = jsonObject.optString("url");
        versionInfo.updateMsg = jsonObject.optString("msg");
        versionInfo.isForce = jsonObject.optInt("force") == 1;
    }

}
