package app.post.mstoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import app.post.mstoo.utils.SharedPref;
import backend.BackendServer;

/**
 * Base of the app's tests: starts the backend stand-in on a free port and points the app at it
 * through the base.url setting, as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BackendServer server;

    @Before
    public void startBackend() {
        // Retrofit and OkHttp pick their Android platform, which answers on the main looper as on
        // a device, from this property, which the JVM under Robolectric does not set.
        System.setProperty("java.vm.name", "Dalvik");
        server = BackendServer.start(0);
        System.setProperty("base.url", server.baseUrl());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Idles the main looper until the condition holds: Retrofit answers arrive on it. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the condition did not hold within 10 s");
            Thread.sleep(20);
        }
    }

    /** Stores the seeded user Asha (id 1) as Login does after she logs in. */
    protected static SharedPref loginAsAsha() {
        SharedPref sp = new SharedPref(RuntimeEnvironment.getApplication());
        sp.saveUserData("1", "Asha Verma", "asha@example.com", "", "9876543210", "91", true,
                "Delhi", "28.6139", "77.2090", true);
        return sp;
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
