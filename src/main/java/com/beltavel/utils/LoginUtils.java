/*
 * Stores the logged-in user's id, account and last login time in a private preferences file named
 * "login". Each access reopens the file from the application context, and writes use apply(). An
 * id of 0 means nobody is logged in, which is also what a cleared file gives.
 */
package com.beltavel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltavel.App;

/**
 * 登录信息，保存在 SharedPreferences 中；user_id 为 0 表示未登录
 */
public class LoginUtils {

    /**
     * Created eagerly, and it holds no state of its own, because every call reads from
     * preferences.
     */
    private static final LoginUtils instance = new LoginUtils();

    public static LoginUtils getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return App.application.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    public long getUser_id() {
        // This returns 0 when nothing is stored, and that is what makes a cleared or new install
        // count as logged out.
        return prefs().getLong("user_id", 0);
    }

    public void setUser_id(long user_id) {
        // apply() updates the in-memory values at once and writes to disk later, so the next
        // getUser_id call already sees the new id.
        prefs().edit().putLong("user_id", user_id).apply();
    }

    public void setAccount(String account) {
        prefs().edit().putString("account", account).apply();
    }

    public void setLastTime(String lastTime) {
        prefs().edit().putString("lastTime", lastTime).apply();
    }

    /** 退出登录时清除 */
    public void clear() {
        // This removes every key, including account and lastTime, so getUser_id returns 0
        // afterwards.
        prefs().edit().clear().apply();
    }
}
