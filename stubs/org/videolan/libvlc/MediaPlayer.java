// Stand-in for libVLC's media player: the native media engine cannot run on the JVM. It plays
// by the clock: the time advances with SystemClock.uptimeMillis while playing and stops at the
// media's length, when the listener gets EndReached on the main looper. Tracks are those that
// Media read; a subtitle file adds a track of its own. Its video output tells its callbacks the
// video's layout.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {

    public static class Event {
        public static final int EndReached = 0x109;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        public TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VideoOutput vout = new VideoOutput();
    private final List<TrackDescription> subtitleFiles = new ArrayList<>();
    private Media media;
    private EventListener listener;
    private boolean playing;
    private long time, startedAt;
    private int audioTrack = -1, spuTrack = -1;

    private final Runnable endReached = new Runnable() {
        @Override
        public void run() {
            if (playing && getTime() >= getLength()) {
                time = getLength();
                playing = false;
                if (listener != null) {
                    listener.onEvent(new Event(Event.EndReached));
                }
            }
        }
    };

    /**
     * The LibVLC argument is ignored in this stub, whereas libVLC uses it to create the native
     * player.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public void setMedia(Media media) {
        this.media = media;
        time = 0;
        audioTrack = media.audioTracks.isEmpty() ? -1 : media.audioTracks.get(0).id;
        spuTrack = -1;
        subtitleFiles.clear();
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void play() {
        if (media == null || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleEnd();
    }

    public void pause() {
        time = getTime();
        playing = false;
        handler.removeCallbacks(endReached);
    }

    public void stop() {
        pause();
        time = 0;
    }

    public void release() {
        stop();
        listener = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getLength() {
        return media == null ? 0 : media.length;
    }

    /** An unknown length (0) never ends. */
    public long getTime() {
        if (!playing) {
            return time;
        }
        long now = time + SystemClock.uptimeMillis() - startedAt;
        return getLength() > 0 ? Math.min(now, getLength()) : now;
    }

    public void setTime(long time) {
        this.time = Math.max(0, getLength() > 0 ? Math.min(time, getLength()) : time);
        startedAt = SystemClock.uptimeMillis();
        scheduleEnd();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endReached);
        if (playing && getLength() > 0) {
            handler.postDelayed(endReached, getLength() - getTime());
        }
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public TrackDescription[] getAudioTracks() {
        return withDisable(media == null ? new ArrayList<TrackDescription>() : media.audioTracks);
    }

    public int getAudioTracksCount() {
        TrackDescription[] tracks = getAudioTracks();
        return tracks == null ? 0 : tracks.length;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    /**
     * Any id is stored and true returned in this stub, while libVLC returns the native call's
     * result, which is false for an id it cannot select.
     */
    public boolean setAudioTrack(int id) {
        audioTrack = id;
        return true;
    }

    public TrackDescription[] getSpuTracks() {
        List<TrackDescription> tracks = new ArrayList<>();
        if (media != null) {
            tracks.addAll(media.spuTracks);
        }
        tracks.addAll(subtitleFiles);
        return withDisable(tracks);
    }

    public int getSpuTracksCount() {
        TrackDescription[] tracks = getSpuTracks();
        return tracks == null ? 0 : tracks.length;
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    /**
     * As with the audio track, any id is taken and true returned here.
     */
    public boolean setSpuTrack(int id) {
        spuTrack = id;
        return true;
    }

    /** The file's track takes an id past those of the media's own tracks, and is selected. */
    public boolean setSubtitleFile(String path) {
        int id = 1000 + subtitleFiles.size();
        subtitleFiles.add(new TrackDescription(id, new File(path).getName()));
        spuTrack = id;
        return true;
    }

    private static TrackDescription[] withDisable(List<TrackDescription> tracks) {
        if (tracks.isEmpty()) {
            return null;
        }
        TrackDescription[] all = new TrackDescription[tracks.size() + 1];
        all[0] = new TrackDescription(-1, "Disable");
        for (int i = 0; i < tracks.size(); i++) {
            all[i + 1] = tracks.get(i);
        }
        return all;
    }

    private class VideoOutput implements IVLCVout {
        private final List<Callback> callbacks = new ArrayList<>();
        SurfaceView videoView;

        @Override
        public void setVideoView(SurfaceView videoView) {
            this.videoView = videoView;
        }

        /**
         * This does nothing in this stub, while libVLC hands the subtitle surface to its video
         * output.
         */
        @Override
        public void setSubtitlesView(SurfaceView subtitlesView) {
        }

        /**
         * The size is ignored here, while libVLC passes it to its video output for scaling.
         */
        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        /** As the engine does once the video's surface is up, the layout comes after the view's. */
        @Override
        public void attachViews() {
            Runnable layout = new Runnable() {
                @Override
                public void run() {
                    int width = media == null ? 0 : media.width, height = media == null ? 0 : media.height;
                    for (Callback callback : new ArrayList<>(callbacks)) {
                        // Here the visible size always equals the video size and the sample aspect
                        // ratio is fixed at 1:1, where libVLC reports the video's own values.
                        callback.onNewLayout(VideoOutput.this, width, height, width, height, 1, 1);
                    }
                }
            };
            if (videoView != null) {
                videoView.post(layout);
            } else {
                handler.post(layout);
            }
        }

        @Override
        public void detachViews() {
            videoView = null;
        }
    }
}
