package com.talrerel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.providers.media.MediaStoreProvider;
import com.talrerel.Activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Video files under a folder, served by the media store stand-in, and waits on the main looper. */
final class Media {

    private Media() {
    }

    static MediaStoreProvider register(File folder) {
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        provider.setFolder(folder);
        return provider;
    }

    /** Starts the app with storage granted, as its user does, and waits for the first scan. */
    static MainActivity startMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView folders = activity.findViewById(R.id.folder_list);
        waitUntil(() -> folders.getAdapter() != null);
        return activity;
    }

    /** A file whose video track the extractor reports as 640x360 with the given length. */
    static File addVideo(File folder, String name, long lengthMs, MediaFormat... moreTracks) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 640, 360);
        video.setLong(MediaFormat.KEY_DURATION, lengthMs * 1000);
        ShadowMediaExtractor.addTrack(source, video, new byte[0]);
        for (MediaFormat track : moreTracks) {
            ShadowMediaExtractor.addTrack(source, track, new byte[0]);
        }
        return file;
    }

    /** Runs the main looper, with the clock moving on, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the given view in each row of the list, laid out in full. */
    static List<String> rows(RecyclerView list, int viewId) {
        int width = Math.max(list.getWidth(), 320);
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 20_000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(viewId))
                    .getText().toString());
        }
        return texts;
    }
}
