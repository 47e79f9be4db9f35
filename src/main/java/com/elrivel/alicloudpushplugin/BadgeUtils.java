/*
 * Broadcasts a launcher badge count for this app, naming the app's package and its launch activity
 * class.
 */
package com.elrivel.alicloudpushplugin;

import android.content.Context;
import android.content.Intent;

/**
 * 设置桌面图标角标
 */
public class BadgeUtils {
    public static boolean setCount(int count, Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch activity there is no class name to send, so it returns false and
        // broadcasts nothing.
        if (launchIntent == null) {
            return false;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // PushTest expects this to be MainActivity, the app's launcher activity.
        intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        context.sendBroadcast(intent);
        return true;
    }
}
