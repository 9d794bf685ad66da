/*
 * Drives the main screen under Robolectric and checks it through the shared static state in
 * AppState: the video view's position against SoundManager.repeatRanges, the background view's
 * visibility and the sound manager's flags. A ShadowAudioRecord source feeds each recorder a
 * scripted pattern of samples. A ShadowAudioTrack listener records the sample rate of every write
 * that is played. Each test starts the activity through Host and calls Host.idle or Host.waitFor
 * between its actions and its assertions, so those assertions depend on the calls that come before
 * them.
 */
package com.pritetix.talkingcactus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Current position of the shared video view, compared below with the start of a repeat range.
     */
    private static int position() {
        return AppState.videoView.getCurrentPosition();
    }

    @Test
    public void listensThenTalksBackInAHigherVoice() throws Exception {
        // heardLoud opens once a recorder has been handed the 12000 samples up to the end of the
        // loud burst. That reader then blocks on goOn, which holds the app mid-recording so the
        // test can check the screen before any trailing silence arrives.
        CountDownLatch heardLoud = new CountDownLatch(1);
        CountDownLatch goOn = new CountDownLatch(1);
        // Each recording hears one second of silence, half a second of a loud sound, then silence.
        Map<AudioRecord, int[]> heard = new ConcurrentHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Samples already handed to this AudioRecord, kept in a one-element array so the
                // callback can update it. A new recorder starts again at zero and hears the whole
                // pattern from its beginning.
                int samples = heard.computeIfAbsent(record, r -> new int[1])[0];
                try {
                    Thread.sleep(2);
                    // Only the first recorder to pass 12000 samples blocks. Once heardLoud is at
                    // zero, later recorders, such as the one after the resume below, read straight
                    // through.
                    if (samples >= 12000 && heardLoud.getCount() > 0) {
                        heardLoud.countDown();
                        goOn.await();
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // At 8000 samples a second, [8000, 12000) is the half-second burst after one
                // second of silence. The check uses the count at the start of each read, so a read
                // that straddles a boundary is all loud or all silent.
                boolean loud = samples >= 8000 && samples < 12000;
                // Alternating +9000 and -9000 gives a loud square wave at half the sample rate.
                for (int i = 0; i < size; i++)
                    data[offset + i] = (short) (loud ? (i % 2 == 0 ? 9000 : -9000) : 0);
                heard.get(record)[0] += size;
                return size;
            }
        });
        // One entry per write reported to the listener. The list is copy-on-write because the
        // listener may run on another thread while the test reads it.
        List<Integer> rates = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> rates.add(format.getSampleRate()));
        ActivityController<FullscreenActivity> controller = Host.startMain(true);

        assertTrue(heardLoud.await(10, TimeUnit.SECONDS));
        Host.idle();
        // The recorder is held just after the burst: the background is shown, the video is at
        // range 1 and nothing has played yet.
        assertEquals(View.VISIBLE, AppState.backgroundView.getVisibility());
        assertEquals(SoundManager.repeatRanges[1][0], position());
        assertTrue("silence alone played something", rates.isEmpty());

        // Releases the recorder, which from now on hears only silence. The reply follows.
        goOn.countDown();
        Host.waitFor(() -> !rates.isEmpty());
        // 8000 * 17 / 10 = 13600: the reply plays 1.7 times faster than the 8000 samples a second
        // that were recorded, which raises the pitch.
        assertEquals(8000 * 17 / 10, (int) rates.get(0));
        assertEquals(SoundManager.repeatRanges[2][0], position());
        // After the reply ends, the screen returns to range 0 with the background hidden, and the
        // whole reply came in a single write.
        Host.waitFor(() -> !AppState.soundManager.active);
        Host.idle();
        assertEquals(SoundManager.repeatRanges[0][0], position());
        assertEquals(View.INVISIBLE, AppState.backgroundView.getVisibility());
        assertEquals(1, rates.size());

        // commit stores the value synchronously, before the resume. With sound_hz at 3, the next
        // reply plays at 8000 * 13 / 10 = 10400.
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putInt("sound_hz", 3).commit();
        // The first recorder now hears only silence, so the second reply needs a fresh recorder.
        // Its count starts at zero, and because heardLoud is already zero it never blocks.
        controller.pause().resume();
        Host.waitFor(() -> rates.size() == 2);
        assertEquals(8000 * 13 / 10, (int) rates.get(1));
        controller.pause();
    }

    @Test
    public void tapWavesUntilTheEndOfTheWave() throws Exception {
        ActivityController<FullscreenActivity> controller = Host.startMain(false);
        // A tap starts the wave, and the sound manager becomes the motion controller.
        AppState.videoView.performClick();
        Host.idle();
        assertSame(AppState.soundManager, MotionController.instance);
        assertTrue(AppState.soundManager.active);
        assertEquals(SoundManager.repeatRanges[3][0], position());

        // Jumping to the end of range 3 ends the wave: playback goes back to the start of range 0
        // and the manager turns inactive.
        AppState.videoView.seekTo(SoundManager.repeatRanges[3][1]);
        Host.waitFor(() -> position() == SoundManager.repeatRanges[0][0]);
        assertFalse(AppState.soundManager.active);

        // The looping timer ends with the screen.
        ScalableVideoView view = AppState.videoView;
        // The view is taken before destroy, so the check below uses this screen's timer whatever
        // AppState holds afterwards.
        controller.pause().stop().destroy();
        assertThrows(IllegalStateException.class, () -> view.timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void playsPausesAndStepsThroughTheSongsToTheEnds() throws Exception {
        // Two empty files go in the app's external files folder. The list then counts three, so it
        // holds one song besides these two.
        File songs = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        assertTrue(new File(songs, "Second-b2.mp3").createNewFile());
        assertTrue(new File(songs, "Third-c3.mp3").createNewFile());
        FullscreenActivity activity = Host.startMain(false).get();
        List<AudioItem> items = AppState.soundManager.songs;
        assertEquals(3, items.size());
        ImageButton play = activity.findViewById(R.id.imageButtonPlayPause);
        TextView title = activity.findViewById(R.id.textViewSong);

        // Each press toggles playback and swaps the icon between pause and play.
        play.performClick();
        assertTrue(AppState.soundManager.getPlayingSong());
        assertEquals(R.drawable.ic_baseline_pause_circle_outline_96, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertFalse(AppState.soundManager.getPlayingSong());
        assertEquals(R.drawable.ic_baseline_play_circle_outline_96, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Expected song index after each press. Three presses on left go 0→1→2 and then stay at 2.
        // Three presses on right go 2→1→0 and then stay at 0. Stepping stops at either end instead
        // of wrapping.
        int[] nextThenPrevious = {1, 2, 2, 1, 0, 0};
        for (int i = 0; i < nextThenPrevious.length; i++) {
            activity.findViewById(i < 3 ? R.id.imageButtonLeft : R.id.imageButtonRight).performClick();
            assertEquals(items.get(nextThenPrevious[i]).getTitle(), title.getText().toString());
        }
    }

    @Test
    public void withOneSongNextAndPreviousOfferDownloads() {
        FullscreenActivity activity = Host.startMain(false).get();
        TextView title = activity.findViewById(R.id.textViewSong);
        String shown = title.getText().toString();

        // With a single song, left shows a download prompt instead of moving. Its negative button
        // closes it, starts nothing and leaves the title as it was.
        activity.findViewById(R.id.imageButtonLeft).performClick();
        MaterialDialog prompt = Host.latestDialog(MaterialDialog.class);
        DialogActionExtKt.getActionButton(prompt, WhichButton.NEGATIVE).performClick();
        assertFalse(prompt.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(shown, title.getText().toString());

        // Right also shows a prompt, and its positive button opens DownloadAudiosActivity.
        activity.findViewById(R.id.imageButtonRight).performClick();
        prompt = Host.latestDialog(MaterialDialog.class);
        DialogActionExtKt.getActionButton(prompt, WhichButton.POSITIVE).performClick();
        assertEquals(DownloadAudiosActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
