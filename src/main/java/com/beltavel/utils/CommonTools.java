/*
 * Gives static checks for email and mobile number formats, a dp-to-pixel conversion, and
 * null-to-empty text for display.
 */
package com.beltavel.utils;

import android.content.res.Resources;

import java.util.regex.Pattern;

/**
 * 格式校验和单位换算
 */
public class CommonTools {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * "13800138000" passes; "1380013800", with only ten digits, and "12800138000", whose second
     * digit is 2, both fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /** 11位手机号，1[3-9]开头 */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static int dpToPx(int dp) {
        // This uses the system display metrics, so no Context is needed. Adding 0.5 rounds to the
        // nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, so 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** null 显示为空串 */
    public static String checkNull(String text) {
        return text == null ? "" : text;
    }
}
