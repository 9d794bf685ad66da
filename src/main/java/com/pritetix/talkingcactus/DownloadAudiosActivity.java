/*
 * Scrapes a playlist page, shows its entries as a selectable list, and downloads the chosen audio
 * into the app's external files directory. onCreate binds the views and calls loadPlaylist, whose
 * WebScraper callback passes the HTML fragments to parseSongs. parseSongs builds the AudioItem
 * list, compares it with the .mp3 files already on disk, and installs the adapter on the UI
 * thread. downloadSelected runs AudioDownloader on a new thread, which reports back through
 * computePercent, updateProgress, setTotalBytes, onFinish and onFailure. The dialog's cancel
 * button sets downloadStatus, and computePercent hands that value back to the downloader.
 */
package com.pritetix.talkingcactus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.pritetix.talkingcactus.youtube.HtmlCallback;
import com.pritetix.talkingcactus.youtube.WebScraper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Lists the playlist entries and downloads the chosen ones on a background thread. Progress and
 * cancellation pass through the DownloadProgressListener methods.
 */
public class DownloadAudiosActivity extends AppCompatActivity implements DialogInterface.OnClickListener,
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        DownloadProgressListener {
    /**
     * Holds the same list object that parseSongs hands to the adapter, so the select-all toggle
     * changes what the adapter reads.
     */
    private List<AudioItem> songs;
    private AudioListAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Total size of the current download, set through setTotalBytes; computePercent divides by it.
     */
    private int totalBytes;
    /**
     * Running sum of every byte count passed to computePercent.
     */
    private long downloadedBytes;
    /**
     * Set to true in onCreate, onStart and onResume, and to false in onStop and onDestroy;
     * onFailure shows nothing while it is false.
     */
    private boolean visible;
    private ListView listView;
    // 0 keeps downloading, 1 asks the downloader to stop
    private int downloadStatus = 0;

    /**
     * Runs from the scraper callback. It builds one AudioItem per fragment, then stores the list
     * in songs and in a new adapter.
     */
    private void parseSongs(String[] htmlItems) {
        HashMap<String, Boolean> downloadedFiles = new HashMap<>();


        // Every .mp3 in the external files directory puts its video id into downloadedFiles with
        // the value false.
        File appDir = new File(getApplicationContext().getExternalFilesDir(null).getAbsolutePath());
        File[] filesInDir = appDir.listFiles();
        for (File file : filesInDir) {
            if (file.isFile() && file.getPath().endsWith(".mp3")) {
                // The video id is all that follows the first '-' of the file name once ".mp3" is
                // removed, e.g. "Song-abc-123.mp3" gives "abc-123"; a name without '-' makes index
                // 1 throw.
                downloadedFiles.put(file.getName().replace(".mp3","").split("-", 2)[1], false);
            }
        }

        List<AudioItem> items = new ArrayList<>();

        for (int i = 0; i < htmlItems.length; ++i) {
            // Each fragment must contain both a headline element and an image element, because
            // get(0) is taken on each lookup.
            org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(htmlItems[i]);
            String title = doc.getElementsByClass("compact-media-item-headline").get(0).text();

            String href = doc.getElementsByClass("compact-media-item-image").get(0).attr("href");

            // The video id is the text between the first '=' and the first '&' of the link, e.g.
            // "/watch?v=abc&list=x" gives "abc".
            int begins = href.indexOf("=");
            int ends = href.indexOf("&");
            String videoId = href.substring(begins + 1, ends);

            // An id found on disk yields false and any other yields true; this becomes the fourth
            // constructor argument.
            Boolean selected = downloadedFiles.get(videoId);
            if (selected == null)
                selected = true;

            items.add(new AudioItem(title, videoId, false, selected, null));
        }

        songs = items;
        // The ListView may only be changed on the UI thread, so the adapter is created and
        // attached through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter = new AudioListAdapter(DownloadAudiosActivity.this
                        , items);
                listView.setAdapter(adapter);
                adapter.notifyDataSetInvalidated();
            }
        });
    }
    private void loadPlaylist() {

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setTitle(R.string.please_wait);
        this.progressDialog.setMessage(getResources().getText(R.string.download_in_progress));
        this.progressDialog.setCancelable(false);
        // The activity itself handles the cancel button, so pressing it goes to
        // onClick(DialogInterface, int), which sets downloadStatus to 1.
        this.progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getText(R.string.cancel), this);
        progressDialog.show();

        WebScraper webScraper = new WebScraper(findViewById(R.id.web_view), new HtmlCallback() {
            @Override
            public void onHtmlReceived(String[] items) {
                // The wait dialog is closed for any result, but an empty result leaves the list
                // without an adapter.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (items.length > 0)
                    parseSongs(items);
            }
        }, "ytm-playlist-video-renderer");

        progressDialog.show();
        webScraper.loadPage("https://m.youtube.com/playlist?list=PLAYLIST_ID");
    }
    /**
     * Gathers the items that are both selected and enabled. If there are none, it shows an error
     * dialog; otherwise it opens a horizontal progress dialog (0 to 100) and starts the downloader
     * thread.
     */
    private void downloadSelected() {
        Vector<AudioItem> items = new Vector<>();
        AudioItem item;
        // This reads adapter.items, so an adapter must already exist, which means parseSongs has
        // run.
        for (int i = 0; i < adapter.items.size(); ++i) {
            item = adapter.getItem(i);
            if (item.isSelected() && item.isEnabled())
                items.add(item);
        }

        if (items.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.no_song_selected);
            builder.setPositiveButton(R.string.ok, null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        } else {
            // Downloads go into the same external files directory that parseSongs and
            // refreshSelection scan.
            final AudioDownloader downloader = new AudioDownloader(this);
            final String downloadPath = getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    downloader.startDownload(items, downloadPath , DownloadAudiosActivity.this);
                }
            });
            // The flag is reset before the thread starts, so an earlier cancel does not stop this
            // run. The dialog is shown before start() so that progress callbacks find it.
            downloadStatus = 0;
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.downloading_audio);
            progressDialog.setMessage(getResources().getText(R.string.download_in_progress));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getText(R.string.cancel), this);

            progressDialog.show();
            t.start();
        }
    }
    /**
     * Scans the .mp3 files again after a download. An item whose id now exists on disk gets
     * setEnabled(false), and any other item gets setEnabled(true).
     */
    private void refreshSelection() {
        HashMap<String, Boolean> downloadedFiles = new HashMap<>();
        File appDir = new File(getApplicationContext().getExternalFilesDir(null).getAbsolutePath());
        File[] filesInDir = appDir.listFiles();
        for (File file : filesInDir) {
            if (file.isFile() && file.getPath().endsWith(".mp3")) {
                downloadedFiles.put(file.getName().replace(".mp3","").split("-", 2)[1], false);
            }
        }

        for (int i = 0; i < adapter.items.size(); ++i) {
            Boolean selected = downloadedFiles.get(adapter.items.get(i).getVideoId());
            if (selected == null)
                selected = true;
              // A disabled item is skipped by downloadSelected, so a file already fetched is not
              // downloaded a second time.
              adapter.items.get(i).setEnabled(selected);
         }

        adapter.notifyDataSetInvalidated();
    }
    @Override
    public int computePercent(long bytes) {
        this.downloadedBytes += bytes;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int p = (int) ((DownloadAudiosActivity.this.downloadedBytes * 100.0f) / DownloadAudiosActivity.this.totalBytes);
                progressDialog.setProgress(p);
            }
        });

        // The downloader receives 0 to carry on or 1 after cancel was pressed.
        return downloadStatus;
    }
    @Override
    public void updateProgress(int p){
        runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.setProgress(p);
            }
        });
    }
    @Override
    public void setMaxProgress(int max) {
    }
    @Override
    public void setTotalBytes(int totalBytes) {
        // computePercent divides by this total.
        this.totalBytes = totalBytes;
    }
    @Override
    public void onClick(DialogInterface dialog, int what) {
        downloadStatus = 1;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_now: downloadSelected(); break;
            case R.id.select_deselect_all:
                Boolean selected = !songs.get(0).isSelected();
                for (int i = 0; i < songs.size(); ++i)
                    songs.get(i).setSelected(selected);

                adapter.notifyDataSetInvalidated();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Locale locale = new Locale("ar");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        Context context = getBaseContext();
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        this.visible = true;

        setContentView(R.layout.download_audios);
        listView = findViewById(R.id.listView1);
        listView.setOnItemClickListener(this);
        findViewById(R.id.download_now).setOnClickListener(this);
        findViewById(R.id.select_deselect_all).setOnClickListener(this);
        MyApplication.adManager.showAd();
        loadPlaylist();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.visible = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.visible = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.visible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.visible = false;
    }

    @Override
    public void onFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(DownloadAudiosActivity.this);
                builder.setTitle(R.string.completed);
                builder.setMessage(R.string.completed_successfuly);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();

                refreshSelection();
            }
        });

    }

    @Override
    public void onFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After onStop or onDestroy no dialog is touched, and the progress dialog is left
                // as it is.
                if (DownloadAudiosActivity.this.visible == false)
                    return;

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(DownloadAudiosActivity.this);
                builder.setTitle(R.string.error);
                builder.setMessage(R.string.connection_error);
                builder.setPositiveButton(R.string.ok, null);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            }
        });

    }
}
