package app.post.mstoo;

import com.facebook.soloader.SoLoader;

/** The app's start under Robolectric, where SoLoader finds no native library dir. */
public class TestApp extends App {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
