/*
 * Copies the avatar URL from the response's "data" object into a one-entry map under "avatar_url";
 * when json is null or has no "data", the map keeps its previous value.
 */
package com.belnenia.network.http.packet;

import java.util.HashMap;

import org.json.JSONObject;

public class AvatarParser extends JsonParser {

    HashMap<String, Object> avatar;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && json.has("data")) {
            JSONObject data = json.getJSONObject("data");
            avatar = new HashMap<String, Object>();
            avatar.put("avatar_url", getString(data, "avatar_url"));
        }
    }

}
