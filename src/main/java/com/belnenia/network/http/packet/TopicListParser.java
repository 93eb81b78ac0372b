/*
 * Sorts the three topic arrays of the answer into three lists, tagging each TopicInfo with the
 * group type it came from.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.TopicInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the answer of /show/get_topics: "data" {"feature": [topic], "hot": [topic], "mine": [topic]},
 * a topic being {"title": "#...#", "desc", "image", "url", "video_url"}. The lists are never null.
 */
public class TopicListParser extends JsonParser {

	/**
	 * Created along with the parser, so an answer without data, or without one of the arrays,
	 * leaves an empty list. Parsing a second answer with the same parser appends to the existing
	 * entries.
	 */
	public ArrayList<TopicInfo> featureList = new ArrayList<TopicInfo>();
	public ArrayList<TopicInfo> hotList = new ArrayList<TopicInfo>();
	public ArrayList<TopicInfo> mineList = new ArrayList<TopicInfo>();

	@Override
	public void parser(JSONObject json) throws Exception {
		JSONObject data = json.optJSONObject("data");
		if (data == null)
			return;
		addTopics(data.optJSONArray("feature"), TopicInfo.TYPE_FEATURE, featureList);
		addTopics(data.optJSONArray("hot"), TopicInfo.TYPE_HOT, hotList);
		addTopics(data.optJSONArray("mine"), TopicInfo.TYPE_MINE, mineList);
	}

	/**
	 * A missing array adds nothing; missing fields of a topic become empty strings through
	 * optString.
	 */
	private void addTopics(JSONArray array, int type, ArrayList<TopicInfo> list) {
		if (array == null)
			return;
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			TopicInfo info = new TopicInfo();
			info.topicType = type;
			info.topicTitle = obj.optString("title");
			info.topicDesc = obj.optString("desc");
			info.topicImage = obj.optString("image");
			info.topicUrl = obj.optString("url");
			info.topicVideoUrl = obj.optString("video_url");
			list.add(info);
		}
	}
}
