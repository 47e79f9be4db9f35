/*
 * Static helpers over one private preferences file named "alipush", holding the badge count, a
 * clear flag, the last push payload as JSON text, and a jump flag. Every write uses commit, which
 * writes synchronously, so a read straight after it sees the new value.
 */
package com.elrivel.alicloudpushplugin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 角标数量、清除标志和最近一次推送数据的存储
 */
public class SharedPreferenceManager {
    private static final String NAME = "alipush";

    /**
     * Each call looks up the same file; it is separate from the "aliNotiMsg" file Alipush reads.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getCount(Context context) {
        // Gives 0 when no count has been stored yet.
        return prefs(context).getInt("count", 0);
    }

    public static void setCount(Context context, int count) {
        prefs(context).edit().putInt("count", count).commit();
    }

    public static boolean isClear(Context context) {
        return prefs(context).getBoolean("clear", false);
    }

    public static void setClear(Context context, boolean clear) {
        prefs(context).edit().putBoolean("clear", clear).commit();
    }

    public static String getLoginData(Context context) {
        // Null until a payload has been saved; PushTest expects the whole event JSON text here.
        return prefs(context).getString("loginData", null);
    }

    public static void setLoginData(Context context, String data) {
        prefs(context).edit().putString("loginData", data).commit();
    }

    public static void setJump(Context context, boolean jump) {
        prefs(context).edit().putBoolean("jump", jump).commit();
    }
}
