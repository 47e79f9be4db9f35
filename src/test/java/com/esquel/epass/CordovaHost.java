package com.esquel.epass;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;

/** Starts the app as Android does and hands out what Cordova loaded, for the tests. */
public final class CordovaHost {
    private CordovaHost() {
    }

    public static PluginManager start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        return ((CordovaWebView) appView.get(activity)).getPluginManager();
    }

    /** A callback that keeps what the plug-in sends to the web app. */
    public static class Results extends CallbackContext {
        public final List<PluginResult> results = new ArrayList<>();

        public Results() {
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }
    }
}
