/*
 * Reads screen size and density from the given context's resources.
 */
package com.beltavel.utils;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

    /** 屏幕宽度(px) */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Same value as getScreenWidth; AnimationHelper calls this name.
     */
    public static int getScreenW(Context context) {
        return getScreenWidth(context);
    }

    public static int dp2px(Context context, float dp) {
        // This rounds to the nearest pixel like CommonTools.dpToPx, but it takes a float dp and
        // the context's own metrics.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
