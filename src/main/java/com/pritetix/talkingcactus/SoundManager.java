/*
 * Owns one MediaPlayer for songs and one background thread that reads the microphone at 8000
 * samples a second. The thread waits for a block louder than the sensitivity threshold. It then
 * stores every following sample until half a second passes without a loud block, and hands the
 * recording to talk. talk plays on that same thread, so nothing is recorded while the cactus
 * speaks. The detector field both marks recording and tells the thread to stop.
 */
package com.pritetix.talkingcactus;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the songs, and listens through the microphone: a loud sound is kept until the level stays
 * low for a moment, then played back at a higher sample rate while the cactus talks.
 */
public class SoundManager extends MotionController {
    /** {from, to} in milliseconds of the cactus video: default, listening, talking and wave. */
    public static int[][] repeatRanges = {{100, 1900}, {2100, 3900}, {4100, 5900}, {6100, 7900}};

    private static final int SAMPLE_RATE = 8000;
    /** Half a second of low level ends what is heard. */
    private static final int SILENCE_SAMPLES = SAMPLE_RATE / 2;

    /**
     * Replaced wholesale by loadSongs, so a caller still holding the old list keeps stale entries.
     */
    public List<AudioItem> songs = new ArrayList<>();
    private final Activity activity;
    private MediaPlayer mediaPlayer;
    /** The thread that reads the microphone; null while nothing records. */
    private volatile Thread detector;

    public SoundManager(Activity activity) {
        this.activity = activity;
        loadSongs();
    }

    public void loadSongs() {
        songs = AudioDownloader.listAudioFiles(activity);
    }

    public void playSong(AudioItem item) {
        // Only one player exists at a time; the previous one is released before its replacement is
        // made.
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(item.getFile().getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            Log.e("SoundManager", "playSong " + item.getFile(), e);
        }
    }

    public boolean getPlayingSong() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void pauseSong() {
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean isNotRecording() {
        return detector == null;
    }

    public void stopSoundDetector() {
        // The thread notices only after its current read, or after a playback in progress. It then
        // leaves its loop and releases the recorder itself.
        detector = null;
    }

    /** Starts the sound detector on a background thread when the microphone may be used. */
    public void startAudioRecording() {
        // The non-null check keeps a second thread from starting while one runs.
        if (detector != null || ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED)
            return;
        detector = new Thread(new Runnable() {
            @Override
            public void run() {
                detectSound();
            }
        });
        detector.start();
    }

    private void detectSound() {
        // At least 1600 bytes, which is 800 samples, or a tenth of a second at 8000 Hz.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // Two bytes per 16-bit sample.
        short[] buffer = new short[bufferSize / 2];
        ByteArrayOutputStream heard = null;
        int silent = 0;
        recorder.startRecording();
        // Ends once stopSoundDetector clears the field or a newer thread replaces it.
        while (detector == Thread.currentThread()) {
            int read = recorder.read(buffer, 0, buffer.length);
            if (read <= 0 || active) {
                // A wave drops what was being heard.
                if (heard != null)
                    showIndicator(View.INVISIBLE);
                heard = null;
                continue;
            }
            int level = 0;
            // A block's loudness is its largest absolute sample. The short is widened to int
            // first, so -32768 gives 32768.
            for (int i = 0; i < read; i++)
                level = Math.max(level, Math.abs(buffer[i]));
            // Sensitivity 10 reacts to a level of 300, sensitivity 1 needs 3000.
            boolean loud = level > (11 - AppState.sensitivity) * 300;
            if (heard == null) {
                if (!loud)
                    continue;
                heard = new ByteArrayOutputStream();
                silent = 0;
                setStatus(MOTION_LISTEN);
                showIndicator(View.VISIBLE);
            }
            // Stored low byte first, because write(int) keeps only the low eight bits; this gives
            // the little-endian 16-bit PCM that AudioTrack plays.
            for (int i = 0; i < read; i++) {
                heard.write(buffer[i]);
                heard.write(buffer[i] >> 8);
            }
            // Counts samples since the last loud block, and any loud block resets it to zero. With
            // 800-sample blocks, five quiet blocks reach the 4000 that ends the recording.
            silent = loud ? 0 : silent + read;
            if (silent >= SILENCE_SAMPLES) {
                talk(heard.toByteArray());
                heard = null;
            }
        }
        // Reached only after the loop exits, so the thread that used the recorder is the one that
        // releases it.
        recorder.stop();
        recorder.release();
    }

    private void showIndicator(final int visibility) {
        final View indicator = AppState.backgroundView;
        indicator.post(new Runnable() {
            @Override
            public void run() {
                indicator.setVisibility(visibility);
            }
        });
    }

    /** Plays the heard sound back faster, so higher, while the talking motion loops. */
    private void talk(byte[] sound) {
        setActive(true);
        showIndicator(View.INVISIBLE);
        setStatus(MOTION_TALK);
        // pitchScale 1 gives 8800 Hz and 10 gives 16000 Hz, so the recording plays up to twice as
        // fast, an octave higher.
        int rate = SAMPLE_RATE * (10 + AppState.pitchScale) / 10;
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, sound.length, AudioTrack.MODE_STREAM);
        track.play();
        track.write(sound, 0, sound.length);
        try {
            // Waits for the played length, which is bytes/2 samples at rate: 16000 bytes are 8000
            // samples, which at 8800 Hz take 909 ms.
            Thread.sleep(sound.length / 2 * 1000L / rate);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that the caller can still see it.
            Thread.currentThread().interrupt();
        }
        track.release();
        setActive(false);
        setStatus(MOTION_DEFAULT);
    }
}
