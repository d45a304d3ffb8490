package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welvaren.push.PushClientService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.function.BooleanSupplier;

/**
 * The hosts' part under Robolectric, which only records started services: hands each intent
 * started for PushClientService to it as Android would (created once, then a start command; a
 * stop destroys it), and runs the main Looper while waiting.
 */
public class AndroidHost {
    public final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<PushClientService> service;
    private int startId;

    public void deliver() {
        ShadowApplication shadow = shadowOf(app);
        for (Intent it; (it = shadow.getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(PushClientService.class, it).create();
            }
            service.withIntent(it).startCommand(0, ++startId);
        }
        while (shadow.getNextStoppedService() != null) {
            destroyService();
        }
    }

    public boolean isRunning() {
        return service != null;
    }

    public void destroyService() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    /** Delivers intents and runs the main Looper until the condition holds or the time is up. */
    public boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            deliver();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
