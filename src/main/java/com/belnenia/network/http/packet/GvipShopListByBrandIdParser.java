/*
 * Groups shops by city. Each element of "data" becomes a ScanShopListInfo holding its "city" and
 * "city_name" strings and a list of ShopBaseInfo with id, name and distance. This runs only when
 * the response has a "data" key, and scanShopList is replaced each time.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.ScanShopListInfo;
import com.belnenia.entity.ShopBaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GvipShopListByBrandIdParser extends JsonParser {

    public ArrayList<ScanShopListInfo> scanShopList;
    public long brandId = 0;
    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && json.has("data")) {

            JSONArray array = json.optJSONArray("data");

             scanShopList = new ArrayList<ScanShopListInfo>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    ScanShopListInfo scanShopListInfo = new ScanShopListInfo();
                    scanShopListInfo.cityEnStr = jsonObject.optString("city");
                    scanShopListInfo.cityCnStr = jsonObject.optString("city_name");
                    JSONArray shopArray = jsonObject.optJSONArray("shops");
                ArrayList<ShopBaseInfo> shopList = new ArrayList<ShopBaseInfo>();
                    for (int j = 0 ; j < shopArray.length(); j ++) {
                        JSONObject shopJson = shopArray.optJSONObject(j);
                        ShopBaseInfo shopInfo = new ShopBaseInfo();
                        shopInfo.shopId = shopJson.optLong("shop_id");
                        shopInfo.shopName = shopJson.optString("shop_name");
                        shopInfo.shopDistance = shopJson.optDouble("distance");
                        shopList.add(shopInfo);
                        // brandId is overwritten for every shop, so after parsing it holds the
                        // brand_id of the last shop read. With no shops it keeps its earlier
                        // value, which starts at 0.
                        brandId = shopJson.optLong("brand_id");
                    }
                    scanShopListInfo.shopList = shopList;
                    scanShopList.add(scanShopListInfo);
            }
        }
    }
}
