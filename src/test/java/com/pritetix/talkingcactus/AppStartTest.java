/*
 * Starts the main activity without microphone permission and checks full-screen mode, the bundled
 * video, the permission request and the behaviour after denial. The second test walks the popup
 * menu: the about text, settings read back on resume, the downloads screen and the exit
 * confirmation. System.exit is intercepted with a SecurityManager, so the test process survives
 * the exit button.
 */
package com.pritetix.talkingcactus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFullScreenWithTheBundledSongAndWorksWithoutTheMicrophone() {
        FullscreenActivity activity = Host.startMain(false).get();
        assertNotNull(MyApplication.adManager);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The video comes from the raw resource, addressed through the package name and the
        // resource id.
        assertEquals("android.resource://com.pritetix.talkingcactus/" + R.raw.talking_cactus,
                shadowOf(AppState.videoView).getVideoURIString());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.RECORD_AUDIO));

        // Answers with two denials. The activity must then toast the permission message and leave
        // the detector stopped.
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.mic_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(AppState.soundManager.isNotRecording());
        // With no downloads, the shown title is the bundled song's, including its double and
        // trailing spaces.
        assertEquals("ذهب الليل طلع الفجر  كتاكيت بيبي ", ((TextView) activity.findViewById(R.id.textViewSong)).getText().toString());
    }

    @Test
    public void menuShowsAboutChangesSettingsOpensDownloadsAndExits() {
        ActivityController<FullscreenActivity> controller = Host.startMain(false);
        FullscreenActivity activity = controller.get();

        Host.clickMenu(activity, R.id.about_menu);
        AboutDialog about = Host.latestDialog(AboutDialog.class);
        assertTrue(((TextView) about.findViewById(R.id.legal_text)).getText().toString().contains("warranty"));
        assertTrue(((TextView) about.findViewById(R.id.info_text)).getText().toString().contains("waves"));

        Host.clickMenu(activity, R.id.settings_menu);
        // Builds the settings screen from the intent that the menu item started, then reaches its
        // preferences by key.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        SeekBarPreference sensitivity = fragment.findPreference("record_sens");
        SeekBarPreference pitch = fragment.findPreference("sound_hz");
        assertEquals(10, pitch.getMax());
        sensitivity.setValue(3);
        // A pitch of 0 is read back as 1 below, so loading raises it into the 1 to 10 range;
        // sensitivity 3 passes through unchanged.
        pitch.setValue(0);
        // Pausing and resuming makes the activity reload the settings into AppState.
        controller.pause().resume();
        assertEquals(3, AppState.sensitivity);
        assertEquals(1, AppState.pitchScale);

        Host.clickMenu(activity, R.id.download_songs_menu);
        assertEquals(DownloadAudiosActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Host.clickMenu(activity, R.id.exit_menu);
        AlertDialog exit = Host.latestDialog(AlertDialog.class);
        // checkPermission is emptied so that installing and removing this manager is allowed.
        // checkExit throws, which turns System.exit(0) into a catchable exception that carries the
        // status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs posted work, in case the exit happens after the click returns.
            Host.idle();
            fail("OK did not end the app");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally, so a failing assertion does not leave exit blocked for later
            // tests.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
    }
}
