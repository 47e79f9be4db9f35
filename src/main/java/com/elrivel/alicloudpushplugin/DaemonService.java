/*
 * Keeps the Alibaba Cloud push channel open while the service lives. onCreate starts a timer that
 * calls checkAliyunAndOpen at once and then every 5 seconds. Each check asks CloudPushService for
 * the channel status. It turns the channel on when the status is "off" or the query fails, and
 * calls register if turning it on also fails. onDestroy cancels the timer.
 */
package com.elrivel.alicloudpushplugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.coolerfall.daemon.Daemon;

import java.util.Timer;
import java.util.TimerTask;

public class DaemonService extends Service {
    /**
     * Tick counter used only in the log line; it is read and written on the timer's thread.
     */
    int i = 0;
    Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
        Daemon.run(this, DaemonService.class, 120);
        timer = new Timer();
        // 每 5 秒检查一次推送通道状态
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Log.e("DaemonService", "服务开启中" + i);
                i++;
                checkAliyunAndOpen();
            }
        }, 0, 5000);
    }

    /**
     * The callbacks are nested so each fallback starts only after the previous step reports back:
     * status query first, then turnOnPushChannel, then register.
     */
    public void checkAliyunAndOpen() {
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.checkPushChannelStatus(new CommonCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("推送状态查询成功--->" + result);
                // Any status other than "off" leaves the channel as it is.
                if (result.equals("off")) {
                    // 开启推送通道：
                    pushService.turnOnPushChannel(new CommonCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtils.e("开启推送服务成功--->" + result);
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMsg) {
                            LogUtils.e("开启服务失败--->" + errorCode + "---->" + errorMsg);
                        }
                    });
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                LogUtils.e("推送状态查询失败--->" + errorCode);
                // 开启推送通道：
                pushService.turnOnPushChannel(new CommonCallback() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.e("开启推送服务成功--->" + result);
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg) {
                        LogUtils.e("开启服务失败--->" + errorCode + "---->" + errorMsg);
                        // Last resort when the channel cannot be turned on; the application
                        // context is passed rather than the service itself.
                        pushService.register(getApplicationContext(), new CommonCallback() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtils.e("重新初始化通道成功---->" + result);
                            }

                            @Override
                            public void onFailed(String errorCode, String errorMsg) {
                                LogUtils.e("重新初始化通道失败---->" + errorCode + "----->" + errorMsg);
                            }
                        });

                    }
                });
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only when started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops the timer thread; without this the 5 second checks would keep running after the
        // service is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
