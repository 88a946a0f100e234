package com.cn19.p8kuai8;

import com.facebook.soloader.SoLoader;

/**
 * The app's Application under Robolectric: SoLoader has no native library folder on the JVM, so
 * it is put in test mode before Fresco starts.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
