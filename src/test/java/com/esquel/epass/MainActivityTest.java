/*
 * Checks the app's start-up path: booting MainActivity through CordovaHost must leave both
 * plug-ins loaded from the Cordova configuration as their own classes, and Alipush's
 * initialization must have asked for DaemonService to start.
 */
package com.esquel.epass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.elrivel.alicloudpushplugin.Alipush;
import com.elrivel.alicloudpushplugin.DaemonService;

import lornevo.plugin.AppstorePlugin.AppstorePlugin;

import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startLoadsBothPluginsFromConfigAndStartsTheDaemon() throws Exception {
        PluginManager pluginManager = CordovaHost.start();

        // Each lookup must return an instance of the plug-in class, not null.
        assertTrue(pluginManager.getPlugin("AppstorePlugin") instanceof AppstorePlugin);
        assertTrue(pluginManager.getPlugin("Alipush") instanceof Alipush);
        Application app = RuntimeEnvironment.getApplication();
        // The only service started so far is the daemon, started by Alipush when Cordova
        // initialized it.
        assertEquals(DaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
