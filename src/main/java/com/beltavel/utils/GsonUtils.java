/*
 * Shares one Gson instance and reads reply JSON leniently. Missing or unparseable text becomes an
 * empty object, so callers can chain opt lookups without null checks.
 */
package com.beltavel.utils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 共用的 Gson 和返回结果的解析
 */
public class GsonUtils {

    /**
     * Gson instances can be shared between threads, so one static instance serves every caller.
     */
    private static final Gson gson = new Gson();

    public static Gson getInstance() {
        return gson;
    }

    /** 返回结果中的 code，没有或无法解析时为 -1 */
    public static int getCode(String json) {
        // For example, {"code":105} gives 105, while "oops" or null parses to an empty object and
        // gives -1.
        return getJSONObject(json).optInt("code", -1);
    }

    /** 解析为 JSONObject，无法解析时返回空对象 */
    public static JSONObject getJSONObject(String json) {
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                // 返回空对象
            }
        }
        // Each failure returns a new object, so a caller that changes it does not affect other
        // callers.
        return new JSONObject();
    }
}
