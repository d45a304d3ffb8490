/*
 * Tests the push service against the loopback backend. It covers registration and the appuid,
 * syncing a new appid, turning messages into notifications or payloads, clicks, tags, stopping,
 * network loss, the server's keep-alive interval and reconnecting. Each test starts push through
 * register, then waits with host.waitFor or awaitEvent while the host delivers service intents and
 * idles the main looper, and checks the Events the backend recorded. backend.messages must be
 * filled before register, because the backend sends the whole list in its answer to every socket
 * login.
 */
package com.welvaren.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import backend.PushBackend;
import com.lanvelor.push.manager.PushManager;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PushClientServiceTest extends PushTestBase {

    /**
     * Builds one message with title "t"+id and description "d"+id. The extra argument is raw JSON
     * placed before the closing brace, so it must start with a comma. For example,
     * message("204","payload","") gives title t204 and description d204.
     */
    private static String message(String id, String trigger, String extra) {
        return "{\"id\":\"" + id + "\",\"title\":\"t" + id + "\",\"description\":\"d" + id
                + "\",\"trigger_operation\":\"" + trigger + "\"" + extra + "}";
    }

    /**
     * Titles go through String.valueOf, so a notification without a title is listed as "null".
     */
    private List<String> notificationTitles() {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<String>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            titles.add(String.valueOf(shadowOf(n).getContentTitle()));
        }
        return titles;
    }

    private Notification notificationTitled(String title) {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(String.valueOf(shadowOf(n).getContentTitle()))) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void registerStoresInfoGetsAppUidSyncsAndLogsIn() throws Exception {
        // The first getDid is answered with a 400. The service asks again, so two getDid events
        // are recorded and the second carries the params checked below.
        backend.failGetDid = 1;
        String appuid = register("reg_app", "u1");

        SharedPreferences sp = host.app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        assertEquals("reg_app", sp.getString("APPID", null));
        assertEquals("u1", sp.getString("UID", null));
        assertEquals("1.0", sp.getString("GAMEVERSION", null));
        assertEquals("a failed getDid is asked again", 2, backend.events("getDid").size());
        PushBackend.Event getDid = backend.events("getDid").get(1);
        assertEquals("reg_app", getDid.params.get("appid"));
        assertEquals("u1", getDid.params.get("uid"));
        assertNotNull(appuid);

        // awaitEvent matches by substring of one param, so this finds the store whose data
        // contains the appuid.
        JSONObject stored = new JSONObject(awaitEvent("store", "data", appuid).params.get("data"));
        assertEquals("u1", stored.getString("uid"));
        assertEquals("reg_app", stored.getString("appid"));
        PushBackend.Event login = awaitEvent("login", "did", appuid);
        assertNotNull(login);
        assertEquals("reg_app", login.params.get("ssjjGames"));
    }

    @Test
    public void aNewAppIdKeepsTheAppUidAndIsSyncedWithoutAskingAgain() throws Exception {
        String appuid = register("first_app", "u8");
        // Waiting for the first login makes sure the first registration is complete before the
        // second start.
        awaitEvent("login", "ssjjGames", "first_app");

        // Same uid with a new appid and version: the stored data keeps the old appuid, and getDid
        // is not called a second time.
        PushManager.startPushService(host.app, SERVICE, "second_app", "2.0", "u8", null);
        JSONObject stored = new JSONObject(awaitEvent("store", "data", "second_app").params.get("data"));
        assertEquals(appuid, stored.getString("appuid"));
        assertEquals("2.0", stored.getString("appver"));
        assertEquals(1, backend.events("getDid").size());
        assertFalse("no appid on either side is no change", Common.isNotEquals(null, null));
        assertTrue("an appid where none was kept is a change", Common.isNotEquals("second_app", null));
        assertEquals("2.0", host.app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("GAMEVERSION", null));
    }

    @Test
    public void receivedMessagesBecomeNotificationsOrPayloadOnce() throws Exception {
        // Seconds since the epoch, the unit that expire_time and show_time use here.
        long now = System.currentTimeMillis() / 1000;
        backend.messages.add(message("201", "open_url", ",\"url\":\"https://game.example/a\""));
        backend.messages.add(message("202", "open_app", ""));
        backend.messages.add(message("203", "display_Notice", ""));
        backend.messages.add(message("204", "payload", ""));
        // Id 201 again with a different trigger; a repeated id shows nothing.
        backend.messages.add(message("201", "display_Notice", ""));
        // Expired a minute ago, so it is neither shown nor logged.
        backend.messages.add(message("205", "display_Notice", ",\"expire_time\":" + (now - 60)));
        // Due 6 s from now, so it must be absent at first and appear later.
        backend.messages.add(message("206", "display_Notice", ",\"show_time\":" + (now + 6)));
        // A 400000-character field makes the socket answer large enough to check that the frame is
        // read in full.
        backend.messages.add(message("207", "display_Notice", ",\"text\":\"" + "x".repeat(400000) + "\""));
        String appid = "recv_app";
        register(appid, "u2");

        // 201, 202, 203 and 207 should show at once; 204 is a payload and is broadcast rather than
        // shown.
        host.waitFor(() -> notificationTitles().size() >= 4, 8000);
        assertTrue("a long answer is read whole", notificationTitles().containsAll(List.of("t201", "t202", "t203", "t207")));
        assertFalse("a delayed message waits for its show_time", notificationTitles().contains("t206"));
        host.waitFor(() -> notificationTitles().contains("t206"), 8000);
        // Runs another half second so that a late duplicate would have time to appear before the
        // count.
        host.waitFor(() -> false, 500);
        // The five notifications are 201, 202, 203, 206 and 207.
        assertEquals("the repeated id and the expired one show nothing", 5, notificationTitles().size());

        Intent payload = null;
        for (Intent it : shadowOf(host.app).getBroadcastIntents()) {
            // The payload action is the package name plus ".action." plus the appid, and the last
            // matching broadcast is kept.
            if ((host.app.getPackageName() + ".action." + appid).equals(it.getAction())) {
                payload = it;
            }
        }
        assertNotNull(payload);
        // payLoadMsg carries the message's description.
        assertEquals("d204", payload.getStringExtra("payLoadMsg"));
        assertEquals("only this app gets the payload", host.app.getPackageName(), payload.getPackage());
        // Each id that was shown or delivered must produce a log event naming its msgId, while
        // expired 205 must produce none.
        for (String id : new String[] {"201", "202", "203", "204", "206", "207"}) {
            assertNotNull("notify_receive for " + id, awaitEvent("log", "data", "\"msgId\":\"" + id + "\""));
        }
        for (PushBackend.Event e : backend.events("log")) {
            assertFalse(e.params.get("data").contains("\"msgId\":\"205\""));
        }
    }

    @Test
    public void clickedNotificationsOpenTheUrlOrTheAppAndLogTheClick() throws Exception {
        // Registers a launcher activity so that open_app has an activity to resolve.
        ComponentName main = new ComponentName(host.app, "com.welvaren.push.GameActivity");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        backend.messages.add(message("301", "open_url", ",\"url\":\"https://game.example/b\""));
        backend.messages.add(message("302", "open_app", ""));
        register("click_app", "u3");
        host.waitFor(() -> notificationTitles().size() >= 2, 8000);

        // Sending the content intent stands in for a tap on the notification.
        notificationTitled("t301").contentIntent.send();
        host.waitFor(() -> false, 200);
        // open_url starts an ACTION_VIEW activity for the message's url.
        Intent view = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://game.example/b", view.getDataString());
        assertNotNull(awaitEvent("log", "data", "\"notify_click\""));

        notificationTitled("t302").contentIntent.send();
        host.waitFor(() -> false, 200);
        // open_app starts the launcher activity registered above.
        assertEquals(main, shadowOf(host.app).getNextStartedActivity().getComponent());
        // Matches the tail of the click log's JSON for message 302.
        assertNotNull(awaitEvent("log", "data", "\"msgId\":\"302\"}}}"));
    }

    @Test
    public void tagsAreStoredSyncedAndReadBack() throws Exception {
        String appuid = register("tag_app", "u4");
        awaitEvent("login", "did", appuid);

        // setTag keeps the tag locally and syncs it through a store whose data has a tag object.
        PushManager.setTag("level", "30");
        assertNotNull(awaitEvent("store", "data", "\"tag\":{\"level\":\"30\"}"));
        assertEquals("30", PushManager.getTag().get("level"));

        // Cleared so that awaitEvent cannot match the earlier store, whose tag object still held
        // level.
        backend.events.clear();
        PushManager.unsetTag("level", "30");
        // After an unset, the next store carries an empty tag object.
        assertNotNull(awaitEvent("store", "data", "\"tag\":{}"));
        assertNull(PushManager.getTag().get("level"));
    }

    @Test
    public void stopDestroysTheServiceAndClosesTheSocket() throws Exception {
        String appuid = register("stop_app", "u5");
        awaitEvent("login", "did", appuid);

        // The stop reaches the host as a stopped service, which destroys it; the backend then
        // records the socket's close.
        PushManager.stopPushService();
        host.waitFor(() -> !host.isRunning(), 5000);
        assertFalse(host.isRunning());
        assertNotNull(awaitEvent("close", null, null));

        // A thread built with null arguments never connects; it still has to end on SetStop within
        // the join's 5 s.
        SocketThread paused = new SocketThread(null, null);
        paused.start();
        Thread.sleep(200);
        paused.SetStop();
        paused.join(5000);
        assertFalse("a paused socket thread ends on stop", paused.isAlive());
    }

    @Test
    public void networkLossPausesTheSocketAndItsReturnReconnectsAtOnce() throws Exception {
        String appuid = register("net_app", "u6");
        awaitEvent("login", "did", appuid);
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);

        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network plus a connectivity broadcast makes the service pause its socket.
        shadowOf(cm).setActiveNetworkInfo(null);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.waitFor(() -> false, 300);
        backend.events.clear();
        // The server drops the connection while the network is gone, and for the next 2 s no login
        // may come back.
        backend.dropConnections();
        host.waitFor(() -> false, 2000);
        assertTrue("no login while the network is gone", backend.events("login").isEmpty());

        // Restoring the network and broadcasting again must reconnect within 5 s of the broadcast.
        shadowOf(cm).setActiveNetworkInfo(network);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        long back = System.currentTimeMillis();
        assertNotNull(awaitEvent("login", "did", appuid));
        assertTrue("reconnected before the reconnect delay", System.currentTimeMillis() - back < 5000);
    }

    @Test
    public void theServersKeepAliveIntervalClosesTheConnectionUntilItIsOver() throws Exception {
        // The login answer now asks for a 600 s interval and sets willDisconnect. The service
        // closes after the answer and stays away for that long.
        backend.messageInterval = "600";
        try {
            String appuid = register("alive_app", "u9");
            PushBackend.Event login = awaitEvent("login", "did", appuid);
            PushBackend.Event close = awaitEvent("close", null, null);
            assertTrue("closed after the answer", backend.events.indexOf(close) > backend.events.indexOf(login));
            backend.events.clear();
            host.waitFor(() -> false, 12000);
            assertTrue("no login within the interval", backend.events("login").isEmpty());
        } finally {
            // The backend is shared by every test, so the interval is reset even when an assertion
            // fails.
            backend.messageInterval = null;
        }
    }

    @Test
    public void droppedConnectionIsReopenedAfterTheReconnectDelay() throws Exception {
        String appuid = register("up_app", "u7");
        awaitEvent("login", "did", appuid);

        backend.events.clear();
        // After a server-side drop, the service logs in again within 15 s, using the same appuid
        // as did.
        backend.dropConnections();
        host.waitFor(() -> !backend.events("login").isEmpty(), 15000);
        assertEquals(appuid, backend.events("login").get(0).params.get("did"));
    }
}
