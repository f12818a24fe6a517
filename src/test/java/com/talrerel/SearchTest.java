/*
 * Robolectric tests of video search and its suggestions over three videos added through Media: two
 * whose names contain "holiday" in different case, and party.mp4, which such a query must not
 * match. search opens SearchActivity from an ACTION_SEARCH intent carrying the query. suggestions
 * reads the first text column from SuggestionProvider's suggestion URI.
 */
package com.talrerel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talrerel.Activities.SearchActivity;
import com.talrerel.Activities.VideoActivity;
import com.talrerel.Database.SuggestionProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Media.register(temp.getRoot());
        Media.addVideo(new File(temp.getRoot(), "Movies"), "Holiday.mp4", 60_000);
        Media.addVideo(new File(temp.getRoot(), "Camera"), "holiday beach.mp4", 60_000);
        Media.addVideo(new File(temp.getRoot(), "Camera"), "party.mp4", 60_000);
        Media.startMain();
    }

    /**
     * setup() takes the activity through create, start, resume and becoming visible, so its list
     * is built before the activity is returned.
     */
    private SearchActivity search(String query) {
        return Robolectric.buildActivity(SearchActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)).setup().get();
    }

    @Test
    public void searchListsMatchesAndPlaysThroughTheSearchList() {
        SearchActivity activity = search("holiday");
        RecyclerView list = activity.findViewById(R.id.video_list);
        // Both holiday files match across the Movies and Camera folders, with "holiday beach.mp4"
        // listed first; the click below relies on this order.
        assertEquals(Arrays.asList("holiday beach.mp4", "Holiday.mp4"), Media.rows(list, R.id.video_name));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.video_ll).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        // Position 1 is Holiday.mp4. The player built from this same intent must show that name,
        // so the intent alone has to be enough to find the row.
        assertEquals(7, play.getIntExtra("sort_val", 0));
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        assertEquals("Holiday.mp4", ((TextView) player.findViewById(R.id.toolbarName)).getText().toString());

        TextView notFound = search("nothing").findViewById(R.id.notfound);
        assertEquals(android.view.View.VISIBLE, notFound.getVisibility());
    }

    private static List<String> suggestions(String typed) {
        Uri uri = Uri.parse("content://" + SuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> texts = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, " ?", new String[]{typed}, null)) {
            while (cursor.moveToNext()) {
                texts.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            }
        }
        return texts;
    }

    @Test
    public void typedTextSuggestsScannedNamesAndEmptyTextRecentQueries() {
        assertEquals(Arrays.asList("holiday beach.mp4", "Holiday.mp4"), suggestions("HOL"));
        search("beach");
        // After one search for "beach", empty text suggests only that query and no video name; the
        // check goes through Media.waitUntil instead of a single assertion.
        Media.waitUntil(() -> suggestions("").equals(Arrays.asList("beach")));
    }
}
