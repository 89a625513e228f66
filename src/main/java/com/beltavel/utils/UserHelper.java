/*
 * Fetches a user's nickname and avatar URL from the server and caches them in the local database
 * and in the app-wide user map. requestUserInfo posts asynchronously and save runs from the
 * success callback, so callers get nothing back and must read the caches later.
 */
package com.beltavel.utils;

import com.beltavel.constant.ConstantUrl;
import com.beltavel.App;
import com.beltavel.base.db.DbUser;
import com.beltavel.base.db.DbUserDao;
import com.beltavel.model.UserInfo;
import com.beltavel.net.HttpPostUitls;
import com.beltavel.net.MutilRequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 会话缓存中保存用户头像url和昵称
 */
public class UserHelper {


    private DbUserDao userDao;
    private static UserHelper instance;


    private UserHelper(){
        userDao = new DbUserDao(App.application);
    }

    /**
     * Created on the first call and reused afterwards, so the DAO is built only once.
     */
    public static UserHelper getInstance(){
        if(instance == null){
            instance = new UserHelper();
        }
        return instance;
    }

    /**
     * 获取DbUser 用户头像头像昵称
     * @param username
     */
    public void requestUserInfo(final String username){

        // The request body is a JSON object with one key, e.g. {"userId":"42"} for username "42".
        Map<String ,String> data = new HashMap<>();
        data.put("userId",username);
        JSONObject jsonObject = new JSONObject(data);
        HttpPostUitls.getInstance().post(ConstantUrl.USERINFO,jsonObject.toString(),new MutilRequestCallBack() {
            @Override
            public void onSuccess(int respondCode, String result, int call) {
                LogUtils.i("获取用户信息" + result);
                // Only the success callback is overridden; an empty body or a null parse result
                // leaves both caches untouched.
                if(StringUtils.isNotEmpty(result)){
                    UserInfo userInfo = GsonUtils.getInstance().fromJson(result,UserInfo.class);
                    if (userInfo != null){
                        save(username,userInfo);
                    }
                }
            }

        },0);
    }

    private  void save(String username,UserInfo userInfo){
        Map<String,DbUser> userMap = new HashMap<>();

        DbUser dbUser = new DbUser();
        dbUser.setUser_id(username);
        dbUser.setNickName(userInfo.getNickName());
        dbUser.setAvatar(userInfo.getHeadImg());
        userDao.saveDbUsersList(dbUser);
        LogUtils.i("保存dbUser");

        // Entries are keyed by username, so a later fetch for the same user replaces the earlier
        // map entry; the database is written before the map.
        userMap.put(username, dbUser);
        App.getInstance().getDbUsers().putAll(userMap);
        LogUtils.i("保存dbUser    map ");
    }
}
