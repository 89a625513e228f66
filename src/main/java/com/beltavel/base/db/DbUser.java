/*
 * Serializable record of one user's id, nickname and avatar, as stored in a db_user row by
 * DbUserDao and keyed by user_id in the cached map; fields are public and also have plain
 * accessors.
 */
package com.beltavel.base.db;

import java.io.Serializable;

/**
 * 包含头像和昵称的实体类
 * 将每个用户的头像和昵称获取并使用数据库保存
 */
public class DbUser implements Serializable{
    private static final long serialVersionUID = 1L;
    public String user_id;
    public String nickName;
    public String avatar;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }
}
