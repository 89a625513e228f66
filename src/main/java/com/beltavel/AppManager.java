/*
 * Tracks open activities in one static stack so that logout can close them all at once. Each
 * addActivity first prunes finished or destroyed entries, so dead activities are not held.
 * finishAllActivity finishes the rest and empties the stack.
 */
package com.beltavel;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * 界面栈管理，用于退出登录时关闭所有界面
 */
public class AppManager {

    private static final Stack<Activity> activityStack = new Stack<>();

    /** 入栈，同时移除已结束的界面 */
    public static void addActivity(Activity activity) {
        Iterator<Activity> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity a = it.next();
            if (a.isFinishing() || a.isDestroyed()) {
                it.remove();
            }
        }
        activityStack.add(activity);
    }

    /** 结束所有界面 */
    public static void finishAllActivity() {
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
