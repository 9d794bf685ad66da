/*
 * Opens an HTTP connection and asks the callback whether to go on, given the announced length. It
 * then copies the body into the file in 8 KB chunks and reports progress as a percentage. The run
 * ends with onComplete or, on any IOException, onError, and the connection is disconnected in
 * every case.
 */
package com.pritetix.talkingcactus;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL into a file on the calling thread and returns when done.
 */
public class FileDownloader {

    public void download(String url, String path, DownloadCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // This is -1 when the server sends no length, and the callback receives it unchanged.
            long contentLength = connection.getContentLengthLong();
            // A nonzero answer means no room or a cancel: nothing is written.
            if (callback.onStorageCheck(contentLength) != 0)
                return;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Skipped when the length is unknown or zero, which also avoids a division by
                    // zero; for 20000 bytes, the first 8192-byte read reports 40.
                    if (contentLength > 0)
                        callback.onProgress((int) (done * 100 / contentLength));
                }
            }
            callback.onComplete();
        } catch (IOException e) {
            Log.e("FileDownloader", "download failed: " + url, e);
            callback.onError();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
