package com.welvaren.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.android.pushagent.PushReceiver;
import com.lanvelor.push.manager.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class VendorPushTest extends PushTestBase {

    @Test
    public void huaweiDeviceUsesTheHuaweiTokenMessagesEventsAndTags() throws Exception {
        // An emui version property marks the device as Huawei.
        setDeviceProperties("ro.build.version.emui=EmotionUI_10.0");
        String appuid = register("hw_app", "h1");

        // The store data carries the Huawei token as thirdpartid, together with ostype OS_HUAWEI
        // and the appuid.
        JSONObject stored = new JSONObject(awaitEvent("store", "data", "thirdpartid").params.get("data"));
        assertEquals(com.huawei.android.pushagent.api.PushManager.sToken, stored.getString("thirdpartid"));
        assertEquals("OS_HUAWEI", stored.getString("ostype"));
        assertEquals(appuid, stored.getString("appuid"));
        assertTrue("no own socket on a Huawei device", backend.events("login").isEmpty());

        // A Huawei message arrives as UTF-8 bytes and is rebroadcast as text in payLoadMsg to this
        // package only.
        host.app.sendBroadcast(new Intent(PushReceiver.ACTION_MESSAGE)
                .putExtra(PushReceiver.EXTRA_MESSAGE, "{\"hw\":1}".getBytes(StandardCharsets.UTF_8)));
        host.waitFor(() -> false, 200);
        // Takes the last broadcast sent, which should be the service's rebroadcast of the message.
        Intent payload = shadowOf(host.app).getBroadcastIntents().get(shadowOf(host.app).getBroadcastIntents().size() - 1);
        assertEquals(host.app.getPackageName() + ".action.hw_app", payload.getAction());
        assertEquals("{\"hw\":1}", payload.getStringExtra("payLoadMsg"));
        assertEquals(host.app.getPackageName(), payload.getPackage());

        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 77 is posted, then a NOTIFICATION_OPENED event with pushNotifyId 77 must
        // cancel it.
        nm.notify(77, new Notification());
        host.app.sendBroadcast(new Intent(PushReceiver.ACTION_EVENT)
                .putExtra(PushReceiver.EXTRA_EVENT, "NOTIFICATION_OPENED").putExtra("pushNotifyId", 77));
        host.waitFor(() -> false, 200);
        assertEquals(0, shadowOf(nm).size());

        // Tags go to the Huawei client's tag map rather than only to the backend.
        PushManager.setTag("vip", "1");
        host.waitFor(() -> false, 200);
        assertEquals("1", com.huawei.android.pushagent.api.PushManager.sTags.get("vip"));
        PushManager.unsetTag("vip", "1");
        host.waitFor(() -> false, 200);
        assertFalse(com.huawei.android.pushagent.api.PushManager.sTags.containsKey("vip"));

        PushManager.stopPushService();
        host.waitFor(() -> !host.isRunning(), 5000);
        // Stopping deregisters the token. Starting again must register a fresh one and store it.
        assertNull("the token is deregistered", com.huawei.android.pushagent.api.PushManager.sToken);
        PushManager.startPushService(host.app, SERVICE, "hw_app", "1.0", "h1", null);
        host.waitFor(() -> com.huawei.android.pushagent.api.PushManager.sToken != null, 8000);
        assertNotNull(awaitEvent("store", "data", com.huawei.android.pushagent.api.PushManager.sToken));
    }

    @Test
    public void xiaomiDeviceFetchesStoresAndReusesItsCredentialsAndSubscribesTags() throws Exception {
        setDeviceProperties("ro.miui.ui.version.name=V12");
        register("xm_app", "x1");

        host.waitFor(() -> MiPushClient.sAppId != null, 8000);
        // Only one getAuth is made, and its answer is kept in UserInfo under XM_ID and XM_KEY.
        assertEquals(1, backend.events("getAuth").size());
        SharedPreferences sp = host.app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        assertEquals(sp.getString("XM_ID", null), MiPushClient.sAppId);
        assertEquals(sp.getString("XM_KEY", null), MiPushClient.sAppKey);
        assertEquals(host.app.getPackageName(), backend.events("getAuth").get(0).params.get("pkgname"));

        // Clearing sAppId shows whether the restart registers again from the stored credentials,
        // which it does without a second getAuth.
        MiPushClient.sAppId = null;
        PushManager.startPushService(host.app, SERVICE, "xm_app", "1.0", "x1", null);
        host.waitFor(() -> MiPushClient.sAppId != null, 8000);
        assertEquals(sp.getString("XM_ID", null), MiPushClient.sAppId);
        assertEquals(1, backend.events("getAuth").size());

        PushManager.setTag("guild", "7");
        host.waitFor(() -> false, 200);
        // Xiaomi tags become subscribed topics, and unsetting one removes it.
        assertTrue(MiPushClient.sTopics.contains("guild"));
        PushManager.unsetTag("guild", "7");
        host.waitFor(() -> false, 200);
        assertTrue(MiPushClient.sTopics.isEmpty());

        PushManager.stopPushService();
        host.waitFor(() -> !host.isRunning(), 5000);
        assertNull("unregistered", MiPushClient.sAppId);
    }

    @Test
    public void osTypeChecksMiuiBeforeEmuiAndTakesTheTextNullAsAbsent() throws Exception {
        // With both MIUI and EMUI properties present, MIUI is checked first and wins.
        setDeviceProperties("ro.build.version.emui=EmotionUI_10.0", "ro.miui.ui.version.code=10");
        assertEquals(InfoManager.OSType.OS_XIAOMI, Common.GetOSType());
        // A MIUI value of the text "null" counts as absent, and ro.config.hwtheme alone marks
        // Huawei.
        setDeviceProperties("ro.miui.ui.version.name=null", "ro.config.hwtheme=1");
        assertEquals(InfoManager.OSType.OS_HUAWEI, Common.GetOSType());
        // An EMUI value of "null" with nothing else falls back to OS_DEFAULT.
        setDeviceProperties("ro.build.version.emui=null");
        assertEquals(InfoManager.OSType.OS_DEFAULT, Common.GetOSType());
    }
}
