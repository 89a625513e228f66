package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK's ShareSDK: the entry point to the sign-in platforms (QQ and WeChat).
 * App must call initSDK(Context) first.
 */
public class ShareSDK {

    private static Context context;
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public static synchronized void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
        platforms.clear();
    }

    /**
     * QQ.NAME或Wechat.NAME对应的平台，同名时总是同一个对象；其他名字返回null
     */
    public static synchronized Platform getPlatform(String name) {
        if (context == null) {
            throw new IllegalStateException("ShareSDK.initSDK(Context) was not called");
        }
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (QQ.NAME.equals(name)) {
                platform = new QQ(context);
            } else if (Wechat.NAME.equals(name)) {
                platform = new Wechat(context);
            } else {
                return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }
}
