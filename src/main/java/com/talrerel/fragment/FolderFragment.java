/*
 * Rebuilds the app's video and search-suggestion tables from the device's MediaStore videos and
 * then shows the folder list. onCreateView and a pull-to-refresh both start a LoadFoldersTask. Its
 * background step runs scanVideos inside one database transaction. Its main-thread step builds a
 * new FolderAdapter, attaches it and hides the refresh spinner and the progress layout. The view
 * fields and videoDatabase are set in onCreateView before the first task starts, and both the task
 * and scanVideos read them.
 */
package com.talrerel.fragment;

import android.app.SearchManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrerel.Database.DatabaseHelper;
import com.talrerel.R;
import com.talrerel.adapter.FolderAdapter;

import java.util.Calendar;

public class FolderFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Created in onCreateView and used from the task's background thread for both the transaction
     * and the scan.
     */
    DatabaseHelper videoDatabase;

    RecyclerView folderList;
    FolderAdapter folderAdapter;
    SwipeRefreshLayout refreshLayout;
    TextView notFoundView;
    TextView notFoundHintView;
    LinearLayout progressLayout;



    /**
     * Both tables are emptied before querying, so afterwards they hold only what the MediaStore
     * reports now. It runs on the background task's thread and posts its view changes to the
     * main thread.
     */
    private void scanVideos() {
        // A detached fragment returns here, before the tables are cleared, so they keep their rows.
        if(getContext() == null) {
            return;
        }
        videoDatabase.open();
        videoDatabase.clearTable(videoDatabase.videoTable);
        videoDatabase.clearTable(videoDatabase.suggestionTable);
        // The loop reads columns through this array by index, so reordering it changes which
        // MediaStore value lands in which table column.
        String[] videoProjection = {
                MediaStore.Video.Media.DISPLAY_NAME,MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media._ID,MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION,MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.SIZE
        };

        // No selection, arguments or sort order, so every video in external storage is returned,
        // in the provider's default order.
        Cursor videoCursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,videoProjection,
                null,null,null);
        // Both are reused for every row; each key is put again on each pass, so no value carries
        // over from the row before.
        ContentValues videoValues = new ContentValues();
        ContentValues suggestionValues = new ContentValues();
        assert videoCursor != null;
        for (int i = 0; i < videoCursor.getCount(); i++) {
            videoCursor.moveToPosition(i);
            // Quotes are stripped once and the same name goes to both tables, so a file named
            // it's.mp4 is stored and suggested as its.mp4.
            String name = stripQuotes(videoCursor.getString(videoCursor.getColumnIndex(videoProjection[0])));
            videoValues.put("name", name);
            videoValues.put("path", videoCursor.getString(videoCursor.getColumnIndex(videoProjection[1])));
            videoValues.put("folder", stripQuotes(videoCursor.getString(videoCursor.getColumnIndex(videoProjection[2]))));
            videoValues.put("folder_id",videoCursor.getString(videoCursor.getColumnIndex(videoProjection[3])));
            videoValues.put("video_id",videoCursor.getString(videoCursor.getColumnIndex(videoProjection[4])));
            // Unlike getColumnIndex, this throws IllegalArgumentException for a missing column.
            // That happens outside the per-row catch, so the exception leaves scanVideos and the
            // transaction ends without being marked successful.
            videoValues.put("length",videoCursor.getString(videoCursor.getColumnIndexOrThrow(videoProjection[5])));
            videoValues.put("resolution",videoCursor.getString(videoCursor.getColumnIndexOrThrow(videoProjection[6])));
            videoValues.put("date",videoCursor.getString(videoCursor.getColumnIndex(videoProjection[7])));
            videoValues.put("size",videoCursor.getString(videoCursor.getColumnIndexOrThrow(videoProjection[8])));

            suggestionValues.put(SearchManager.SUGGEST_COLUMN_TEXT_1, name);
            suggestionValues.put(SearchManager.SUGGEST_COLUMN_QUERY, name);
            // Every suggestion row gets the time of its own insert, in milliseconds.
            suggestionValues.put(SearchManager.EXTRA_DATA_KEY, Calendar.getInstance().getTimeInMillis());
            try
            {
                // A failed insert is printed and the loop goes on; if only the suggestion insert
                // fails, the video row stays without a suggestion.
                videoDatabase.insertRow(videoDatabase.videoTable, videoValues);
                videoDatabase.insertRow(videoDatabase.suggestionTable, suggestionValues);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        if(videoCursor.getCount() == 0) {
            notFoundView.post(new Runnable() {
                @Override
                public void run() {
                    notFoundView.setVisibility(View.VISIBLE);
                    notFoundHintView.setVisibility(View.VISIBLE);
                }
            });
        }
        videoCursor.close();
    }


    /**
     * Removes every single quote, and maps null to an empty string so name and folder are never
     * stored as null.
     */
    private String stripQuotes(String text) {
        if(text!=null) {
            return text.replace("'", "");
        }
        return "";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder, container, false);
        // These fields must be set before the task starts at the end of this method, because
        // scanVideos and onLoadFinished use them.
        notFoundView = view.findViewById(R.id.notfound);
        notFoundHintView = view.findViewById(R.id.notfound1);
        progressLayout = view.findViewById(R.id.progressLayout);
        folderList = view.findViewById(R.id.folder_list);
        videoDatabase = new DatabaseHelper(getActivity());
        folderList.setHasFixedSize(true);
        folderList.setLayoutManager(new LinearLayoutManager(getActivity()));
        folderList.setItemAnimator(new DefaultItemAnimator());
        folderList.addItemDecoration(new DividerItemDecoration(getActivity(),
               DividerItemDecoration.VERTICAL));
        // Not attached to the list here; the list gets its adapter only when a scan finishes.
        folderAdapter = new FolderAdapter(getActivity());
        // The progress layout and the spinner stay visible until onLoadFinished hides them.
        progressLayout.setVisibility(View.VISIBLE);
        refreshLayout = view.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshing(true);
        new LoadFoldersTask().execute();

        return view;
    }

    @Override
    public void onRefresh() {
        // A new task each time, because an AsyncTask instance can execute only once.
        refreshLayout.setRefreshing(true);
        new LoadFoldersTask().execute();
    }

    private class LoadFoldersTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return refreshFolderList(params);
        }

        protected Void refreshFolderList(Void... params) {
            // The scan runs here, on the background thread, and onPostExecute follows it. It is one
            // transaction, so the other tabs, reading meanwhile, see the old rows or the new ones.
            SQLiteDatabase database = videoDatabase.getWritableDatabase();
            database.beginTransaction();
            try {
                scanVideos();
                // Skipped when scanVideos throws, so endTransaction rolls back and the tables keep
                // the rows they had before the clear.
                database.setTransactionSuccessful();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            finally {
                database.endTransaction();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            onLoadFinished(aVoid);
        }

        /**
         * Runs on the main thread once the scan has ended, whether or not it committed.
         */
        protected void onLoadFinished(Void aVoid) {
            super.onPostExecute(aVoid);
            // Any exception here is printed and the later steps are skipped, which leaves the
            // spinner and the progress layout showing.
            try {
                // A fresh adapter replaces the one attached by the last scan.
                folderAdapter = new FolderAdapter(getActivity());
                folderAdapter.notifyDataSetChanged();
                folderList.setAdapter(folderAdapter);
                refreshLayout.setRefreshing(false);
                progressLayout.setVisibility(View.GONE);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }
}
