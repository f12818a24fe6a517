/*
 * Stateless static helpers: a MediaStore mini thumbnail looked up by video id, and display text
 * for byte counts, epoch-millisecond dates and millisecond durations.
 */
package com.talrerel.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Helpers for video thumbnails and for formatting sizes, dates and durations
 */
public class MediaUtils {

    public static Bitmap getVideoThumbnail(Context context, long id) {
        ContentResolver cr = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes without downsampling.
        options.inSampleSize = 1;

        return MediaStore.Video.Thumbnails.getThumbnail(cr, id,
                MediaStore.Video.Thumbnails.MINI_KIND, options);
    }

    public static String formatFileSize(long bytes) {
        if (bytes < 1024)
            return bytes + " bytes";
        // exp is the power of 1024 at or below bytes, floored. For example, 1536 gives exp 1 and
        // the result "1.5 KB " with a trailing space, and 1048576 gives exp 2 and "1.0 MB ".
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        String pre = "";
        pre += "KMGTPE".charAt(exp - 1);
        return String.format("%.1f %sB ", (double)bytes / Math.pow(1024, exp), pre,bytes);
    }

    public static String formatDate(long value) {
        String pattern = "dd MMM, yyyy HH:mm:ss";
        // Uses the device's default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat (pattern);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(value);
        return format.format(cal.getTime());
    }

    public static String formatDuration(long value) {
        int totalSeconds = (int) (value / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        // Hours wrap at 24, so whole days are dropped. For example, 3725000 ms is 3725 s and gives
        // "01:02:05", while 125000 ms gives "02:05".
        int hours = (totalSeconds / 60 / 60) % 24;

        if(hours != 0) {
            return (String.format("%02d", hours)+":"
                    +String.format("%02d", minutes)+":"
                    +String.format("%02d", seconds));
        }
        return (String.format("%02d", minutes)+":"
                +String.format("%02d", seconds));
    }
}
