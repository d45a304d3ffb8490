package com.welvaren.push;

import backend.PushBackend;
import com.lanvelor.push.manager.PushManager;
import host.AndroidHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** One push backend stand-in for the whole run (the settings are read once), a host per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class PushTestBase {
    public static final String SERVICE = "com.welvaren.push.PushClientService";
    protected static PushBackend backend;
    protected AndroidHost host;

    @Before
    public void startHost() throws Exception {
        if (backend == null) {
            backend = new PushBackend(null);
            backend.applySettings();
        }
        backend.events.clear();
        backend.messages.clear();
        host = new AndroidHost();
        setDeviceProperties();
    }

    @After
    public void stopHost() {
        host.destroyService();
        new File(System.getenv("GETPROP_FILE")).delete();
    }

    /** Writes the device's properties that the getprop stand-in answers from. */
    protected static void setDeviceProperties(String... lines) throws Exception {
        Files.write(new File(System.getenv("GETPROP_FILE")).toPath(), List.of(lines), StandardCharsets.UTF_8);
    }

    protected PushBackend.Event awaitEvent(String kind, String key, String value) throws Exception {
        PushBackend.Event[] found = new PushBackend.Event[1];
        host.waitFor(() -> {
            for (PushBackend.Event e : backend.events(kind)) {
                if (key == null || String.valueOf(e.params.get(key)).contains(value)) {
                    found[0] = e;
                    return true;
                }
            }
            return false;
        }, 8000);
        return found[0];
    }

    /** Starts push as an app would, and returns the appuid once the service has it. */
    protected String register(String appid, String uid) throws Exception {
        PushManager.startPushService(host.app, SERVICE, appid, "1.0", uid, null);
        host.waitFor(() -> PushManager.GetAppUid(host.app) != null, 8000);
        return PushManager.GetAppUid(host.app);
    }
}
