/*
 * Receives push callbacks, turns each notification or custom message into a JSON event with an
 * "eventType", saves it as the last payload through SharedPreferenceManager, and sends it to the
 * Cordova callback held by Alipush. On most devices it also posts its own system notification and
 * raises the launcher badge count. onNotification and onMessage each put a new MessageBean in the
 * shared messageBean field, and showInspectorRecordNotification must run after that, because
 * OnClickIntent stamps that bean with an id and appends it to messageBeans. The list rides in the
 * click PendingIntent so NotificationClickReceiver can match the clicked notification by id and
 * replay its JSON; on the brand the code checks by name, clicks instead broadcast straight to that
 * receiver.
 */
package com.elrivel.alicloudpushplugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.esquel.epass.MainActivity;
import com.esquel.epass.R;

import java.util.ArrayList;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收消息的MessageReceiver
 */
public class MyMessageReceiver extends MessageReceiver {
    // 消息接收部分的LOG_TAG
    public static final String REC_TAG = "receiver";

    JSONObject OnclickResponse;

    private ArrayList<String>sts=new ArrayList<>();
    /**
     * Only appended to, in OnClickIntent; each click PendingIntent carries the list as it stood
     * when that intent was made, so a later notification also carries the beans of earlier ones.
     */
    ArrayList<MessageBean> messageBeans = new ArrayList<>();
    /**
     * Bean for the notification being built; onNotification or onMessage assign it before
     * OnClickIntent reads it, and OnClickIntent needs it to be set.
     */
    MessageBean messageBean;
    /**
     * 推送通知的回调方法
     * @param context
     * @param title
     * @param summary
     * @param extraMap
     */
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // A fresh bean per notification, so the id OnClickIntent sets does not overwrite one
        // already added to messageBeans.
        messageBean = new MessageBean();
        JSONObject extra = new JSONObject();
        JSONObject response = new JSONObject();
        try {
            // Extras are copied key by key as string values into a nested object that the web side
            // gets under "extras".
            for (String key : extraMap.keySet()) {
                extra.put(key, extraMap.get(key));
            }
            response.put("eventType", "receiveNotification");
            response.put("content",summary);
            response.put("title",title);
            response.put("extras", extra);
            // Saved as the last payload before it is sent; NotificationClickReceiver reads it back
            // with getLoginData after a click.
            SharedPreferenceManager.setLoginData(context,response.toString());
            messageBean.setResponse(response.toString());
            sendEvent(response);

            LogUtils.e("Brand---->"+Build.BRAND.toLowerCase());
            // Other brands post the notification at any API level; the checked brand posts it only
            // from API 24 (N) up, and below that nothing is shown here.
            if (!Build.BRAND.toLowerCase().equals("xiaomi")){
                showInspectorRecordNotification(context,title,summary);
            }else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    showInspectorRecordNotification(context,title,summary);
                }
            }
        } catch (JSONException e) {
            // A JSON error is sent to the same callback with ERROR status, and then no
            // notification is posted and the badge is not changed.
            sendError(e.getMessage());
        }
        Log.e("MyMessageReceiver", "Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
    }



    /**
     * 应用处于前台时通知到达回调。
     * @param title   : 通知标题
     * @param summary : 通知内容
     * @param extraMap : 通知附加字段
     * @param openType : 通知打开类型
     * @param openActivity : 通知打开Activity
     * @param openUrl : 通知打开URL
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        // On the checked brand this sends a broadcast to NotificationClickReceiver; on other
        // brands it only logs.
        JumpXiaoMi(context);
        Log.e("MyMessageReceiver", "onNotificationReceivedInApp"+", title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
    }

    /**
     * 推送自己定义通知的回调方法
     * @param context 上下文
     * @param cPushMessage 消息内容
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // Marks in preferences that a custom message has arrived.
        SharedPreferenceManager.setJump(context,true);
        JSONObject response = new JSONObject();
        try {
            response.put("eventType", "receiveMessage");
            response.put("messageid", cPushMessage.getMessageId());
            response.put("title", cPushMessage.getTitle());
            response.put("content", cPushMessage.getContent());
            // The bean is made after the JSON is filled and before the notification is posted,
            // since posting builds the click intent from it.
            messageBean = new MessageBean();
            messageBean.setResponse(response.toString());
            // Unlike onNotification, the checked brand gets no notification for a custom message
            // at any API level.
            if (!Build.BRAND.toLowerCase().equals("xiaomi")) {
                showInspectorRecordNotification(context, cPushMessage.getTitle(), cPushMessage.getContent());
            }
            SharedPreferenceManager.setLoginData(context, response.toString());
            sendEvent(response);
        } catch (JSONException e) {
            sendError(e.getMessage());
        }

        Log.e("MyMessageReceiver", "onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
    }

    /**
     * 从通知栏打开通知的扩展处理
     * @param context
     * @param title
     * @param summary
     * @param extraMap
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        JSONObject response = new JSONObject();
        try {
            response.put("eventType", "openNotification");
            response.put("title", title);
            response.put("content", summary);
            // Here the extras arrive as a JSON string; if it does not parse, the save and the
            // event are both skipped, but JumpXiaoMi below still runs.
            response.put("extras", new JSONObject(extraMap));
            SharedPreferenceManager.setLoginData(context,response.toString());
            sendEvent(response);
        } catch (JSONException e) {
            sendError(e.getMessage());
        }
        JumpXiaoMi(context);
        Log.e("MyMessageReceiver", "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
    }

    /**
     * 无动作通知点击回调。
     * @param context
     * @param title    : 通知标题
     * @param summary  : 通知内容
     * @param extraMap : 通知附加字段
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        JumpXiaoMi(context);
        Log.e("MyMessageReceiver", "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
    }

    /**
     * 通知删除回调
     * @param context
     * @param messageId
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.e("MyMessageReceiver", "onNotificationRemoved");
    }

    /**
     * Raises the stored count by one, posts one notification whose click and dismissal go to this
     * plugin's receivers, then shows the count as a badge. Example: a stored count of 2 becomes 3,
     * is saved, and badge 3 is shown. The clear flag is set false first, but building the delete
     * intent sets it true again before posting, which lets NotificationClickReceiver.resetBadge
     * zero the count on a click.
     */
    private void showInspectorRecordNotification(Context context, String title, String message) {
        LogUtils.e("开始执行消息通知框--->"+message);
        int count = SharedPreferenceManager.getCount(context);
        SharedPreferenceManager.setClear(context,false);
        ++count;
        SharedPreferenceManager.setCount(context,count);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The millisecond clock cast to int is the notification id, so successive notifications
        // are posted as new entries instead of replacing one another.
        int notifyId = (int) System.currentTimeMillis();
        String id = "channel_001";
        String name = "HuaWei_OnPass";
        Notification notification=null;
        // API 26 and up must post through a channel; the older branch uses the compat builder with
        // no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtils.e("执行高版本的通知");
            // From Android 8 the channel, not the notification, decides sound and vibration. If the
            // channel already exists, this call keeps the settings it was created with and only
            // updates the name.
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setVibrationPattern(new long[]{0, 100, 1100, 2100, 4100});
            mNotificationManager.createNotificationChannel(mChannel);
             notification = new Notification.Builder(context, id)
                    .setChannelId(id)
                    .setContentIntent(OnClickIntent(context))
                    .setDeleteIntent(setDeleteIntent(context,PendingIntent.FLAG_UPDATE_CURRENT))
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon))
                    .setSmallIcon(R.mipmap.icon)
                    .build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;//设置点击后自动清除
            // 使用默认的震动，声音，闪光
            notification.defaults|=Notification.DEFAULT_ALL;
            // 自定义的震动模式
            long[] pattern = {0, 100, 1100, 2100, 4100};
            // On API 26 and up the channel's settings rule sound and vibration, so the defaults
            // and vibrate fields set here take effect only in the older branch.
            notification.vibrate=pattern;
            mNotificationManager.notify(notifyId, notification);
        }
        else {
            // Below API 26 setChannelId has no effect; it is set so the builder matches the newer
            // branch.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.mipmap.icon)
                    .setAutoCancel(true)
                    .setContentIntent(OnClickIntent(context))
                    .setDeleteIntent(setDeleteIntent(context,PendingIntent.FLAG_UPDATE_CURRENT))
                    .setOngoing(true)
                    .setChannelId(id);
            notification= notificationBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;//设置点击后自动清除

            // 使用默认的震动，声音，闪光
            notification.defaults|=Notification.DEFAULT_ALL;
            // 自定义的震动模式
            long[] pattern = {0, 100, 1100, 2100, 4100};
            notification.vibrate=pattern;
            mNotificationManager.notify(notifyId, notification);
        }
        LogUtils.e("需要显示角标的数量--->"+count);
        // The badge is skipped on the checked brand, though the stored count above was still
        // raised.
        if (!Build.BRAND.toLowerCase().equals("xiaomi")) {
            showBadge(context, count);
        }

    }
    //默认的点击Intent，不需要进行任何操作
    private PendingIntent getDefalutIntent(Context context,int flags) {
        //这两个标志位的含义点击的时候启动一个新的任务*重要是一个新的不是安装之前的任务*点击通知后关闭系统任务栏
        Intent transferIntent = new Intent(context, MainActivity.class);
        transferIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        SharedPreferenceManager.setClear(context,true);
        return PendingIntent.getActivity(context,(int) (Math.random() * 100),transferIntent, flags);
    }

    //清除通知的标志
    private PendingIntent setDeleteIntent(Context context, int flags) {
        LogUtils.e("执行清除通知");
        // Every notification gets the same delete broadcast with request code 0 and no
        // per-notification extras, so dismissal cannot tell which one was removed.
        Intent intent = new Intent("action_dismiss", null, context, DeleteNotifyReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        SharedPreferenceManager.setClear(context,true);
        return pendingIntent;
    }


    //点击跳转到指定界面
    private PendingIntent OnClickIntent(Context context){
        Intent OnshowIntent = new Intent(context, NotificationClickReceiver.class);
        // Millisecond-based id, used both as the match key and as the request code, so each
        // notification gets its own PendingIntent. FLAG_UPDATE_CURRENT only replaces the extras of
        // one made in the same millisecond.
        int id = (int) System.currentTimeMillis();
        OnshowIntent.putExtra("notifyId",id);
        LogUtils.e("点击事件---->"+id);

        // Stamps the current bean with the id and appends it, so the list in this intent contains
        // its own entry; NotificationClickReceiver finds it by comparing against "notifyId".
        messageBean.setId(id);
        messageBeans.add(messageBean);
        Bundle bundleObject = new Bundle();
        bundleObject.putSerializable("key", messageBeans);
        OnshowIntent.putExtra("list",bundleObject);
        return PendingIntent.getBroadcast(context,
                id,
                OnshowIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * setKeepCallback keeps the Cordova callback open so later events reach the same handler; with
     * no callback registered the event is dropped, though every caller has already saved it to
     * preferences.
     */
    private void sendEvent(JSONObject _json) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, _json);
        pluginResult.setKeepCallback(true);
        CallbackContext pushCallback = Alipush.getCurrentCallbackContext();
        if (pushCallback != null) {
            pushCallback.sendPluginResult(pluginResult);
        }
    }

    /**
     * Same delivery as sendEvent but with ERROR status and the message text as the result.
     */
    public void sendError (String message){
        PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, message);
        pluginResult.setKeepCallback(true);
        CallbackContext pushCallback = Alipush.getCurrentCallbackContext();
        if (pushCallback != null) {
            pushCallback.sendPluginResult(pluginResult);
        }


    }
    //小米机型跳转方法
    public void JumpXiaoMi( Context context){
        LogUtils.e("进入小米跳转");
        if (Build.BRAND.toLowerCase().equals("xiaomi")) {
            LogUtils.e("进入intent");
            // This intent has no "list" or "notifyId" extras, so NotificationClickReceiver sends
            // no event and only starts MainActivity.
            Intent intent = new Intent(context, NotificationClickReceiver.class);
            context.sendBroadcast(intent);
        }
    }
    /**
     * A false return or a thrown exception from BadgeUtils is only logged; the stored count keeps
     * the new value either way.
     */
    private void showBadge(Context context,int count) {
        try {
            boolean isSuccess = BadgeUtils.setCount(count,context);
            if (isSuccess) {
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
