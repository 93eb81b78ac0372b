package com.belnenia.apiserver;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Discounts and shopping (JOBS B1-B8): the index page's features, the brand, mall, goods and
 * GVIP lists, the brand, mall, shop and goods pages with their offers (a brand's "gvip" card, its
 * "rebate" and the discounts that name it), brand news, brands by style, favourites (kept in the
 * user's favorite_brands, favorite_malls, favorite_shops and favorite_items) and the unlock of a
 * brand's rebate (the user's unlocked_brands). Distances are in metres from the phone's lat/lng.
 * A shop sells its brand's goods and, for a buyer shop, its sub_brands' goods; a discount holds at
 * the shops it names (none: all the brand's shops); a coupon counts until it has expired.
 */
public final class DiscountApi implements ApiServer.Area {

	/** ShopDetailActivity: "code 30002 shows its server message before closing". */
	static final int NO_SHOP = 30002;

	private ApiState state;

	@Override
	public void register(ApiServer server) {
		state = server.state();
		server.route("/map/get_person_page", this::personPage);
		server.route("/brand/get_brands", this::brands);
		server.route("/brand/get_items", this::items);
		server.route("/brand/get_gvip_brands", this::gvipBrands);
		server.route("/brand/get_style_brand", this::styleBrands);
		server.route("/brand/get_brand", this::brand);
		server.route("/ideas/get_news", this::news);
		server.route("/brand/get_mall_detail", this::mall);
		server.route("/dailylook/get_shop", this::shop);
		server.route("/dailylook/get_item", this::item);
		server.route("/brand/favorite", this::favoriteBrands);
		server.route("/user/favorite_mall", r -> favorite(r, "favorite_malls", "malls", "mall_id", true));
		server.route("/user/remove_favorite_mall", r -> favorite(r, "favorite_malls", "malls", "mall_id", false));
		server.route("/user/favorite_shop", r -> favorite(r, "favorite_shops", "shops", "shop_id", true));
		server.route("/user/remove_favorite_shop", r -> favorite(r, "favorite_shops", "shops", "shop_id", false));
		server.route("/user/favorite_item", r -> favorite(r, "favorite_items", "items", "item_id", true));
		server.route("/user/remove_favorite_item", r -> favorite(r, "favorite_items", "items", "item_id", false));
		server.route("/v2/brand/unlock_brand", this::unlock);
		server.download("/brand/bar_code", this::barCode);
	}

	/**
	 * The index tab: the ads, the user's favourite brands (like 1) and the brands with an offer at
	 * a shop of the city, the malls of the city with a promotion; each at the distance of its
	 * nearest shop in the city (0: none there).
	 */
	private JSONObject personPage(Request r) throws JSONException {
		JSONObject user = r.userOrNull();
		JSONArray ads = state.app.optJSONArray("ads");
		JSONArray adList = new JSONArray();
		for (int i = 0; ads != null && i < ads.length(); i++) {
			JSONObject ad = new JSONObject(ads.getJSONObject(i).toString());
			ad.put("type", "ad");
			adList.put(ad);
		}
		List<JSONObject> brands = new ArrayList<JSONObject>();
		for (JSONObject brand : state.table("brands")) {
			boolean liked = user != null && ApiState.contains(user.optJSONArray("favorite_brands"), brand.getLong("id"));
			long distance = nearest(r, shopsOf(brand, r.city()));
			boolean offers = brand.has("rebate") || brand.has("gvip") || !discountsOf(brand, null, null).isEmpty();
			if (liked || (distance > 0 && offers)) {
				brands.add(Reply.obj("type", "brand", "id", brand.getLong("id"), "name", brand.optString("display_name"),
						"info", offerText(brand), "image", brand.optString("image"), "banner", brand.optString("banner"),
						"distance", distance, "like", liked ? 1 : 0,
						"brand_type", brand.has("rebate") ? "credit" : brand.has("gvip") ? "gvip" : ""));
			}
		}
		brands.sort(Comparator.comparingLong(b -> b.optLong("distance") == 0 ? Long.MAX_VALUE : b.optLong("distance")));
		List<JSONObject> malls = new ArrayList<JSONObject>();
		for (JSONObject mall : state.table("malls")) {
			if (r.city().equals(mall.optString("city")) && mall.has("promotion")) {
				malls.add(Reply.obj("type", "mall", "id", mall.getLong("id"), "name", mall.optString("name"),
						"info", mall.getJSONObject("promotion").optString("subject"), "image", mall.optString("image"),
						"banner", mall.optString("banner"), "distance", r.distanceTo(mall)));
			}
		}
		malls.sort(Comparator.comparingLong(m -> m.optLong("distance")));
		return Reply.ok(Reply.obj("ad", adList, "brand", Reply.obj("list", new JSONArray(brands)),
				"mall", Reply.obj("list", new JSONArray(malls))));
	}

	/** All brands, buyer shops apart, with their offers, styles and the user's favourites. */
	private JSONObject brands(Request r) throws JSONException {
		JSONObject user = r.userOrNull();
		JSONArray normal = new JSONArray(), buyerShops = new JSONArray();
		for (JSONObject brand : state.table("brands")) {
			int promotions = 0;
			for (JSONObject shop : shopsOf(brand, null)) {
				JSONObject mall = state.find("malls", shop.optLong("mall_id"));
				promotions += mall != null && mall.has("promotion") ? 1 : 0;
			}
			JSONObject json = Reply.obj("brand_id", brand.getLong("id"), "brand_name", brand.optString("name"),
					"display_name", brand.optString("display_name"), "brand_image", brand.optString("image"),
					"brand_type", brand.optString("type"), "brand_desc", brand.optString("desc"),
					"shop_cnt", shopsOf(brand, null).size(), "coupont_count", coupons(brand).length(),
					"rebate_count", brand.has("rebate") ? 1 : 0, "gvip_count", brand.has("gvip") ? 1 : 0,
					"discount_count", discountsOf(brand, null, null).size(), "mall_promotion", promotions,
					"info", offerText(brand), "slug", brand.optString("slug"), "style", styles(brand),
					"is_hot", brand.optInt("hot"),
					"favorite", user != null && ApiState.contains(user.optJSONArray("favorite_brands"), brand.getLong("id")) ? 1 : 0);
			("buyershop".equals(brand.optString("type")) ? buyerShops : normal).put(json);
		}
		return Reply.ok(Reply.obj("brand", normal, "buyershop", buyerShops));
	}

	/**
	 * Goods by keyword (their name or their brand's) and filter ("" all, "gvip" at a gvip shop,
	 * "both" also a discount on the item there), each with its nearest shop that passes, nearest
	 * first; page from 1.
	 */
	private JSONObject items(Request r) throws JSONException {
		String keyword = r.param("keyword") == null ? "" : r.param("keyword").trim().toLowerCase(Locale.ROOT);
		String filter = r.param("filter") == null ? "" : r.param("filter");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject item : state.table("items")) {
			JSONObject brand = state.find("brands", item.optLong("brand_id"));
			if (!matches(keyword, item.optString("name"), brand)) {
				continue;
			}
			for (JSONObject shop : r.nearestFirst(sellers(item))) {
				JSONObject shopBrand = brandOf(shop);
				boolean gvip = shopBrand != null && shopBrand.has("gvip");
				int discounts = discountsOf(shopBrand, shop, item).size();
				if (filter.isEmpty() || gvip || ("both".equals(filter) && discounts > 0)) {
					JSONObject json = itemJson(item);
					json.put("shop", shopJson(r, shop).put("gvip_cnt", gvip ? 1 : 0).put("discount_cnt", discounts)
							.put("brand_banner", shopBrand == null ? "" : shopBrand.optString("banner"))
							.put("brand_desc", shopBrand == null ? "" : shopBrand.optString("desc")));
					found.add(json);
					break;
				}
			}
		}
		found.sort(Comparator.comparingLong(j -> j.optJSONObject("shop").optLong("shop_distance")));
		return Reply.ok(Reply.page(found, r.intParam("page", 1), r.intParam("page_size", 15)));
	}

	/** The brands of the GVIP card ("gvip") and those whose receipts earn a rebate ("credit"). */
	private JSONObject gvipBrands(Request r) throws JSONException {
		JSONArray data = new JSONArray();
		for (String type : new String[] { "credit", "gvip" }) {
			for (JSONObject brand : state.table("brands")) {
				JSONObject offer = brand.optJSONObject("credit".equals(type) ? "rebate" : "gvip");
				if (offer != null) {
					data.put(Reply.obj("type", type, "brand_id", brand.getLong("id"), "brand_name", brand.optString("name"),
							"display_name", brand.optString("display_name"), "brand_image", brand.optString("image"),
							"info", offer.optString("credit".equals(type) ? "desc" : "subject"), "slug", brand.optString("slug"),
							"is_buyershop", "buyershop".equals(brand.optString("type")) ? 1 : 0));
				}
			}
		}
		return Reply.ok(data);
	}

	/** The brands of any of the styles (comma-separated keys; none: all brands), with the user's favourites. */
	private JSONObject styleBrands(Request r) throws JSONException {
		JSONObject user = r.userOrNull();
		String style = r.param("style") == null ? "" : r.param("style").trim();
		JSONArray data = new JSONArray();
		for (JSONObject brand : state.table("brands")) {
			boolean styled = style.isEmpty();
			JSONArray styles = brand.optJSONArray("styles");
			for (int i = 0; styles != null && i < styles.length(); i++) {
				styled = styled || List.of(style.split(",")).contains(styles.getString(i));
			}
			if (styled) {
				data.put(Reply.obj("brand_id", brand.getLong("id"), "brand_name", brand.optString("name"),
						"display_name", brand.optString("display_name"), "brand_desc", brand.optString("desc"),
						"brand_image", brand.optString("image"), "slug", brand.optString("slug"), "is_hot", brand.optInt("hot"),
						"favorite", user != null && ApiState.contains(user.optJSONArray("favorite_brands"), brand.getLong("id")) ? 1 : 0));
			}
		}
		return Reply.ok(data);
	}

	/** A brand's page: its offers with their shops (nearest first), its goods and sub-brands. */
	private JSONObject brand(Request r) throws JSONException {
		JSONObject brand = state.need("brands", r.longParam("brand_id", 0));
		JSONObject user = r.userOrNull();
		JSONArray goods = new JSONArray();
		for (JSONObject item : state.table("items")) {
			if (item.optLong("brand_id") == brand.getLong("id")) {
				goods.put(itemJson(item).put("item_desc", String.join("，", lines(item.optJSONArray("desc")))));
			}
		}
		JSONArray subs = new JSONArray();
		JSONArray subIds = brand.optJSONArray("sub_brands");
		for (int i = 0; subIds != null && i < subIds.length(); i++) {
			JSONObject sub = state.need("brands", subIds.getLong(i));
			subs.put(Reply.obj("id", sub.getLong("id"), "display_name", sub.optString("display_name"),
					"brand_name", sub.optString("name"), "brand_image", sub.optString("image"), "info", offerText(sub),
					"discount", discountsOf(sub, null, null).size(), "coupon", coupons(sub).length(),
					"rebate_count", sub.has("rebate") ? 1 : 0, "gvip", sub.has("gvip") ? 1 : 0));
		}
		JSONObject json = Reply.obj("id", brand.getLong("id"), "display_name", brand.optString("display_name"),
				"brand_name", brand.optString("name"), "brand_desc", brand.optString("desc"),
				"brand_image", brand.optString("image"), "brand_banner", brand.optString("banner"),
				"brand_type", brand.optString("type"), "shop_num", shopsOf(brand, null).size(),
				"rebate_count", brand.has("rebate") ? 1 : 0, "share_url", brand.optString("share_url"),
				"favorite", user != null && ApiState.contains(user.optJSONArray("favorite_brands"), brand.getLong("id")) ? 1 : 0,
				"items", goods, "brands", subs);
		putOffers(r, json, brand, null, null);
		return Reply.ok(json);
	}

	/** A brand's news. */
	private JSONObject news(Request r) throws JSONException {
		long brandId = state.need("brands", r.longParam("brand", 0)).getLong("id");
		JSONArray data = new JSONArray();
		for (JSONObject n : state.table("news")) {
			if (n.optLong("brand_id") == brandId) {
				data.put(Reply.obj("nid", n.getLong("id"), "subject", n.optString("subject"),
						"description", n.optString("description"), "image", n.optString("image"), "url", n.optString("url")));
			}
		}
		return Reply.ok(data);
	}

	/** A mall's page: its promotion and its shops with their brands' styles and offers. */
	private JSONObject mall(Request r) throws JSONException {
		JSONObject mall = state.need("malls", r.longParam("mall_id", 0));
		JSONObject user = r.userOrNull();
		JSONArray shops = new JSONArray();
		int shopDiscounts = 0;
		for (JSONObject shop : state.table("shops")) {
			if (shop.optLong("mall_id") != mall.getLong("id")) {
				continue;
			}
			JSONObject brand = brandOf(shop);
			int discounts = discountsOf(brand, shop, null).size();
			shopDiscounts += discounts > 0 ? 1 : 0;
			shops.put(Reply.obj("id", shop.getLong("id"), "shop_name", shop.optString("name"),
					"shop_tel", shop.optString("tel"), "shop_address", shop.optString("address"),
					"info", offerText(brand), "discount_count", discounts, "gvip_count", brand.has("gvip") ? 1 : 0,
					"coupon", coupons(brand), "brand_id", brand.getLong("id"),
					"brand_display_name", brand.optString("display_name"), "brand_image", brand.optString("image"),
					"style", styles(brand), "is_hot", brand.optInt("hot"),
					"favorite", user != null && ApiState.contains(user.optJSONArray("favorite_brands"), brand.getLong("id")) ? 1 : 0));
		}
		JSONArray promotion = new JSONArray();
		JSONObject p = mall.optJSONObject("promotion");
		if (p != null) {
			promotion.put(Reply.obj("subject", p.optString("subject"), "description", p.optString("desc"),
					"start_time", p.optString("start"), "end_time", p.optString("end")));
		}
		return Reply.ok(Reply.obj("mall_id", mall.getLong("id"), "mall_name", mall.optString("name"),
				"mall_description", mall.optString("desc"), "mall_image", mall.optString("image"),
				"mall_banner", mall.optString("banner"), "mall_city", mall.optString("city"),
				"mall_address", mall.optString("address"), "mall_tel", mall.optString("tel"),
				"mall_lat", mall.optDouble("lat"), "mall_lng", mall.optDouble("lng"),
				"mall_indoor_map_id", mall.optString("indoor_map_id"), "distance", r.distanceTo(mall),
				"share_url", mall.optString("share_url"), "discount_count", promotion.length(),
				"shop_discount_count", shopDiscounts, "discount", promotion, "shop", shops,
				"favorite", user != null && ApiState.contains(user.optJSONArray("favorite_malls"), mall.getLong("id")) ? 1 : 0));
	}

	/** A shop's page: the shop, its mall, its brand and the brand's offers that hold there. */
	private JSONObject shop(Request r) throws JSONException {
		JSONObject shop = state.find("shops", r.longParam("shop_id", 0));
		if (shop == null) {
			throw new Reply.Error(NO_SHOP, "该门店不存在或已关闭");
		}
		JSONObject user = r.userOrNull();
		JSONObject brand = brandOf(shop);
		JSONObject mall = state.find("malls", shop.optLong("mall_id"));
		JSONObject json = shopJson(r, shop);
		json.put("indoor", mall == null ? "" : mall.optString("indoor_map_id"));
		json.put("mall_id", mall == null ? 0 : mall.getLong("id"));
		json.put("mall_name", mall == null ? "" : mall.optString("name"));
		json.put("share_url", "http://client.shop.example/shop/" + shop.getLong("id"));
		json.put("favorite", user != null && ApiState.contains(user.optJSONArray("favorite_shops"), shop.getLong("id")) ? 1 : 0);
		json.put("brand", Reply.obj("brand_id", brand.getLong("id"), "brand_name", brand.optString("name"),
				"display_name", brand.optString("display_name"), "brand_image", brand.optString("image")));
		putOffers(r, json, brand, shop, null);
		return Reply.ok(json);
	}

	/**
	 * A goods page: the item, its nearest shop (with its mall) and how many sell it, the offers on
	 * it, the goods of its look (look_id, else the first look that has it) and of its category.
	 */
	private JSONObject item(Request r) throws JSONException {
		JSONObject item = state.need("items", r.longParam("item_id", 0));
		JSONObject user = r.userOrNull();
		JSONObject brand = state.need("brands", item.optLong("brand_id"));
		JSONObject look = state.find("looks", r.longParam("look_id", 0));
		for (JSONObject l : state.table("looks")) {
			if (look == null && ApiState.contains(l.optJSONArray("item_ids"), item.getLong("id"))) {
				look = l;
			}
		}
		List<JSONObject> byLook = new ArrayList<JSONObject>(), byCategory = new ArrayList<JSONObject>();
		for (JSONObject other : state.table("items")) {
			if (other == item) {
				continue;
			}
			if (look != null && ApiState.contains(look.optJSONArray("item_ids"), other.getLong("id"))) {
				byLook.add(itemJson(other).put("look_id", look.getLong("id")).put("create_time", other.optString("created")));
			} else if (other.optLong("category_id") == item.optLong("category_id")) {
				byCategory.add(itemJson(other).put("create_time", other.optString("created")));
			}
		}
		List<JSONObject> sellers = r.nearestFirst(sellers(item));
		JSONObject json = Reply.obj("item_id", item.getLong("id"), "item_name", item.optString("name"),
				"item_price", item.optDouble("price"), "create_time", item.optString("created"),
				"share_url", "http://client.shop.example/item/" + item.getLong("id"),
				"item_images", item.optJSONArray("images"), "item_desc", item.optJSONArray("desc"),
				"brand_id", brand.getLong("id"), "brand_name", brand.optString("display_name"),
				"brand_description", brand.optString("desc"), "brand_logo", brand.optString("image"),
				"shop_num", sellers.size(), "look_id", look == null ? 0 : look.getLong("id"),
				"favorite", user != null && ApiState.contains(user.optJSONArray("favorite_items"), item.getLong("id")) ? 1 : 0,
				"rela_by_look", new JSONArray(byLook), "rela_by_category", new JSONArray(byCategory));
		if (!sellers.isEmpty()) {
			JSONObject nearest = shopJson(r, sellers.get(0));
			JSONObject mall = state.find("malls", sellers.get(0).optLong("mall_id"));
			if (mall != null) {
				nearest.put("mall", Reply.obj("mall_id", mall.getLong("id"), "mall_name", mall.optString("name")));
			}
			json.put("shop", nearest);
		}
		JSONObject gvip = brand.optJSONObject("gvip");
		if (gvip != null) {
			json.put("gvip_desc", gvip.optString("subject"));
			json.put("gvip_bar_code_url", barCodeUrl(gvip));
			json.put("gvip_bar_code_desc", gvip.optString("bar_code_desc"));
		}
		putOffers(r, json, brand, null, item);
		// the goods page reads its rebates with the discounts' keys
		JSONArray rebates = json.getJSONArray("rebates");
		for (int i = 0; i < rebates.length(); i++) {
			JSONObject rebate = rebates.getJSONObject(i);
			rebate.put("subject", rebate.optString("desc")).put("start_time", rebate.optString("start_date"))
					.put("end_time", rebate.optString("end_date"));
		}
		return Reply.ok(json);
	}

	/** brand_id: one id or several joined by commas; act add or del. */
	private JSONObject favoriteBrands(Request r) throws JSONException {
		JSONObject user = r.user();
		String act = r.need("act");
		if (!"add".equals(act) && !"del".equals(act)) {
			throw new Reply.Error(Reply.BAD_VALUE, "参数不正确：act");
		}
		List<Long> ids = new ArrayList<Long>();
		for (String id : r.need("brand_id").split(",")) {
			try {
				ids.add(state.need("brands", Long.parseLong(id.trim())).getLong("id"));
			} catch (NumberFormatException e) {
				throw new Reply.Error(Reply.BAD_VALUE, "参数不正确：brand_id");
			}
		}
		for (long id : ids) {
			ApiState.mark(user, "favorite_brands", id, "add".equals(act));
		}
		return Reply.ok(null, "add".equals(act) ? "收藏成功" : "已取消收藏");
	}

	/** Adds (or removes) a mall, shop or goods item of the user's favourites. */
	private JSONObject favorite(Request r, String key, String table, String param, boolean add) throws JSONException {
		JSONObject user = r.user();
		ApiState.mark(user, key, state.need(table, r.longParam(param, 0)).getLong("id"), add);
		return Reply.ok(null, add ? "收藏成功" : "已取消收藏");
	}

	/** Unlocks the rebate of a brand for the user: it joins the user's unlocked_brands. */
	private JSONObject unlock(Request r) throws JSONException {
		JSONObject user = r.user();
		JSONObject brand = state.need("brands", r.longParam("brand_id", 0));
		if (!brand.has("rebate")) {
			throw new Reply.Error(Reply.BAD_VALUE, "该品牌没有返现");
		}
		ApiState.mark(user, "unlocked_brands", brand.getLong("id"), true);
		return Reply.ok(null, "解锁成功");
	}

	/** The PNG of a GVIP card's code (Code 128), as bar_code_url names it. */
	private byte[] barCode(Request r) throws IOException {
		return Reply.code128Png(r.need("code"), 400, 120);
	}

	/**
	 * Puts a brand's offers as the detail pages read them: "gvip" (its card), "discount" and
	 * "rebates", each with the shops where it holds, nearest first. With a shop, only the offers
	 * that hold there; with an item, only the discounts on it.
	 */
	private void putOffers(Request r, JSONObject json, JSONObject brand, JSONObject shop, JSONObject item)
			throws JSONException {
		List<JSONObject> all = r.nearestFirst(shop == null ? shopsOf(brand, null) : List.of(shop));
		JSONArray gvips = new JSONArray(), discounts = new JSONArray(), rebates = new JSONArray();
		JSONObject gvip = brand.optJSONObject("gvip");
		if (gvip != null) {
			gvips.put(Reply.obj("subject", gvip.optString("subject"), "desc", gvip.optString("desc"),
					"start_time", gvip.optString("start"), "end_time", gvip.optString("end"),
					"bar_code_url", barCodeUrl(gvip), "bar_code_desc", gvip.optString("bar_code_desc"),
					"shops", shopsJson(r, all)));
		}
		for (JSONObject d : discountsOf(brand, shop, item)) {
			List<JSONObject> at = new ArrayList<JSONObject>();
			for (JSONObject s : all) {
				if (holdsAt(d, s)) {
					at.add(s);
				}
			}
			discounts.put(Reply.obj("subject", d.optString("subject"), "desc", d.optString("desc"),
					"start_time", d.optString("start"), "end_time", d.optString("end"), "shops", shopsJson(r, at)));
		}
		JSONObject rebate = brand.optJSONObject("rebate");
		if (rebate != null) {
			rebates.put(Reply.obj("desc", rebate.optString("desc"), "start_date", rebate.optString("start"),
					"end_date", rebate.optString("end"), "shops", shopsJson(r, all)));
		}
		json.put("gvip", gvips).put("discount", discounts).put("rebates", rebates);
	}

	private JSONArray shopsJson(Request r, List<JSONObject> shops) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject shop : shops) {
			JSONObject brand = brandOf(shop);
			JSONObject mall = state.find("malls", shop.optLong("mall_id"));
			array.put(shopJson(r, shop).put("id", shop.getLong("id")).put("gvip", brand.has("gvip") ? 1 : 0)
					.put("discount", discountsOf(brand, shop, null).size()).put("coupon", coupons(brand).length())
					.put("promotion", mall != null && mall.has("promotion") ? 1 : 0)
					.put("rebate_count", brand.has("rebate") ? 1 : 0));
		}
		return array;
	}

	private JSONObject shopJson(Request r, JSONObject shop) throws JSONException {
		JSONObject brand = brandOf(shop);
		return Reply.obj("shop_id", shop.getLong("id"), "shop_name", shop.optString("name"),
				"shop_address", shop.optString("address"), "shop_tel", shop.optString("tel"),
				"shop_lat", shop.optDouble("lat"), "shop_lng", shop.optDouble("lng"), "shop_city", shop.optString("city"),
				"shop_distance", r.distanceTo(shop), "is_buyer_shop", shop.optInt("buyer_shop"),
				"brand_id", shop.optLong("brand_id"), "brand_display_name", brand.optString("display_name"),
				"brand_image", brand.optString("image"));
	}

	private JSONObject itemJson(JSONObject item) throws JSONException {
		JSONObject brand = state.find("brands", item.optLong("brand_id"));
		JSONArray images = item.optJSONArray("images");
		return Reply.obj("item_id", item.getLong("id"), "item_name", item.optString("name"),
				"item_price", item.optDouble("price"), "brand_id", item.optLong("brand_id"),
				"brand_name", brand == null ? "" : brand.optString("display_name"),
				"item_image", images == null || images.length() == 0 ? "" : images.optString(0));
	}

	private static String barCodeUrl(JSONObject gvip) {
		return "https://api.example/brand/bar_code?code=" + URLEncoder.encode(gvip.optString("bar_code"), StandardCharsets.UTF_8);
	}

	/** What a list shows of a brand's offers: its rebate, else its card, else a discount, else its info. */
	private String offerText(JSONObject brand) {
		if (brand.has("rebate")) {
			return brand.optJSONObject("rebate").optString("desc");
		}
		if (brand.has("gvip")) {
			return brand.optJSONObject("gvip").optString("subject");
		}
		List<JSONObject> discounts = discountsOf(brand, null, null);
		return discounts.isEmpty() ? brand.optString("info") : discounts.get(0).optString("subject");
	}

	/** The styles of a brand as {key, name}. */
	private JSONArray styles(JSONObject brand) throws JSONException {
		JSONArray keys = brand.optJSONArray("styles");
		JSONArray styles = new JSONArray();
		for (JSONObject style : state.table("styles")) {
			for (int i = 0; keys != null && i < keys.length(); i++) {
				if (keys.getString(i).equals(style.optString("key"))) {
					styles.put(Reply.obj("key", style.optString("key"), "name", style.optString("name")));
				}
			}
		}
		return styles;
	}

	/** The discounts of a brand; with a shop, those that hold there; with an item, those on it. */
	private List<JSONObject> discountsOf(JSONObject brand, JSONObject shop, JSONObject item) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject d : state.table("discounts")) {
			if (brand != null && d.optLong("brand_id") == brand.optLong("id") && (shop == null || holdsAt(d, shop))
					&& (item == null || ApiState.contains(d.optJSONArray("item_ids"), item.optLong("id")))) {
				list.add(d);
			}
		}
		return list;
	}

	private static boolean holdsAt(JSONObject discount, JSONObject shop) {
		JSONArray shopIds = discount.optJSONArray("shop_ids");
		return shopIds == null || shopIds.length() == 0 || ApiState.contains(shopIds, shop.optLong("id"));
	}

	/** The coupons of a brand that have not expired. */
	private JSONArray coupons(JSONObject brand) throws JSONException {
		JSONArray ids = new JSONArray();
		for (JSONObject c : state.table("coupons")) {
			if (c.optLong("brand_id") == brand.optLong("id") && !"expired".equals(c.optString("status"))) {
				ids.put(c.getLong("id"));
			}
		}
		return ids;
	}

	/** A brand's shops; with a city, only those there. */
	private List<JSONObject> shopsOf(JSONObject brand, String city) {
		List<JSONObject> shops = new ArrayList<JSONObject>();
		for (JSONObject shop : state.table("shops")) {
			if (shop.optLong("brand_id") == brand.optLong("id") && (city == null || city.equals(shop.optString("city")))) {
				shops.add(shop);
			}
		}
		return shops;
	}

	/** The shops that sell an item: its brand's and the buyer shops that carry its brand. */
	private List<JSONObject> sellers(JSONObject item) {
		List<JSONObject> shops = new ArrayList<JSONObject>();
		for (JSONObject shop : state.table("shops")) {
			JSONObject brand = brandOf(shop);
			if (shop.optLong("brand_id") == item.optLong("brand_id")
					|| (brand != null && ApiState.contains(brand.optJSONArray("sub_brands"), item.optLong("brand_id")))) {
				shops.add(shop);
			}
		}
		return shops;
	}

	private JSONObject brandOf(JSONObject shop) {
		return state.find("brands", shop.optLong("brand_id"));
	}

	private static boolean matches(String keyword, String name, JSONObject brand) {
		boolean found = keyword.isEmpty() || name.toLowerCase(Locale.ROOT).contains(keyword);
		for (String key : new String[] { "name", "display_name", "cn_name" }) {
			found = found || (brand != null && !brand.optString(key).isEmpty()
					&& brand.optString(key).toLowerCase(Locale.ROOT).contains(keyword));
		}
		return found;
	}

	/** The distance of the nearest of the shops; 0 for none. */
	private static long nearest(Request r, List<JSONObject> shops) {
		return shops.isEmpty() ? 0 : r.distanceTo(r.nearestFirst(shops).get(0));
	}

	private static List<String> lines(JSONArray array) {
		List<String> lines = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			lines.add(array.optString(i));
		}
		return lines;
	}
}
