/*
 * Tests the plugin's control of push and PushManager's query and start helpers. Config results and
 * logins become start or stop intents, which the tests read straight off ShadowApplication without
 * delivering them, and the isStop flag in the fn_ssjjpush preferences records the last decision.
 * The plugin is static, so only the first test to run creates and inits it; later tests only log
 * in with a fresh activity. Tests using register go through AndroidHost and the loopback backend
 * from PushTestBase.
 */
package com.lanvelor.fnsdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.lanvelor.fnsdk.core.SsjjFNConfig;
import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.push.manager.PushManager;
import com.welvaren.push.LogUtil;
import com.welvaren.push.PushTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

public class FNPlugin4399PushTest extends PushTestBase {

    // The SDK holds one plugin for the process, and its config listener stays registered.
    private static FNPlugin4399Push plugin;
    private Activity activity;

    private void initPlugin() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FNConfig.fn_gameId = "55";
        SsjjFNLogManager.fnPlatId = "9";
        // Which branch runs depends on test order, so every test has to pass whether init or login
        // is called here.
        if (plugin == null) {
            plugin = new FNPlugin4399Push();
            plugin.init(activity, null);
        } else {
            plugin.login(activity);
        }
    }

    /**
     * A null enable leaves the plugin item out of the map altogether, which differs from passing
     * "0".
     */
    private static void configResult(int ret, String enable) {
        Map<String, SsjjFNConfig.CfgItem> items = new HashMap<String, SsjjFNConfig.CfgItem>();
        if (enable != null) {
            items.put(FNPluginConfig4399Push.fn_pluginId, new SsjjFNConfig.CfgItem(enable));
        }
        SsjjFNConfig.getInstance().onConfigResult(ret, "", items);
    }

    private ShadowApplication app() {
        return shadowOf(host.app);
    }

    /**
     * Reads isStop from fn_ssjjpush, and gives false when the flag was never written.
     */
    private boolean stopFlag() {
        return activity.getSharedPreferences("fn_ssjjpush", 0).getBoolean("isStop", false);
    }

    @Test
    public void configResultStartsOrStopsPushAndAFailedOneKeepsTheFlag() {
        initPlugin();
        // A successful result with no plugin item still starts push, so a missing item is not
        // treated as off.
        configResult(1, null);
        assertNotNull(app().getNextStartedService());

        // "0" sets the flag and records a stop, and sends no start alongside it.
        configResult(1, "0");
        assertTrue(stopFlag());
        assertNotNull(app().getNextStoppedService());
        assertNull(app().getNextStartedService());

        // A failed result (0) leaves the flag set and sends another stop, so a failure cannot
        // re-enable push that was turned off.
        configResult(0, null);
        assertTrue(stopFlag());
        assertNotNull(app().getNextStoppedService());

        // "1" clears the flag and starts push again.
        configResult(1, "1");
        assertFalse(stopFlag());
        assertNotNull(app().getNextStartedService());
    }

    @Test
    public void loginStartsPushForTheUidOrStopsWhenTheFlagSays() {
        initPlugin();
        // The start intent carries the uid and the appid as gameId_platId_package ("55_9_" plus
        // the package name here). It also carries the app version and, as its component, the
        // service class.
        plugin.logLoginFinish("player7");
        Intent it = app().getNextStartedService();
        assertEquals("player7", it.getStringExtra("uid"));
        assertEquals("55_9_" + activity.getPackageName(), it.getStringExtra("appid"));
        assertEquals("1.0.0", it.getStringExtra("appver"));
        assertEquals(SERVICE, it.getComponent().getClassName());

        // A blank uid is sent as "0".
        plugin.logLoginFinish("  ");
        assertEquals("0", app().getNextStartedService().getStringExtra("uid"));

        // This stop comes from the config result and is drained here, so the next assertions see
        // only what the login sends.
        configResult(1, "0");
        app().getNextStoppedService();
        // While the flag is set, a login sends a stop instead of a start.
        plugin.logLoginFinish("player7");
        assertNull(app().getNextStartedService());
        assertNotNull(app().getNextStoppedService());
    }

    @Test
    public void queriesAnswerFromTheStoredInfoAndTheDevice() throws Exception {
        String appuid = register("query_app", "q1");
        assertNotNull(appuid);
        assertEquals(appuid, PushManager.GetAppUid(host.app));
        assertEquals("OS_DEFAULT", PushManager.GetPhoneType());
        assertEquals("2.0.0.0", PushManager.GetVersion());

        // TAGNAME lists tag keys separated by ';', and the empty entries from ";;" and the
        // trailing ';' are skipped. Each key's value is read from a preference of that key's name,
        // so this gives {a=1, b=2}.
        host.app.getSharedPreferences("UserInfo", 0).edit()
                .putString("TAGNAME", "a;;b;").putString("a", "1").putString("b", "2").commit();
        assertEquals(Map.of("a", "1", "b", "2"), PushManager.getTag());

        // A bind followed by an unbind leaves no started service behind.
        PushManager.bindService(host.app);
        PushManager.unBindService(host.app);
        assertNull(app().getNextStartedService());

        // With logging off, the info line is dropped; once it is back on, the next one reaches the
        // log.
        PushManager.initFLog(host.app, false);
        LogUtil.i("quiet line");
        PushManager.initFLog(host.app, true);
        LogUtil.i("loud line");
        String logs = ShadowLog.getLogs().toString();
        assertFalse(logs.contains("quiet line"));
        assertTrue(logs.contains("loud line"));
    }

    @Test
    public void startPushServiceRejectsMissingPartsAndFallsBackToTheDeviceId() {
        // A null context, an empty service name or a blank appid each stop startPushService from
        // sending an intent.
        PushManager.startPushService(null, SERVICE, "app", "1", "u", null);
        PushManager.startPushService(host.app, "", "app", "1", "u", null);
        PushManager.startPushService(host.app, SERVICE, " ", "1", "u", null);
        assertNull(app().getNextStartedService());

        TelephonyManager tm = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("device-42");
        // An empty uid falls back to the telephony device id.
        PushManager.startPushService(host.app, SERVICE, "app", "1", "", null);
        assertEquals("device-42", app().getNextStartedService().getStringExtra("uid"));
    }
}
