/*
 * Parses a list of discovery posts, handing each element of "data" to the static getDiscoveryInfo,
 * which other code can also call on a single post object. getDiscoveryInfo fills in the author,
 * image sizes, counters and status, plus positioned brand and location tags and the users who
 * liked the post. Tag positions come from "x,y" strings split on the comma.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.DiscoveryInfo;
import com.belnenia.entity.DiscoveryTagInfo;
import com.belnenia.entity.UserBaseInfo;
import com.belnenia.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryParser extends JsonParser{
	/**
	 * Created only when "data" holds at least one element; otherwise it keeps whatever an earlier
	 * call left, null at first.
	 */
	ArrayList<DiscoveryInfo> discoveryList;
	@Override
	public void parser(JSONObject json) throws Exception {
		if(json==null||"".equals(json)){
			return;
		}
		JSONArray array = json.optJSONArray("data");
		if(array!=null&&array.length()>0){
			discoveryList = new ArrayList<DiscoveryInfo>();
			for(int i = 0;i<array.length();i++){
				JSONObject obj = array.getJSONObject(i);
				DiscoveryInfo info = getDiscoveryInfo(obj);
				discoveryList.add(info);
			}
		}
	}
	
	public static DiscoveryInfo getDiscoveryInfo(JSONObject obj) throws JSONException{
		DiscoveryInfo info = new DiscoveryInfo();
		JSONObject users = obj.optJSONObject("user");
		if(users!=null){
			UserBaseInfo user = new UserBaseInfo();
			user.userId = getLong(users, "uid");
			user.headUrl = getString(users, "avatar");
			user.userName = getString(users, "nickname");
			// A missing title falls back to the fixed default title string, the same one used for
			// liking users below.
			user.userTitle = users.optString("title", "美衣用户");
			info.user = user;
		}
		info.publishTime = getString(obj, "post_time_str");
		info.did = getInteger(obj, "pid");
		info.content = getString(obj, "content");
		// optJSONObject returns null when "images" is missing, so the null check below skips
		// it.
		JSONObject images = obj.optJSONObject("images");
		if(images!=null){
			info.picUrl = getString(images, "image_large");
			info.pheight = getInteger(images, "height");
			info.pwidth = getInteger(images, "width");
			info.small_picUrl = getString(images, "image_small");
		}
		info.likeNum = getInteger(obj, "like_cnt");
		info.commentNum = getInteger(obj, "reply_cnt");
		info.viewCount = getInteger(obj, "view_cnt");
		// del_permission and like each count as true only for the value 1.
		info.delPermission = getInteger(obj, "del_permission") == 1;
		info.share_url = getString(obj, "share_url");
		int islike = getInteger(obj, "like");
		if(islike==1){
			info.isLike = true;
		}else {
			info.isLike = false;
		}
		String status = getString(obj,"status");
		// Status maps normal, top, top_topic and bottom to 0 through 3; other values leave isbest
		// unchanged.
		if("normal".equals(status)){
			info.isbest = 0;
		}else if ("top".equals(status)) {
			info.isbest = 1;
		}else if ("top_topic".equals(status)) {
			info.isbest = 2;
		}else if ("bottom".equals(status)) {
			info.isbest = 3;
		}
		JSONArray brandTags = obj.optJSONArray("brands");
		if(brandTags!=null&&brandTags.length()>0){
			ArrayList<DiscoveryTagInfo> tagList = new ArrayList<DiscoveryTagInfo>();
			for(int j = 0;j<brandTags.length();j++){
				JSONObject jsonObj = brandTags.optJSONObject(j);
				DiscoveryTagInfo tagInfo = new DiscoveryTagInfo();
				tagInfo.brandId = jsonObj.optLong("brand_id");
				tagInfo.tagName = jsonObj.optString("name");
			    tagInfo.tagType = jsonObj.optInt("tag_type");
			    String pointStr = jsonObj.optString("point_scale", "");
			    // A brand tag without point_scale is not added to tagList. For "0.25,0.6" the tag
			    // gets X 0.25 and Y 0.6. A part that is not a number makes Float.valueOf throw
			    // NumberFormatException out of parser.
			    if(!StringUtil.isEmptyString(pointStr)){
			    	String[] pointStrs = pointStr.split(",");
			    	tagInfo.tagPositionX = Float.valueOf(pointStrs[0]);
			    	tagInfo.tagPositionY = Float.valueOf(pointStrs[1]);
			    	tagList.add(tagInfo);
			    }
			}
			// The location tag, typed 4, is added only inside the brands branch. It therefore
			// appears only when the post has at least one brand entry, and it goes after the brand
			// tags.
			String locationTagName = obj.optString("location");
			String locationPosition = obj.optString("location_point_scale", "");
			if(!StringUtil.isEmptyString(locationPosition)){
				DiscoveryTagInfo tagInfo = new DiscoveryTagInfo();
				tagInfo.tagName = locationTagName;
				tagInfo.tagType = 4;
				String[] pointStrs = locationPosition.split(",");
				tagInfo.tagPositionX = Float.valueOf(pointStrs[0]);
				tagInfo.tagPositionY = Float.valueOf(pointStrs[1]);
				tagList.add(tagInfo);
			}
			info.tagList = tagList;
		}
		JSONArray usersArray = obj.optJSONArray("like_users");
		if(usersArray!=null&&usersArray.length()>0){
			ArrayList<UserBaseInfo> userList = new ArrayList<UserBaseInfo>();
			for(int j=0 ;j<usersArray.length();j++){
				JSONObject userObj = usersArray.optJSONObject(j);
				UserBaseInfo user = new UserBaseInfo();
				user.userId = userObj.optLong("uid");
				user.userName = userObj.optString("nickname");
				user.headUrl = userObj.optString("avatar");
				user.userTitle = userObj.optString("title", "美衣用户");
				userList.add(user);
 			}
			info.praiseUserList = userList;
		}
		return info;
	}


}
