/*
 * Builds one GoodsDetailInfo from the "data" object of a goods-detail response and stores it in
 * the public goodsDetailInfo field. The object holds the item's fields, image and description
 * lists, a brand record, an optional nearest shop and mall, and three promotion lists. The
 * promotion lists come from getDiscountList and the two related-goods lists from getGoodsBaseList.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.BrandBaseInfo;
import com.belnenia.entity.Discount;
import com.belnenia.entity.GoodsBaseInfo;
import com.belnenia.entity.GoodsDetailInfo;
import com.belnenia.entity.GvipInfo;
import com.belnenia.entity.MallBaseInfo;
import com.belnenia.entity.ShopBaseInfo;
import com.belnenia.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailInfoParser extends JsonParser {

	public GoodsDetailInfo goodsDetailInfo;

	@Override
	public void parser(JSONObject json) throws Exception {
		// The object is created before the null check, so a null argument still replaces the
		// previous result with an empty object.
		goodsDetailInfo = new GoodsDetailInfo();
		if (json != null && !"".equals(json)) {
			JSONObject jsonObject = json.optJSONObject("data");
			goodsDetailInfo.id = jsonObject.optInt("item_id");
			goodsDetailInfo.name = jsonObject.optString("item_name");
			// optDouble gives NaN when item_price is missing or not numeric, and the float cast
			// keeps it NaN.
			goodsDetailInfo.price = (float) jsonObject.optDouble("item_price");
			goodsDetailInfo.createTime = jsonObject.optString("create_time");
			goodsDetailInfo.shareUrl = jsonObject.optString("share_url");
			JSONArray goodsImages = jsonObject.optJSONArray("item_images");
			// The list is assigned even when item_images is absent or empty, so goodsImageList is
			// not null after a non-null response.
			ArrayList<String> goodsImageList = new ArrayList<String>();
			if (goodsImages != null && goodsImages.length() > 0) {
				for (int i = 0; i < goodsImages.length(); i++) {
					goodsImageList.add(goodsImages.optString(i));
				}
			}
			goodsDetailInfo.goodsImageList = goodsImageList;
			BrandBaseInfo brand = new BrandBaseInfo();
			brand.brandId = jsonObject.optLong("brand_id");
			brand.brandName = jsonObject.optString("brand_name");
			brand.description = jsonObject.optString("brand_description");
			brand.logo = jsonObject.optString("brand_logo");
			goodsDetailInfo.brand = brand;

			// descStrs is assigned only when item_desc has at least one entry; otherwise it keeps
			// its default.
			JSONArray descJson = jsonObject.optJSONArray("item_desc");
			if (descJson != null && descJson.length() > 0) {
				goodsDetailInfo.descStrs = new String[descJson.length()];
				for (int i = 0; i < descJson.length(); i++) {
					goodsDetailInfo.descStrs[i] = descJson.optString(i);
				}
			}

			JSONObject shopJson = jsonObject.optJSONObject("shop");
			if (shopJson != null) {
				ShopBaseInfo shopInfo = new ShopBaseInfo();
				shopInfo.shopId = shopJson.optLong("shop_id");
				shopInfo.shopName = shopJson.optString("shop_name");
				shopInfo.shopAddress = shopJson.optString("shop_address");
				shopInfo.shopTel = shopJson.optString("shop_tel");
				shopInfo.shopDistance = shopJson.optDouble("shop_distance");
				goodsDetailInfo.nearestShop = shopInfo;
				// nearestMall is set only when the shop has a nested "mall" object, so nearestShop
				// can be set while nearestMall is not.
				MallBaseInfo mallInfo = new MallBaseInfo();
				JSONObject mallJson = shopJson.optJSONObject("mall");
				if (mallJson != null) {
					mallInfo.mallId = mallJson.optLong("mall_id");
					mallInfo.mallName = mallJson.optString("mall_name");
					goodsDetailInfo.nearestMall = mallInfo;
				}
			}
			goodsDetailInfo.shopCount = jsonObject.optInt("shop_num");

			JSONArray gvipJsonArray = jsonObject.optJSONArray("gvip");
			JSONArray discountJsonArray = jsonObject.optJSONArray("discount");
			JSONArray creditJsonArray = jsonObject.optJSONArray("rebates");
			// The second argument becomes the type of every entry: 1 for gvip, 2 for discount and
			// 4 for rebates. A missing array gives an empty list.
			goodsDetailInfo.gvipList = getDiscountList(gvipJsonArray, 1);
			goodsDetailInfo.discountList = getDiscountList(discountJsonArray, 2);
			goodsDetailInfo.creditList = getDiscountList(creditJsonArray, 4);
			goodsDetailInfo.lookId = jsonObject.optInt("look_id");

			String gvipDescStr = jsonObject.optString("gvip_desc");
			// gvipInfo is built only when gvip_desc is non-empty according to
			// StringUtil.isEmptyString, and its count is fixed at 1.
			if (!StringUtil.isEmptyString(gvipDescStr)) {
				GvipInfo gvipInfo = new GvipInfo();
				gvipInfo.gvipCount = 1;
				gvipInfo.barCodeUrl = jsonObject.optString("gvip_bar_code_url");
				gvipInfo.barCodeDesc = jsonObject.optString("gvip_bar_code_desc");
				gvipInfo.gvipDesc = gvipDescStr;
				goodsDetailInfo.gvipInfo = gvipInfo;
			}
			goodsDetailInfo.function = jsonObject.optString("function");
			goodsDetailInfo.favorite = jsonObject.optInt("favorite");
			// Unlike the opt calls above, getJSONArray throws JSONException when the key is
			// missing or not an array, so both related arrays must be present for parser to
			// finish.
			goodsDetailInfo.relaLookGoods = getGoodsBaseList(jsonObject.getJSONArray("rela_by_look"));
			goodsDetailInfo.relaCategoryGoods = getGoodsBaseList(jsonObject.getJSONArray("rela_by_category"));

		}

	}

	/**
	 * Builds one GoodsBaseInfo per element and returns an empty list for null or empty input.
	 * getJSONObject throws if an element is not an object.
	 */
	private ArrayList<GoodsBaseInfo> getGoodsBaseList(JSONArray array) throws JSONException {
		ArrayList<GoodsBaseInfo> list = new ArrayList<GoodsBaseInfo>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				GoodsBaseInfo info = new GoodsBaseInfo();
				info.id = jsonObject.optInt("item_id");
				info.name = jsonObject.optString("item_name");
				info.price = (float) jsonObject.optDouble("item_price");
				info.lookId = jsonObject.optInt("look_id");
				info.image = jsonObject.optString("item_image");
				info.createTime = jsonObject.optString("create_time");
				info.brandName = jsonObject.optString("brand_name");
				list.add(info);
			}
		}

		return list;
	}

	/**
	 * Maps each element to a Discount stamped with discountType, so two rebates entries give two
	 * Discounts of type 4. desc falls back to "".
	 */
	private ArrayList<Discount> getDiscountList(JSONArray array, int discountType) throws JSONException {
		ArrayList<Discount> discountList = new ArrayList<Discount>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObj = array.getJSONObject(i);
				Discount info = new Discount();
				info.type = discountType;
				info.startTime = jsonObj.optString("start_time");
				info.endTime = jsonObj.optString("end_time");
				info.subject = jsonObj.optString("subject");
				info.description = jsonObj.optString("desc", "");
				discountList.add(info);
			}
		}
		return discountList;
	}

}
