/*
 * Parses a post's detail and its replies into mHash. The post is stored under discovery through
 * DiscoveryParser.getDiscoveryInfo, and the replies are stored as a DiscoveryCommentInfo list
 * under comment.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.DiscoveryCommentInfo;
import com.belnenia.entity.DiscoveryInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentParser extends JsonParser {
    /**
     * Replaced with a new map on each call that finds data. A key is absent when its part of the
     * response is missing, and comment is also absent for an empty reply array.
     */
    HashMap<String, Object> mHash;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || !json.has("data"))
            return;
        JSONObject root = json.optJSONObject("data");
        JSONArray replys = root.optJSONArray("reply");
        JSONObject detailObj = root.optJSONObject("post");
        mHash = new HashMap<String, Object>();
        if (detailObj != null) {
            DiscoveryInfo disInfo = DiscoveryParser.getDiscoveryInfo(detailObj);
            mHash.put("discovery", disInfo);
        }
        if (replys != null && replys.length() > 0) {
            ArrayList<DiscoveryCommentInfo> commentInfos = new ArrayList<DiscoveryCommentInfo>();
            for (int i = 0; i < replys.length(); i++) {
                DiscoveryCommentInfo info = new DiscoveryCommentInfo();
                // getJSONObject throws for a non-object reply, which ends the parse before comment
                // is stored, though discovery may already be in the map.
                JSONObject obj = replys.getJSONObject(i);
                // Every reply field is read as a string through the inherited getString helper,
                // including uid, id and post_time.
                info.user_avatar = getString(obj, "user_avatar");
                info.uid = getString(obj, "uid");
                info.content = getString(obj, "content");
                info.id = getString(obj, "id");
                info.pid = getString(obj, "pid");
                info.post_time = getString(obj, "post_time");
                info.post_time_str = getString(obj, "post_time_str");
                info.user_nickname = getString(obj, "user_nickname");
                info.at = getString(obj, "at");
                info.at_content = getString(obj, "at_content");
                info.at_id = getString(obj, "at_id");
                info.at_nickname = getString(obj, "at_nickname");
                commentInfos.add(info);
            }
            mHash.put("comment", commentInfos);
        }
    }

}
