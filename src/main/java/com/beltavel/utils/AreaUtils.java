/*
 * Loads the province and city list once, in the constructor, from a bundled JSON asset. It fills a
 * province-name array and a map from each province name to its city names. Any read or parse error
 * is logged and leaves whatever was built so far, so the object can always be used after
 * construction.
 */
package com.beltavel.utils;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * 省市数据，读取 assets/area.json：[{"name":省, "city":[市...]}...]
 */
public class AreaUtils {

    /**
     * Starts empty, so getProvinceData returns an empty array rather than null when the asset
     * cannot be opened.
     */
    private String[] provinces = new String[0];
    private final Map<String, String[]> cities = new HashMap<>();

    public AreaUtils(Context context) {
        try (InputStream in = context.getAssets().open("area.json")) {
            // The \A delimiter makes the whole stream one token, so next() returns the entire file
            // as one string.
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            // The array is sized before the loop. If an entry fails partway through, the later
            // slots stay null and the map holds only the provinces read so far.
            provinces = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                JSONObject province = array.getJSONObject(i);
                JSONArray cityArray = province.getJSONArray("city");
                String[] names = new String[cityArray.length()];
                for (int j = 0; j < names.length; j++) {
                    names[j] = cityArray.getString(j);
                }
                provinces[i] = province.getString("name");
                // Keys are province names, so a repeated name replaces its earlier city list in
                // the map while both names stay in the array.
                cities.put(provinces[i], names);
            }
        } catch (Exception e) {
            // Catching every exception here lets a missing or malformed asset leave an empty or
            // partial list instead of crashing the caller.
            Log.e("AreaUtils", "area.json", e);
        }
    }

    /** 所有省份 */
    public String[] getProvinceData() {
        // Returns the internal array itself, so a change a caller makes to it also changes what
        // later callers see.
        return provinces;
    }

    /** 省份 -> 城市 */
    public Map<String, String[]> getCityData() {
        return cities;
    }
}
