/*
 * Stand-in for ShareSDK's entry: the platforms by name, one instance each.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

public class ShareSDK {

    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    public static synchronized Platform getPlatform(String name) {
        if (platforms.isEmpty()) {
            platforms.put(SinaWeibo.NAME, new SinaWeibo());
            platforms.put(QQ.NAME, new QQ());
        }
        return platforms.get(name);
    }
}
