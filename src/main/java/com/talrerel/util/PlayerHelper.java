/*
 * Player actions on a libVLC MediaPlayer: saving the current frame as a PNG under the public
 * Pictures folder and registering it with the MediaStore, and two dialogs that pick the audio or
 * the subtitle track. Both dialogs read the player's track list, mark the track now in use, and on
 * a pick set that track's id and dismiss. Dismissing calls hideSystemUi on the VideoActivity given
 * to setActivity, so setActivity must be called before either dialog is shown.
 */
package com.talrerel.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrerel.Activities.VideoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.videolan.libvlc.MediaPlayer;

public class PlayerHelper {

    /**
     * Null until setActivity; read only by the dialogs' dismiss listeners.
     */
    private VideoActivity activity;

    public void saveScreenshot(Context context, String path, MediaPlayer vlcMediaPlayer, ImageView imageView) {
        File file;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // The frame is decoded from the file at path, not from libVLC's own output. setDataSource
        // throws IllegalArgumentException for a bad path; that happens before the try, so the
        // exception reaches the caller.
        retriever.setDataSource(path);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Ultimate Player"); //Create Folder for saving files if it doesn't exist.
        if (!folder.exists()) {
            // If mkdir fails, opening the output stream throws and the catch path below runs.
            folder.mkdir();
        }
        file = new File(folder, "TalreRel_" + Calendar.getInstance().getTimeInMillis() + ".png"); //Create File in folder
        // libVLC reports time in milliseconds and getFrameAtTime takes microseconds, hence the
        // factor: 12345 ms becomes 12345000 µs. The closest sync frame can lie slightly off that
        // time.
        Bitmap bitmap = retriever.getFrameAtTime(vlcMediaPlayer.getTime() * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC); //grab the frame at the current playback position
        try {
            // The bitmap is already in memory, so the retriever is released before writing.
            retriever.release();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream); //Compress file, in png format @ 100% output quality and save it in fileOutputStream
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // With no frame or no file written, nothing is kept, shown or registered as saved.
            file.delete();
            Toast.makeText(context, "Screenshot not saved", Toast.LENGTH_SHORT).show();
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap); //Show the screenshot
        Toast.makeText(context, "Image Saved to Gallery", Toast.LENGTH_SHORT).show(); //show a toast after capture
        ContentValues values = new ContentValues(); //Register the screenshot with the gallery so that it is displayed as soon as something is saved to the folder
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // String.valueOf(file) gives the file's path, which is what the DATA column holds.
        values.put(MediaStore.MediaColumns.DATA, String.valueOf(file));
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }


    public void showAudioTrackDialog(final Context context, final MediaPlayer vlcMediaPlayer) {
        // tracks and id are parallel arrays: the entry shown at a list position and its libVLC
        // track id share an index.
        MediaPlayer.TrackDescription[] trackDescriptions = vlcMediaPlayer.getAudioTracks();
        String[] tracks = new String[trackDescriptions.length];
        final Integer[] id = new Integer[trackDescriptions.length];
        int selected = 0;
        // These four lines read entries 0 and 1, so the player must report at least two audio
        // tracks; otherwise an ArrayIndexOutOfBoundsException is thrown before any dialog appears.
        Log.d("TrackDescription", "id 0 = " + trackDescriptions[0].id);
        Log.d("TrackDescription", "id 1 = " + trackDescriptions[1].id);
        Log.d("TrackDescription", "tracks 0 = " + trackDescriptions[0].name);
        Log.d("TrackDescription", "tracks 1 = " + trackDescriptions[1].name);
        for (int i = 0; i < trackDescriptions.length; i++) {
            tracks[i] = trackDescriptions[i].name;
            id[i] = trackDescriptions[i].id;
            // The Integer is unboxed for this comparison, so track ids compare by value; if no id
            // matches, item 0 is preselected.
            if (id[i] == vlcMediaPlayer.getAudioTrack()) {
                selected = i;
            }
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        alertDialogBuilder.setTitle("Select Audio Track");
        alertDialogBuilder.setSingleChoiceItems(tracks, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                // The tapped position maps to a track id through id, so tapping the second item
                // sets id[1].
                vlcMediaPlayer.setAudioTrack(id[index]);
                dialog.dismiss();
            }
        });
        // Runs on every dismissal, whether after a pick or on cancel, so activity must not be null
        // by then.
        alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.hideSystemUi();
            }
        });
        alertDialogBuilder.show();
    }


    public void setActivity(VideoActivity activity) {
        this.activity = activity;
    }

    public void showSubtitleDialog(final Context context, final MediaPlayer vlcMediaPlayer) {
        MediaPlayer.TrackDescription[] trackDescriptions = vlcMediaPlayer.getSpuTracks();
        String[] tracks = new String[trackDescriptions.length];
        final Integer[] id = new Integer[trackDescriptions.length];
        int selected = 0;
        // As in the audio dialog, the player must report at least two subtitle tracks.
        Log.d("TrackDescription", "id 0 = " + trackDescriptions[0].id);
        Log.d("TrackDescription", "id 1 = " + trackDescriptions[1].id);
        Log.d("TrackDescription", "tracks 0 = " + trackDescriptions[0].name);
        Log.d("TrackDescription", "tracks 1 = " + trackDescriptions[1].name);
        for (int i = 0; i < trackDescriptions.length; i++) {
            tracks[i] = trackDescriptions[i].name;
            id[i] = trackDescriptions[i].id;
            // Same matching, against the current subtitle track; with no match, item 0 is
            // preselected.
            if (id[i] == vlcMediaPlayer.getSpuTrack()) {
                selected = i;
            }
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        alertDialogBuilder.setTitle("Select Subtitle");
        alertDialogBuilder.setSingleChoiceItems(tracks, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                vlcMediaPlayer.setSpuTrack(id[index]);
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.hideSystemUi();
            }
        });
        alertDialogBuilder.show();
    }
}
