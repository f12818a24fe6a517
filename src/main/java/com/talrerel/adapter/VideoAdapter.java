/*
 * Binds rows of a video cursor to list items showing name, duration, size and a thumbnail, and
 * starts VideoActivity or an info dialog when a row or its info icon is tapped. The caller
 * supplies and owns the cursor, which all rows share, so each bind and each click handler first
 * moves it to the holder's current position. Thumbnails are decoded on a background AsyncTask. The
 * ImageView's tag records which video the row currently shows, so a late result for a recycled row
 * is dropped.
 */
package com.talrerel.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrerel.Activities.VideoActivity;
import com.talrerel.Database.DatabaseHelper;
import com.talrerel.R;
import com.talrerel.util.MediaUtils;

public class VideoAdapter extends RecyclerView.Adapter {
    private DatabaseHelper database;
    private Cursor cursor;
    private Context context;
    /**
     * Sort code from 1 to 4 chosen in VideoList_Activity, passed on only as the "sort_val" extra.
     */
    private int sortOrder;
    private String folder;

    /**
     * Sends the video id along with the folder and sort code of the list it was picked from. The
     * seek argument carries the row's adapter position as "position", and isResumeVideo is always
     * false from here.
     */
    private void startVideoActivity(Intent intent, int seek, long vid_id) {
        intent.putExtra("video_id", vid_id);
        intent.putExtra("isResumeVideo", false);
        intent.putExtra("folder_name", folder);
        intent.putExtra("sort_val", sortOrder);
        intent.putExtra("position", seek);
        context.startActivity(intent);
    }

    public VideoAdapter(Context context, Cursor cursor, String folder, int sortOrder) {
        this.cursor = cursor;
        this.context = context;
        this.folder = folder;
        this.sortOrder = sortOrder;
        database = new DatabaseHelper(context);
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createVideoViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindVideoViewHolder((VideoViewHolder) holder, position);
    }

    public void bindVideoViewHolder(final VideoViewHolder holder, int position) {
        // Uses the holder's adapter position; the shared cursor must be moved before any read,
        // since other binds move it too.
        cursor.moveToPosition(holder.getAdapterPosition());
        String duration = MediaUtils.formatDuration(cursor.getLong(cursor.getColumnIndex("length")));
        String videoName = cursor.getString(cursor.getColumnIndex("name"));
        final long vid_id = cursor.getLong(cursor.getColumnIndex("video_id"));
        String path = cursor.getString(cursor.getColumnIndex("path"));

        holder.durationView.setText(duration + " sec");
        holder.nameView.setText(videoName);

        long size = cursor.getLong(cursor.getColumnIndex("size"));

        holder.sizeView.setText(MediaUtils.formatFileSize(size));

        // Use asynchronous Bitmap loader to stop heavy UI loading
        holder.thumbnail.setImageResource(R.drawable.thumbnail_drawable);
        // The placeholder stays until the loader finishes. The tag is the boxed video id, which
        // the loader compares with equals before setting its bitmap. A new task starts on every
        // bind, including a rebind of the same row.
        holder.thumbnail.setTag(vid_id);
        new ThumbnailLoader(holder, vid_id, context).execute();

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent video_intent = new Intent(context, VideoActivity.class);
                // getAdapterPosition is read at click time, so the row's position after any list
                // change is the one sent.
                startVideoActivity(video_intent, holder.getAdapterPosition(), vid_id);
            }
        });

        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                View alertView = inflater.inflate(R.layout.dialog_videoinfo, null);

                // The click can come long after binding, when other rows have moved the cursor, so
                // the cursor is repositioned before the dialog fields are read.
                cursor.moveToPosition(holder.getAdapterPosition());

                ((ImageView) alertView
                        .findViewById(R.id.thumbnail_big))
                        .setImageBitmap(MediaUtils.getVideoThumbnail(context, vid_id));
                TextView video_name = alertView
                        .findViewById(R.id.vid_name);
                TextView resolution = alertView
                        .findViewById(R.id.vid_res);
                TextView added = alertView
                        .findViewById(R.id.vid_date);
                TextView length = alertView
                        .findViewById(R.id.vid_len);
                TextView vid_size = alertView
                        .findViewById(R.id.vid_size);
                TextView location = alertView
                        .findViewById(R.id.vid_loc);

                // Applying information to Dialog

                video_name.setText(cursor.getString(cursor
                        .getColumnIndex("name")));
                resolution.setText(cursor.getString(cursor
                        .getColumnIndex("resolution")));
                // The stored date, length and size are read as longs and formatted by MediaUtils,
                // while resolution and path are shown as stored.
                added.setText(MediaUtils.formatDate(cursor
                        .getLong(cursor
                                .getColumnIndex("date"))));
                length.setText(MediaUtils.formatDuration(cursor
                        .getLong(cursor
                                .getColumnIndex("length"))));
                vid_size.setText(MediaUtils.formatFileSize(cursor
                        .getLong(cursor
                                .getColumnIndex("size"))));
                location.setText(cursor.getString(cursor
                        .getColumnIndex("path")));

                builder.setView(alertView);

                // Okay only dismisses the dialog; its listener does nothing.
                builder.setPositiveButton("Okay",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });

                builder.setNegativeButton("Share",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The cursor is repositioned again because this button is pressed
                                // later still, while the dialog is open.
                                cursor.moveToPosition(holder.getAdapterPosition());
                                String path = cursor
                                        .getString(cursor
                                                .getColumnIndex("path"));
                                Intent share = new Intent(
                                        Intent.ACTION_SEND);
                                share.setType("video/*");
                                share.putExtra(Intent.EXTRA_STREAM, Uri
                                        .parse(path));
                                context.startActivity(Intent
                                        .createChooser(share,
                                                "Share via : "));
                            }
                        });
                builder.show();
            }
        });
        // notFoundView is touched only when the cursor is empty; otherwise its visibility stays as
        // the layout set it.
        if (cursor.getCount() == 0) {
            holder.notFoundView.setVisibility(View.VISIBLE);
        }


    }

    public VideoViewHolder createVideoViewHolder(
            ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_listitem, parent, false);
        return new VideoViewHolder(view);
    }

    /**
     * Holds the views of one video row, looked up once when the row is inflated.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView nameView, durationView, sizeView, notFoundView;
        ImageView thumbnail, infoButton;

        VideoViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.video_name);
            durationView = view.findViewById(R.id.duration);
            thumbnail = view.findViewById(R.id.thumbnail);
            sizeView = view.findViewById(R.id.size);
            layout = view.findViewById(R.id.video_ll);
            infoButton = view.findViewById(R.id.info_ll);
            notFoundView = view.findViewById(R.id.notfound);
        }
    }

    // AsyncTask for loading Thumbnails in background
    private class ThumbnailLoader extends AsyncTask<Void, Void, Bitmap> {

        private VideoViewHolder holder;
        private long videoId;
        private Context context;

        /**
         * Captures the holder, id and context at bind time; the holder may be rebound to another
         * video before the task ends.
         */
        ThumbnailLoader(VideoViewHolder holder, long videoId, Context context) {
            this.holder = holder;
            this.context = context;
            this.videoId = videoId;
        }

        protected Bitmap loadThumbnail(Void... params) {
            return MediaUtils.getVideoThumbnail(context, videoId);
        }

        /**
         * Called from onPostExecute, so the view is touched on the UI thread. The base
         * onPostExecute does nothing, so the super call has no effect. A holder bound to another
         * video since then keeps its image.
         */
        protected void showThumbnail(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (Long.valueOf(videoId).equals(holder.thumbnail.getTag()))
                holder.thumbnail.setImageBitmap(bitmap);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Runs off the UI thread, so decoding a thumbnail does not block scrolling.
            return loadThumbnail(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showThumbnail(bitmap);
        }
    }

}
