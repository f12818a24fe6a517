/*
 * Lists every video from the app's database in a vertical list, or shows a message when there are
 * none. onCreateView opens a DatabaseHelper, reads all videos into a cursor and hands that cursor
 * to a VideoAdapter together with a label and a number.
 */
package com.talrerel.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrerel.Database.DatabaseHelper;
import com.talrerel.R;
import com.talrerel.adapter.VideoAdapter;

public class AllVideosFragment extends Fragment {

    /**
     * Set on each onCreateView; the adapter reads its rows from this cursor.
     */
    Cursor cursor;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videolist, container, false);
        DatabaseHelper database = new DatabaseHelper(getActivity());
        RecyclerView videoList = view.findViewById(R.id.video_list);
        database.open();
        cursor = database.getAllVideos();
        // With no rows only the message appears; the list is still set up below with an empty
        // adapter.
        if(cursor.getCount()==0){
            TextView textView = view.findViewById(R.id.notfound);
            textView.setVisibility(View.VISIBLE);
            textView.setText("Sorry! You don't have any videos in this section.");
        }
        videoList.setLayoutManager(new LinearLayoutManager(getActivity()));
        videoList.setItemAnimator(new DefaultItemAnimator());
        videoList.setHasFixedSize(true);
        videoList.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));
        // The label and number differ per tab: Clips passes 8 and Movies 6.
        VideoAdapter adapter = new VideoAdapter(getActivity(), cursor, "All Videos", 5);
        videoList.setAdapter(adapter);
        return view;
    }
}
