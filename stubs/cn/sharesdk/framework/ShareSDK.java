// Stand-in for ShareSDK's ShareSDK: the entry point to the sign-in platforms (QQ and WeChat).
// App must call initSDK(Context) first.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    private static Context context;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * QQ.NAME或Wechat.NAME对应的新平台对象（资料存在本机，新对象也读得到）；其他名字返回null
     */
    public static Platform getPlatform(String name) {
        if (QQ.NAME.equals(name)) {
            return new QQ(context);
        }
        if (Wechat.NAME.equals(name)) {
            return new Wechat(context);
        }
        return null;
    }
}
