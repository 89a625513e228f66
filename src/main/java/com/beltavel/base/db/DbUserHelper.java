/*
 * Keeps an in-memory map of cached users and fetches a single user's nickname and avatar from the
 * server. getDbUsers loads the map from the database once, on the first request made while a user
 * is logged in. getUser posts the id and, on a success response, hands the parsed user to save.
 * save adds the user to the application's shared map and rewrites the table.
 */
package com.beltavel.base.db;

import com.beltavel.constant.Constant;
import com.beltavel.constant.ConstantUrl;
import android.content.Context;

import com.beltavel.App;
import com.beltavel.fragment.MineFragment;
import com.beltavel.net.HttpPostUitls;
import com.beltavel.net.MutilRequestCallBack;
import com.beltavel.utils.GsonUtils;
import com.beltavel.utils.LoginUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 帮助Dao操作的类
 * 使用DbUserDao中的方法简化流程
 */
public class DbUserHelper {

    private DbUserDao userDao;
    public Map<String, DbUser> dbUserMap;

    public DbUserHelper(Context mContext) {
        userDao = new DbUserDao(mContext);
    }


    public void setDbUsers(Map<String, DbUser> map) {
        this.dbUserMap = map;
    }

    public Map<String, DbUser> getDbUsers() {
        // Returns null when nothing was set and no user id is logged in (id 0); once loaded, the
        // map is reused on later calls.
        if (dbUserMap == null && LoginUtils.getInstance().getUser_id() != 0) {
            dbUserMap = userDao.getDbUserList();
        }
        return dbUserMap;
    }



    public void getUser(final String user_id) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", user_id);
        JSONObject jsonObject = new JSONObject(params);
        HttpPostUitls.getInstance().post(ConstantUrl.SIMPLEUSERINFO, jsonObject.toString(), new MutilRequestCallBack() {
            @Override
            public void onSuccess(int respondCode, String json, int call) {
                // Empty bodies and responses whose code differs from Constant.SUCCESS_CODE are
                // ignored, so nothing is saved.
                if (StringUtils.isNotEmpty(json) && GsonUtils.getCode(json) == Constant.SUCCESS_CODE) {
                    MineFragment.User user = GsonUtils.getInstance().fromJson(json, MineFragment.User.class);
                    if (user != null) {
                        save(user_id, user);
                    }
                }
            }
        }, 0);
    }

    private void save(String user_id, MineFragment.User user) {
        DbUserDao userDao = new DbUserDao(App.application);
        Map<String, DbUser> map = new HashMap<>();
        DbUser dbUser = new DbUser();
        dbUser.setAvatar(user.headImg);
        dbUser.setNickName(user.nickName);
        dbUser.setUser_id(user_id);
        map.put(user_id, dbUser);
        App.getInstance().getDbUsers().putAll(map);
        userDao.saveDbUsersList(dbUser);
    }
}
