/*
 * Shared state is reset and the main activity started in a known way. Menus are driven by calling
 * the popup's listener directly. Posted work from the app's threads runs only when a test advances
 * the main looper with idle or waitFor.
 */
package com.pritetix.talkingcactus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.widget.PopupMenu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part under Robolectric: media info for the player, the microphone, the main looper. */
final class Host {
    static ActivityController<FullscreenActivity> startMain(boolean micGranted) {
        // Every media source reports a 2000 ms duration and no preparation delay, so the player
        // can prepare any uri.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Cleared so that a manager left by an earlier test is not reused.
        AppState.soundManager = null;
        if (micGranted)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<FullscreenActivity> controller = Robolectric.buildActivity(FullscreenActivity.class).setup();
        // The permission request is started as an activity: leave only the app's own.
        while (shadowOf(controller.get()).getNextStartedActivity() != null) ;
        return controller;
    }

    /** The dialog of the given type shown last. */
    static <T extends Dialog> T latestDialog(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks backwards, so the newest match wins.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (type.isInstance(shown.get(i)))
                return type.cast(shown.get(i));
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    static void clickMenu(FullscreenActivity activity, int itemId) {
        activity.findViewById(R.id.imageButtonMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the listener directly with the item found by id, instead of clicking inside the
        // popup.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean())
                return;
        }
        // A last check after the deadline, which fails with the message timed out.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
