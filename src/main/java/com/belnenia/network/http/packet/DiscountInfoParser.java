/*
 * Reads the four home discount caption strings from "data" into a SparseArray keyed by the
 * DISCOUNT_STR constants.
 */
package com.belnenia.network.http.packet;

import android.util.SparseArray;

import org.json.JSONObject;

/**
 * 首页优惠具体显示的内容
 */
public class DiscountInfoParser extends JsonParser {
    public static final int DISCOUNT_STR_MALL = 0;
    public static final int DISCOUNT_STR_SHOP = 1;
    public static final int DISCOUNT_STR_BRAND = 2;
    public static final int DISCOUNT_STR_GOODS = 3;
    /**
     * Created once per instance. Repeated parser calls overwrite the same four keys, and a missing
     * JSON key stores an empty string.
     */
    public SparseArray<String> discountStrSparseArray = new SparseArray<String>();

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json))
            return;
        JSONObject dataJson = json.optJSONObject("data");
        discountStrSparseArray.put(DISCOUNT_STR_MALL, dataJson.optString("mall"));
        discountStrSparseArray.put(DISCOUNT_STR_SHOP, dataJson.optString("shop"));
        discountStrSparseArray.put(DISCOUNT_STR_BRAND, dataJson.optString("brand"));
        // The goods slot reads the "item" key, not "goods".
        discountStrSparseArray.put(DISCOUNT_STR_GOODS, dataJson.optString("item"));
    }

}
