/*
 * Robolectric tests that drive the push plug-in end to end: each boots the Cordova host, sends
 * push broadcasts or notification intents to the app, runs the main looper, then checks what
 * reached the web-app callback, the posted notification, the badge broadcasts and the stored
 * preferences. The helpers share one recording callback whose result list grows in send order, so
 * sent(i) reads the i-th result after init() has cleared the result init itself sends. The last
 * test checks the daemon's repeating alarm and that the push channel ends up on.
 */
package com.elrivel.alicloudpushplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.esquel.epass.CordovaHost;
import com.esquel.epass.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private CordovaPlugin alipush;
    /**
     * Records every PluginResult sent to it, without delivering them to a web view.
     */
    private final CordovaHost.Results callback = new CordovaHost.Results();

    @Before
    public void setUp() throws Exception {
        // Every test starts from this brand; one test changes it to check the other branch.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "google");
        // Boots MainActivity through CordovaHost and takes the plug-in instance Cordova holds, so
        // pluginInitialize has already run.
        alipush = CordovaHost.start().getPlugin("Alipush");
        app = RuntimeEnvironment.getApplication();
    }

    private void init() throws Exception {
        assertTrue(alipush.execute("init", new JSONArray(), callback));
        // Cleared because init has just sent its own NO_RESULT, which would otherwise sit at index
        // 0.
        callback.results.clear();
    }

    /**
     * Extras come as alternating key and value; an odd count makes extras[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private void push(String type, String... extras) {
        Intent intent = new Intent("com.alibaba.sdk.android.push.PUSH").setPackage(app.getPackageName()).putExtra("type", type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling it runs the receivers before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each result the plug-in sends must be OK and must keep the callback, so the web side stays
     * subscribed.
     */
    private JSONObject sent(int index) throws Exception {
        PluginResult result = callback.results.get(index);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertTrue(result.getKeepCallback());
        return new JSONObject(result.getMessage());
    }

    private Notification posted() {
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Fails unless exactly one notification was posted.
        assertEquals(1, notifications.size());
        return notifications.get(0);
    }

    /**
     * Scans every broadcast, so the value returned is the count from the last badge update, or -1
     * if none was sent.
     */
    private int lastBadge() {
        int badge = -1;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction() != null && intent.getAction().equals("android.intent.action.BADGE_COUNT_UPDATE")) {
                assertEquals(app.getPackageName(), intent.getStringExtra("badge_count_package_name"));
                assertEquals(MainActivity.class.getName(), intent.getStringExtra("badge_count_class_name"));
                badge = intent.getIntExtra("badge_count", -1);
            }
        }
        return badge;
    }

    private void assertMainActivityOpened() {
        // getNextStartedActivity removes the intent it returns, so two calls in a row check two
        // separate starts.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private String storedMessage() {
        return app.getSharedPreferences("aliNotiMsg", Context.MODE_PRIVATE).getString("msg", null);
    }

    @Test
    public void initKeepsTheCallbackAndHandsOnTheStoredPayloadOnce() throws Exception {
        app.getSharedPreferences("aliNotiMsg", Context.MODE_PRIVATE).edit().putString("msg", "{\"title\":\"stored\"}").commit();

        assertTrue(alipush.execute("init", new JSONArray(), callback));
        // The stored JSON comes back as the first result of init.
        assertEquals("stored", sent(0).getString("title"));
        assertSame(callback, Alipush.getCurrentCallbackContext());
        assertNull(storedMessage());

        assertTrue(alipush.execute("init", new JSONArray(), callback));
        // The second init finds nothing stored and answers NO_RESULT, still keeping the callback.
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), callback.results.get(1).getStatus());
        assertTrue(callback.results.get(1).getKeepCallback());
        // Any action other than init gives false.
        assertFalse(alipush.execute("register", new JSONArray(), callback));
    }

    @Test
    public void notificationIsSentPostedAndRaisesTheBadge() throws Exception {
        init();
        push("notification", "title", "Hello", "summary", "World", "extraMap", "{\"page\":\"inbox\"}");

        JSONObject payload = sent(0);
        assertEquals("receiveNotification", payload.getString("eventType"));
        assertEquals("Hello", payload.getString("title"));
        // The push's summary reaches the web app under "content".
        assertEquals("World", payload.getString("content"));
        assertEquals("inbox", payload.getJSONObject("extras").getString("page"));
        // The exact event JSON text is also kept in the preferences.
        assertEquals(payload.toString(), SharedPreferenceManager.getLoginData(app));
        Notification notification = posted();
        assertEquals("channel_001", notification.getChannelId());
        assertTrue(notification.contentIntent != null && notification.deleteIntent != null);
        // The first notification takes the count from 0 to 1.
        assertEquals(1, SharedPreferenceManager.getCount(app));
        assertEquals(1, lastBadge());
    }

    @Test
    public void clickOnAMessageNotificationDeliversThatMessageAndResetsTheBadge() throws Exception {
        init();
        push("message", "messageId", "m1", "title", "Hi", "content", "Body");

        JSONObject payload = sent(0);
        assertEquals("receiveMessage", payload.getString("eventType"));
        assertEquals("m1", payload.getString("messageid"));
        assertEquals("Body", payload.getString("content"));
        assertEquals(1, lastBadge());

        posted().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping sends the web app the same payload again and also saves it under "msg" for a
        // later init.
        assertEquals(payload.toString(), sent(1).toString());
        assertEquals(payload.toString(), storedMessage());
        // The tap clears the badge, then opens the app.
        assertEquals(0, SharedPreferenceManager.getCount(app));
        assertEquals(0, lastBadge());
        assertMainActivityOpened();
    }

    @Test
    public void dismissingTheNotificationResetsTheBadge() throws Exception {
        // No init here, so nothing goes to a callback; the test checks only the notification and
        // the badge.
        push("notification", "title", "Hello", "summary", "World", "extraMap", "{}");
        assertEquals(1, lastBadge());

        posted().deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, SharedPreferenceManager.getCount(app));
        assertEquals(0, lastBadge());
        // After the reset the clear flag is back to false.
        assertFalse(SharedPreferenceManager.isClear(app));
    }

    @Test
    public void openedNotificationSendsItsExtrasOrAnErrorWhenTheyAreNotJson() throws Exception {
        init();
        push("opened", "title", "Hello", "summary", "World", "extraMap", "{\"page\":\"inbox\"}");
        JSONObject payload = sent(0);
        assertEquals("openNotification", payload.getString("eventType"));
        assertEquals("inbox", payload.getJSONObject("extras").getString("page"));
        assertEquals(payload.toString(), SharedPreferenceManager.getLoginData(app));

        // When the extras are not JSON, the callback gets ERROR and the saved payload from the
        // first push is left in place.
        push("opened", "title", "Hello", "summary", "World", "extraMap", "not json");
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.results.get(1).getStatus());
        assertEquals(payload.toString(), SharedPreferenceManager.getLoginData(app));
    }

    @Test
    public void onXiaomiTheClickReceiverOpensTheAppAndMessagesPostNoNotification() throws Exception {
        // Another brand value takes the branch where the click receiver, not a posted
        // notification, opens the app.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Xiaomi");
        init();
        push("receivedInApp", "title", "Hello", "summary", "World", "extraMap", "{}");
        assertMainActivityOpened();
        push("clickedWithNoAction", "title", "Hello", "summary", "World", "extraMap", "{}");
        assertMainActivityOpened();

        push("message", "messageId", "m1", "title", "Hi", "content", "Body");
        assertEquals("receiveMessage", sent(0).getString("eventType"));
        // On this brand a message reaches the web app but posts no notification.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void clickWhoseIdMatchesNoMessageOnlyOpensTheApp() throws Exception {
        init();
        MessageBean bean = new MessageBean();
        bean.setId(2);
        bean.setResponse("{\"title\":\"other\"}");
        Bundle list = new Bundle();
        // The list travels under the key "list" as a Bundle, with the beans under "key"; the
        // bean's id 2 does not match notifyId 1.
        list.putSerializable("key", new ArrayList<>(List.of(bean)));
        app.sendBroadcast(new Intent(app, NotificationClickReceiver.class).putExtra("notifyId", 1).putExtra("list", list));
        shadowOf(Looper.getMainLooper()).idle();

        // With no matching id nothing is sent or stored, and the app is still opened.
        assertTrue(callback.results.isEmpty());
        assertNull(storedMessage());
        assertMainActivityOpened();
    }

    @Test
    public void systemChannelNoticeIsStoredRaisesTheBadgeAndOpensTheApp() throws Exception {
        Intent intent = new Intent(app, PopupPushActivity.class)
                .putExtra("title", "Hello").putExtra("summary", "World").putExtra("extraMap", "{\"page\":\"inbox\"}");
        // create() alone runs onCreate, which handles the notice's extras.
        Robolectric.buildActivity(PopupPushActivity.class, intent).create();

        // The notice is only saved, for delivery at the next init, not sent to a callback.
        JSONObject stored = new JSONObject(storedMessage());
        assertEquals("Hello", stored.getString("title"));
        assertEquals("World", stored.getString("content"));
        assertEquals("inbox", stored.getJSONObject("extras").getString("page"));
        assertEquals(1, SharedPreferenceManager.getCount(app));
        assertEquals(1, lastBadge());
        assertMainActivityOpened();
    }

    @Test
    public void daemonKeepsTheServiceAliveAndThePushChannelOn() throws Exception {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        ReflectionHelpers.setField(pushService, "registered", false);
        ReflectionHelpers.setField(pushService, "channelOn", false);

        DaemonService service = Robolectric.buildService(DaemonService.class).create().get();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // 120000 ms means the daemon asks for a restart every 120 seconds.
        assertEquals(120000, shadowOf(alarmManager).getNextScheduledAlarm().interval);
        // The first check, at once, fails before registration: turning the channel on fails too, so it registers.
        long end = System.currentTimeMillis() + 4000;
        while (!"on".equals(channel(pushService)) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("on", channel(pushService));

        // Turning the channel off and calling the check directly shows the check itself turns it
        // back on before returning.
        ReflectionHelpers.setField(pushService, "channelOn", false);
        service.checkAliyunAndOpen();
        assertEquals("on", channel(pushService));
    }

    /**
     * Returns whatever the callback set before checkPushChannelStatus returned: the status on
     * success, the error code on failure, or null if the callback had not run yet.
     */
    private static String channel(CloudPushService pushService) {
        // A one-element array because the anonymous callback cannot assign a local variable.
        String[] status = {null};
        pushService.checkPushChannelStatus(new CommonCallback() {
            @Override
            public void onSuccess(String result) {
                status[0] = result;
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                status[0] = errorCode;
            }
        });
        return status[0];
    }
}
