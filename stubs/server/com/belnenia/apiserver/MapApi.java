package com.belnenia.apiserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps (JOBS C1-C4): what lies in the map's bounds (get_near: shops, malls, goods, the user's
 * favourites, the editors' picks), the shops of a brand, of a look and of a goods item, and the
 * mall list; each with its distance from the phone's lat/lng (OutPacket's common parameters).
 * A shop sells the goods of its brand and of the brand's sub_brands (a buyer shop); a brand with
 * a "gvip" card makes its shops gvip; a discount counts at the shops it names (none: all the
 * brand's shops).
 */
public final class MapApi implements ApiServer.Area {

	private ApiState state;

	@Override
	public void register(ApiServer server) {
		state = server.state();
		server.route("/map/get_near", this::getNear);
		server.route("/map/get_shops", this::getShops);
		server.route("/map/shops_by_item", this::shopsByItem);
		server.route("/brand/get_mall_list", this::mallList);
	}

	/** enter=shop|mall|item|favorite|feature, the bounds as "lat,lng" corners, keyword and filter. */
	private JSONObject getNear(Request r) throws JSONException {
		double[] ne = corner(r, "north_east");
		double[] sw = corner(r, "south_west");
		String keyword = r.param("keyword") == null ? "" : r.param("keyword").trim().toLowerCase(Locale.ROOT);
		String filter = r.param("filter") == null ? "" : r.param("filter");
		List<JSONObject> shops = new ArrayList<JSONObject>();
		for (JSONObject shop : state.table("shops")) {
			if (inBounds(shop, ne, sw)) {
				shops.add(shop);
			}
		}
		JSONArray data = new JSONArray();
		switch (r.need("enter")) {
		case "shop":
			for (JSONObject shop : r.nearestFirst(shops)) {
				JSONObject brand = brandOf(shop);
				if (matches(keyword, shop.optString("name"), brand) && passes(filter, shop, null)) {
					data.put(shopJson(r, shop));
				}
			}
			break;
		case "mall":
			List<JSONObject> malls = new ArrayList<JSONObject>();
			for (JSONObject mall : state.table("malls")) {
				if (inBounds(mall, ne, sw) && mallMatches(keyword, filter, mall)) {
					malls.add(mall);
				}
			}
			for (JSONObject mall : r.nearestFirst(malls)) {
				JSONObject json = mallJson(r, mall);
				json.put("mall_description", mall.optString("desc"));
				json.put("mall_discount_count", json.remove("discount_count"));
				json.put("mall_distance", json.remove("distance"));
				data.put(json);
			}
			break;
		case "item":
			for (JSONObject shop : r.nearestFirst(shops)) {
				JSONObject brand = brandOf(shop);
				for (JSONObject item : goodsOf(shop)) {
					JSONObject itemBrand = state.find("brands", item.optLong("brand_id"));
					if (matches(keyword, item.optString("name"), itemBrand) && passes(filter, shop, item)) {
						JSONObject json = itemJson(item, "item_image");
						JSONObject shopJson = shopJson(r, shop);
						shopJson.put("gvip_cnt", shopJson.remove("gvip"));
						shopJson.put("discount_cnt", shopJson.remove("discount"));
						shopJson.put("brand_desc", brand == null ? "" : brand.optString("desc"));
						json.put("shop", shopJson);
						data.put(json);
					}
				}
			}
			break;
		case "favorite":
			JSONObject user = r.user();
			for (JSONObject shop : r.nearestFirst(shops)) {
				List<JSONObject> goods = new ArrayList<JSONObject>();
				for (JSONObject item : goodsOf(shop)) {
					if (ApiState.contains(user.optJSONArray("favorite_items"), item.optLong("id"))) {
						goods.add(item);
					}
				}
				// a favourite shop that sells none of the favourite goods shows what it sells
				if (goods.isEmpty() && ApiState.contains(user.optJSONArray("favorite_shops"), shop.optLong("id"))) {
					goods = goodsOf(shop);
				}
				if (!goods.isEmpty()) {
					data.put(shopWithGoods(r, shop, goods));
				}
			}
			break;
		case "feature":
			// the editors' picks: the goods of the daily looks
			List<Long> picks = new ArrayList<Long>();
			for (JSONObject look : state.table("looks")) {
				JSONArray ids = look.optJSONArray("item_ids");
				for (int i = 0; ids != null && i < ids.length(); i++) {
					picks.add(ids.getLong(i));
				}
			}
			for (JSONObject shop : r.nearestFirst(shops)) {
				List<JSONObject> goods = new ArrayList<JSONObject>();
				for (JSONObject item : goodsOf(shop)) {
					if (picks.contains(item.optLong("id"))) {
						goods.add(item);
					}
				}
				if (!goods.isEmpty()) {
					data.put(shopWithGoods(r, shop, goods));
				}
			}
			break;
		default:
			throw new Reply.Error(Reply.BAD_VALUE, "参数不正确：enter");
		}
		return Reply.ok(data);
	}

	/** enter=brand&brand_id: the brand's shops; enter=look&look_id: the shops that sell the look's goods. */
	private JSONObject getShops(Request r) throws JSONException {
		JSONArray data = new JSONArray();
		if ("brand".equals(r.need("enter"))) {
			JSONObject brand = state.need("brands", r.longParam("brand_id", 0));
			List<JSONObject> shops = new ArrayList<JSONObject>();
			for (JSONObject shop : state.table("shops")) {
				if (shop.optLong("brand_id") == brand.getLong("id")) {
					shops.add(shop);
				}
			}
			for (JSONObject shop : r.nearestFirst(shops)) {
				JSONObject json = shopJson(r, shop);
				json.put("brand_desc", brand.optString("desc"));
				json.put("brand_banner", brand.optString("banner"));
				json.put("rebate_count", brand.has("rebate") ? 1 : 0);
				data.put(json);
			}
		} else if ("look".equals(r.need("enter"))) {
			JSONArray ids = state.need("looks", r.longParam("look_id", 0)).optJSONArray("item_ids");
			for (JSONObject shop : r.nearestFirst(state.table("shops"))) {
				List<JSONObject> goods = new ArrayList<JSONObject>();
				for (JSONObject item : goodsOf(shop)) {
					if (ApiState.contains(ids, item.optLong("id"))) {
						goods.add(item);
					}
				}
				if (!goods.isEmpty()) {
					data.put(shopWithGoods(r, shop, goods));
				}
			}
		} else {
			throw new Reply.Error(Reply.BAD_VALUE, "参数不正确：enter");
		}
		return Reply.ok(data);
	}

	/** The shops that sell one goods item, nearest first. */
	private JSONObject shopsByItem(Request r) throws JSONException {
		JSONObject item = state.need("items", r.longParam("item_id", 0));
		JSONArray data = new JSONArray();
		for (JSONObject shop : r.nearestFirst(state.table("shops"))) {
			if (goodsOf(shop).contains(item)) {
				data.put(shopJson(r, shop));
			}
		}
		return Reply.ok(data);
	}

	/** The malls of the user's city (all malls for a city that has none), nearest first. */
	private JSONObject mallList(Request r) throws JSONException {
		List<JSONObject> malls = new ArrayList<JSONObject>();
		for (JSONObject mall : state.table("malls")) {
			if (r.city().equals(mall.optString("city"))) {
				malls.add(mall);
			}
		}
		if (malls.isEmpty()) {
			malls.addAll(state.table("malls"));
		}
		JSONArray data = new JSONArray();
		for (JSONObject mall : r.nearestFirst(malls)) {
			data.put(mallJson(r, mall));
		}
		return Reply.ok(data);
	}

	private static double[] corner(Request r, String name) {
		String[] parts = r.need(name).split(",");
		try {
			return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
		} catch (RuntimeException e) {
			throw new Reply.Error(Reply.BAD_VALUE, "参数不正确：" + name);
		}
	}

	private static boolean inBounds(JSONObject row, double[] ne, double[] sw) {
		double lat = row.optDouble("lat"), lng = row.optDouble("lng");
		return lat <= ne[0] && lat >= sw[0] && lng <= ne[1] && lng >= sw[1];
	}

	private JSONObject brandOf(JSONObject shop) {
		return state.find("brands", shop.optLong("brand_id"));
	}

	/** The goods a shop sells: its brand's and, for a buyer shop, its sub-brands'. */
	private List<JSONObject> goodsOf(JSONObject shop) {
		JSONObject brand = brandOf(shop);
		JSONArray subs = brand == null ? null : brand.optJSONArray("sub_brands");
		List<JSONObject> goods = new ArrayList<JSONObject>();
		for (JSONObject item : state.table("items")) {
			long b = item.optLong("brand_id");
			if (b == shop.optLong("brand_id") || ApiState.contains(subs, b)) {
				goods.add(item);
			}
		}
		return goods;
	}

	private boolean isGvip(JSONObject shop) {
		JSONObject brand = brandOf(shop);
		return brand != null && brand.has("gvip");
	}

	/** The discounts that hold at a shop; with an item, only those on that item. */
	private int discounts(JSONObject shop, JSONObject item) {
		int count = 0;
		for (JSONObject d : state.table("discounts")) {
			JSONArray shopIds = d.optJSONArray("shop_ids");
			boolean atShop = d.optLong("brand_id") == shop.optLong("brand_id")
					&& (shopIds == null || shopIds.length() == 0 || ApiState.contains(shopIds, shop.optLong("id")));
			if (atShop && (item == null || ApiState.contains(d.optJSONArray("item_ids"), item.optLong("id")))) {
				count++;
			}
		}
		return count;
	}

	/** The app's discount filter: "" all, "gvip" privilege only, "both" discount or privilege. */
	private boolean passes(String filter, JSONObject shop, JSONObject item) {
		if ("gvip".equals(filter)) {
			return isGvip(shop);
		}
		if ("both".equals(filter)) {
			return isGvip(shop) || discounts(shop, item) > 0;
		}
		return true;
	}

	private static boolean matches(String keyword, String name, JSONObject brand) {
		if (keyword.isEmpty() || name.toLowerCase(Locale.ROOT).contains(keyword)) {
			return true;
		}
		for (String key : new String[] { "name", "display_name", "cn_name" }) {
			if (brand != null && !brand.optString(key).isEmpty()
					&& brand.optString(key).toLowerCase(Locale.ROOT).contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	private List<JSONObject> shopsIn(JSONObject mall) {
		List<JSONObject> shops = new ArrayList<JSONObject>();
		for (JSONObject shop : state.table("shops")) {
			if (shop.optLong("mall_id") == mall.optLong("id")) {
				shops.add(shop);
			}
		}
		return shops;
	}

	/**
	 * A mall matches by its name or a brand in it, and passes the filter by its shops (or its own
	 * promotion); "mall_discount" by its own promotion only.
	 */
	private boolean mallMatches(String keyword, String filter, JSONObject mall) {
		boolean named = matches(keyword, mall.optString("name"), null);
		boolean passed = "both".equals(filter) && mall.has("promotion");
		for (JSONObject shop : shopsIn(mall)) {
			named = named || matches(keyword, "", brandOf(shop));
			passed = passed || passes(filter, shop, null);
		}
		if ("mall_discount".equals(filter)) {
			passed = mall.has("promotion");
		}
		return named && (filter.isEmpty() || passed);
	}

	private JSONObject shopJson(Request r, JSONObject shop) throws JSONException {
		JSONObject brand = brandOf(shop);
		return Reply.obj("shop_id", shop.getLong("id"), "shop_name", shop.optString("name"),
				"shop_address", shop.optString("address"), "shop_tel", shop.optString("tel"),
				"shop_lat", shop.optDouble("lat"), "shop_lng", shop.optDouble("lng"), "shop_city", shop.optString("city"),
				"shop_distance", r.distanceTo(shop), "is_buyer_shop", shop.optInt("buyer_shop"),
				"gvip", isGvip(shop) ? 1 : 0, "discount", discounts(shop, null),
				"brand_id", shop.optLong("brand_id"),
				"brand_display_name", brand == null ? "" : brand.optString("display_name"),
				"brand_image", brand == null ? "" : brand.optString("image"),
				"brand_function_banner", brand == null ? "" : brand.optString("banner"));
	}

	private JSONObject itemJson(JSONObject item, String imageKey) throws JSONException {
		JSONObject brand = state.find("brands", item.optLong("brand_id"));
		JSONArray images = item.optJSONArray("images");
		JSONArray desc = item.optJSONArray("desc");
		List<String> lines = new ArrayList<String>();
		for (int i = 0; desc != null && i < desc.length(); i++) {
			lines.add(desc.optString(i));
		}
		return Reply.obj("item_id", item.getLong("id"), "item_name", item.optString("name"),
				"item_desc", String.join("，", lines),
				"item_price", item.optDouble("price"), "brand_id", item.optLong("brand_id"),
				"brand_name", brand == null ? "" : brand.optString("display_name"),
				imageKey, images == null || images.length() == 0 ? "" : images.optString(0));
	}

	private JSONObject shopWithGoods(Request r, JSONObject shop, List<JSONObject> goods) throws JSONException {
		JSONObject brand = brandOf(shop);
		JSONObject json = shopJson(r, shop);
		json.put("brand_desc", brand == null ? "" : brand.optString("desc"));
		json.put("brand_banner", brand == null ? "" : brand.optString("banner"));
		JSONArray items = new JSONArray();
		for (JSONObject item : goods) {
			items.put(itemJson(item, "item_image_small"));
		}
		json.put("items", items);
		return json;
	}

	/** A mall as MallDiscountListParser reads it. */
	private JSONObject mallJson(Request r, JSONObject mall) throws JSONException {
		int shopDiscounts = 0, gvips = 0;
		Map<Long, Boolean> brands = new LinkedHashMap<Long, Boolean>();
		for (JSONObject shop : shopsIn(mall)) {
			shopDiscounts += discounts(shop, null) > 0 ? 1 : 0;
			gvips += isGvip(shop) ? 1 : 0;
			brands.put(shop.optLong("brand_id"), true);
		}
		int coupons = 0;
		for (JSONObject c : state.table("coupons")) {
			if (brands.containsKey(c.optLong("brand_id")) && !"expired".equals(c.optString("status"))) {
				coupons++;
			}
		}
		return Reply.obj("mall_id", mall.getLong("id"), "mall_name", mall.optString("name"),
				"mall_image", mall.optString("image"), "mall_banner", mall.optString("banner"),
				"mall_city", mall.optString("city"), "mall_address", mall.optString("address"),
				"mall_tel", mall.optString("tel"), "mall_lat", mall.optDouble("lat"), "mall_lng", mall.optDouble("lng"),
				"discount_count", mall.has("promotion") ? 1 : 0, "shop_discount_count", shopDiscounts,
				"coupont_count", coupons, "gvip_count", gvips, "distance", r.distanceTo(mall));
	}
}
