package app.post.mstoo;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;

import com.facebook.soloader.SoLoader;

import org.robolectric.Robolectric;

/**
 * The app's start under Robolectric, where SoLoader finds no native library dir. Robolectric
 * only records a started service; here the service that the Intent resolves to is created and
 * handed the Intent on the main looper, as the system does (FCMService gets the install's token).
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }

    @Override
    public ComponentName startService(final Intent intent) {
        final ServiceInfo info = getPackageManager().resolveService(intent, 0).serviceInfo;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return new ComponentName(info.packageName, info.name);
    }
}
