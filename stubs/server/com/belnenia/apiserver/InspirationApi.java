package com.belnenia.apiserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inspiration and looks (JOBS D1-D4): the ideas (posts) by category and author with their related
 * goods and looks; the daily looks as cover pages and by day, snap ("阅后即焚") looks that a reader
 * sees once, the user's favourite looks (favorite_looks on the user's row); the goods categories
 * and the goods of a category. Lists come in pages (page from 1, page_size).
 */
public final class InspirationApi implements ApiServer.Area {

	/** A cover page shows five looks. */
	private static final int COVER_LOOKS = 5;

	private ApiState state;

	@Override
	public void register(ApiServer server) {
		state = server.state();
		server.route("/ideas/post_list", this::postList);
		server.route("/ideas/post_relation_item", this::postRelations);
		server.route("/dailylook/get_cover_page", this::coverPage);
		server.route("/dailylook/get_dailylook", this::dayLooks);
		server.route("/dailylook/mark_snap", this::markSnap);
		server.route("/dailylook/look_favorite", r -> favoriteLook(r, true));
		server.route("/dailylook/del_look_favorite", r -> favoriteLook(r, false));
		server.route("/item/get_item_category", this::categories);
		server.route("/item/get_items_by_category", this::categoryItems);
	}

	/**
	 * category: a key of idea_categories, or empty for all, grouped by category in the tabs' order;
	 * author: a uid, or 0 for all. Newest first within a category.
	 */
	private JSONObject postList(Request r) throws JSONException {
		String category = r.param("category") == null ? "" : r.param("category");
		long author = r.longParam("author", 0);
		List<String> order = new ArrayList<String>();
		for (JSONObject c : state.table("idea_categories")) {
			order.add(c.optString("key"));
		}
		List<JSONObject> ideas = new ArrayList<JSONObject>();
		for (JSONObject idea : state.table("ideas")) {
			if ((category.isEmpty() || category.equals(idea.optString("category")))
					&& (author == 0 || author == idea.optLong("author_uid"))) {
				ideas.add(idea);
			}
		}
		ideas.sort(Comparator.<JSONObject>comparingInt(i -> order.indexOf(i.optString("category")))
				.thenComparing(i -> i.optString("date"), Comparator.reverseOrder()));
		JSONArray data = new JSONArray();
		JSONArray page = Reply.page(ideas, r.intParam("page", 1), r.intParam("page_size", 12));
		for (int i = 0; i < page.length(); i++) {
			data.put(ideaJson(page.getJSONObject(i)));
		}
		return Reply.ok(data);
	}

	private JSONObject ideaJson(JSONObject idea) throws JSONException {
		JSONObject category = Reply.obj("key", idea.optString("category"), "name", "");
		for (JSONObject c : state.table("idea_categories")) {
			if (c.optString("key").equals(idea.optString("category"))) {
				category.put("name", c.optString("name"));
			}
		}
		JSONObject user = state.find("users", idea.optLong("author_uid"));
		boolean url = "url".equals(idea.optString("content_type"));
		return Reply.obj("ID", idea.getLong("id"), "post_title", idea.optString("title"),
				"post_excerpt", idea.optString("excerpt"),
				"post_content", url ? idea.optString("url") : idea.optString("content"),
				"content_type", idea.optString("content_type"), "banner", idea.optString("banner"),
				"post_date", idea.optString("date"), "guid", idea.optString("url"),
				"share_url", idea.optString("share_url"), "category", category,
				"author", Reply.obj("user_id", idea.optLong("author_uid"),
						"avatar", user == null ? "" : user.optString("avatar"),
						"display_name", user == null ? "" : user.optString("nickname")));
	}

	/** The goods and looks related to a post. */
	private JSONObject postRelations(Request r) throws JSONException {
		JSONArray related = state.need("ideas", r.longParam("post_id", 0)).optJSONArray("related");
		JSONArray data = new JSONArray();
		for (int i = 0; related != null && i < related.length(); i++) {
			JSONObject ref = related.getJSONObject(i);
			if ("look".equals(ref.optString("type"))) {
				JSONObject look = state.find("looks", ref.optLong("id"));
				if (look != null) {
					data.put(Reply.obj("type", "look", "id", look.getLong("id"), "image", look.optString("image"),
							"title", look.optString("title"), "share_url", look.optString("share_url")));
				}
			} else {
				JSONObject item = state.find("items", ref.optLong("id"));
				if (item != null) {
					data.put(goodsJson(item));
				}
			}
		}
		return Reply.ok(data);
	}

	private JSONObject goodsJson(JSONObject item) throws JSONException {
		JSONObject brand = state.find("brands", item.optLong("brand_id"));
		JSONArray images = item.optJSONArray("images");
		return Reply.obj("type", "item", "id", item.getLong("id"), "title", item.optString("name"),
				"image", images == null || images.length() == 0 ? "" : images.optString(0),
				"price", item.optDouble("price"), "brand", brand == null ? "" : brand.optString("display_name"));
	}

	/**
	 * One cover page: whole days of looks from the newest day on or before date, until it holds
	 * five looks, and the snap looks of those days that this reader has not seen, last. date is
	 * the page's newest day, last_date the next older day with looks (where the next page starts;
	 * with none, the day before the page). Fewer than five looks left make no page.
	 */
	private JSONObject coverPage(Request r) throws JSONException {
		String date = day(r);
		List<JSONObject> looks = new ArrayList<JSONObject>();
		String first = null, last = null;
		for (JSONObject look : looksByDay(false)) {
			String d = look.optString("date");
			if (d.compareTo(date) > 0) {
				continue;
			}
			if (looks.size() >= COVER_LOOKS && !d.equals(last)) {
				break;
			}
			first = first == null ? d : first;
			last = d;
			looks.add(look);
		}
		JSONArray data = new JSONArray();
		if (looks.size() >= COVER_LOOKS) {
			JSONArray page = new JSONArray();
			for (JSONObject look : looks) {
				page.put(lookJson(r, look));
			}
			for (JSONObject snap : unreadSnaps(r, last, first)) {
				page.put(snapJson(snap));
			}
			String older = null;
			for (JSONObject look : looksByDay(false)) {
				if (older == null && look.optString("date").compareTo(last) < 0) {
					older = look.optString("date");
				}
			}
			data.put(Reply.obj("date", first, "color", looks.get(0).optString("color"), "looks", page,
					"last_date", older != null ? older : LocalDate.parse(last).minusDays(1).toString()));
		}
		return Reply.ok(data);
	}

	/** The looks of one day, and its snap looks that this reader has not seen, last. */
	private JSONObject dayLooks(Request r) throws JSONException {
		String date = day(r);
		JSONArray data = new JSONArray();
		for (JSONObject look : looksByDay(false)) {
			if (look.optString("date").equals(date)) {
				data.put(lookJson(r, look));
			}
		}
		for (JSONObject snap : unreadSnaps(r, date, date)) {
			data.put(snapJson(snap));
		}
		return Reply.ok(data);
	}

	/** The reader (the signed-in user, else the phone) has seen a snap look: it is not shown again. */
	private JSONObject markSnap(Request r) throws JSONException {
		JSONObject look = state.need("looks", r.longParam("look_id", 0));
		if (look.optInt("snap") != 1) {
			throw new Reply.Error(Reply.BAD_VALUE, "参数不正确：look_id");
		}
		if (!readSnap(r, look)) {
			JSONObject user = r.userOrNull();
			state.add("snap_reads", Reply.obj("look_id", look.getLong("id"),
					"uid", user == null ? 0 : user.getLong("id"), "device_id", r.param("device_id")));
		}
		return Reply.ok(null);
	}

	/** Adds or removes a look of the user's favorite_looks. */
	private JSONObject favoriteLook(Request r, boolean add) throws JSONException {
		JSONObject user = r.user();
		long id = state.need("looks", r.longParam("look_id", 0)).getLong("id");
		ApiState.mark(user, "favorite_looks", id, add);
		return Reply.ok(null);
	}

	/** The parent categories, each with its sub categories; a hot one is a special feature. */
	private JSONObject categories(Request r) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject parent : state.table("categories")) {
			if (parent.optLong("parent_id") != 0) {
				continue;
			}
			JSONArray sub = new JSONArray();
			for (JSONObject c : state.table("categories")) {
				if (c.optLong("parent_id") == parent.getLong("id")) {
					sub.put(Reply.obj("cid", c.getLong("id"), "category", c.optString("name"),
							"image", c.optString("image"), "special_feature", c.optInt("hot")));
				}
			}
			list.put(Reply.obj("cid", parent.getLong("id"), "category", parent.optString("name"), "sub", sub));
		}
		return Reply.ok(Reply.obj("list", list));
	}

	/** The goods of a category (and of its sub categories), newest first. */
	private JSONObject categoryItems(Request r) throws JSONException {
		long cid = state.need("categories", r.longParam("cid", 0)).getLong("id");
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject item : state.table("items")) {
			JSONObject c = state.find("categories", item.optLong("category_id"));
			if (c != null && (c.getLong("id") == cid || c.optLong("parent_id") == cid)) {
				items.add(item);
			}
		}
		items.sort(Comparator.comparing((JSONObject i) -> i.optString("created")).reversed());
		JSONArray data = new JSONArray();
		JSONArray page = Reply.page(items, r.intParam("page", 1), r.intParam("page_size", 12));
		for (int i = 0; i < page.length(); i++) {
			data.put(goodsJson(page.getJSONObject(i)));
		}
		return Reply.ok(data);
	}

	/** The date parameter, yyyy-MM-dd. */
	private static String day(Request r) {
		try {
			return LocalDate.parse(r.need("date").trim()).toString();
		} catch (java.time.format.DateTimeParseException e) {
			throw new Reply.Error(Reply.BAD_VALUE, "参数不正确：date");
		}
	}

	/** The looks (or the snap looks), newest day first, in order of id within a day. */
	private List<JSONObject> looksByDay(boolean snaps) {
		List<JSONObject> looks = new ArrayList<JSONObject>();
		for (JSONObject look : state.table("looks")) {
			if ((look.optInt("snap") == 1) == snaps) {
				looks.add(look);
			}
		}
		looks.sort(Comparator.comparing((JSONObject l) -> l.optString("date")).reversed()
				.thenComparingLong(l -> l.optLong("id")));
		return looks;
	}

	private List<JSONObject> unreadSnaps(Request r, String from, String to) {
		List<JSONObject> snaps = new ArrayList<JSONObject>();
		for (JSONObject snap : looksByDay(true)) {
			String d = snap.optString("date");
			if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0 && !readSnap(r, snap)) {
				snaps.add(snap);
			}
		}
		return snaps;
	}

	/** Whether the signed-in user, or the phone, has seen the snap look. */
	private boolean readSnap(Request r, JSONObject snap) {
		JSONObject user = r.userOrNull();
		for (JSONObject read : state.table("snap_reads")) {
			if (read.optLong("look_id") == snap.optLong("id") && ((user != null
					&& read.optLong("uid") == user.optLong("id")) || read.optString("device_id").equals(r.param("device_id")))) {
				return true;
			}
		}
		return false;
	}

	private JSONObject lookJson(Request r, JSONObject look) throws JSONException {
		JSONObject user = r.userOrNull();
		int favorite = user != null && ApiState.contains(user.optJSONArray("favorite_looks"), look.getLong("id")) ? 1 : 0;
		JSONArray items = new JSONArray();
		JSONArray ids = look.optJSONArray("item_ids");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject item = state.find("items", ids.optLong(i));
			if (item != null) {
				JSONObject goods = goodsJson(item);
				items.put(Reply.obj("item_id", goods.get("id"), "item_name", goods.get("title"),
						"item_price", goods.get("price"), "item_image", goods.get("image"),
						"brand_name", goods.get("brand")));
			}
		}
		return Reply.obj("look_id", look.getLong("id"), "title", look.optString("title"),
				"desc", look.optString("desc"), "subject", look.optString("subject"),
				"subject_en", look.optString("subject_en"), "image", look.optString("image"),
				"create_time", look.optString("created"), "favorite", favorite, "good", favorite,
				"share_url", look.optString("share_url"), "items", items);
	}

	private static JSONObject snapJson(JSONObject snap) throws JSONException {
		return Reply.obj("id", snap.getLong("id"), "snap", 1, "subject", snap.optString("subject"),
				"image", snap.optString("image"), "title", snap.optString("title"));
	}
}
