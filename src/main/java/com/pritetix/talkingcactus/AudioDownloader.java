/*
 * Downloads a vector of audio items one after another and lists the mp3 files already in the app's
 * external files folder. startDownload stores the items, listener and target folder, reports a
 * summed content length, then calls downloadNext. downloadNext resolves the current item's id to a
 * URL and, on a new thread, hands it to FileDownloader, then advances currentIndex and repeats
 * until the list ends or cancelStatus is nonzero. cancelStatus comes from the listener's
 * computePercent answer through onStorageCheck, and both the length probe and the download chain
 * read it.
 */
package com.pritetix.talkingcactus;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import com.pritetix.talkingcactus.youtube.UrlCallback;
import com.pritetix.talkingcactus.youtube.VideoUrlResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Downloads the given items one at a time, in list order, reporting progress, failure and
 * completion to a DownloadProgressListener.
 */
public class AudioDownloader implements DownloadCallback {

    private final Context context;
    /**
     * Zero means go on; any other value, taken from the listener in onStorageCheck, stops the
     * length probe and keeps downloadNext from starting another item.
     */
    private int cancelStatus = 0;
    private Vector<AudioItem> items;
    /**
     * Index into items of the entry being downloaded; startDownload resets it and the worker
     * thread advances it after each FileDownloader call.
     */
    private int currentIndex;
    private DownloadProgressListener listener;
    private String destinationDir;

    public AudioDownloader(Context context) {

        this.context = context;
    }

    /**
     * Treats each item's videoId as a URL after Uri.encode, keeping the listed reserved
     * characters, opens it and sums the reported lengths. Items reporting zero or less add
     * nothing, so lengths 1000, -1 and 2500 give 3500. A thrown exception sets the running total
     * to -1, and the loop goes on from that value.
     */
    private int getTotalContentLength(Vector<AudioItem> items) {
        int totalContentLength = 0;
        for (int i = 0; i< items.size() && cancelStatus == 0; i++) {

            URL url = null;
            try {
                url = new URL(Uri.encode(items.get(i).getVideoId(), "@#&=*+-_.,:!?()/~'%"));
                URLConnection urlconn = url.openConnection();
                urlconn.connect();
                int lengthOfFile = urlconn.getContentLength();
                if (lengthOfFile <= 0) {
                    continue;
                }
                totalContentLength += lengthOfFile;
                continue;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only when the request failed
            totalContentLength = -1;
        }

        return totalContentLength;
    }

    /**
     * File names must follow "title-videoId.mp3": the name is split at its first "-", so a name
     * without a hyphen throws, and a hyphen inside the title shifts the fields.
     */
    public static List<AudioItem> listAudioFiles(Activity activity){
        // Copies the bundled mp3 asset into the external files folder first, so that track shows
        // up in the list once copied.
        if (!new File(activity.getExternalFilesDir(null).getAbsolutePath() +
                File.separator +"ذهب الليل طلع الفجر  كتاكيت بيبي -fRSqk4nlZds.mp3").exists())
        copyAssetIfMissing(activity, "ذهب الليل طلع الفجر  كتاكيت بيبي -fRSqk4nlZds.mp3");
        List<AudioItem> items = new ArrayList<AudioItem>();
        File directory = new File(activity.getExternalFilesDir(null)
                .getAbsolutePath());
        for(File audioFile:directory.listFiles())
            if(audioFile.isFile() && audioFile.getPath().endsWith(".mp3")){
                String file = audioFile.getName().replace(".mp3", "");
                // Splitting at the first hyphen puts the title before it and the id after it:
                // "Song -abc123" gives title "Song " and id "abc123". Items start unselected and
                // disabled.
                items.add(new AudioItem(file.split("-", 2)[0], file.split("-", 2)[1], false, false, audioFile));
            }
        return items;
    }

    /**
     * Copies a named asset into the external files folder in 1 KB chunks unless a file of that
     * name is already there; any failure is only logged.
     */
    private static void copyAssetIfMissing(Context context, String videoName) {
        if(new File(context.getExternalFilesDir(null)
                .getAbsolutePath() + File.separator + videoName).exists())
            return;
        AssetManager assetManager = context.getAssets();
        try {
            InputStream in = assetManager.open(videoName);
            String newFileName = context.getExternalFilesDir(null)
                    .getAbsolutePath() + File.separator  + videoName;
            OutputStream out = new FileOutputStream(newFileName);

            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        }  catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Handles one item per call. When currentIndex is past the end it reports onFinish at once;
     * otherwise it resolves the item and continues from the resolver's callback.
     */
    private void downloadNext(){

        VideoUrlResolver videoUrlResolver = new VideoUrlResolver(context, new UrlCallback() {
            @Override
            public void onUrlResolved(String url) {

                // The download and the step to the next item run on a new thread started from the
                // resolver's callback.
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {

                        // Hyphens are among the characters stripped from the title, so the single
                        // hyphen before the id is the one that listAudioFiles splits on.
                        new FileDownloader().download(url,
                                destinationDir + File.separator
                                        + items.get(currentIndex).getTitle().replaceAll("[?:\"*|/\\<>-]", "") + "-" + items.get(currentIndex).getVideoId() + ".mp3", new DownloadCallback() {
                                    @Override
                                    public long onStorageCheck(long contentLength) {
                                        // Passes the listener's answer on, so a cancel stops this
                                        // download.
                                        return AudioDownloader.this.onStorageCheck(contentLength);
                                    }

                                    @Override
                                    public void onComplete() {
                                        Log.d("DownloadManager", "onComplete");
                                    }

                                    @Override
                                    public void onProgress(int progress) {
                                        Log.d("DownloadManager", "progress=" + progress);
                                        listener.updateProgress(progress);

                                    }

                                    @Override
                                    public void onError() {
                                        Log.d("DownloadManager", "Error");
                                        listener.onFailure();
                                    }
                                });
                        // Max progress is the share of items handled, in percent: after the second
                        // of four items, (1+1)/4*100 = 50.
                        listener.setMaxProgress((int)(((double)currentIndex+1.0)/(double)items.size()*100.0));
                        currentIndex++;
                        // Each step calls downloadNext again from its worker thread, so every item
                        // gets its own thread. A nonzero cancelStatus ends the chain and still
                        // reports onFinish.
                        if (currentIndex<items.size() && cancelStatus == 0)
                            downloadNext();
                        else
                            listener.onFinish();
                    }
                });
                thread.start();

            }
        });
        if (currentIndex<items.size())
            videoUrlResolver.resolve(items.get(currentIndex).getVideoId());
        else
            listener.onFinish();
    }

    /**
     * Runs the length probe on the calling thread before the first download starts, and returns 0
     * in every case.
     */
    public int startDownload(Vector<AudioItem> items, String destinationFolder, DownloadProgressListener listener) {
        this.items = items;
        this.listener = listener;
        this.destinationDir = destinationFolder;
        currentIndex = 0;
        listener.setTotalBytes(this.getTotalContentLength(items));
        downloadNext();
        return 0;
    }

    @Override
    public long onStorageCheck(long contentLength) {
        // Stores the listener's answer as the cancel flag and returns the same value to the caller
        // of the check.
        return this.cancelStatus = listener.computePercent(contentLength);
    }

    /**
     * When this object is the callback, progress and errors go straight to the listener and
     * completion is ignored.
     */
    @Override
    public void onComplete() {

    }

    @Override
    public void onProgress(int progress) {
        listener.updateProgress(progress);

    }

    @Override
    public void onError() {
       listener.onFailure();
    }

}
