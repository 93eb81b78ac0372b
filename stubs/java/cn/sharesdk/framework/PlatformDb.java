/*
 * Stand-in for ShareSDK's PlatformDb: the profile of the account signed in on a platform
 * (gender "m" or "f", as ShareSDK gives it).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

    String userId;
    String userName;
    String userIcon;
    String userGender;

    void set(PlatformDb other) {
        userId = other.userId;
        userName = other.userName;
        userIcon = other.userIcon;
        userGender = other.userGender;
    }

    HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("userName", userName);
        map.put("userIcon", userIcon);
        map.put("userGender", userGender);
        return map;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserGender() {
        return userGender;
    }
}
