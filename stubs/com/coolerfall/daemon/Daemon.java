// Stand-in for the daemon library (not served by any registry here): keeps a service alive by
// asking AlarmManager to start it again every given number of seconds.
package com.coolerfall.daemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class Daemon {
    public static void run(Context context, Class<?> serviceClass, int seconds) {
        PendingIntent restart = PendingIntent.getService(context, 0, new Intent(context, serviceClass),
                PendingIntent.FLAG_UPDATE_CURRENT);
        long interval = seconds * 1000L;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval,
                interval, restart);
    }
}
