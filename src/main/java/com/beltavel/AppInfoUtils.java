/*
 * Gathers device and app identifiers through one shared instance, turning missing values and
 * lookup failures into empty strings. getDeviceId tries the telephony IMEI and falls back to the
 * Android ID. The MAC and version lookups catch any exception and return "". md5 is static and
 * hashes the UTF-8 bytes of a string into a 32-character lowercase hex string.
 */
package com.beltavel;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 设备和应用信息，取不到时返回 ""
 */
public class AppInfoUtils {

    private static final AppInfoUtils instance = new AppInfoUtils();

    public static AppInfoUtils getInstance() {
        return instance;
    }

    /** IMEI，没有电话权限或取不到时用 Android ID */
    public String getDeviceId(Context context) {
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            // 无 READ_PHONE_STATE 权限
        }
        // A null IMEI and an empty IMEI both fall back, and the fallback is never null, so the
        // result is "" only when the Android ID is missing too.
        return id == null || id.isEmpty() ? getAndroid_ID(context) : id;
    }

    public String getMAC(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null WifiManager or connection info throws inside the try, which also yields "".
            return emptyIfNull(wifi.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public String getAndroid_ID(Context context) {
        return emptyIfNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /** 厂商和型号 */
    public String getDeviceName() {
        // For example, manufacturer "M" and model "X1" give "M X1".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getAppVersionName(Context context) {
        try {
            return emptyIfNull(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            return "";
        }
    }

    /** 小写十六进制的 MD5 */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive, and %032x pads leading zeros, so a digest whose
            // first byte is 0x00 still gives 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to support MD5, so reaching this line means the
            // runtime itself is broken.
            throw new IllegalStateException(e);
        }
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }
}
