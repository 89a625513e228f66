/*
 * Shared app constants: server response codes, the key under which a result code is read, a
 * login-info key, a storage base path, picture request codes and broadcast action names.
 */
package com.beltavel.constant;

import android.os.Environment;

public class Constant {
    public static final int RESPOND_SUCCESS = 200;
    public static final int RESPOND_FAIL = 201;
    /**
     * 返回结果代码键
     */
    public final static String KEY_CODE = "code";

    public static final String LOGIN_INFO = "login_info";
    /**
     * Computed once at class load from the external storage root; unlike the other fields it is
     * not final, so any code can reassign it.
     */
    public static String FILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "android" + "/" + "data" + "/";


    /**
     * 返回成功编码
     */
    public final static int SUCCESS_CODE = 100;

    public static final int TAKE_PICTURE = 150;
    /**
     * The picture request codes follow TAKE_PICTURE in sequence (150, 151, 152), so the three stay
     * distinct.
     */
    public static final int SELECT_PICTURE = TAKE_PICTURE + 1;
    public static final int TAKE_SELECT_PICTURE = TAKE_PICTURE + 2;

    public final static String ACTION_DANMU_UPDATE = "action_danmu_update";

    public final static String ACTION_USER_UPDATE = "action_user_update";

    public final static String ACTION_FOUCS_ALBUM_UPDATE = "action_foucs_album_update";


}
