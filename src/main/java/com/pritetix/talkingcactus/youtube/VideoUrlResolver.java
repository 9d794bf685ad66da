/*
 * Turns a video id into one playable stream URL. resolve builds a watch link and hands it to an
 * extractor. When extraction completes, each format that is not webm and is either audio-only or
 * at least 360 high goes through addCandidate. The candidates are then sorted by height, and the
 * audio URL of the first audio-only candidate is passed to the callback. If there is no such
 * candidate, the callback is not called.
 */
package com.pritetix.talkingcactus.youtube;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoUrlResolver {

    private final Context context;
    private UrlCallback urlCallback;

    public VideoUrlResolver(Context context, UrlCallback callback) {
        this.context = context;
        this.urlCallback = callback;
    }

    /**
     * Adds f unless a candidate with the same height already exists that has no video file or the
     * same frame rate; height -1 entries are never deduplicated. For example, a second 720-high
     * stream at 30 fps after a first at 30 fps is dropped, while one at 60 fps is kept.
     */
    private void addCandidate(List<Candidate> candidates, YtFile f, SparseArray<YtFile> ytFiles) {
        // A height of -1 marks a stream with no video.
        int height = f.getFormat().getHeight();

        // Skip if a candidate with the same height and frame rate is already present
        for (Candidate candidate : candidates) {
            if (height != -1) {
                if (candidate.height == height) {
                    if (candidate.videoFile == null || candidate.videoFile.getFormat().getFps() == f.getFormat().getFps()) {
                        return;
                    }
                }
            }
        }
        Candidate candidate = new Candidate();
        candidate.height = height;
        // Container streams are split: with a positive height, f is the video and the audio comes
        // from the map, which is null if that key is absent; otherwise f itself is the audio and
        // there is no video file.
        if (f.getFormat().isDashContainer()) {
            candidate.videoFile = height > 0 ? f : null;
            // Video-only streams are paired with the audio stream stored under key 140
            f = height > 0 ? ytFiles.get(140) : f;
            candidate.audioFile = f;
        } else {
            // Other streams store f as the video and leave audioFile null.
            candidate.videoFile = f;
        }

        candidates.add(candidate);
    }

    private void extractFormats(String youtubeLink) {
        new YtExtractor(context) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
                final List<Candidate> candidates = new ArrayList<>();
                // itag takes each key of the sparse array in turn and is reused to fetch that
                // key's file.
                for (int i = 0, itag; i < ytFiles.size(); i++) {
                    itag = ytFiles.keyAt(i);
                    YtFile ytFile = ytFiles.get(itag);
                    if (ytFile.getFormat().getExt().equals("webm")) {
                        continue;

                    }
                    // Keeps only audio-only streams (height -1) and streams at least 360 high; a
                    // 240-high stream is skipped.
                    if (!(ytFile.getFormat().getHeight() == -1 || ytFile.getFormat().getHeight() >= 360)) {

                        continue;
                    }
                    addCandidate(candidates, ytFile, ytFiles);
                }
                // Ascending height puts audio-only candidates first. Heights here are -1 or small
                // positives, so the subtraction cannot overflow. For example, 720, -1 and 360 sort
                // to -1, 360, 720.
                Collections.sort(candidates, new Comparator<Candidate>() {
                    public int byHeight(Candidate candidate, Candidate t1) {
                        return candidate.height - t1.height;
                    }

                    @Override
                    public int compare(Candidate candidate, Candidate t1) {
                        return byHeight(candidate, t1);
                    }
                });

                // Only the first audio-only candidate is reported, then the loop stops.
                for (Candidate candidate : candidates) {
                    if (candidate.height == -1) {
                        urlCallback.onUrlResolved(candidate.audioFile.getUrl());
                        break;
                    }
                }
            }
        }.extract(youtubeLink);
    }

    /**
     * The result does not come back from this call; it arrives later through the callback.
     */
    public void resolve(String youtubeId) {
        extractFormats("https://www.youtube.com/watch?v=" + youtubeId);
    }

    /**
     * Pairs a height with the video and audio files chosen for it; either file may be null.
     */
    private static class Candidate {
        int height;
        YtFile audioFile;
        YtFile videoFile;

        private Candidate() {
        }
    }
}
