/*
 * The main full-screen player screen: it shows a muted video resource, the current song title,
 * previous, next and play/pause buttons, and a popup menu. It shares its state with other classes
 * through static AppState fields: soundManager, counter, videoView, backgroundView, sensitivity
 * and pitchScale. onCreate binds the views, asks for microphone permission (initPlayer then
 * creates the SoundManager if it is missing), sets counter to 0, and prepares the video. onResume
 * reloads preferences, makes sure a SoundManager exists, starts recording, reloads songs and
 * clamps counter. onPause and onDestroy stop the sound detector when it is recording and release
 * the media player.
 */
package com.pritetix.talkingcactus;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Locale;

public class FullscreenActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton nextButton;
    private TextView songTitleView;
    private ImageButton previousButton;
    private ImageButton playPauseButton;
    private ImageButton menuButton;

    /**
     * Moves counter forward and stops at the last index instead of wrapping; with 3 songs, a
     * counter of 2 stays at 2. With exactly one song it offers the download screen instead.
     */
    private void nextSong() {
        if (AppState.soundManager.songs.size() == 1) {
            showDownloadPrompt();
            return;
        }

        if (AppState.counter < AppState.soundManager.songs.size() - 1) {
            AppState.counter += 1;
        }
        if (AppState.counter >= AppState.soundManager.songs.size())
            AppState.counter = AppState.soundManager.songs.size() - 1;

        if (AppState.soundManager.songs.size() > 0) {
            if (AppState.counter >= AppState.soundManager.songs.size())
                AppState.counter = AppState.soundManager.songs.size() - 1;

            songTitleView.setText(AppState.soundManager.songs.get(AppState.counter).getTitle());
        }
    }

    private void showDownloadPrompt() {
        // Two-button prompt: agree opens DownloadAudiosActivity and cancel only closes the dialog.
        // The library's callbacks must return a value, so both lambdas return null.
        MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.alert, null);
        dialog.message(R.string.do_you_want_to_download_songs, null, null);
        dialog.positiveButton(R.string.agree, null, dlg -> {
            startActivity(new Intent(this, DownloadAudiosActivity.class));
            return null;
        });
        dialog.negativeButton(R.string.cancel, null, dlg -> {
            return null;
        });
        dialog.show();
    }
    /**
     * Both values default to 7 when unset, and a stored 0 is raised to 1, so neither is 0 after
     * this runs.
     */
    private void loadPreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        AppState.sensitivity = sharedPref.getInt("record_sens", 7);
        if (AppState.sensitivity == 0)
            AppState.sensitivity = 1;

        AppState.pitchScale = sharedPref.getInt("sound_hz", 7);
        if (AppState.pitchScale == 0)
            AppState.pitchScale = 1;
    }
    /**
     * Creates a SoundManager only when none exists, then shows the title at counter if songs were
     * found.
     */
    private void initPlayer() {
        if (AppState.soundManager == null)
            AppState.soundManager = new SoundManager(this);
        if (AppState.soundManager.songs.size() > 0)
            songTitleView.setText(AppState.soundManager.songs.get(AppState.counter).getTitle());
    }
    private void initVideo() {
        // Builds an android.resource URI from the package name and the raw resource id, so the
        // video plays from inside the app package.
        String videoFile = "android.resource://" + getPackageName() + "/" + R.raw.talking_cactus;
        AppState.videoView.setVideoURI(Uri.parse(videoFile));
        AppState.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Both volumes are set to 0, which mutes the video track.
                mp.setVolume(0, 0);
                Log.d("FullscreenActivity", "initVideo - setStatus MOTION_DEFAULT call");
                // Sets MOTION_DEFAULT once the video is prepared. AppState.soundManager must
                // exist by then.
                AppState.soundManager.setStatus(MotionController.MOTION_DEFAULT);
            }
        });
        AppState.videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the video marks the sound manager active and sets status 3.
                AppState.soundManager.setActive(true);
                Log.d("FullscreenActivity", "initVideo - setStatus MOTION_WAVE call");
                AppState.soundManager.setStatus(3);

            }
        });
    }
    private void bindViews() {
        // Must run before initVideo, because initVideo uses AppState.videoView, which is assigned
        // here.
        AppState.videoView = findViewById(R.id.videoView);
        // The left image button moves to the next song and the right one to the previous song; see
        // onClick.
        nextButton = findViewById(R.id.imageButtonLeft);
        songTitleView = findViewById(R.id.textViewSong);
        previousButton = findViewById(R.id.imageButtonRight);
        playPauseButton = findViewById(R.id.imageButtonPlayPause);
        menuButton = findViewById(R.id.imageButtonMenu);
        AppState.backgroundView = findViewById(R.id.imageIndicator);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
    }

    private void showMenu() {
        // The popup is anchored to the menu button and inflated from R.menu.poupup_menu. Each item
        // is handled here, and every click returns true.
        PopupMenu popupMenu = new PopupMenu(FullscreenActivity.this, menuButton);
        popupMenu.getMenuInflater().inflate(R.menu.poupup_menu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent;
                switch  (item.getItemId()) {
                    case R.id.about_menu: showAbout(); break;
                    case R.id.exit_menu: showExitDialog(); break;
                    case R.id.settings_menu: intent = new Intent(FullscreenActivity.this, SettingsActivity.class); startActivity(intent); break;
                    case R.id.download_songs_menu: intent = new Intent(FullscreenActivity.this, DownloadAudiosActivity.class); startActivity(intent); break;
                }
                return true;
            }
        });
        popupMenu.show();
    }
    private void showAbout() {
        AboutDialog dialog = new AboutDialog(this);
        dialog.show();
    }
    private void togglePlayback() {
        // Pausing switches the icon to play and shows an ad. Playing starts the song at counter
        // and switches the icon to pause, or shows a toast when no songs are loaded.
        if (AppState.soundManager.getPlayingSong()) {
            AppState.soundManager.pauseSong();
            playPauseButton.setImageResource(R.drawable.ic_baseline_play_circle_outline_96);
            MyApplication.adManager.showAd();
        } else {
            if (AppState.soundManager.songs.size() > 0) {
                AppState.soundManager.playSong(AppState.soundManager.songs.get(AppState.counter));
                playPauseButton.setImageResource(R.drawable.ic_baseline_pause_circle_outline_96);
            } else {
                Toast.makeText(this, R.string.no_song_loaded, Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Moves counter back and stops at 0. With exactly one song it shows the download prompt
     * instead.
     */
    private void previousSong() {
        if (AppState.soundManager.songs.size() == 1) {
            showDownloadPrompt();
            return;
        }
        if (AppState.soundManager.songs.size() > 0) {
            if (AppState.counter > 0) AppState.counter -= 1;

            songTitleView.setText(AppState.soundManager.songs.get(AppState.counter).getTitle());
        }
    }
    @Override
    public void onClick(View v) {
        // Play/pause returns before the ad, and unknown views return without one, so only
        // previous, next and menu clicks show an ad.
        switch (v.getId()) {
            case R.id.imageButtonPlayPause: togglePlayback(); return;
            case R.id.imageButtonRight: previousSong(); break;
            case R.id.imageButtonLeft: nextSong(); break;
            case R.id.imageButtonMenu: showMenu(); break;
            default: return;
        }
        MyApplication.adManager.showAd();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, which is why the title bar is
        // removed first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Locale locale = new Locale("ar");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        Context context = getBaseContext();
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        setContentView(R.layout.activity_fullscreen);

        // The views are bound before requestPermissions, because initPlayer, which
        // requestPermissions may call at once, writes to songTitleView.
        bindViews();
        this.requestPermissions();
        AppState.counter = 0;
        initVideo();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        songTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        loadPreferences();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The detector is stopped only while it is recording, and the media player is released in
        // every case.
        if (AppState.soundManager != null && AppState.soundManager.isNotRecording() == false)
            AppState.soundManager.stopSoundDetector();
        AppState.soundManager.releaseMediaPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("ActivityStatus", "onPause");
        if (AppState.soundManager.isNotRecording() == false) {
            AppState.soundManager.stopSoundDetector();
        }
        AppState.soundManager.releaseMediaPlayer();
        // The media player was just released, so the icon goes back to play to match.
        playPauseButton.setImageResource(R.drawable.ic_baseline_play_circle_outline_96);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 0 matches the one used in requestPermissions. Only the first result,
            // RECORD_AUDIO, is checked. When it is granted, soundManager is cleared so that
            // initPlayer builds a new one; initPlayer runs in both cases.
            case 0: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppState.soundManager = null;
                } else {
                    Toast.makeText(this, R.string.mic_permission, Toast.LENGTH_SHORT).show();
                }
                initPlayer();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppState.soundManager.loadSongs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPreferences();
        Log.d("ActivityStatus", "onResume");

        // Recording starts and songs reload on every resume. If the list got shorter, counter is
        // clamped to the last index, e.g. a counter of 5 with 3 songs becomes 2.
        if (AppState.soundManager == null)
            AppState.soundManager = new SoundManager(this);
        AppState.soundManager.startAudioRecording();
        AppState.soundManager.loadSongs();

        if (AppState.soundManager.songs.size() > 0) {
            if (AppState.counter >= AppState.soundManager.songs.size())
                AppState.counter = AppState.soundManager.songs.size() - 1;
            songTitleView.setText(AppState.soundManager.songs.get(AppState.counter).getTitle());
        }

    }

    public void requestPermissions() {
        // When RECORD_AUDIO is not granted, asks for both audio permissions with request code 0
        // and leaves the rest to onRequestPermissionsResult. Otherwise it calls initPlayer right
        // away.
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO);
        String permissions[] = new String[]{Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAPTURE_AUDIO_OUTPUT};
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 0);
        } else {
            initPlayer();
        }
    }

    public void showExitDialog() {
        // A later setPositiveButton or setNegativeButton call on the builder replaces the earlier
        // one, so the final two listeners are the ones that apply.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.alert)
                .setMessage(R.string.are_you_sure_to_exit).setPositiveButton("OK", null)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finishAffinity closes this task's activities, then System.exit(0) ends
                        // the process.
                        finishAffinity();
                        System.exit(0);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }
}
