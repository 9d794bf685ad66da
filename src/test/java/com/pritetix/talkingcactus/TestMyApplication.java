/*
 * Subclass of the app's application class that sets up the process lifecycle provider before
 * MyApplication.onCreate runs.
 */
package com.pritetix.talkingcactus;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.robolectric.Robolectric;

/**
 * Robolectric runs this in place of MyApplication: it first does the host's part, creating the
 * manifest's lifecycle provider, which Robolectric does not create.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        // This runs before super.onCreate, so that code finds the provider already in place.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.pritetix.talkingcactus.lifecycle-process");
        super.onCreate();
    }
}
