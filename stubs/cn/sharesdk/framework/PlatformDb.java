// Stand-in for ShareSDK's PlatformDb: the signed-in user of one platform, kept in SharedPreferences. Empty (null)
// until the first showUser.
package cn.sharesdk.framework;

import android.content.SharedPreferences;

public class PlatformDb {

    private final SharedPreferences prefs;
    private final String platform;

    PlatformDb(SharedPreferences prefs, String platform) {
        this.prefs = prefs;
        this.platform = platform;
    }

    public String getUserId() {
        return prefs.getString(platform + ".userId", null);
    }

    public String getUserName() {
        return prefs.getString(platform + ".userName", null);
    }

    public String getUserIcon() {
        return prefs.getString(platform + ".userIcon", null);
    }

    void save(String userId, String userName, String userIcon) {
        prefs.edit().putString(platform + ".userId", userId).putString(platform + ".userName", userName)
                .putString(platform + ".userIcon", userIcon).commit();
    }
}
