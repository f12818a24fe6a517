/*
 * Handles a search intent. The query is first saved as a recent suggestion, then the database is
 * searched by name. The resulting cursor goes straight into the list adapter together with the
 * query and sort code 7. An empty result still gets the list, with a notice shown.
 */
package com.talrerel.Activities;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talrerel.Database.DatabaseHelper;
import com.talrerel.Database.SuggestionProvider;
import com.talrerel.R;
import com.talrerel.adapter.VideoAdapter;

/**
 * Receives the searches of both search views: saves the query for recent suggestions and lists
 * the videos whose names match it, played through the player's search list (sort code 7).
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_videolist);

        Intent intent = getIntent();
        // Any other action leaves only the inflated layout, with no adapter set.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // A null second line stores just the query text as the suggestion.
            new SearchRecentSuggestions(this, SuggestionProvider.AUTHORITY,
                    SuggestionProvider.DATABASE_MODE_QUERIES).saveRecentQuery(query, null);

            DatabaseHelper database = new DatabaseHelper(this);
            database.open();
            Cursor cursor = database.searchVideos(query);
            // With zero matches the notfound view is revealed, and the list below still receives
            // the empty cursor.
            if (cursor.getCount() == 0) {
                TextView textView = findViewById(R.id.notfound);
                textView.setVisibility(View.VISIBLE);
                textView.setText("Sorry! You don't have any videos in this section.");
            }
            RecyclerView videoList = findViewById(R.id.video_list);
            videoList.setLayoutManager(new LinearLayoutManager(this));
            // The query and sort code 7 travel with the cursor so rows can start the player on
            // this result set.
            videoList.setAdapter(new VideoAdapter(this, cursor, query, 7));
        }
    }
}
