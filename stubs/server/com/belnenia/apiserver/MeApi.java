package com.belnenia.apiserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Me (JOBS G1-G9): the profile (update_user, checked against the attributes of user_setting_attr;
 * the avatar upload; styles; the password), the suggestion, the feedback threads with their replies,
 * the favourites lists (the ids each user holds in favorite_brands, favorite_items, favorite_malls and
 * favorite_shops, newest first, with distances from the phone), the invite code (the users bound to
 * me, leaving my inviter, the daily share bonus, the activation code), and the sale activity with the
 * barcode of its coupon.
 */
public final class MeApi implements ApiServer.Area {

	/** get_share_binding_bonus: the share bonus is paid once a day. */
	static final int SHARED_TODAY = 605;

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** FeedbackActivity's types (and the older wallet_pay). */
	private static final List<String> FEEDBACK_TYPES = Arrays.asList("pwd", "bug", "comment", "corporation",
			"suggestion", "wallet_credit", "invite", "wallet_pay");
	/** favorite type -> the user's id list and the table it points into */
	private static final Map<String, String[]> FAVORITES = Map.of("brand", new String[] { "favorite_brands", "brands" },
			"mall", new String[] { "favorite_malls", "malls" }, "shop", new String[] { "favorite_shops", "shops" },
			"item", new String[] { "favorite_items", "items" });

	private ApiState state;
	private ApiServer server;

	@Override
	public void register(ApiServer server) {
		this.server = server;
		state = server.state();
		server.route("/user/update_user", this::updateUser);
		server.route("/user/update_avatar", this::updateAvatar);
		server.route("/user/get_styles", this::styles);
		server.route("/user/user_setting_attr", r -> Reply.ok(state.app.getJSONObject("profile_attrs")));
		server.route("/user/change_password", this::changePassword);
		server.route("/user/feedback", this::suggest);
		server.route("/feedback/save_feedback", this::saveFeedback);
		server.route("/feedback/get_feedbacks", this::feedbacks);
		server.route("/feedback/get_feedback", this::feedback);
		server.route("/feedback/save_reply", this::saveReply);
		server.route("/feedback/set_feedback_read", this::readFeedback);
		server.route("/user/get_my_favorite", this::myFavorite);
		server.route("/user/get_favorite_brand", this::favoriteBrands);
		server.route("/user/get_favorite_item", this::favoriteItems);
		server.route("/user/bind_child_list", this::children);
		server.route("/user/unbind_parent_user", this::unbindParent);
		server.route("/user/get_share_binding_bonus", this::shareBonus);
		server.route("/user/invitation_active", this::invitation);
		server.route("/coupon/check_activies", this::saleActivity);
		server.download("/coupon/get_coupon_barcode", this::couponBarcode);
	}

	/**
	 * MyInfoActivity (changeInfo) and SettingActivity (changeUserInfo): a field left out, or an empty
	 * name or sex, stays as it is; a profile attribute takes the comma list of its keys.
	 */
	private JSONObject updateUser(Request r) throws JSONException {
		JSONObject user = r.user();
		String nickname = r.param("nickname");
		if (nickname != null && !nickname.trim().isEmpty()) {
			user.put("nickname", nickname.trim());
		}
		String sex = r.param("sex");
		if (sex != null && !sex.isEmpty()) {
			if (!"male".equals(sex) && !"female".equals(sex)) {
				throw new Reply.Error(Reply.BAD_VALUE, "参数不正确：sex");
			}
			user.put("sex", sex);
		}
		String birthday = r.param("birthday");
		if (birthday != null && !birthday.isEmpty()) {
			try {
				user.put("birthday", LocalDate.parse(birthday, DateTimeFormatter.ofPattern("y-M-d")).toString());
			} catch (DateTimeParseException e) {
				throw new Reply.Error(Reply.BAD_VALUE, "参数不正确：birthday");
			}
		}
		for (String key : new String[] { "height", "weight" }) {
			if (r.param(key) != null && !r.param(key).isEmpty()) {
				user.put(key, r.intParam(key, 0));
			}
		}
		JSONObject attrs = state.app.getJSONObject("profile_attrs");
		Iterator<String> keys = attrs.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			String value = r.param(key);
			if (value != null) {
				checkAttr(key, value, attrs.getJSONObject(key));
				user.put(key, value);
			}
		}
		for (String key : new String[] { "alert_discount", "alert_newarrival", "alert_function" }) {
			// changeUserInfo sends "null" for the switches it leaves alone
			if ("0".equals(r.param(key)) || "1".equals(r.param(key))) {
				user.put(key, Integer.parseInt(r.param(key)));
			}
		}
		return Reply.ok(AccountApi.userJson(state, user, r.param("token")), "修改成功");
	}

	/** Each key must be one of the attribute's list, and no more of them than its max. */
	private static void checkAttr(String name, String value, JSONObject attr) throws JSONException {
		String[] chosen = value.isEmpty() ? new String[0] : value.split(",");
		if (chosen.length > attr.getInt("max")) {
			throw new Reply.Error(Reply.BAD_VALUE, "最多可以选" + attr.getInt("max") + "样：" + name);
		}
		JSONArray list = attr.getJSONArray("list");
		outer: for (String key : chosen) {
			for (int i = 0; i < list.length(); i++) {
				if (list.getJSONObject(i).getString("key").equals(key)) {
					continue outer;
				}
			}
			throw new Reply.Error(Reply.BAD_VALUE, "参数不正确：" + name);
		}
	}

	private JSONObject updateAvatar(Request r) throws JSONException {
		JSONObject user = r.user();
		byte[] file = r.files().get("file");
		if (file == null || file.length == 0) {
			throw new Reply.Error(Reply.MISSING_FIELD, "缺少参数：file");
		}
		String url = upload(user, "avatar", file);
		user.put("avatar", url);
		return Reply.ok(Reply.obj("avatar_url", url), "头像已更新");
	}

	/** Keeps an uploaded file's size under the url it is served at, and serves the file there. */
	private String upload(JSONObject user, String folder, byte[] data) throws JSONException {
		JSONObject row = state.add("uploads", Reply.obj("uid", user.getLong("id"), "size", data.length));
		String path = "/img/" + folder + "/" + row.getLong("id") + ".png";
		server.download(path, q -> data);
		String url = "https://api.example" + path;
		row.put("url", url);
		return url;
	}

	/** The styles, each marked favorite when the user chose it. */
	private JSONObject styles(Request r) throws JSONException {
		JSONObject user = r.userOrNull();
		JSONArray mine = user == null ? null : user.optJSONArray("styles");
		JSONArray data = new JSONArray();
		for (JSONObject style : state.table("styles")) {
			data.put(Reply.obj("key", style.getString("key"), "name", style.optString("name"),
					"image", style.optString("image"), "favorite", contains(mine, style.getString("key")) ? 1 : 0));
		}
		return Reply.ok(data);
	}

	private JSONObject changePassword(Request r) throws JSONException {
		JSONObject user = r.user();
		if (!r.need("password").equals(user.optString("password"))) {
			throw new Reply.Error(AccountApi.WRONG_LOGIN, "原密码不正确");
		}
		String password = r.need("password_new");
		if (password.length() < 6) {
			throw new Reply.Error(AccountApi.BAD_PASSWORD, "密码不能少于6位");
		}
		if (!password.equals(r.param("password_new_conf"))) {
			throw new Reply.Error(AccountApi.BAD_PASSWORD, "两次输入的密码不一致");
		}
		user.put("password", password);
		return Reply.ok(null, "修改成功");
	}

	/** SuggestActivity's message, with the address to answer to. */
	private JSONObject suggest(Request r) throws JSONException {
		JSONObject user = r.userOrNull();
		String content = r.need("content").trim();
		String email = r.need("email").trim();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z0-9-]+")) {
			throw new Reply.Error(Reply.BAD_VALUE, "邮箱格式不正确");
		}
		state.add("suggestions", Reply.obj("uid", user == null ? 0 : user.getLong("id"), "type", r.param("type"),
				"content", content, "email", email, "time", now()));
		return Reply.ok(null, "谢谢您的反馈");
	}

	private JSONObject saveFeedback(Request r) throws JSONException {
		JSONObject user = r.user();
		String type = r.need("type");
		if (!FEEDBACK_TYPES.contains(type)) {
			throw new Reply.Error(Reply.BAD_VALUE, "参数不正确：type");
		}
		String content = r.need("content").trim();
		String tel = r.param("tel") == null ? "" : r.param("tel").trim();
		String email = r.param("email") == null ? "" : r.param("email").trim();
		if (tel.isEmpty() && email.isEmpty()) {
			throw new Reply.Error(Reply.MISSING_FIELD, "邮箱和电话号码至少一个不能为空");
		}
		String tally = r.param("tally_id") == null ? "" : r.param("tally_id").trim();
		if (!tally.isEmpty()) {
			JSONObject bill = state.find("bills", r.longParam("tally_id", 0));
			if (bill == null || bill.optLong("uid") != user.getLong("id")) {
				throw new Reply.Error(Reply.NOT_FOUND, "小票不存在");
			}
		}
		JSONObject feedback = state.add("feedback", Reply.obj("uid", user.getLong("id"), "type", type,
				"tally_id", tally, "content", content, "tel", tel, "email", email,
				"images", uploads(r, user), "time", now(), "is_replied", 0, "is_read", 1, "replies", new JSONArray()));
		return Reply.ok(Reply.obj("subject_id", feedback.getLong("id")), "反馈成功");
	}

	/** The pictures of a feedback or a reply: the parts files0, files1, ... */
	private JSONArray uploads(Request r, JSONObject user) throws JSONException {
		JSONArray images = new JSONArray();
		for (Map.Entry<String, byte[]> file : r.files().entrySet()) {
			if (file.getKey().startsWith("files")) {
				images.put(upload(user, "feedback", file.getValue()));
			}
		}
		return images;
	}

	/** The user's threads, newest first, as FeedBackParser reads them. */
	private JSONObject feedbacks(Request r) throws JSONException {
		long uid = r.user().getLong("id");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject f : state.table("feedback")) {
			if (f.optLong("uid") == uid) {
				mine.add(f);
			}
		}
		mine.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
		JSONArray data = new JSONArray();
		for (JSONObject f : mine) {
			data.put(entry(f, f));
		}
		return Reply.ok(data);
	}

	/** One thread: the feedback, then the replies (the service's have uid 0). */
	private JSONObject feedback(Request r) throws JSONException {
		JSONObject f = ownFeedback(r);
		JSONArray data = new JSONArray();
		data.put(entry(f, f));
		JSONArray replies = f.optJSONArray("replies");
		for (int i = 0; replies != null && i < replies.length(); i++) {
			data.put(entry(f, replies.getJSONObject(i)));
		}
		return Reply.ok(data);
	}

	private JSONObject entry(JSONObject feedback, JSONObject post) throws JSONException {
		return Reply.obj("subject_id", feedback.getLong("id"), "uid", post.optLong("uid"),
				"type", feedback.optString("type"), "tally_id", feedback.optString("tally_id"),
				"content", post.optString("content"), "time", post.optString("time"),
				"date", LocalDateTime.parse(post.optString("time"), TIME).atZone(ZoneId.systemDefault()).toEpochSecond(),
				"is_replied", feedback.optInt("is_replied"), "is_read", feedback.optInt("is_read"),
				"image", post.has("images") ? post.getJSONArray("images") : new JSONArray());
	}

	/** The user's follow-up: the thread waits for the service again. */
	private JSONObject saveReply(Request r) throws JSONException {
		JSONObject f = ownFeedback(r);
		JSONObject user = r.user();
		f.getJSONArray("replies").put(Reply.obj("uid", user.getLong("id"), "content", r.need("content").trim(),
				"time", now(), "images", uploads(r, user)));
		f.put("is_replied", 0);
		return Reply.ok(null, "回复成功");
	}

	private JSONObject readFeedback(Request r) throws JSONException {
		ownFeedback(r).put("is_read", 1);
		return Reply.ok(null);
	}

	private JSONObject ownFeedback(Request r) {
		JSONObject f = state.need("feedback", r.longParam("subject_id", 0));
		if (f.optLong("uid") != r.user().optLong("id")) {
			throw new Reply.Error(Reply.NOT_FOUND, "内容不存在或已删除");
		}
		return f;
	}

	/** type=brand|mall|shop|item, a page of the user's favourites as MyFavoriteParaser reads them. */
	private JSONObject myFavorite(Request r) throws JSONException {
		JSONObject user = r.user();
		String type = r.need("type");
		String[] where = FAVORITES.get(type);
		if (where == null) {
			throw new Reply.Error(Reply.BAD_VALUE, "参数不正确：type");
		}
		List<JSONObject> entries = new ArrayList<JSONObject>();
		for (JSONObject row : favorites(user, where[0], where[1])) {
			entries.add(favoriteJson(r, type, row));
		}
		return Reply.ok(Reply.page(entries, r.intParam("page", 1), r.intParam("page_size", 15)));
	}

	private JSONObject favoriteJson(Request r, String type, JSONObject row) throws JSONException {
		JSONObject json = Reply.obj("type", type, "id", row.getLong("id"), "image", row.optString("image"),
				"distance", 0, "address", row.optString("address"));
		JSONObject brand = "brand".equals(type) ? row : state.find("brands", row.optLong("brand_id"));
		if ("mall".equals(type)) {
			int gvips = 0, discounts = 0;
			List<Long> brands = new ArrayList<Long>();
			for (JSONObject shop : state.table("shops")) {
				if (shop.optLong("mall_id") == row.getLong("id")) {
					gvips += isGvip(brandOf(shop)) ? 1 : 0;
					discounts += discounts(shop, null) > 0 ? 1 : 0;
					brands.add(shop.optLong("brand_id"));
				}
			}
			int coupons = 0;
			for (long b : brands) {
				coupons += coupons(b);
			}
			return json.put("mall_name", row.optString("name")).put("distance", r.distanceTo(row))
					.put("gvip", gvips).put("discount", discounts).put("coupon", coupons)
					.put("promotion", row.has("promotion") ? 1 : 0);
		}
		json.put("brand_name", brand == null ? "" : brand.optString("display_name"))
				.put("gvip", isGvip(brand) ? 1 : 0).put("coupon", brand == null ? 0 : coupons(brand.getLong("id")))
				.put("promotion", brand != null && brand.has("rebate") ? 1 : 0);
		switch (type) {
		case "brand":
			int count = 0;
			for (JSONObject shop : state.table("shops")) {
				count += shop.optLong("brand_id") == row.getLong("id") ? discounts(shop, null) : 0;
			}
			return json.put("info", row.optString("info")).put("discount", count);
		case "shop":
			return json.put("image", brand == null ? "" : brand.optString("image")).put("shop_name", row.optString("name"))
					.put("distance", r.distanceTo(row)).put("discount", discounts(row, null));
		default:
			// an item: where it is nearest to be had
			JSONObject nearest = null;
			for (JSONObject shop : state.table("shops")) {
				if (sells(shop, row) && (nearest == null || r.distanceTo(shop) < r.distanceTo(nearest))) {
					nearest = shop;
				}
			}
			JSONArray images = row.optJSONArray("images");
			return json.put("item_name", row.optString("name")).put("image", images == null ? "" : images.optString(0))
					.put("shop_name", nearest == null ? "" : nearest.optString("name"))
					.put("distance", nearest == null ? 0 : r.distanceTo(nearest))
					.put("discount", nearest == null ? 0 : discounts(nearest, row));
		}
	}

	/** MyFavoriteBrandActivity: all favourite brands, with their GVIP cards and discounts. */
	private JSONObject favoriteBrands(Request r) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject brand : favorites(r.user(), "favorite_brands", "brands")) {
			int discounts = 0;
			for (JSONObject d : state.table("discounts")) {
				discounts += d.optLong("brand_id") == brand.getLong("id") ? 1 : 0;
			}
			list.put(Reply.obj("id", brand.getLong("id"), "brand_name", brand.optString("display_name"),
					"brand_image", brand.optString("image"), "gvip_count", isGvip(brand) ? 1 : 0,
					"discount_count", discounts));
		}
		return Reply.ok(Reply.obj("favorite_brand", list));
	}

	/**
	 * MyFavoriteGoodsActivity: a page of page_size favourite goods, grouped by brand (a brand's goods
	 * together, the brands in the order they were first liked); total is the brand's count of all pages.
	 */
	private JSONObject favoriteItems(Request r) throws JSONException {
		Map<Long, List<JSONObject>> byBrand = new LinkedHashMap<Long, List<JSONObject>>();
		for (JSONObject item : favorites(r.user(), "favorite_items", "items")) {
			byBrand.computeIfAbsent(item.optLong("brand_id"), b -> new ArrayList<JSONObject>()).add(item);
		}
		List<JSONObject> all = new ArrayList<JSONObject>();
		byBrand.values().forEach(all::addAll);
		JSONArray page = Reply.page(all, r.intParam("page", 1), r.intParam("page_size", 20));
		JSONArray data = new JSONArray();
		JSONObject group = null;
		for (int i = 0; i < page.length(); i++) {
			JSONObject item = page.getJSONObject(i);
			long brandId = item.optLong("brand_id");
			if (group == null || group.getLong("brand_id") != brandId) {
				JSONObject brand = state.find("brands", brandId);
				group = Reply.obj("brand_id", brandId, "brand_name", brand == null ? "" : brand.optString("display_name"),
						"total", byBrand.get(brandId).size(), "item", new JSONArray());
				data.put(group);
			}
			JSONArray images = item.optJSONArray("images");
			group.getJSONArray("item").put(Reply.obj("item_id", item.getLong("id"), "item_name", item.optString("name"),
					"item_image", images == null ? "" : images.optString(0)));
		}
		return Reply.ok(data);
	}

	/** The rows a favourites list names, newest first; ids of rows gone are left out. */
	private List<JSONObject> favorites(JSONObject user, String key, String table) {
		JSONArray ids = user.optJSONArray(key);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = ids == null ? -1 : ids.length() - 1; i >= 0; i--) {
			JSONObject row = state.find(table, ids.optLong(i));
			if (row != null) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The users who entered my code, with the bonus each has brought me. */
	private JSONObject children(Request r) throws JSONException {
		long uid = r.user().getLong("id");
		JSONArray list = new JSONArray();
		for (JSONObject child : state.table("users")) {
			if (child.optLong("parent_uid") == uid) {
				double bonus = 0;
				for (JSONObject bill : state.table("bills")) {
					if (bill.optLong("uid") == uid && bill.optLong("child_uid") == child.getLong("id")) {
						bonus += bill.optDouble("credit", 0);
					}
				}
				list.put(Reply.obj("uid", child.getLong("id"), "nickname", child.optString("nickname"), "bonus_sum", bonus));
			}
		}
		return Reply.ok(Reply.obj("children_list", list));
	}

	/** Leaves the inviter: the user may enter a code again. */
	private JSONObject unbindParent(Request r) throws JSONException {
		JSONObject user = r.user();
		if (user.optLong("parent_uid") == 0) {
			throw new Reply.Error(Reply.NOT_FOUND, "还没有录入友情码");
		}
		user.put("parent_uid", 0);
		state.table("bindings").removeIf(b -> b.optLong("uid") == user.optLong("id"));
		return Reply.ok(null, "已重置");
	}

	/** Sharing my code pays share_binding_bonus once a day, as a bill. */
	private JSONObject shareBonus(Request r) throws JSONException {
		JSONObject user = r.user();
		String today = LocalDate.now().toString();
		for (JSONObject bill : state.table("bills")) {
			if (bill.optLong("uid") == user.getLong("id") && "share_binding".equals(bill.optString("type"))
					&& bill.optString("submit_time").startsWith(today)) {
				throw new Reply.Error(SHARED_TODAY, "今天已经领过分享奖励了");
			}
		}
		double credit = state.app.getDouble("share_binding_bonus");
		state.add("bills", Reply.obj("uid", user.getLong("id"), "type", "share_binding", "type_name", "分享友情码",
				"desc", "分享友情码奖励", "credit", credit, "status", "pass", "submit_time", now(), "update_time", now(),
				"read", 0));
		return Reply.ok(Reply.obj("credit", credit), "分享成功");
	}

	/** InviteActivity's 4-letter activation code: each code serves once. */
	private JSONObject invitation(Request r) throws JSONException {
		JSONObject user = r.user();
		String code = r.need("invi_code").trim();
		for (JSONObject row : state.table("invitation_codes")) {
			if (code.equalsIgnoreCase(row.optString("code")) && row.optLong("used_by") == 0) {
				row.put("used_by", user.getLong("id"));
				user.put("invitation_state", 3);
				return Reply.ok(null, "验证成功");
			}
		}
		throw new Reply.Error(Reply.BAD_VALUE, "邀请码不正确或已被使用");
	}

	/** The sale activity while it runs; none after its timer. */
	private JSONObject saleActivity(Request r) throws JSONException {
		JSONObject activity = state.app.optJSONObject("sale_activity");
		boolean running = activity != null && LocalDateTime.parse(activity.getString("timer"), TIME).isAfter(LocalDateTime.now());
		return Reply.ok(running ? activity : null);
	}

	/**
	 * The coupon of the sale activity that the scanned code names (active_id), for the signed-in user
	 * or, signed out, the device: one code each, shown as a Code 128 barcode (PNG).
	 */
	private byte[] couponBarcode(Request r) throws Exception {
		String code;
		synchronized (state) {
			JSONObject activity = state.app.getJSONObject("sale_activity");
			if (!activity.getString("active_id").equals(r.need("active_id"))) {
				throw new Reply.Error(Reply.NOT_FOUND, "活动不存在");
			}
			JSONObject user = r.userOrNull();
			String holder = user != null ? "uid:" + user.getLong("id") : "device:" + r.need("device_id");
			JSONObject coupon = null;
			for (JSONObject c : state.table("sale_coupons")) {
				if (holder.equals(c.optString("holder")) && activity.getString("active_id").equals(c.optString("active_id"))) {
					coupon = c;
				}
			}
			if (coupon == null) {
				coupon = state.add("sale_coupons", Reply.obj("active_id", activity.getString("active_id"), "holder", holder,
						"time", now()));
				coupon.put("code", activity.getString("active_id") + String.format("%04d", coupon.getLong("id")));
			}
			code = coupon.getString("code");
		}
		return Reply.code128Png(code, 360, 120);
	}

	private JSONObject brandOf(JSONObject shop) {
		return state.find("brands", shop.optLong("brand_id"));
	}

	private static boolean isGvip(JSONObject brand) {
		return brand != null && brand.has("gvip");
	}

	/** A shop sells its brand's goods and, a buyer shop, its sub-brands'. */
	private boolean sells(JSONObject shop, JSONObject item) {
		JSONObject brand = brandOf(shop);
		JSONArray subs = brand == null ? null : brand.optJSONArray("sub_brands");
		return item.optLong("brand_id") == shop.optLong("brand_id") || contains(subs, item.optString("brand_id"));
	}

	/** The discounts that hold at a shop (those naming no shops hold at all the brand's); with an item, those on it. */
	private int discounts(JSONObject shop, JSONObject item) {
		int count = 0;
		for (JSONObject d : state.table("discounts")) {
			JSONArray shops = d.optJSONArray("shop_ids");
			boolean atShop = d.optLong("brand_id") == shop.optLong("brand_id")
					&& (shops == null || shops.length() == 0 || contains(shops, shop.optString("id")));
			JSONArray items = d.optJSONArray("item_ids");
			if (atShop && (item == null || contains(items, item.optString("id")))) {
				count++;
			}
		}
		return count;
	}

	/** The brand's coupons that can still be had. */
	private int coupons(long brandId) {
		int count = 0;
		for (JSONObject c : state.table("coupons")) {
			count += c.optLong("brand_id") == brandId && !"expired".equals(c.optString("status")) ? 1 : 0;
		}
		return count;
	}

	private static boolean contains(JSONArray values, String value) {
		for (int i = 0; values != null && i < values.length(); i++) {
			if (values.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}
}
