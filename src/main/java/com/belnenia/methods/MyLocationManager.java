/*
 * Wraps the AMap location SDK as a lazily created singleton and keeps two city choices in shared
 * settings: the city last found by GPS and the city the user picked. Location updates reach an
 * internal listener, which forwards them to the single registered screen listener. It then maps
 * the located Chinese city name to pinyin using a city list read from the city_list.txt asset. The
 * getters turn pinyin back into Chinese names and fall back to shenzhen or 深圳 when nothing
 * matches. startLocation and stopLocation must be called in pairs, and destroy releases the SDK
 * and clears the singleton.
 */
package com.belnenia.methods;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.model.LatLng;
import com.belnenia.GApp;
import com.belnenia.entity.SortCityInfo;
import com.belnenia.util.FileUtil;
import com.belnenia.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLocationManager {
    private static MyLocationManager locManager;
    /**
     * Loaded from the asset on the first getCityList call and then kept for the life of this
     * instance.
     */
    private ArrayList<SortCityInfo> cityList = new ArrayList<SortCityInfo>();

    /**
     * 高德SDK定位
     * */
    private AMapLocationListener handlerLocationListener;
    /**
     * SDK proxy, created in the constructor and set to null by destroy.
     */
    private LocationManagerProxy mAMapLocationManager;

    private MyLocationManager() {
        mAMapLocationManager = LocationManagerProxy.getInstance(GApp.instance());
    }

    /**
     * Not synchronized; after destroy, the next call builds a new manager with a new SDK proxy and
     * an empty city list.
     */
    public static MyLocationManager getInstance() {
        if (locManager == null) {
            locManager = new MyLocationManager();
        }
        return locManager;
    }

    public AMapLocation getLastKnowLocation() {
        // Returns the SDK's cached fix for the lbs provider, which may be null.
        return mAMapLocationManager.getLastKnownLocation("lbs");
    }

    public LatLng getLastKnowLatLng() {
        AMapLocation location = getLastKnowLocation();
        LatLng lng;
        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            lng = new LatLng(lat, lon);
        } else {
            // With no cached fix the result is 0,0 instead of null, so callers cannot tell a
            // missing fix from a real position at that point.
            lng = new LatLng(0, 0);
        }
        return lng;
    }

    /**
     * The only listener given to the SDK; it forwards each callback to whichever screen listener
     * is currently set, so only one screen receives updates at a time.
     */
    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (handlerLocationListener != null) {
                handlerLocationListener.onLocationChanged(location);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (handlerLocationListener != null) {
                handlerLocationListener.onProviderDisabled(provider);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (handlerLocationListener != null) {
                handlerLocationListener.onProviderEnabled(provider);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (handlerLocationListener != null) {
                handlerLocationListener.onStatusChanged(provider, status, extras);
            }
        }

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (handlerLocationListener != null) {
                handlerLocationListener.onLocationChanged(location);
            }

            // remember the city of the located position
            String cityCn = location.getCity();
            // Runs even when no screen listener is set, so the stored GPS city keeps updating
            // while requests are active. Example: 深圳市 is trimmed to 深圳, found in the list and
            // stored as shenzhen; a name with no match also stores shenzhen.
            String pinyin = getCityPinyin(cityCn);
            setGpsCityPinyin(pinyin);
        }
    };

    /**
     * 注意：需要在 Activity.onResume() 中调用 startLocation(AMapLocationListener listener)
     * 需要在 Activity.onPause() 中调用 stopLocation(AMapLocationListener listener)
     * */
    public void startLocation(AMapLocationListener listener) {
        // Asks the SDK for updates with a 5000 ms minimum interval and a 100 m minimum distance; a
        // second call replaces the screen listener rather than adding another.
        mAMapLocationManager.requestLocationData("lbs", 5000, 100, aMapLocationListener);
        this.handlerLocationListener = listener;
    }

    public void stopLocation(AMapLocationListener listener) {
        // The argument is only checked for null, not compared with the registered listener, so any
        // non-null argument stops updates for every screen.
        if (mAMapLocationManager != null && listener != null) {
            mAMapLocationManager.removeUpdates(aMapLocationListener);
            handlerLocationListener = null;
        }
    }

    /**
     * Looks up the stored GPS pinyin in the city list and gives its Chinese name, or 深圳 when there
     * is no match.
     */
    public String getGpsCityCn() {
        String cityPy = getGpsCityPinyin();
        for (SortCityInfo city : getCityList()) {
            if (city.cityNamePinYin.equals(cityPy)) {
                return city.cityNameCn;
            }
        }
        return "深圳";
    }

    public String getGpsCityPinyin() {
        // Returns shenzhen until a located city has been stored.
        return GApp.instance().getSharedSettings().getString("gpsCityPinyin", "shenzhen");
    }

    private void setGpsCityPinyin(String cityPinyin) {
        SharedPreferences.Editor editor = GApp.instance().getSharedSettings().edit();
        editor.putString("gpsCityPinyin", cityPinyin);
        // commit writes synchronously and blocks the calling thread until the value is saved.
        editor.commit();
    }

    /**
     * 获取设置的城市名：汉语格式
     */
    public String getCurrentCityCn() {
        String cityPy = getCurrentCityPinyin();
        // An empty stored pick, or a pinyin missing from the list, falls back to the GPS city
        // name.
        if (!StringUtil.isEmptyString(cityPy)) {
            for (SortCityInfo city : getCityList()) {
                if (city.cityNamePinYin.equals(cityPy)) {
                    return city.cityNameCn;
                }
            }
            return getGpsCityCn();
        } else {
            return getGpsCityCn();
        }
    }

    public String getCurrentCityPinyin() {
        // Falls back to the GPS city's pinyin when the user never picked one, so before either
        // value is saved both getters give shenzhen.
        return GApp.instance().getSharedSettings().getString("currentCityPinyin", getGpsCityPinyin());
    }

    public void setCurrentCityPinyin(String cityPy) {
        SharedPreferences.Editor editor = GApp.instance().getSharedSettings().edit();
        editor.putString("currentCityPinyin", cityPy);
        editor.commit();
    }

    // 深圳市 -> 深圳
    private String getCityPinyin(String city) {
        // Names shorter than two characters skip the lookup; for longer ones the last character,
        // such as 市, is removed before matching.
        if ((city == null) || (city.length() < 2)) {
            return "shenzhen";
        }
        String validCity = city.substring(0, city.length() - 1);
        for (SortCityInfo cityInfo : getCityList()) {
            if (validCity.equals(cityInfo.cityNameCn)) {
                return cityInfo.cityNamePinYin;
            }
        }
        return "shenzhen";
    }

    public ArrayList<SortCityInfo> getCityList() {
        // cityList is never null here, so loading depends on it being empty; if the asset yields
        // no cities, the file is read again on every call.
        if (cityList == null || cityList.size() == 0) {
            String jsonStr = FileUtil.getFromAssets(GApp.instance(), "city_list.txt");

            JSONObject jsonobj;

            try {
                jsonobj = new JSONObject(jsonStr);

                JSONArray allArray = jsonobj.optJSONArray("all");
                int length = allArray.length();

                // Each array element becomes one SortCityInfo holding name_py, name and the sort
                // label, appended in file order.
                for (int i = 0; i < length; ++i) {
                    JSONObject cityJsonObj = allArray.optJSONObject(i);
                    SortCityInfo info = new SortCityInfo();
                    info.cityNamePinYin = cityJsonObj.optString("name_py");
                    info.cityNameCn = cityJsonObj.optString("name");
                    info.setSortStr(cityJsonObj.optString("sort"));

                    cityList.add(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cityList;
    }

    /**
     * If the picked city differs from the GPS city, a dialog offers to switch; 切换 saves the GPS
     * pinyin as the current city, and 取消 leaves it unchanged.
     */
    public void checkCurrentCity(Context context) {
        if (!getCurrentCityPinyin().equals(getGpsCityPinyin())) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle("城市定位")
                    .setMessage("是否切换到当前城市'" + getInstance().getGpsCityCn() + "'")
                    .setPositiveButton("切换", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setCurrentCityPinyin(getGpsCityPinyin());
                        }
                    }).setNegativeButton("取消", null)
                    .create();
            alertDialog.show();
        }
    }

    /**
     * Releases the SDK's resources before the references are dropped.
     */
    public void destroy() {
        if (mAMapLocationManager != null) {
            mAMapLocationManager.destroy();
        }
        // The field is left null and the shared instance is cleared, so the next getInstance
        // builds a fresh manager.
        mAMapLocationManager = null;
        locManager = null;
    }
}
