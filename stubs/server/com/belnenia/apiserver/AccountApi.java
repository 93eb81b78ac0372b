package com.belnenia.apiserver;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start and account (JOBS A1-A8): sign in by email or phone, register, forgotten password,
 * third-party sign-in, session check and sign out, the user, app init, new version, new
 * messages, the daily check-in, the splash image, the invite code entered after registering and
 * the download of the new version. It also stands in for the event report that the app sends at
 * start (WTHttpManager.reportData, https://rp.app-report.example/): each report is kept for the run.
 */
public final class AccountApi implements ApiServer.Area {

	static final int WRONG_LOGIN = 20001;
	static final int EMAIL_TAKEN = 20002;
	static final int BAD_PASSWORD = 20003;
	static final int NO_ACCOUNT = 20004;
	/** InsertInviteCodeActivity: "友情码用户不正确" and "每台设备只能录入一次友情码". */
	static final int WRONG_INVITER = 601;
	static final int ALREADY_BOUND = 604;

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private ApiState state;

	@Override
	public void register(ApiServer server) {
		state = server.state();
		server.route("/user/login", this::login);
		server.route("/user/register", this::register);
		server.route("/user/get_password", this::getPassword);
		server.route("/user/check_login_state", this::checkLoginState);
		server.route("/user/logout", this::logout);
		server.route("/user/get_user", r -> Reply.ok(userJson(state, r.user(), r.param("token"))));
		server.route("/user/union_wechat", r -> union(r, "wechat"));
		server.route("/user/union_qq", r -> union(r, "qq"));
		server.route("/user/union_weibo", r -> union(r, "weibo"));
		server.route("/user/bind_parent_user", this::bindParent);
		server.route("/user/check_new_msg", this::checkNewMsg);
		server.route("/user/check_in", this::checkIn);
		server.route("/app/init", this::appInit);
		server.route("/utril/version_update", this::versionUpdate);
		server.route("/app/get_screen_image", this::screenImage);
		server.route("/", r -> {
			state.add("reports", Reply.obj("device_name", r.param("device_name"), "os_version",
					r.param("os_version"), "content", r.need("content")));
			return Reply.ok(null);
		});
		server.download(URI.create(app().optJSONObject("version").optString("url")).getPath(), r -> updatePackage());
	}

	/** The user as UserInfoParser reads it; the token is given only to the user's own session. */
	public static JSONObject userJson(ApiState state, JSONObject user, String token) throws JSONException {
		long uid = user.getLong("id");
		List<String> brands = new ArrayList<String>();
		JSONArray favorites = user.optJSONArray("favorite_brands");
		for (int i = 0; favorites != null && i < favorites.length(); i++) {
			JSONObject brand = state.find("brands", favorites.getLong(i));
			if (brand != null) {
				brands.add(brand.getString("display_name"));
			}
		}
		JSONArray coupons = user.optJSONArray("coupons");
		JSONObject parent = state.find("users", user.optLong("parent_uid"));
		double[] credits = state.credits(uid);
		JSONObject json = Reply.obj("uid", uid, "nickname", user.optString("nickname"),
				"avatar", user.optString("avatar"), "title", user.optString("title"), "sex", user.optString("sex"),
				"token", token == null ? "" : token, "birthday", user.optString("birthday"),
				"height", user.optInt("height"), "weight", user.optInt("weight"),
				"favorite_brand", String.join(" ", brands),
				"coupon_list", coupons == null ? "" : coupons.join(","),
				"wallet_active", user.optInt("wallet_active"),
				"wallet_available_credit", credits[0], "wallet_pending_credit", credits[1],
				"parent_uid", parent == null ? 0 : parent.getLong("id"),
				"parent_nickname", parent == null ? "" : parent.optString("nickname"));
		for (String key : new String[] { "physique", "hair_length", "person_keyword", "freq_item",
				"freq_shoes", "freq_color", "not_color" }) {
			json.put(key, user.optString(key));
		}
		return json;
	}

	private JSONObject login(Request r) throws JSONException {
		String account = r.need("email").trim();
		String password = r.need("password");
		JSONObject user = null;
		for (JSONObject u : state.table("users")) {
			if (account.equalsIgnoreCase(u.optString("email")) || account.equals(u.optString("phone"))) {
				user = u;
			}
		}
		if (user == null || !password.equals(user.optString("password"))) {
			throw new Reply.Error(WRONG_LOGIN, "账号或密码错误");
		}
		return Reply.ok(userJson(state, user, state.signIn(user.getLong("id"))), "登录成功");
	}

	private JSONObject register(Request r) throws JSONException {
		String email = r.need("email").trim();
		String password = r.need("password");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z0-9-]+")) {
			throw new Reply.Error(Reply.BAD_VALUE, "邮箱格式不正确");
		}
		if (password.length() < 6) {
			throw new Reply.Error(BAD_PASSWORD, "密码不能少于6位");
		}
		if (!password.equals(r.param("password_conf"))) {
			throw new Reply.Error(BAD_PASSWORD, "两次输入的密码不一致");
		}
		if (byEmail(email) != null) {
			throw new Reply.Error(EMAIL_TAKEN, "该邮箱已注册");
		}
		JSONObject user = state.add("users", Reply.obj("email", email, "password", password,
				"nickname", email.substring(0, email.indexOf('@')), "title", "普通用户", "sex", "",
				"wallet_active", 0, "parent_uid", 0));
		return Reply.ok(Reply.obj("uid", user.getLong("id")), "注册成功");
	}

	private JSONObject getPassword(Request r) throws JSONException {
		String email = r.need("email").trim();
		JSONObject user = byEmail(email);
		if (user == null) {
			throw new Reply.Error(NO_ACCOUNT, "该邮箱尚未注册");
		}
		// the mail carries a link with a one-time code for setting a new password
		String code = UUID.randomUUID().toString().replace("-", "");
		state.table("mails").add(Reply.obj("to", user.getString("email"), "subject", "找回密码",
				"content", user.optString("nickname") + "，你好！请点击链接设置新密码：https://api.example/user/reset_password?code="
						+ code, "code", code, "time", LocalDateTime.now().format(TIME)));
		return Reply.ok(null, "邮件已发送，请查收");
	}

	private JSONObject checkLoginState(Request r) {
		JSONObject user = r.userOrNull();
		if (user == null) {
			throw new Reply.Error(Reply.LOGIN_EXPIRED, "登录已过期，请重新登录");
		}
		return Reply.ok(Reply.obj("uid", user.optLong("id")));
	}

	/** Ends the session of the token; signing out of an ended session also succeeds. */
	private JSONObject logout(Request r) {
		if (r.userOrNull() != null) {
			state.signOut(r.param("token"));
		}
		return Reply.ok(null, "已退出登录");
	}

	/** Signs in with a WeChat, QQ or Weibo account: the first time makes a new user of it. */
	private JSONObject union(Request r, String platform) throws JSONException {
		String openid = r.need("idstr");
		JSONObject user = null;
		for (JSONObject u : state.table("users")) {
			JSONObject union = u.optJSONObject("union");
			if (union != null && openid.equals(union.optString(platform))) {
				user = u;
			}
		}
		if (user == null) {
			// screen_name comes URL-encoded (WTHttpManager.LoginWechat and the others)
			String name = URLDecoder.decode(r.need("screen_name"), StandardCharsets.UTF_8);
			user = state.add("users", Reply.obj("nickname", name, "avatar", r.param("profile_image_url"),
					"sex", r.param("gender"), "title", "普通用户", "wallet_active", 0, "parent_uid", 0,
					"union", Reply.obj(platform, openid)));
		}
		return Reply.ok(userJson(state, user, state.signIn(user.getLong("id"))), "登录成功");
	}

	/** The invite code typed after registering is the inviter's uid; it activates the wallet. */
	private JSONObject bindParent(Request r) throws JSONException {
		JSONObject user = r.user();
		JSONObject parent = state.find("users", r.longParam("parent_uid", 0));
		if (parent == null || parent == user) {
			throw new Reply.Error(WRONG_INVITER, "友情码用户不正确");
		}
		// OutPacket sends "null" for a device without ANDROID_ID; such a device is not told apart
		String device = r.param("device_id");
		boolean known = device != null && !device.isEmpty() && !"null".equals(device);
		for (JSONObject b : state.table("bindings")) {
			if (b.optLong("uid") == user.getLong("id") || (known && device.equals(b.optString("device_id")))) {
				throw new Reply.Error(ALREADY_BOUND, "每台设备只能录入一次友情码");
			}
		}
		state.add("bindings", Reply.obj("uid", user.getLong("id"), "parent_uid", parent.getLong("id"),
				"device_id", device, "time", LocalDateTime.now().format(TIME)));
		user.put("parent_uid", parent.getLong("id"));
		user.put("wallet_active", 1);
		return Reply.ok(Reply.obj("parent_uid", parent.getLong("id"), "parent_nickname", parent.optString("nickname")));
	}

	private JSONObject checkNewMsg(Request r) throws JSONException {
		long uid = r.user().getLong("id");
		int system = 0, sns = 0, feedback = 0, wallet = 0;
		for (JSONObject m : state.table("messages")) {
			if (m.optLong("uid") == uid && "new".equals(m.optString("status"))) {
				if ("system".equals(m.optString("sub_type"))) {
					system++;
				} else {
					sns++;
				}
			}
		}
		for (JSONObject f : state.table("feedback")) {
			if (f.optLong("uid") == uid && f.optInt("is_replied") == 1 && f.optInt("is_read") == 0) {
				feedback++;
			}
		}
		for (JSONObject b : state.table("bills")) {
			if (b.optLong("uid") == uid && b.optInt("read") == 0) {
				wallet++;
			}
		}
		return Reply.ok(Reply.obj("system", system, "sns", sns, "feedback", feedback, "wallet_tally", wallet,
				"current", LocalDateTime.now().format(TIME)));
	}

	/**
	 * Checks the user in for today: status new (first ever), continous (checked in yesterday),
	 * break (a day missed) or checked (already today); a check-in pays that day's credit.
	 */
	private JSONObject checkIn(Request r) throws JSONException {
		JSONObject user = r.user();
		JSONArray days = user.optJSONArray("check_ins");
		if (days == null) {
			days = new JSONArray();
			user.put("check_ins", days);
		}
		LocalDate today = LocalDate.now();
		LocalDate last = days.length() == 0 ? null : LocalDate.parse(days.getString(days.length() - 1));
		String status;
		if (last == null) {
			status = "new";
		} else if (last.equals(today)) {
			status = "checked";
		} else if (last.equals(today.minusDays(1))) {
			status = "continous";
		} else {
			status = "break";
		}
		if (!"checked".equals(status)) {
			days.put(today.toString());
		}
		int streak = 0;
		for (LocalDate d = today; streak < days.length()
				&& days.getString(days.length() - 1 - streak).equals(d.toString()); d = d.minusDays(1)) {
			streak++;
		}
		JSONArray table = app().getJSONArray("sign_credits");
		JSONArray credits = new JSONArray();
		for (int i = 0; i < Math.max(30, streak); i++) {
			credits.put(table.getDouble(Math.min(i, table.length() - 1)));
		}
		if (!"checked".equals(status)) {
			state.add("bills", Reply.obj("uid", user.getLong("id"), "type", "sign_in", "type_name", "签到",
					"desc", "连续签到" + streak + "天", "credit", credits.getDouble(streak - 1), "status", "pass",
					"submit_time", LocalDateTime.now().format(TIME), "read", 0));
		}
		return Reply.ok(Reply.obj("status", status, "sign_day", streak, "credits", credits));
	}

	private JSONObject appInit(Request r) throws JSONException {
		JSONArray tabs = new JSONArray();
		for (JSONObject c : state.table("idea_categories")) {
			tabs.put(Reply.obj("key", c.getString("key"), "text", c.getString("name"), "icon", c.optString("icon")));
		}
		JSONObject app = app();
		return Reply.ok(Reply.obj("ideas_tabs", tabs, "menu_tab", app.getJSONArray("menu_tab"),
				"share_binding_bonus", app.getDouble("share_binding_bonus"),
				"binding_bonus_parent", app.getDouble("binding_bonus_parent"),
				"binding_bonus_child", app.getDouble("binding_bonus_child")));
	}

	/** Compares the app's version (v) with the newest one; below force_below the update is forced. */
	private JSONObject versionUpdate(Request r) throws JSONException {
		JSONObject version = app().getJSONObject("version");
		String v = r.need("v");
		return Reply.ok(Reply.obj("update", compare(v, version.getString("ver")) < 0 ? 1 : 0,
				"ver", version.getString("ver"), "url", version.getString("url"), "msg", version.getString("msg"),
				"force", compare(v, version.getString("force_below")) < 0 ? 1 : 0));
	}

	/** The file at version_update's url: 256 KiB made of the version's name, standing in for the apk. */
	private byte[] updatePackage() {
		byte[] name = app().optJSONObject("version").optString("ver").getBytes(StandardCharsets.UTF_8);
		byte[] apk = new byte[256 * 1024];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = name[i % name.length];
		}
		return apk;
	}

	/** The splash images of the newest entry dated on or before date (yyyyMMdd). */
	private JSONObject screenImage(Request r) throws JSONException {
		String date = r.need("date");
		JSONArray splash = app().getJSONArray("splash");
		JSONObject best = null;
		for (int i = 0; i < splash.length(); i++) {
			JSONObject s = splash.getJSONObject(i);
			if (s.getString("date").compareTo(date) <= 0
					&& (best == null || s.getString("date").compareTo(best.getString("date")) > 0)) {
				best = s;
			}
		}
		return Reply.ok(best);
	}

	private JSONObject app() {
		return state.app;
	}

	private JSONObject byEmail(String email) {
		for (JSONObject u : state.table("users")) {
			if (email.equalsIgnoreCase(u.optString("email"))) {
				return u;
			}
		}
		return null;
	}

	/** Compares dotted versions by number: "2.1.3" < "2.10". */
	private static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? number(x[i]) : 0;
			int q = i < y.length ? number(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	/** The leading digits of a version part: "3-beta" is 3. */
	private static int number(String part) {
		String digits = part.replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
