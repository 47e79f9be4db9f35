package lornevo.plugin.AppstorePlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.esquel.epass.CordovaHost;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AppstorePluginTest {
    private Application app;
    private CordovaPlugin plugin;
    private final CordovaHost.Results callback = new CordovaHost.Results();

    @Before
    public void setUp() throws Exception {
        // The plug-in is the instance Cordova loaded at start-up.
        plugin = CordovaHost.start().getPlugin("AppstorePlugin");
        app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // "com.example.mail" is installed with a launcher activity; only an activity of another app takes "chat://".
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Main");
        packageManager.addActivityIfNotPresent(mail);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher filter lets the package manager build a launch intent for
        // "com.example.mail".
        packageManager.addIntentFilterForActivity(mail, launcher);
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.other";
        chat.activityInfo.name = "com.example.other.Chat";
        packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("chat://")), chat);
    }

    @Test
    public void getAppInfoListTellsWhichAppsAreInstalledAndSkipsEntriesWithoutScheme() throws Exception {
        // org.json reads these unquoted keys and single-quoted strings. The third entry has no
        // urlScheme, so of four entries three names are expected back.
        JSONArray apps = new JSONArray("[{identifier: 'com.example.mail', urlScheme: 'mail://', name: 'Mail'},"
                + "{identifier: 'com.example.chat', urlScheme: 'chat://', name: 'Chat'},"
                + "{identifier: 'com.example.mail', name: 'No scheme'},"
                + "{identifier: 'com.example.none', urlScheme: 'none://', name: 'None'}]");

        assertTrue(plugin.execute("getAppInfoList", new JSONArray().put(apps), callback));

        assertEquals(1, callback.results.size());
        assertEquals(PluginResult.Status.OK.ordinal(), callback.results.get(0).getStatus());
        JSONArray result = new JSONArray(callback.results.get(0).getMessage());
        // One result holds the whole array, not one result per app.
        assertEquals(3, result.length());
        String[] names = {"Mail", "Chat", "None"};
        // Chat counts as installed because an activity takes its scheme, although its package is
        // absent; Mail counts through its package alone, and None has neither.
        boolean[] installed = {true, true, false};
        for (int i = 0; i < 3; i++) {
            JSONObject app = result.getJSONObject(i);
            assertEquals(names[i], app.getString("name"));
            assertEquals(installed[i], app.getBoolean("isInstalled"));
        }
    }

    @Test
    public void openApplicationUsesTheSchemeWhenAnActivityTakesItElseThePackage() throws Exception {
        assertTrue(plugin.execute("openApplication", new JSONArray("['chat://', 'com.example.chat']"), callback));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("chat://"), view.getData());

        assertTrue(plugin.execute("openApplication", new JSONArray("['mail://', 'com.example.mail']"), callback));
        assertEquals("com.example.mail.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Each call answers exactly once, and both answers are OK.
        assertEquals(2, callback.results.size());
        for (PluginResult result : callback.results) {
            assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        }
    }

    @Test
    public void openApplicationAnswersAnErrorWhenNeitherSchemeNorPackageOpens() throws Exception {
        assertTrue(plugin.execute("openApplication", new JSONArray("['none://', 'com.example.none']"), callback));
        // Neither the scheme nor the package can be opened, so no activity starts and the callback
        // gets ERROR.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.results.get(0).getStatus());
    }

    @Test
    public void anUnknownActionIsLeftToCordovaAsInvalid() throws Exception {
        // Returning false lets Cordova answer the call as an invalid action.
        assertFalse(plugin.execute("uninstall", new JSONArray(), callback));
    }
}
