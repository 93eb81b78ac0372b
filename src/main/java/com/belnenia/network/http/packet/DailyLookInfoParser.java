/*
 * Parses the daily-look response into DailyLookInfo entries: each day holds its looks, and each
 * full look holds its goods. parser walks three nested arrays: the "data" days, each day's
 * "looks", and each full look's "items". A look's snap flag picks which keys are read, so the two
 * look shapes share one LookDetailInfo type.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.DailyLookInfo;
import com.belnenia.entity.GoodsBaseInfo;
import com.belnenia.entity.LookDetailInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 每日搭配
 */
public class DailyLookInfoParser extends JsonParser {
    /**
     * Set to a fresh empty list at the start of every parser call, so it is non-null after parser
     * returns normally, even when the response has no data.
     */
    public ArrayList<DailyLookInfo> dailyLookList;

    @Override
    public void parser(JSONObject json) throws Exception {
        dailyLookList = new ArrayList<DailyLookInfo>();
        if (json == null || "".equals(json)) {
            return;
        }

        // A missing or empty "data" array returns early, with dailyLookList left empty.
        JSONArray array = json.optJSONArray("data");
        if (array == null || array.length() <= 0) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            DailyLookInfo dailyLookInfo = new DailyLookInfo();
            JSONObject jsonObject = array.optJSONObject(i);
            dailyLookInfo.date = jsonObject.optString("date");
            dailyLookInfo.lastDate = jsonObject.optString("last_date");
            dailyLookInfo.color = jsonObject.optString("color");
            // Every day gets a list, empty when "looks" is absent, so callers can iterate
            // lookDetailList without a null check.
            ArrayList<LookDetailInfo> lookDetailList = new ArrayList<LookDetailInfo>();
            JSONArray looksArray = jsonObject.optJSONArray("looks");
            if (looksArray != null && looksArray.length() > 0) {
                for (int j = 0; j < looksArray.length(); j++) {
                    JSONObject lookObject = looksArray.optJSONObject(j);
                    LookDetailInfo lookDetailInfo = new LookDetailInfo();
                    lookDetailInfo.snap = lookObject.optInt("snap");
                    // snap 1 marks the short form: the id is read from "id" rather than "look_id",
                    // and no goods are taken, so goodsList stays unset. Any other value, including
                    // 0 for a missing key, reads the full form.
                    if (lookDetailInfo.snap == 1) {
                        lookDetailInfo.lookId = lookObject.optInt("id");
                        lookDetailInfo.subject = lookObject.optString("subject");
                        lookDetailInfo.image = lookObject.optString("image");
                        lookDetailInfo.title = lookObject.optString("title");
                    } else {
                        lookDetailInfo.lookId = lookObject.optInt("look_id");
                        lookDetailInfo.title = lookObject.optString("title");
                        lookDetailInfo.desc = lookObject.optString("desc");
                        lookDetailInfo.subject = lookObject.optString("subject");
                        lookDetailInfo.subjectEn = lookObject.optString("subject_en");
                        lookDetailInfo.image = lookObject.optString("image");
                        lookDetailInfo.createTime = lookObject.optString("create_time");
                        lookDetailInfo.favorite = lookObject.optInt("favorite");
                        lookDetailInfo.good = lookObject.optInt("good");
                        lookDetailInfo.shareUrl = lookObject.optString("share_url");
                        ArrayList<GoodsBaseInfo> goodsList = new ArrayList<GoodsBaseInfo>();
                        JSONArray goodArray = lookObject.optJSONArray("items");
                        if (goodArray != null && goodArray.length() > 0) {
                            for (int k = 0; k < goodArray.length(); k++) {
                                GoodsBaseInfo goodsInfo = new GoodsBaseInfo();
                                JSONObject goodObject = goodArray.optJSONObject(k);
                                goodsInfo.id = goodObject.optInt("item_id");
                                goodsInfo.name = goodObject.optString("item_name");
                                // optDouble yields NaN when "item_price" is missing or not
                                // numeric, and the cast keeps it as Float.NaN; a price of 199.5
                                // becomes 199.5f.
                                goodsInfo.price = (float) goodObject.optDouble("item_price");
                                goodsInfo.image = goodObject.optString("item_image");
                                goodsInfo.brandName = goodObject.optString("brand_name");
                                goodsList.add(goodsInfo);
                            }
                        }
                        lookDetailInfo.goodsList = goodsList;
                    }
                    lookDetailList.add(lookDetailInfo);
                }
            }
            dailyLookInfo.lookDetailList = lookDetailList;
            dailyLookList.add(dailyLookInfo);
        }

    }
}
