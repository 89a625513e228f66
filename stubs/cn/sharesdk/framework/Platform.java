// Stand-in for ShareSDK's Platform. There is no platform server: showUser signs in this device's user of the
// platform, whose id is a random UUID made at first use and kept afterwards.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

public class Platform {

    /** showUser的action */
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final String defaultUserName;
    private final PlatformDb db;
    private PlatformActionListener listener;

    protected Platform(Context context, String name, String defaultUserName) {
        this.name = name;
        this.defaultUserName = defaultUserName;
        this.db = new PlatformDb(context.getSharedPreferences("sharesdk", Context.MODE_PRIVATE), name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * true：不用客户端授权。此处既无客户端也无网页授权，设置不改变什么
     */
    public void SSOSetting(boolean disabled) {
    }

    /**
     * 授权并取得用户资料：后台线程回调onComplete(ACTION_USER_INFOR)。
     * account为null时取授权用户；这里只有本机用户，account不起作用
     */
    public void showUser(String account) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userId = db.getUserId();
                if (userId == null) {
                    userId = UUID.randomUUID().toString();
                }
                db.save(userId, defaultUserName, "");
                HashMap<String, Object> res = new HashMap<String, Object>();
                res.put("id", userId);
                res.put("nickname", defaultUserName);
                res.put("icon", "");
                // The stub never calls onError or onCancel, while ShareSDK calls them when
                // authorization fails or the user cancels.
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
                }
            }
        }).start();
    }
}
