/*
 * Handles a click on a notification posted by MyMessageReceiver: it reads the bean list and
 * "notifyId" from the intent, finds the bean with that id, and sends its saved JSON to the Cordova
 * callback and to the "aliNotiMsg" preferences, then starts MainActivity. After a match the badge
 * count is reset if the clear flag is set, except on the brand checked by name. A broadcast
 * without extras, as JumpXiaoMi sends, skips the event and only starts MainActivity.
 */
package com.elrivel.alicloudpushplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.esquel.epass.MainActivity;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationClickReceiver extends BroadcastReceiver {
    /**
     * Overwritten on every onReceive, so no data carries over from one click to the next.
     */
    ArrayList<MessageBean> beans;
    int notifyId;
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.e("进入点击receiver---->"+intent.getIntExtra("notifyId",0));
        Bundle list = intent.getBundleExtra("list");
        // A missing "list" bundle leaves beans null, which skips the match loop below.
        beans = list != null ? (ArrayList<MessageBean>) list.get("key") : null;
        notifyId=intent.getIntExtra("notifyId",0);
        if (beans!=null&&beans.size()>0){
            for (int i = 0; i < beans.size(); i++) {
                MessageBean bean = beans.get(i);
                // Only the first match, the oldest in the list, is sent.
                if (notifyId==bean.getId()){
                    JSONObject json = null;
                    try {
                        json = new JSONObject(bean.getResponse());
                        LogUtils.e("传个ionic的数据---->"+json);
                        sendEvent(context,json);
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    if (!Build.BRAND.toLowerCase().equals("xiaomi")) {
                        resetBadge(context);
                    }
                    break;
                }
            }
        }
        //这两个标志位的含义点击的时候启动一个新的任务*重要是一个新的不是安装之前的任务*点击通知后关闭系统任务栏
        Intent transferIntent = new Intent(context, MainActivity.class);
        transferIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
        context.startActivity(transferIntent);

        // The payload is read only for logging; setting clear to true lets the next resetBadge
        // zero the count.
        String result = SharedPreferenceManager.getLoginData(context);
        SharedPreferenceManager.setClear(context,true);
        LogUtils.e("获取回传的数据--->"+result);
    }


    //发送数据到ionic
    private void sendEvent(Context context,JSONObject _json) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, _json);
        pluginResult.setKeepCallback(true);
        CallbackContext pushCallback = Alipush.getCurrentCallbackContext();
        // Both branches save the payload under "msg" in "aliNotiMsg", so the web layer can read it
        // after MainActivity starts even when no callback was registered; commit writes it
        // synchronously.
        if (pushCallback != null) {
            pushCallback.sendPluginResult(pluginResult);
            LogUtils.e("进入通过sharepreferfen传值--->"+_json.toString());
            SharedPreferences preferences = context.getSharedPreferences("aliNotiMsg", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("msg", _json.toString());
            editor.commit();
        }else{
            LogUtils.e("进入通过sharepreferfen传值--->"+_json.toString());
            SharedPreferences preferences = context.getSharedPreferences("aliNotiMsg", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("msg", _json.toString());
            editor.commit();
        }

    }
    /**
     * Acts only when the clear flag is set: the count goes to 0, badge 0 is shown, and the flag
     * goes back to false; with the flag false nothing changes.
     */
    private void resetBadge(Context context){
        boolean clear = SharedPreferenceManager.isClear(context);
        LogUtils.e("Receiver---->"+clear);
        if (clear){
            int count=0;
            SharedPreferenceManager.setCount(context,count);
            showBadge(context,count);
            LogUtils.e("角标数量--->"+count);
            SharedPreferenceManager.setClear(context,false);
        }
    }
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
