// Stand-in for libVLC's media: the native media engine cannot run on the JVM. It reads the file's
// tracks with android.media.MediaExtractor: the length (the longest track), the video's size, and
// the audio and text tracks.
package org.videolan.libvlc;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.util.ArrayList;
import java.util.List;

public class Media {

    long length;
    int width, height;
    final List<MediaPlayer.TrackDescription> audioTracks = new ArrayList<>();
    final List<MediaPlayer.TrackDescription> spuTracks = new ArrayList<>();

    public Media(LibVLC libVLC, String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    length = Math.max(length, format.getLong(MediaFormat.KEY_DURATION) / 1000);
                }
                String name = format.containsKey(MediaFormat.KEY_LANGUAGE)
                        ? format.getString(MediaFormat.KEY_LANGUAGE) : "Track " + (i + 1);
                if (mime == null) {
                    continue;
                }
                if (mime.startsWith("video/")) {
                    width = format.getInteger(MediaFormat.KEY_WIDTH);
                    height = format.getInteger(MediaFormat.KEY_HEIGHT);
                } else if (mime.startsWith("audio/")) {
                    audioTracks.add(new MediaPlayer.TrackDescription(i, name));
                } else if (mime.startsWith("text/") || mime.startsWith("application/x-subrip")) {
                    spuTracks.add(new MediaPlayer.TrackDescription(i, name));
                }
            }
        } catch (Exception e) {
            // An unreadable file plays as an empty media with no length and no tracks.
        } finally {
            extractor.release();
        }
    }
}
