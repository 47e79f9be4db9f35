// Stand-in for the Alibaba Cloud push SDK (not served by any registry here): one local push service
// that keeps whether it is registered and whether its channel is on; no server is reached.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {
    private static final LocalPushService SERVICE = new LocalPushService();

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    static class LocalPushService implements CloudPushService {
        volatile boolean registered;
        volatile boolean channelOn;

        @Override
        public void register(Context context, CommonCallback callback) {
            registered = true;
            channelOn = true;
            callback.onSuccess(context.getPackageName());
        }

        @Override
        public void checkPushChannelStatus(CommonCallback callback) {
            if (!registered) {
                callback.onFailed("NOT_REGISTERED", "register first");
            } else {
                callback.onSuccess(channelOn ? "on" : "off");
            }
        }

        @Override
        public void turnOnPushChannel(CommonCallback callback) {
            if (!registered) {
                callback.onFailed("NOT_REGISTERED", "register first");
            } else {
                channelOn = true;
                callback.onSuccess("on");
            }
        }
    }
}
