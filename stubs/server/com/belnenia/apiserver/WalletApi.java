package com.belnenia.apiserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wallet and receipts (JOBS F1-F6): the wallet's summary and its bills (tally), the bills read,
 * the spending password, the brands that take receipts with their shops, rebate and promo codes,
 * a receipt posted with its photos, the exchange shop and its items, cashing out and exchanging,
 * the wallet account and activating the wallet.
 * <p>
 * The wallet is kept by the bills table alone, the one AccountApi's check-in adds to as well:
 * ApiState.credits sums a user's bills. A posted receipt is a "credit" bill, pending until it is
 * checked; a cashing or exchange is a bill of minus the item's credit, "draw" (taken at once).
 */
public final class WalletApi implements ApiServer.Area {

	/** is_set_password: no password yet (PasswordActivity then sets one). */
	static final int NO_PASSWORD = 40001;
	static final int WRONG_PASSWORD = 40002;
	static final int PASSWORD_MISMATCH = 40003;
	static final int NOT_ENOUGH_CREDIT = 40004;
	static final int SOLD_OUT = 40005;
	/** The brand takes no receipts, or the promo code is not one of the brand's. */
	static final int NO_REBATE = 40006;
	static final int BAD_PROMO = 40007;
	static final int WALLET_INACTIVE = 40008;

	/** Bill types that take credit out of the wallet (the exchange shop's item types). */
	private static final List<String> SPENDING = List.of("cashing", "coupon", "credit_card", "goods");
	private static final Map<String, String> CHANNELS = Map.of("alipay", "支付宝", "wechat", "微信",
			"union_pay", "银联");

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** EditRecieptActivity sends the receipt's date as y/M/d, e.g. 2026/3/8. */
	private static final DateTimeFormatter BILL_DATE = DateTimeFormatter.ofPattern("y/M/d");

	private ApiServer server;
	private ApiState state;

	@Override
	public void register(ApiServer server) {
		this.server = server;
		state = server.state();
		server.route("/v2/wallet/get_wallet_summay", this::summary);
		server.route("/v2/wallet/get_wallet_tally", this::tally);
		server.route("/v2/wallet/read_wallet_msg", this::read);
		server.route("/v2/wallet/is_set_password", this::isSetPassword);
		server.route("/v2/wallet/set_password", this::setPassword);
		server.route("/v2/wallet/check_password", this::checkPassword);
		server.route("/v2/brand/get_gvip_brands_detail", this::receiptBrands);
		server.route("/v2/brand/get_brand_all_shops", this::brandShops);
		server.route("/v2/brand/get_brand_rebate", r -> rebate(r, null));
		server.route("/v2/brand/check_brand_promo", r -> rebate(r, r.need("promo_code")));
		server.route("/v2/wallet/save_bill", this::saveBill);
		server.route("/v2/wallet/get_bill", r -> Reply.ok(billJson(bill(r, false))));
		server.route("/v2/wallet/credit_shop", this::creditShop);
		server.route("/v2/wallet/get_credit_item", this::creditItem);
		server.route("/v2/wallet/save_cashing", this::saveCashing);
		server.route("/v2/wallet/get_cashing", r -> Reply.ok(cashingJson(bill(r, true))));
		server.route("/v2/wallet/get_wallet_account", this::account);
		server.route("/v2/wallet/active_wallet", this::activeWallet);
	}

	private JSONObject summary(Request r) throws JSONException {
		double[] credits = state.credits(r.user().getLong("id"));
		return Reply.ok(Reply.obj("available_credit", round(credits[0]), "pending_credit", round(credits[1])));
	}

	/** The user's bills, newest first, a page of page_size. */
	private JSONObject tally(Request r) throws JSONException {
		List<JSONObject> bills = billsOf(r.user().getLong("id"));
		bills.sort(Comparator.comparing((JSONObject b) -> b.optString("submit_time"))
				.thenComparingLong(b -> b.optLong("id")).reversed());
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject b : bills) {
			String type = b.optString("type");
			// the list shows what was spent as "-" and a positive amount
			double credit = SPENDING.contains(type) ? Math.abs(b.optDouble("credit", 0)) : b.optDouble("credit", 0);
			rows.add(Reply.obj("tally_id", String.valueOf(b.getLong("id")), "type", type,
					"type_name", b.optString("type_name"), "desc", b.optString("desc"),
					"submit_time", b.optString("submit_time"), "status", b.optString("status"), "credit", credit));
		}
		return Reply.ok(Reply.page(rows, r.intParam("page", 1), r.intParam("page_size", 20)));
	}

	/** Marks all the user's bills read (check_new_msg counts the unread ones as wallet_tally). */
	private JSONObject read(Request r) throws JSONException {
		for (JSONObject b : billsOf(r.user().getLong("id"))) {
			b.put("read", 1);
		}
		return Reply.ok(null);
	}

	private JSONObject isSetPassword(Request r) {
		if (r.user().optString("wallet_password").isEmpty()) {
			throw new Reply.Error(NO_PASSWORD, "尚未设置消费密码");
		}
		return Reply.ok(null);
	}

	private JSONObject setPassword(Request r) throws JSONException {
		JSONObject user = r.user();
		String password = r.need("password");
		if (!password.equals(r.param("password_conf"))) {
			throw new Reply.Error(PASSWORD_MISMATCH, "两次消费密码不一致");
		}
		user.put("wallet_password", password);
		return Reply.ok(null, "消费密码已设置");
	}

	private JSONObject checkPassword(Request r) {
		checkPassword(r.user(), r.need("password"));
		return Reply.ok(null);
	}

	private static void checkPassword(JSONObject user, String password) {
		String set = user.optString("wallet_password");
		if (set.isEmpty() || !set.equals(password)) {
			throw new Reply.Error(WRONG_PASSWORD, "消费密码不正确");
		}
	}

	/** The brands that take receipts (those with a rebate), the announcement and the ads. */
	private JSONObject receiptBrands(Request r) throws JSONException {
		JSONObject user = r.userOrNull();
		JSONArray unlocked = user == null ? null : user.optJSONArray("unlocked_brands");
		JSONArray brands = new JSONArray();
		for (JSONObject brand : state.table("brands")) {
			JSONObject rebate = brand.optJSONObject("rebate");
			if (rebate == null) {
				continue;
			}
			long id = brand.getLong("id");
			boolean locked = rebate.optInt("locked") == 1 && !ApiState.contains(unlocked, id);
			brands.put(Reply.obj("brand_id", id, "display_name", brand.optString("display_name"),
					"brand_name", brand.optString("name"), "brand_image", brand.optString("image"),
					"rebate_desc", rebate.optString("desc"), "new", rebate.optInt("new"), "lock_status", locked ? 1 : 0,
					"shop_count", shopsOf(id).size(), "slug", brand.optString("slug"),
					"retroactive_date", rebate.optInt("retroactive_days"), "brand_tag", rebate.optJSONArray("tags"),
					"hot", brand.optInt("hot")));
		}
		JSONArray ads = new JSONArray();
		JSONArray appAds = state.app.optJSONArray("ads");
		for (int i = 0; appAds != null && i < appAds.length(); i++) {
			JSONObject ad = appAds.getJSONObject(i);
			ads.put(Reply.obj("image", ad.optString("image"), "banner", ad.optString("banner"),
					"url", ad.optString("url"), "share_url", ad.optString("share_url")));
		}
		return Reply.ok(Reply.obj("announcement", state.app.optString("gvip_announcement"), "brands", brands, "ad", ads));
	}

	/** A brand's shops by city, nearest city first, each city's shops by distance from the phone. */
	private JSONObject brandShops(Request r) throws JSONException {
		long brandId = state.need("brands", r.longParam("brand_id", 0)).getLong("id");
		List<JSONObject> shops = shopsOf(brandId);
		shops.sort(Comparator.comparingDouble(s -> distance(r, s)));
		Map<String, JSONArray> cities = new LinkedHashMap<String, JSONArray>();
		for (JSONObject shop : shops) {
			cities.computeIfAbsent(shop.optString("city"), c -> new JSONArray()).put(Reply.obj("shop_id",
					shop.getLong("id"), "shop_name", shop.optString("name"), "distance", Math.round(distance(r, shop)),
					"brand_id", brandId));
		}
		JSONArray data = new JSONArray();
		for (Map.Entry<String, JSONArray> city : cities.entrySet()) {
			data.put(Reply.obj("city", city.getKey(), "city_name", cityName(city.getKey()), "shops", city.getValue()));
		}
		return Reply.ok(data);
	}

	/** The credit a receipt of price earns at the brand, with the promo code's rate when given. */
	private JSONObject rebate(Request r, String promo) throws JSONException {
		JSONObject rebate = rebateOf(state.need("brands", r.longParam("brand_id", 0)));
		double rate = promo == null ? rebate.getDouble("rate") : promoRate(rebate, promo);
		String desc = promo == null ? rebate.optString("desc") : "优惠码" + promo + "：消费返" + percent(rate);
		return Reply.ok(Reply.obj("credit", round(price(r) * rate), "notice", "", "end_date", rebate.optString("end"),
				"desc", desc));
	}

	/** A receipt with its photos (files0, files1, ...): a pending credit bill. */
	private JSONObject saveBill(Request r) throws JSONException {
		JSONObject user = activeUser(r);
		JSONObject brand = state.need("brands", r.longParam("brand_id", 0));
		JSONObject rebate = rebateOf(brand);
		double price = price(r);
		LocalDate date;
		try {
			date = LocalDate.parse(r.need("date"), BILL_DATE);
		} catch (DateTimeParseException e) {
			throw new Reply.Error(Reply.BAD_VALUE, "参数不正确：date");
		}
		long shopId = r.longParam("shop_id", 0);
		if (shopId != 0 && state.need("shops", shopId).optLong("brand_id") != brand.getLong("id")) {
			throw new Reply.Error(Reply.NOT_FOUND, "门店不存在");
		}
		if (r.files().isEmpty()) {
			throw new Reply.Error(Reply.MISSING_FIELD, "请上传小票照片");
		}
		String promo = r.param("promo_code") == null ? "" : r.param("promo_code");
		double promoRate = promo.isEmpty() ? 0 : promoRate(rebate, promo);
		double rate = promo.isEmpty() ? rebate.getDouble("rate") : promoRate;
		String now = LocalDateTime.now().format(TIME);
		JSONObject bill = state.add("bills", Reply.obj("uid", user.getLong("id"), "type", "credit", "type_name", "拍小票",
				"desc", brand.optString("display_name"), "credit", round(price * rate), "status", "pending",
				"submit_time", now, "update_time", now, "read", 1, "brand_id", brand.getLong("id"), "shop_id", shopId,
				"user_price", price, "bill_price", price, "check_price", 0, "bill_date", date.toString(),
				"brand_rebate", rebate.getDouble("rate"), "promo", promo, "promo_rebate", promoRate, "notice", "",
				"comment", r.param("comment") == null ? "" : r.param("comment")));
		// the photos are kept for the run and served where the bill's image urls point
		JSONArray images = new JSONArray();
		for (byte[] photo : r.files().values()) {
			String path = "/img/bill/" + bill.getLong("id") + "_" + images.length() + ".jpg";
			server.download(path, q -> photo);
			images.put("https://api.example" + path);
		}
		bill.put("images", images);
		bill.put("photos", new ArrayList<byte[]>(r.files().values()));
		return Reply.ok(billJson(bill), "小票已提交，等待审核");
	}

	/**
	 * The exchange shop: what the wallet's credit buys (cashing, coupons, cards, goods); for a
	 * signed-in user, as every wallet path (the cash tab's summary reads the user's credit with it).
	 */
	private JSONObject creditShop(Request r) throws JSONException {
		r.user();
		JSONArray data = new JSONArray();
		for (JSONObject item : state.table("exchange")) {
			data.put(itemJson(item));
		}
		return Reply.ok(data);
	}

	private JSONObject creditItem(Request r) throws JSONException {
		r.user();
		return Reply.ok(itemJson(state.need("exchange", r.longParam("sid", 0))));
	}

	/** Cashes out or exchanges nums of item sid with the spending password: a bill of minus its credit. */
	private JSONObject saveCashing(Request r) throws JSONException {
		JSONObject user = activeUser(r);
		JSONObject item = state.need("exchange", r.longParam("sid", 0));
		checkPassword(user, r.need("password"));
		String name = r.need("name");
		String contact = r.need("contact");
		int nums = Math.max(1, r.intParam("nums", 1));
		if (item.optInt("on_sell") < nums) {
			throw new Reply.Error(SOLD_OUT, "已兑完");
		}
		double cost = round(item.getDouble("credit") * nums);
		if (state.credits(user.getLong("id"))[0] < cost) {
			throw new Reply.Error(NOT_ENOUGH_CREDIT, "码币不足");
		}
		String type = r.param("type") == null || r.param("type").isEmpty() ? item.optString("type") : r.param("type");
		String now = LocalDateTime.now().format(TIME);
		JSONObject bill = state.add("bills", Reply.obj("uid", user.getLong("id"), "type", type,
				"type_name", "cashing".equals(type) ? "提现" : "兑换", "desc", item.optString("subject"), "credit", -cost,
				"status", "draw", "submit_time", now, "update_time", now, "read", 1, "sid", item.getLong("id"),
				"channel", r.param("channel") == null ? "" : r.param("channel"), "name", name,
				"account", r.param("account"), "contact", contact, "address", r.param("address"),
				"email", r.param("email"), "nums", nums));
		item.put("on_sell", item.optInt("on_sell") - nums);
		return Reply.ok(Reply.obj("tally_id", String.valueOf(bill.getLong("id")), "uid", user.getLong("id"),
				"credit", cost, "available_credit", round(state.credits(user.getLong("id"))[0]), "status", "draw"),
				"提交成功");
	}

	/** The user's cash-out account as CashInfoParser reads it (PersonInfoActivity). */
	private JSONObject account(Request r) throws JSONException {
		JSONObject user = r.user();
		JSONObject a = user.optJSONObject("wallet_account");
		if (a == null) {
			a = new JSONObject();
		}
		JSONObject json = Reply.obj("uid", user.getLong("id"), "submit_time", "", "item", Reply.obj("ship_day", 0));
		for (String key : new String[] { "name", "account", "contact", "address", "email", "alipay", "wechat", "union_pay" }) {
			json.put(key, a.optString(key));
		}
		return Reply.ok(json);
	}

	/** The activation code is a user's friendship code (the uid, as the invite code is). */
	private JSONObject activeWallet(Request r) throws JSONException {
		JSONObject user = r.user();
		JSONObject owner = state.find("users", r.longParam("active_code", 0));
		if (owner == null || owner == user) {
			throw new Reply.Error(AccountApi.WRONG_INVITER, "激活码不正确");
		}
		user.put("wallet_active", 1);
		return Reply.ok(null, "钱包已激活");
	}

	/** The signed-in user's bill tally_id: a receipt, or (cashing) a cashing or exchange. */
	private JSONObject bill(Request r, boolean cashing) {
		long uid = r.user().optLong("id");
		JSONObject bill = state.find("bills", r.longParam("tally_id", 0));
		if (bill == null || bill.optLong("uid") != uid
				|| (cashing ? !SPENDING.contains(bill.optString("type")) : !"credit".equals(bill.optString("type")))) {
			throw new Reply.Error(Reply.NOT_FOUND, "流水不存在");
		}
		return bill;
	}

	/** A receipt bill as RecieptInfoParser reads it. */
	private JSONObject billJson(JSONObject bill) throws JSONException {
		JSONObject brand = state.find("brands", bill.optLong("brand_id"));
		JSONObject json = Reply.obj("tally_id", String.valueOf(bill.getLong("id")), "uid", bill.optLong("uid"),
				"user_price", bill.optDouble("user_price", 0), "bill_price", bill.optDouble("bill_price", 0),
				"bill_date", bill.optString("bill_date"), "check_price", bill.optDouble("check_price", 0),
				"brand_rebate", bill.optDouble("brand_rebate", 0), "promo", bill.optString("promo"),
				"promo_rebate", bill.optDouble("promo_rebate", 0), "credit", bill.optDouble("credit", 0),
				"available_credit", round(state.credits(bill.optLong("uid"))[0]),
				"image", bill.optJSONArray("images") == null ? new JSONArray() : bill.optJSONArray("images"),
				"notice", bill.optString("notice"), "submit_time", bill.optString("submit_time"),
				"update_time", epoch(bill.optString("update_time")), "status", bill.optString("status"));
		if (brand != null) {
			json.put("brand", Reply.obj("brand_id", brand.getLong("id"), "display_name", brand.optString("display_name"),
					"brand_name", brand.optString("name"), "brand_image", brand.optString("image")));
			JSONObject rebate = brand.optJSONObject("rebate");
			if (rebate != null) {
				json.put("rebate_detail", Reply.obj("end_date", rebate.optString("end"), "desc", rebate.optString("desc")));
			}
		}
		return json;
	}

	/** A cashing or exchange bill as CashInfoParser reads it. */
	private JSONObject cashingJson(JSONObject bill) throws JSONException {
		JSONObject item = state.find("exchange", bill.optLong("sid"));
		int shipDay = item == null ? 0 : item.optInt("ship_day");
		String channel = bill.optString("channel");
		String info = "draw".equals(bill.optString("status")) ? "申请已提交，预计" + shipDay + "个工作日内处理"
				: "arrives".equals(bill.optString("status")) ? "已到账，请查收" : "处理中";
		return Reply.obj("tally_id", String.valueOf(bill.getLong("id")),
				"uid", bill.optLong("uid"), "type", bill.optString("type"), "sid", bill.optLong("sid"),
				"credit", (int) Math.round(Math.abs(bill.optDouble("credit", 0))),
				"price", item == null ? 0 : item.optLong("price") * bill.optInt("nums", 1), "cash_channel", channel,
				"channel_name", CHANNELS.getOrDefault(channel, channel), "name", bill.optString("name"),
				"account", bill.optString("account"), "contact", bill.optString("contact"),
				"address", bill.optString("address"), "email", bill.optString("email"),
				"update_time", epoch(bill.optString("update_time")), "submit_time", bill.optString("submit_time"),
				"status", bill.optString("status"), "url", "", "info", info, "card_password", "", "card_code", "",
				"notice_info", "", "item", Reply.obj("ship_day", shipDay));
	}

	/** An exchange shop item as ExchangeMallListParser reads it. */
	private static JSONObject itemJson(JSONObject item) throws JSONException {
		return Reply.obj("sid", item.getLong("id"), "subject", item.optString("subject"), "image", item.optString("image"),
				"url", item.optString("url"), "hot", item.optInt("hot"), "type", item.optString("type"),
				"price", item.optDouble("price", 0), "credit", item.optDouble("credit", 0), "desc", item.optString("desc"),
				"on_sell_nums", item.optInt("on_sell"));
	}

	private JSONObject activeUser(Request r) {
		JSONObject user = r.user();
		if (user.optInt("wallet_active") != 1) {
			throw new Reply.Error(WALLET_INACTIVE, "请先激活钱包");
		}
		return user;
	}

	private static JSONObject rebateOf(JSONObject brand) {
		JSONObject rebate = brand.optJSONObject("rebate");
		if (rebate == null) {
			throw new Reply.Error(NO_REBATE, "该品牌暂不支持拍小票");
		}
		return rebate;
	}

	private static double promoRate(JSONObject rebate, String code) throws JSONException {
		JSONArray promos = rebate.optJSONArray("promos");
		for (int i = 0; promos != null && i < promos.length(); i++) {
			if (promos.getJSONObject(i).optString("code").equalsIgnoreCase(code.trim())) {
				return promos.getJSONObject(i).getDouble("rate");
			}
		}
		throw new Reply.Error(BAD_PROMO, "优惠码无效");
	}

	private static double price(Request r) {
		double price = r.doubleParam("price", -1);
		if (price <= 0) {
			throw new Reply.Error(Reply.BAD_VALUE, "参数不正确：price");
		}
		return price;
	}

	private List<JSONObject> billsOf(long uid) {
		List<JSONObject> bills = new ArrayList<JSONObject>();
		for (JSONObject b : state.table("bills")) {
			if (b.optLong("uid") == uid) {
				bills.add(b);
			}
		}
		return bills;
	}

	private List<JSONObject> shopsOf(long brandId) {
		List<JSONObject> shops = new ArrayList<JSONObject>();
		for (JSONObject s : state.table("shops")) {
			if (s.optLong("brand_id") == brandId) {
				shops.add(s);
			}
		}
		return shops;
	}

	private String cityName(String key) {
		for (JSONObject c : state.table("cities")) {
			if (key.equals(c.optString("key"))) {
				return c.optString("name");
			}
		}
		return key;
	}

	private static double distance(Request r, JSONObject shop) {
		return ApiState.distance(r.lat(), r.lng(), shop.optDouble("lat"), shop.optDouble("lng"));
	}

	private static long epoch(String time) {
		try {
			return LocalDateTime.parse(time, TIME).atZone(ZoneId.systemDefault()).toEpochSecond();
		} catch (DateTimeParseException e) {
			return 0;
		}
	}

	private static String percent(double rate) {
		return Math.round(rate * 1000) / 10.0 + "%";
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}
}
