// Stand-in for Android's media provider (authority "media"), which the host here (Robolectric)
// lacks; the start command and the tests register it. It lists the video files under the folder
// it is given, one row each computed from the file, reading length and resolution from the
// file's tracks with android.media.MediaExtractor, and keeps the rows inserted into it. A video's
// thumbnail is a representative frame taken with android.media.MediaMetadataRetriever.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.res.AssetFileDescriptor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
            "mp4", "m4v", "mkv", "webm", "avi", "mov", "3gp", "flv", "wmv", "ts", "mpg", "mpeg");

    private File folder;
    private final List<ContentValues> inserted = new ArrayList<>();

    public void setFolder(File folder) {
        this.folder = folder;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Unlike Android's media provider, this query ignores selection, selectionArgs and sortOrder.
     * A video URI gets every video under the folder, or only the one whose ID ends the URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (uri.getPathSegments().contains("images")) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues values : inserted) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = values.get(projection[i]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }
        // content://media/external/video/media/ID names one video.
        Long id = uri.getPathSegments().size() > 3 ? ContentUris.parseId(uri) : null;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File video : videos()) {
            if (id == null || id == videoId(video)) {
                cursor.addRow(row(video, projection));
            }
        }
        return cursor;
    }

    /** The thumbnail of content://media/external/video/media/ID, as ContentResolver.loadThumbnail asks. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        for (File video : videos()) {
            if (videoId(video) == ContentUris.parseId(uri)) {
                return thumbnail(video);
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    private AssetFileDescriptor thumbnail(File video) throws FileNotFoundException {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getAbsolutePath());
            frame = retriever.getFrameAtTime();
            retriever.release();
        } catch (IOException | RuntimeException e) {
            // An unreadable video has no thumbnail.
        }
        if (frame == null) {
            throw new FileNotFoundException("no frame in " + video);
        }
        File png = new File(getContext().getCacheDir(), videoId(video) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new FileNotFoundException(png + ": " + e.getMessage());
        }
        return new AssetFileDescriptor(ParcelFileDescriptor.open(png, ParcelFileDescriptor.MODE_READ_ONLY),
                0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    private List<File> videos() {
        List<File> videos = new ArrayList<>();
        collectVideos(folder, videos);
        return videos;
    }

    private static void collectVideos(File dir, List<File> videos) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                collectVideos(file, videos);
            } else if (VIDEO_EXTENSIONS.contains(name.substring(name.lastIndexOf('.') + 1))) {
                videos.add(file);
            }
        }
    }

    /**
     * IDs come from the path's hash with the sign bit cleared, not from a stored row as on a
     * device, so a file keeps its ID across queries.
     */
    private static long videoId(File video) {
        return video.getAbsolutePath().hashCode() & 0x7fffffffL;
    }

    private static Object[] row(File video, String[] columns) {
        Long duration = null;
        String resolution = null;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(video.getAbsolutePath());
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    long ms = format.getLong(MediaFormat.KEY_DURATION) / 1000;
                    duration = duration == null ? ms : Math.max(duration, ms);
                }
                if (format.containsKey(MediaFormat.KEY_WIDTH) && format.containsKey(MediaFormat.KEY_HEIGHT)) {
                    resolution = format.getInteger(MediaFormat.KEY_WIDTH) + "x"
                            + format.getInteger(MediaFormat.KEY_HEIGHT);
                }
            }
        } catch (Exception e) {
            // Unreadable tracks leave the length and resolution unknown.
        } finally {
            extractor.release();
        }
        File parent = video.getParentFile();
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            switch (columns[i]) {
                case MediaStore.Video.Media._ID:
                    row[i] = videoId(video);
                    break;
                case MediaStore.Video.Media.DISPLAY_NAME:
                    row[i] = video.getName();
                    break;
                case MediaStore.Video.Media.DATA:
                    row[i] = video.getAbsolutePath();
                    break;
                case MediaStore.Video.Media.BUCKET_DISPLAY_NAME:
                    row[i] = parent.getName();
                    break;
                case MediaStore.Video.Media.BUCKET_ID:
                    row[i] = parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode();
                    break;
                case MediaStore.Video.Media.SIZE:
                    row[i] = video.length();
                    break;
                case MediaStore.Video.Media.DATE_TAKEN:
                    row[i] = video.lastModified();
                    break;
                case MediaStore.Video.Media.DURATION:
                    row[i] = duration;
                    break;
                case MediaStore.Video.Media.RESOLUTION:
                    row[i] = resolution;
                    break;
            }
        }
        return row;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        inserted.add(new ContentValues(values));
        // Rows are held only in memory, and the returned ID is their running count.
        return ContentUris.withAppendedId(uri, inserted.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Nothing is removed and 0 rows are reported, where Android's media provider deletes the
     * matching rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Nothing is changed and 0 rows are reported, where Android's media provider updates the
     * matching rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
