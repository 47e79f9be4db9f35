/*
 * Handles notifications opened through the push SDK's system channel: the SDK calls
 * onSysNoticeOpened with title, summary and extras, which are saved as JSON under "msg" in the
 * "aliNotiMsg" preferences, the slot NotificationClickReceiver also writes, and then MainActivity
 * starts. It also raises the stored badge count by one, like MyMessageReceiver does when it posts
 * a notification.
 */
package com.elrivel.alicloudpushplugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.esquel.epass.MainActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统通知打开的通道
 */

public class PopupPushActivity extends AndroidPopupActivity {

    /**
     * 启动当前的activity
     * @param context
     */
    public static void actionStart(Context context) {
        Intent intent=new Intent(context,PopupPushActivity.class);
        // NEW_TASK lets a caller with a non-activity context start this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent=getIntent();
        String title=intent.getStringExtra("title");
        String summary=intent.getStringExtra("summary");
        // The extras are only logged; the opened notification itself is handled in
        // onSysNoticeOpened.
        if(title!=null && summary!=null){
        	LogUtils.e("收到特殊通道的推送--->"+title+"---->"+summary);
        }
    }

    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extMap) {
        LogUtils.e("收到通知，title:" + title + "--summary:" + summary);
        //创建自定义的json
        try {
            JSONObject ext = new JSONObject();
            // Extras are copied as strings into a nested object under "extras", matching the shape
            // MyMessageReceiver sends.
            for(String key: extMap.keySet()) {
                ext.put(key, extMap.get(key));
            }

            JSONObject noti = new JSONObject();
            noti.put("title", title);
            noti.put("content", summary);
            noti.put("extras", ext);
            SharedPreferences preferences = getSharedPreferences("aliNotiMsg", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("msg", noti.toString());
            editor.commit();
            // Example: a stored count of 4 becomes 5 and badge 5 is shown, except on the checked
            // brand; clear is set false, so resetBadge does nothing until something sets it true
            // again.
            int count = SharedPreferenceManager.getCount(this);
            SharedPreferenceManager.setClear(this,false);
            ++count;
            SharedPreferenceManager.setCount(this,count);
            if (!Build.BRAND.toLowerCase().equals("xiaomi")) {
                showBadge(this, count);
            }

        } catch (JSONException e) {
        	// On a JSON error the save and the badge update are skipped, but MainActivity below
        	// still starts.
        	LogUtils.e("notification convert to json error" + e);
        }
        // 调用MainActivity
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    // 设置应用角标数量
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
