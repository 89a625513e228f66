// Stand-in for xUtils 2's LogUtils: writes to android.util.Log with the calling class's name as tag.
package com.lidroid.xutils.util;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void d(String content) {
        Log.d(callerTag(), String.valueOf(content));
    }

    public static void i(String content) {
        Log.i(callerTag(), String.valueOf(content));
    }

    /** 调用者的类名（不含包名），[0]是本方法，[1]是d/i，[2]是调用者 */
    private static String callerTag() {
        String name = new Throwable().getStackTrace()[2].getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
