package com.belnenia.apiserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Discovery, the photo community (JOBS E1-E6): the feed and its topics, a topic's and a user's
 * posts, publishing a post with its photo, comments and replies, likes, deleting, and the
 * messages a post brings its owner (read flags). Posts, comments, likes, uploads and messages
 * are the tables posts, comments, uploads and messages of ApiState.
 */
public final class DiscoveryApi implements ApiServer.Area {

	/** del_reply / del_post of someone else's comment or post. */
	static final int NOT_OWNER = 10003;
	/** show/add without a photo. */
	static final int NO_IMAGE = 10005;

	private static final int PAGE_SIZE = 10;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern TOPIC = Pattern.compile("#[^#\\s]+#");
	/** Tags and points of a post come joined with this, as DiscoveryEditActivity sends them. */
	private static final String SEP = "\\[#\\]";

	private ApiState state;

	@Override
	public void register(ApiServer server) {
		state = server.state();
		server.route("/show/get_list", this::list);
		server.route("/show/topic_post", this::topicPosts);
		server.route("/show/get_topics", this::topics);
		server.route("/show/get_user_config", this::userConfig);
		server.route("/show/get_my_list", r -> userPosts(r, r.user().getLong("id")));
		server.route("/show/get_user_list", r -> userPosts(r, r.longParam("target_uid", 0)));
		server.route("/show/add", this::add);
		server.route("/show/reply", this::reply);
		server.route("/show/reply_list", this::replyList);
		server.route("/show/del_reply", this::delReply);
		server.route("/show/like", this::like);
		server.route("/show/del_post", this::delPost);
		server.route("/user/get_msg", r -> messages(r, false));
		server.route("/user/get_system_msg", r -> messages(r, true));
		server.route("/user/read_msg", this::readMessage);
	}

	/** feature 0: newest first; feature 1 (大家热议): most liked and commented first. */
	private JSONObject list(Request r) throws JSONException {
		List<JSONObject> posts = new ArrayList<JSONObject>(state.table("posts"));
		if (r.intParam("feature", 0) == 1) {
			posts.sort(Comparator.comparingInt((JSONObject p) -> -(likes(p).length() + replies(p.optLong("id")).size())));
		} else {
			posts.sort(Comparator.comparing((JSONObject p) -> p.optString("time")).reversed());
		}
		return Reply.ok(page(r, posts));
	}

	/** The posts whose text names the topic, most liked (orderby=like) or newest first. */
	private JSONObject topicPosts(Request r) throws JSONException {
		String topic = r.need("topic");
		List<JSONObject> posts = new ArrayList<JSONObject>();
		for (JSONObject p : state.table("posts")) {
			if (p.optString("content").contains(topic)) {
				posts.add(p);
			}
		}
		posts.sort(Comparator.comparing((JSONObject p) -> p.optString("time")).reversed());
		if ("like".equals(r.param("orderby"))) {
			posts.sort(Comparator.comparingInt((JSONObject p) -> -likes(p).length()));
		}
		return Reply.ok(page(r, posts));
	}

	/** The request's page of the posts, as DiscoveryParser reads them. */
	private JSONArray page(Request r, List<JSONObject> posts) throws JSONException {
		JSONArray array = new JSONArray();
		JSONObject me = r.userOrNull();
		for (JSONObject p : pageOf(posts, r.intParam("page", 1), PAGE_SIZE)) {
			array.put(postJson(p, me));
		}
		return array;
	}

	/** Featured and hot topics, and the topics of the user's own posts. */
	private JSONObject topics(Request r) throws JSONException {
		JSONArray feature = new JSONArray(), hot = new JSONArray(), mine = new JSONArray();
		for (JSONObject t : state.table("topics")) {
			JSONObject json = Reply.obj("title", t.getString("title"), "desc", t.optString("desc"),
					"image", t.optString("image"), "url", t.optString("url"), "video_url", t.optString("video_url"));
			if (t.optInt("feature") == 1) {
				feature.put(json);
			}
			if (t.optInt("hot") == 1) {
				hot.put(json);
			}
		}
		JSONObject me = r.userOrNull();
		Set<String> used = new LinkedHashSet<String>();
		for (JSONObject p : state.table("posts")) {
			if (me != null && p.optLong("uid") == me.getLong("id")) {
				Matcher m = TOPIC.matcher(p.optString("content"));
				while (m.find()) {
					used.add(m.group());
				}
			}
		}
		for (String title : used) {
			mine.put(Reply.obj("title", title));
		}
		return Reply.ok(Reply.obj("feature", feature, "hot", hot, "mine", mine));
	}

	/** The brands to tag with, the brand tags the user used before, and the scenes. */
	private JSONObject userConfig(Request r) throws JSONException {
		JSONArray brands = new JSONArray();
		for (JSONObject b : state.table("brands")) {
			brands.put(b.getString("display_name"));
		}
		Set<String> mine = new LinkedHashSet<String>();
		JSONObject me = r.userOrNull();
		for (JSONObject p : state.table("posts")) {
			JSONArray tags = p.optJSONArray("brands");
			for (int i = 0; me != null && p.optLong("uid") == me.getLong("id") && tags != null && i < tags.length(); i++) {
				mine.add(tags.getJSONObject(i).getString("name"));
			}
		}
		JSONArray scenes = new JSONArray();
		for (JSONObject s : state.table("scenes")) {
			scenes.put(Reply.obj("id", s.getLong("id"), "scene_name", s.getString("name"), "scene_image", s.optString("image")));
		}
		return Reply.ok(Reply.obj("brands", brands, "mine_tags", new JSONArray(mine), "scenes", scenes));
	}

	/** A user's posts, newest first, a page of them grouped by month: {"2026-03": {total, post}}. */
	private JSONObject userPosts(Request r, long uid) throws JSONException {
		if (state.find("users", uid) == null) {
			throw new Reply.Error(Reply.NOT_FOUND, "用户不存在");
		}
		List<JSONObject> posts = new ArrayList<JSONObject>();
		Map<String, Integer> totals = new LinkedHashMap<String, Integer>();
		for (JSONObject p : state.table("posts")) {
			if (p.optLong("uid") == uid) {
				posts.add(p);
				totals.merge(month(p), 1, Integer::sum);
			}
		}
		posts.sort(Comparator.comparing((JSONObject p) -> p.optString("time")).reversed());
		JSONObject data = new JSONObject();
		for (JSONObject p : pageOf(posts, r.intParam("page", 1), r.intParam("page_size", 15))) {
			JSONObject group = data.optJSONObject(month(p));
			if (group == null) {
				group = Reply.obj("total", totals.get(month(p)), "post", new JSONArray());
				data.put(month(p), group);
			}
			group.getJSONArray("post").put(Reply.obj("pid", p.getLong("id"), "images", images(p)));
		}
		return Reply.ok(data);
	}

	/** Page `page` (from 1) of `size` rows. */
	private static List<JSONObject> pageOf(List<JSONObject> rows, int page, int size) {
		int from = Math.max(page - 1, 0) * size;
		return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
	}

	/** Publishes a post: its photo (part "file"), text, brand tags, location tag and scene. */
	private JSONObject add(Request r) throws Exception {
		JSONObject user = r.user();
		byte[] photo = r.files().get("file");
		BufferedImage image = photo == null || photo.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(photo));
		if (image == null) {
			throw new Reply.Error(NO_IMAGE, "请选择一张图片");
		}
		JSONArray brands = new JSONArray();
		String brand = r.param("brand");
		if (brand != null && !brand.isEmpty()) {
			String[] names = brand.split(SEP, -1);
			String[] points = String.valueOf(r.param("brand_point_scale")).split(SEP, -1);
			String[] types = String.valueOf(r.param("tag_type")).split(SEP, -1);
			for (int i = 0; i < names.length; i++) {
				brands.put(Reply.obj("brand_id", brandId(names[i]), "name", names[i],
						"tag_type", i < types.length && "1".equals(types[i]) ? 1 : 0, "point", i < points.length ? points[i] : ""));
			}
		}
		JSONObject post = state.add("posts", Reply.obj("uid", user.getLong("id"), "content", r.param("content") == null ? "" : r.param("content"),
				"brands", brands, "location", r.param("location") == null ? "" : r.param("location"),
				"location_point", r.param("location_point_scale") == null ? "" : r.param("location_point_scale"),
				"scene_id", r.longParam("scene", 0), "likes", new JSONArray(), "time", now(), "status", "normal", "views", 0,
				"width", image.getWidth(), "height", image.getHeight()));
		long pid = post.getLong("id");
		state.add("uploads", Reply.obj("pid", pid, "size", photo.length, "data", Base64.getEncoder().encodeToString(photo)));
		post.put("image_large", "https://api.example/img/show/" + pid + "_l.jpg");
		post.put("image_small", "https://api.example/img/show/" + pid + "_s.jpg");
		post.put("share_url", "http://client.shop.example/show/" + pid);
		return Reply.ok(Reply.obj("pid", pid), "发布成功");
	}

	/** A comment on a post, or (with at and at_id) a reply to one of its comments. */
	private JSONObject reply(Request r) throws JSONException {
		JSONObject user = r.user();
		JSONObject post = state.need("posts", r.longParam("pid", 0));
		String content = r.need("content");
		long atId = r.longParam("at_id", 0);
		JSONObject at = atId == 0 ? null : state.need("comments", atId);
		JSONObject comment = state.add("comments", Reply.obj("pid", post.getLong("id"), "uid", user.getLong("id"),
				"content", content, "time", now()));
		if (at != null) {
			comment.put("at_uid", at.getLong("uid"));
			comment.put("at_id", atId);
			comment.put("at_content", at.getString("content"));
			notify(at.getLong("uid"), user, post, "normal", content, at.getString("content"));
		} else {
			notify(post.getLong("uid"), user, post, "normal", content, "");
		}
		return Reply.ok(Reply.obj("id", comment.getLong("id")), "评论成功");
	}

	/**
	 * The post with the comments after last_id, oldest first; opening a post (last_id 0) counts a
	 * view. A deleted post answers an empty data, which the app shows as deleted.
	 */
	private JSONObject replyList(Request r) throws JSONException {
		JSONObject post = state.find("posts", r.longParam("pid", 0));
		if (post == null) {
			return Reply.ok(new JSONObject());
		}
		long lastId = r.longParam("last_id", 0);
		if (lastId == 0) {
			post.put("views", post.optInt("views") + 1);
		}
		JSONArray replies = new JSONArray();
		for (JSONObject c : replies(post.getLong("id"))) {
			if (c.getLong("id") > lastId && replies.length() < r.intParam("page_size", 12)) {
				JSONObject from = state.find("users", c.getLong("uid"));
				JSONObject at = state.find("users", c.optLong("at_uid"));
				String content = c.getString("content");
				// a comment's text comes Base64-coded (the adapter decodes it), a reply's as it is
				replies.put(Reply.obj("id", c.getLong("id"), "pid", c.getLong("pid"), "uid", c.getLong("uid"),
						"user_nickname", from == null ? "" : from.optString("nickname"),
						"user_avatar", from == null ? "" : from.optString("avatar"),
						"content", at == null ? Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)) : content,
						"post_time", c.getString("time"), "post_time_str", c.getString("time").substring(0, 16),
						"at", at == null ? "" : at.getLong("id"), "at_id", c.optLong("at_id"),
						"at_content", c.optString("at_content"), "at_nickname", at == null ? "" : at.optString("nickname")));
			}
		}
		return Reply.ok(Reply.obj("post", postJson(post, r.userOrNull()), "reply", replies));
	}

	/** Deletes one of the user's own comments. */
	private JSONObject delReply(Request r) throws JSONException {
		JSONObject user = r.user();
		JSONObject comment = state.need("comments", r.longParam("id", 0));
		if (comment.getLong("uid") != user.getLong("id")) {
			throw new Reply.Error(NOT_OWNER, "只能删除自己的评论");
		}
		state.table("comments").remove(comment);
		return Reply.ok(null, "删除成功");
	}

	/** act add likes the post (its owner gets a message), act del takes the like back. */
	private JSONObject like(Request r) throws JSONException {
		JSONObject user = r.user();
		JSONObject post = state.need("posts", r.longParam("pid", 0));
		long uid = user.getLong("id");
		JSONArray likes = likes(post);
		JSONArray kept = new JSONArray();
		for (int i = 0; i < likes.length(); i++) {
			if (likes.getLong(i) != uid) {
				kept.put(likes.getLong(i));
			}
		}
		String act = r.need("act");
		if ("add".equals(act)) {
			if (kept.length() == likes.length()) {
				notify(post.getLong("uid"), user, post, "like", "喜欢了你的晒单", "");
			}
			kept.put(uid);
		} else if (!"del".equals(act)) {
			throw new Reply.Error(Reply.BAD_VALUE, "参数不正确：act");
		}
		post.put("likes", kept);
		return Reply.ok(Reply.obj("like_cnt", kept.length()));
	}

	/** Deletes one of the user's own posts with its comments. */
	private JSONObject delPost(Request r) throws JSONException {
		JSONObject user = r.user();
		JSONObject post = state.need("posts", r.longParam("pid", 0));
		if (post.getLong("uid") != user.getLong("id")) {
			throw new Reply.Error(NOT_OWNER, "只能删除自己的晒单");
		}
		state.table("posts").remove(post);
		state.table("comments").removeAll(replies(post.getLong("id")));
		return Reply.ok(null, "删除成功");
	}

	/** The user's system messages, or the others (comments, replies, likes), newest first. */
	private JSONObject messages(Request r, boolean system) throws JSONException {
		long uid = r.user().getLong("id");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject m : state.table("messages")) {
			if (m.optLong("uid") == uid && system == "system".equals(m.optString("sub_type"))) {
				rows.add(m);
			}
		}
		rows.sort(Comparator.comparing((JSONObject m) -> m.optString("time")).reversed());
		JSONArray array = new JSONArray();
		for (JSONObject m : rows) {
			JSONObject from = state.find("users", m.optLong("from_uid"));
			JSONObject post = state.find("posts", m.optLong("pid"));
			String topic = m.optString("topic");
			// type 0: a notice (its url opens), 1: a topic's notice, 2: about a post (opens it)
			int type = system ? 0 : topic.isEmpty() ? 2 : 1;
			array.put(Reply.obj("mid", m.getLong("id"), "type", type, "sub_type", m.optString("sub_type"),
					"title", m.optString("title").isEmpty() && from != null ? from.optString("nickname") : m.optString("title"),
					"content", m.optString("content"), "quote", m.optString("quote"), "url", m.optString("url"),
					"status", m.optString("status"), "update_time", m.optString("time"), "topic", topic,
					"pid", m.optLong("pid"), "avatar", from == null ? "" : from.optString("avatar"),
					"post_image", post == null ? "" : post.optString("image_small")));
		}
		return Reply.ok(array);
	}

	private JSONObject readMessage(Request r) throws JSONException {
		JSONObject user = r.user();
		JSONObject m = state.need("messages", r.longParam("mid", 0));
		if (m.optLong("uid") != user.getLong("id")) {
			throw new Reply.Error(Reply.NOT_FOUND, "内容不存在或已删除");
		}
		m.put("status", "read");
		return Reply.ok(null);
	}

	/** The post as DiscoveryParser reads it; like is whether the signed-in user likes it. */
	private JSONObject postJson(JSONObject p, JSONObject me) throws JSONException {
		JSONObject owner = state.find("users", p.optLong("uid"));
		JSONArray likes = likes(p);
		JSONArray likeUsers = new JSONArray();
		boolean liked = false;
		for (int i = likes.length() - 1; i >= 0; i--) {
			JSONObject u = state.find("users", likes.getLong(i));
			if (u != null) {
				likeUsers.put(userJson(u));
			}
			liked |= me != null && likes.getLong(i) == me.getLong("id");
		}
		JSONArray brands = new JSONArray();
		JSONArray tags = p.optJSONArray("brands");
		for (int i = 0; tags != null && i < tags.length(); i++) {
			JSONObject t = tags.getJSONObject(i);
			brands.put(Reply.obj("brand_id", t.optLong("brand_id"), "name", t.optString("name"),
					"tag_type", t.optInt("tag_type"), "point_scale", t.optString("point")));
		}
		return Reply.obj("pid", p.getLong("id"), "user", owner == null ? new JSONObject() : userJson(owner),
				"post_time_str", p.optString("time").length() >= 16 ? p.optString("time").substring(0, 16) : p.optString("time"),
				"content", p.optString("content"), "images", images(p), "like_cnt", likes.length(),
				"reply_cnt", replies(p.getLong("id")).size(), "view_cnt", p.optInt("views"), "del_permission", 0,
				"share_url", p.optString("share_url"), "like", liked ? 1 : 0, "status", p.optString("status", "normal"),
				"brands", brands, "location", p.optString("location"), "location_point_scale", p.optString("location_point"),
				"like_users", likeUsers);
	}

	private static JSONObject images(JSONObject p) {
		return Reply.obj("image_large", p.optString("image_large"), "image_small", p.optString("image_small"),
				"width", p.optInt("width"), "height", p.optInt("height"));
	}

	private static JSONObject userJson(JSONObject u) throws JSONException {
		return Reply.obj("uid", u.getLong("id"), "nickname", u.optString("nickname"), "avatar", u.optString("avatar"),
				"title", u.optString("title"));
	}

	private static JSONArray likes(JSONObject p) {
		JSONArray likes = p.optJSONArray("likes");
		return likes == null ? new JSONArray() : likes;
	}

	/** The comments of a post, oldest first. */
	private List<JSONObject> replies(long pid) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : state.table("comments")) {
			if (c.optLong("pid") == pid) {
				list.add(c);
			}
		}
		list.sort(Comparator.comparingLong((JSONObject c) -> c.optLong("id")));
		return list;
	}

	/** A message to the owner of what the user commented on or liked; none to oneself. */
	private void notify(long to, JSONObject from, JSONObject post, String subType, String content, String quote)
			throws JSONException {
		if (to != from.getLong("id")) {
			state.add("messages", Reply.obj("uid", to, "sub_type", subType, "title", "", "content", content,
					"from_uid", from.getLong("id"), "pid", post.getLong("id"), "quote", quote, "url", "",
					"status", "new", "time", now()));
		}
	}

	private long brandId(String name) {
		for (JSONObject b : state.table("brands")) {
			if (name.equalsIgnoreCase(b.optString("display_name")) || name.equalsIgnoreCase(b.optString("name"))) {
				return b.optLong("id");
			}
		}
		return 0;
	}

	private static String month(JSONObject p) {
		return p.optString("time").substring(0, 7);
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}
}
