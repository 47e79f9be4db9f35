/*
 * Cordova plug-in that, when Cordova initializes it, starts DaemonService, and on the "init"
 * action records the web app's callback in a static field so other classes can push later results
 * through it. Any payload saved under "msg" in the "aliNotiMsg" preferences is sent to the web app
 * once and then deleted.
 */
package com.elrivel.alicloudpushplugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阿里云推送的 Cordova 插件：启动时开启 DaemonService，init 登记接收推送事件的回调
 */
public class Alipush extends CordovaPlugin {
    /**
     * Static so code outside the plug-in instance can reach it; null until the first init, and
     * each later init replaces it.
     */
    private static CallbackContext currentCallbackContext;

    public static CallbackContext getCurrentCallbackContext() {
        return currentCallbackContext;
    }

    @Override
    protected void pluginInitialize() {
        cordova.getActivity().startService(new Intent(cordova.getActivity(), DaemonService.class));
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (!action.equals("init")) {
            return false;
        }
        // Stored before anything is sent, so the callback is reachable as soon as init runs.
        currentCallbackContext = callbackContext;
        // 点击通知时存下、还没交给网页的数据
        SharedPreferences preferences = cordova.getActivity().getSharedPreferences("aliNotiMsg", Context.MODE_PRIVATE);
        String msg = preferences.getString("msg", null);
        // With nothing stored, NO_RESULT plus keepCallback leaves the web side waiting for later
        // events, not finished.
        PluginResult pluginResult = msg == null ? new PluginResult(PluginResult.Status.NO_RESULT)
                : new PluginResult(PluginResult.Status.OK, new JSONObject(msg));
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
        // Removed after sending, so a second init gets NO_RESULT rather than the same payload
        // again.
        preferences.edit().remove("msg").commit();
        return true;
    }
}
