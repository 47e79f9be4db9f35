/*
 * Resets the app's badge to zero when a broadcast arrives, unless the device brand is Xiaomi. The
 * reset happens only if a stored clear flag is set. It then zeroes the stored count, pushes the
 * zero through BadgeUtils and clears the flag.
 */
package com.elrivel.alicloudpushplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class DeleteNotifyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.e("接收到消息被清除");
        if (!Build.BRAND.toLowerCase().equals("xiaomi")) {
            resetBadge(context);
        }
    }

    private void resetBadge(Context context) {
        boolean clear = SharedPreferenceManager.isClear(context);
        LogUtils.e("Receiver---->" + clear);
        if (clear) {
            int count = 0;
            SharedPreferenceManager.setCount(context, count);
            showBadge(context, count);
            LogUtils.e("角标数量--->" + count);
            // The flag is cleared last, so later broadcasts do nothing until the flag is set
            // again.
            SharedPreferenceManager.setClear(context, false);
        }
    }

    private void showBadge(Context context, int count) {
        try {
            if (BadgeUtils.setCount(count, context)) {
                LogUtils.e("设置成功");
            } else {
                LogUtils.e("设置失败");
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("设置失败");
        }
    }

}
