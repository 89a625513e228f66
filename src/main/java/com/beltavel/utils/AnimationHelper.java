/*
 * Builds horizontal slide animations for the floating comments, with speed fixed by screen width
 * rather than by distance.
 */
package com.beltavel.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 弹幕动画
 */
public class AnimationHelper {

    /** 从 fromX 匀速平移到 toX(px)，一个屏宽用 4 秒 */
    public static Animation createTranslateAnim(Context context, int fromX, int toX) {
        TranslateAnimation anim = new TranslateAnimation(fromX, toX, 0, 0);
        // Clamped to at least 1, so a zero width cannot cause a division by zero.
        int screenW = Math.max(1, ScreenUtils.getScreenW(context));
        // The 4000L keeps the product in long arithmetic. For example, on a screen 1080 wide,
        // moving from 1080 to -200 covers 1280 px and takes 1280*4000/1080, which truncates to
        // 4740 ms.
        anim.setDuration(Math.abs(toX - fromX) * 4000L / screenW);
        anim.setInterpolator(new LinearInterpolator());
        return anim;
    }
}
