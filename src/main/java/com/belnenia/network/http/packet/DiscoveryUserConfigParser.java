/*
 * Parses the discovery user configuration: the available brand names, the user's own tag names,
 * and the scene list with id, name and image.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.DiscoverySceneInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoveryUserConfigParser extends JsonParser {
    /**
     * Both string lists are created with the instance and only appended to. Calling parser twice
     * on one object collects the names from both responses, duplicates included.
     */
    public ArrayList<String> myBrandList = new ArrayList<String>();
    public ArrayList<String> brandList = new ArrayList<String>();

    public ArrayList<DiscoverySceneInfo> sceneList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json))
            return;
        JSONObject jsonObject = json.optJSONObject("data");
        JSONArray brandsArray = jsonObject.optJSONArray("brands");
        if (brandsArray != null && brandsArray.length() > 0) {
            for (int i = 0; i < brandsArray.length(); i++) {
                // optString turns a non-string element such as a number into its text form before
                // it is stored.
                String brand = brandsArray.optString(i);
                brandList.add(brand);
            }
        }
        JSONArray myBrandsArray = jsonObject.optJSONArray("mine_tags");
        if (myBrandsArray != null && myBrandsArray.length() > 0) {
            for (int i = 0; i < myBrandsArray.length(); i++) {
                String brand = myBrandsArray.optString(i);
                myBrandList.add(brand);
            }
        }
        JSONArray scenesArray = jsonObject.optJSONArray("scenes");
        if (scenesArray != null && scenesArray.length() > 0) {
            // sceneList stays null unless "scenes" has at least one element; otherwise it is
            // replaced by a new list on each call.
            sceneList = new ArrayList<DiscoverySceneInfo>();
            for (int i = 0; i < scenesArray.length(); i++) {
                JSONObject scene = scenesArray.optJSONObject(i);
                DiscoverySceneInfo info = new DiscoverySceneInfo();
                info.sceneId = scene.optLong("id");
                info.sceneName = scene.optString("scene_name");
                info.sceneImage = scene.optString("scene_image");
                sceneList.add(info);
            }
        }
    }

}
