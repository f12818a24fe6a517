/*
 * Serves search suggestions from the app's own suggestion table when the user has typed something.
 * Otherwise it serves them from the recent-query store that SearchRecentSuggestionsProvider keeps
 * under AUTHORITY.
 */
package com.talrerel.Database;

import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;

public class SuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.talrerel.Database.SuggestionProvider";
    DatabaseHelper databaseHelper;

    public SuggestionProvider() {
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }

    @Override
    public boolean onCreate() {
        databaseHelper = new DatabaseHelper(getContext());
        return super.onCreate();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {


        // open runs on every query and reassigns the helper's database handle each time.
        databaseHelper.open();
        if (selectionArgs != null) {
            if (selectionArgs.length > 0) {
                if (selectionArgs[0].length() > 0) {
                    return databaseHelper.searchSuggestions(selectionArgs);
                }
            }
        }
        // Maps the recent-query store's display1 and query columns to the SearchManager names,
        // matching the layout of the app's own suggestion table.
        return super.query(uri, new String[]{"_id",
                "display1 AS suggest_text_1",
                "query AS suggest_intent_query",

        }, selection, selectionArgs, sortOrder);
    }
}
