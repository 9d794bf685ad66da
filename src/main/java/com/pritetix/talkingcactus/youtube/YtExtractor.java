/*
 * extract starts a new thread that downloads the page as UTF-8. It finds the JSON object after the
 * ytInitialPlayerResponse marker and walks its streamingData. Progressive streams are added first
 * and adaptive ones second, each as a YtFile with a Format built from its mimeType, height and
 * fps. Subclasses receive the result in onExtractionComplete, on that background thread.
 */
package com.pritetix.talkingcactus.youtube;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads a watch page off the main thread and hands every stream it lists with a direct url,
 * keyed by itag. The system property youtube.base, when set, replaces the scheme and host of the
 * link, so the page can be read from another server.
 */
public abstract class YtExtractor {
    private static final String PLAYER_RESPONSE = "ytInitialPlayerResponse = ";

    public YtExtractor(Context context) {
    }

    public abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    public void extract(final String youtubeLink) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A network or parse error is only logged, and onExtractionComplete is then
                    // never called, so the subclass gets no answer.
                    onExtractionComplete(readStreams(readPage(youtubeLink)), new VideoMeta());
                } catch (IOException | JSONException e) {
                    Log.e("YtExtractor", "extract " + youtubeLink, e);
                }
            }
        }).start();
    }

    private static String readPage(String link) throws IOException {
        String base = System.getProperty("youtube.base");
        // Keeps everything from the first slash after the host, so only the scheme and host change
        // and the path and query survive. A link with no path after its host has no such slash and
        // cannot be rewritten.
        if (base != null)
            link = base + link.substring(link.indexOf('/', link.indexOf("//") + 2));
        try (InputStream in = new URL(link).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static SparseArray<YtFile> readStreams(String page) throws JSONException {
        int start = page.indexOf(PLAYER_RESPONSE);
        if (start < 0)
            throw new JSONException("no player response");
        // nextValue reads one complete object and stops, so the script text that follows it on the
        // page is ignored. A missing streamingData throws JSONException.
        JSONObject streamingData = ((JSONObject) new JSONTokener(page.substring(start + PLAYER_RESPONSE.length()))
                .nextValue()).getJSONObject("streamingData");
        SparseArray<YtFile> files = new SparseArray<>();
        addStreams(files, streamingData.optJSONArray("formats"), false);
        // A later put with an itag already present replaces the earlier entry.
        addStreams(files, streamingData.optJSONArray("adaptiveFormats"), true);
        return files;
    }

    /** Streams without a url (ciphered ones) are left out. */
    private static void addStreams(SparseArray<YtFile> files, JSONArray streams, boolean dash) throws JSONException {
        // A missing array, which optJSONArray returns as null, adds nothing.
        for (int i = 0; streams != null && i < streams.length(); i++) {
            JSONObject stream = streams.getJSONObject(i);
            if (!stream.has("url"))
                continue;
            // e.g. "audio/mp4; codecs=..." is an m4a stream with sound only.
            String mimeType = stream.getString("mimeType");
            boolean audio = mimeType.startsWith("audio/");
            // Takes the text between the slash and the first semicolon, so video/webm; codecs=...
            // gives webm.
            String container = mimeType.substring(mimeType.indexOf('/') + 1).split(";")[0];
            String ext = audio && container.equals("mp4") ? "m4a" : container;
            // A video stream without height or fps gets 0 for it from optInt.
            Format format = new Format(ext, audio ? -1 : stream.optInt("height"), stream.optInt("fps"), dash);
            files.put(stream.getInt("itag"), new YtFile(format, stream.getString("url")));
        }
    }
}
