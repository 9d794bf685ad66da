/*
 * Runs the main activity under Robolectric without microphone permission and follows the ad flow
 * through the log messages it writes. A click on the left button shows a progress dialog, which
 * closes once the interstitial is shown. A second click shows a new dialog, and finishing the
 * activity must close it.
 */
package com.pritetix.talkingcactus;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static boolean logged(String message) {
        // Requires an exact match against every message logged so far in the test.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void loadsAnAdInTheForegroundAndShowsItBehindTheProgressDialog() throws Exception {
        FullscreenActivity activity = Host.startMain(false).get();
        Host.idle();
        assertTrue(logged("onStart"));
        assertTrue(logged("onAdLoaded"));

        activity.findViewById(R.id.imageButtonLeft).performClick();
        ProgressDialog progress = Host.latestDialog(ProgressDialog.class);
        assertTrue(progress.isShowing());
        Host.waitFor(() -> !progress.isShowing());
        assertTrue(logged("mInterstitialAd.show"));

        // A host that finishes during the pause does not keep the dialog.
        Host.idle();
        activity.findViewById(R.id.imageButtonLeft).performClick();
        ProgressDialog second = Host.latestDialog(ProgressDialog.class);
        assertNotSame(progress, second);
        activity.finish();
        Host.waitFor(() -> !second.isShowing());
    }
}
