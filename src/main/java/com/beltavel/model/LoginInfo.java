/*
 * Carries the user id, account and last login time returned by a login; all three fields are
 * read-only through getters.
 */
package com.beltavel.model;

/**
 * 登录、第三方登录的返回
 */
public class LoginInfo {

    public int userId;
    public String account;
    public String lastLoginTime;

    public int getUserId() {
        return userId;
    }

    public String getAccount() {
        return account;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }
}
