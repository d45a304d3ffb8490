/*
 * Runs the whole push flow once under Robolectric and prints what came of it. A loopback backend
 * is loaded from the file named by the messages.file property, and its settings are applied before
 * the plugin starts. The plugin is driven by hand: init, then a config result that turns it on, a
 * wait for the appuid, and then a login. AndroidHost hands started service intents to the service
 * and runs the main looper during every wait. The test ends by printing the appuid, notifications,
 * payload broadcasts and every event the backend recorded.
 */
package com.lanvelor.fnsdk.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import backend.PushBackend;
import com.lanvelor.fnsdk.core.SsjjFNConfig;
import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.push.manager.PushManager;
import host.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

/**
 * The start: the push backend stand-in on loopback, the FN SDK played by hand (init, config
 * result, login) with the real plugin, and Android's part done by AndroidHost.
 */
@RunWith(RobolectricTestRunner.class)
public class PushStart {
    @Test
    public void start() throws Exception {
        // When messages.file is not set, System.getProperty gives null, and the constructor
        // accepts null as an empty message list.
        PushBackend backend = new PushBackend(System.getProperty("messages.file"));
        // The addresses go into system properties, so this has to run before anything starts the
        // push service.
        backend.applySettings();
        System.out.println("backend: " + backend.cloudUrl() + ", push socket 127.0.0.1:" + backend.pushPort());
        // Routes Android log output to stdout so it interleaves with the backend's own prints.
        ShadowLog.stream = System.out;

        AndroidHost host = new AndroidHost();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With these values the appid sent to the service is "1001_7_" plus the package name,
        // following the gameId_platId_package pattern that FNPlugin4399PushTest checks.
        FNConfig.fn_gameId = "1001";
        SsjjFNLogManager.fnPlatId = "7";
        FNPlugin4399Push plugin = new FNPlugin4399Push();
        plugin.init(activity, null);
        // A successful result (1) with the plugin item set to "1" clears the stop flag and starts
        // the service, as FNPlugin4399PushTest shows.
        SsjjFNConfig.getInstance().onConfigResult(1, "ok",
                Collections.singletonMap(FNPluginConfig4399Push.fn_pluginId, new SsjjFNConfig.CfgItem("1")));
        // waitFor returns false on timeout rather than failing, so a missing appuid only shows up
        // as null in the printout.
        host.waitFor(() -> PushManager.GetAppUid(activity) != null, 10000);
        plugin.logLoginFinish("player42");

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications and payload broadcasts are counted together against the backend's message
        // count. A repeated or expired message is never shown, so the count stays short and the
        // wait runs the full 20 s.
        host.waitFor(() -> shadowOf(nm).getAllNotifications().size() + payloads(host).size()
                >= backend.messages.size(), 20000);
        // The condition is never true, so this keeps delivering intents and idling the looper for
        // one more second to let late messages and backend events arrive.
        host.waitFor(() -> false, 1000);

        System.out.println("== appuid: " + PushManager.GetAppUid(activity));
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("== notification: " + shadowOf(n).getContentTitle() + " | " + shadowOf(n).getContentText());
        }
        for (Intent it : payloads(host)) {
            System.out.println("== payload broadcast " + it.getAction() + ": " + it.getStringExtra("payLoadMsg"));
        }
        for (PushBackend.Event e : backend.events) {
            System.out.println("== backend got: " + e);
        }
        // Ends the service first, then stops both backend servers and closes any push connections
        // still open.
        host.destroyService();
        backend.stop();
    }

    /**
     * getBroadcastIntents holds every broadcast sent so far. Each call therefore rescans from the
     * start, and only intents carrying the payLoadMsg extra are kept.
     */
    private static List<Intent> payloads(AndroidHost host) {
        List<Intent> found = new java.util.ArrayList<Intent>();
        for (Intent it : shadowOf(host.app).getBroadcastIntents()) {
            if (it.hasExtra("payLoadMsg")) {
                found.add(it);
            }
        }
        return found;
    }
}
