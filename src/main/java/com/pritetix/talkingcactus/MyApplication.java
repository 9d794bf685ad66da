/*
 * Builds one ad manager for the whole process when the application starts and publishes it in a
 * static field that screens such as SettingsActivity use to show ads.
 */
package com.pritetix.talkingcactus;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MyApplication extends Application {

    private static Context appContext;

    /**
     * Null until onCreate runs, so any use of it must come after application start.
     */
    public static GeneralAdMobManagerNew adManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adManager = new GeneralAdMobManagerNew(this);
    }
}
