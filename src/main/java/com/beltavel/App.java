/*
 * Sets up the app-wide services once per process in onCreate and exposes them through static
 * fields: the chat SDK, the share SDK, the OSS service and its bucket for images, and the image
 * loader with a disk cache. It also stores the chat login in the private "chat" preferences and
 * serves the user profile cache through DbUserHelper. logout signs out of chat, drops the stored
 * password and the in-memory contacts, then reports success to the caller.
 */
package com.beltavel;

import android.app.Application;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.beltavel.base.db.DbUser;
import com.beltavel.base.db.DbUserHelper;
import com.beltavel.chat.domain.User;
import com.beltavel.constant.ConstantUrl;

import cn.sharesdk.framework.ShareSDK;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用入口：初始化聊天、阿里云OSS和图片加载，保存聊天账号和联系人
 */
public class App extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null until the Application has been created.
     */
    public static App application;
    /** 屏幕宽度(dp) */
    public static int sWidthDp;
    public static String currentUserNick = "";
    public static OSSService ossService;
    public static OSSBucket bucket;

    private DbUserHelper dbUserHelper;
    private Map<String, User> contactList;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        sWidthDp = getResources().getConfiguration().screenWidthDp;
        dbUserHelper = new DbUserHelper(this);

        EMChatManager.getInstance().init(this);
        ShareSDK.initSDK(this);

        ossService = OSSServiceProvider.getService();
        ossService.setGlobalDefaultHostId(ConstantUrl.OOS_IMAGE);
        // The bucket is fetched after the default host has been set on the service, and is shared
        // through the static field.
        bucket = ossService.getOssBucket("beltavel");

        // 图片磁盘缓存放在应用缓存目录；同一进程再次创建Application时用新的配置
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(new File(getCacheDir(), "images")))
                .build());
    }

    public static App getInstance() {
        return application;
    }

    /** 当前版本名 */
    public String getAppVersion() {
        return AppInfoUtils.getInstance().getAppVersionName(this);
    }

    /** 用户头像昵称缓存，从不为null */
    public Map<String, DbUser> getDbUsers() {
        // Reads the helper's map; when it is null, a new empty map is stored back so later callers
        // and writers share that one instance.
        Map<String, DbUser> users = dbUserHelper.getDbUsers();
        if (users == null) {
            users = new HashMap<>();
            dbUserHelper.setDbUsers(users);
        }
        return users;
    }

    /** 保存聊天账号 */
    public void setUserName(String username) {
        getSharedPreferences("chat", MODE_PRIVATE).edit().putString("username", username).apply();
    }

    /** 保存聊天密码，null 即删除 */
    public void setPassword(String password) {
        getSharedPreferences("chat", MODE_PRIVATE).edit().putString("pwd", password).apply();
    }

    public void setContactList(Map<String, User> contactList) {
        this.contactList = contactList;
    }

    /** 退出聊天服务器，清除密码和联系人 */
    public void logout(EMCallBack callBack) {
        // The username is not cleared, so it stays saved for the next login; only the password is
        // removed.
        EMChatManager.getInstance().logout();
        setPassword(null);
        contactList = null;
        if (callBack != null) {
            // The callback is only ever told of success, and is called synchronously on the
            // caller's thread.
            callBack.onSuccess();
        }
    }
}
