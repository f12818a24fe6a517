/*
 * Lists each distinct folder from the video table with the number of videos in it, and opens
 * VideoList_Activity for a tapped folder. The constructor opens its own DatabaseHelper and keeps a
 * folder cursor for the adapter's lifetime. Each bind moves that shared cursor to the row and runs
 * a second, short-lived query for the count.
 */
package com.talrerel.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrerel.Activities.VideoList_Activity;
import com.talrerel.Database.DatabaseHelper;
import com.talrerel.R;

public class FolderAdapter extends RecyclerView.Adapter {

    private Context context;
    private Cursor cursor;
    private DatabaseHelper database;

    public FolderAdapter(Context context) {
        this.context = context;
        database = new DatabaseHelper(context);
        database.open();
        cursor = database.getFolders();
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFolderViewHolder((FolderViewHolder) holder, position);
    }

    public void bindFolderViewHolder(FolderViewHolder holder, int position) {
        // The cursor is shared by all rows, so it is repositioned on every bind before any column
        // is read.
        cursor.moveToPosition(holder.getAdapterPosition());
        final String folder = cursor.getString(cursor.getColumnIndex("folder"));
        // getFolderVideos groups by name, so videos with the same name in one folder count once;
        // this cursor is closed right after its size is read.
        final Cursor videos = database.getFolderVideos(folder, "name");

        holder.videoCount.setText(videos.getCount() + "");
        videos.close();
        holder.folderName.setText(folder);

        holder.folderLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, VideoList_Activity.class);
                // VideoList_Activity reads this "folder" extra to filter its list and to title its
                // toolbar.
                i.putExtra("folder", folder);
                context.startActivity(i);
            }
        });
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    public FolderViewHolder createFolderViewHolder(
            ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.folder_list_item, parent, false);
        return new FolderViewHolder(view);
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout folderLayout;

        TextView folderName, videoCount;

        FolderViewHolder(View view) {
            super(view);
            folderLayout = view.findViewById(R.id.folder_ll);
            folderName = view.findViewById(R.id.folder_name);
            videoCount = view.findViewById(R.id.video_num);
        }
    }
}
