/*
 * Shows the videos of one folder, named by the "folder" intent extra, as a list that can be
 * re-sorted from the options menu. onCreate opens a DatabaseHelper and hands its cursor for that
 * folder to a VideoAdapter. Each sort choice closes the current cursor, queries again and installs
 * a fresh adapter. The activity owns the cursor and the database and closes both in onDestroy. A
 * banner ad and an interstitial start loading at creation, and the interstitial is shown on
 * leaving if it has finished loading.
 */
package com.talrerel.Activities;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talrerel.Database.DatabaseHelper;
import com.talrerel.R;
import com.talrerel.adapter.VideoAdapter;
import com.talrerel.util.PrefsManager;

import java.lang.reflect.Field;

public class VideoList_Activity extends AppCompatActivity {

    String folder;
    /**
     * Owned by this activity: it is replaced in loadVideos and closed there or in onDestroy, while
     * the current VideoAdapter reads from it.
     */
    Cursor cursor;
    DatabaseHelper database;
    RecyclerView recyclerView;
    VideoAdapter videoAdapter;
    PrefsManager preferences;
    AdView adView;
    InterstitialAd interstitial;

    @Override
    public void onBackPressed() {
        // The activity finishes first, and the interstitial is shown only if the request started
        // in onCreate has completed; otherwise leaving shows nothing.
        super.onBackPressed();
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = new PrefsManager(this);
        preferences.openPrefs();

        // The theme must be set before setContentView, since views inflated afterwards take their
        // styling from it.
        if (preferences.isDarkTheme()) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.activity_videolist);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routing the up arrow through onBackPressed gives it the same interstitial
                // behaviour as the back key.
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.video_list);
        database = new DatabaseHelper(this);
        // open must come before any query, because DatabaseHelper assigns its database handle only
        // there.
        database.open();

        // FolderAdapter sets this extra when a folder row is tapped; the value is both the toolbar
        // title and the query filter.
        folder = getIntent().getStringExtra("folder");
        getSupportActionBar().setTitle(folder);


        cursor = database.getFolderVideos(folder, "name");

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));


        // Sort code 1 pairs with the "name" query above, the same pair the name menu item uses in
        // onOptionsItemSelected.
        videoAdapter = new VideoAdapter(VideoList_Activity.this, cursor, folder, 1);
        recyclerView.setAdapter(videoAdapter);


        adView = findViewById(R.id.adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner is made visible only once an ad has arrived.
                adView.setVisibility(View.VISIBLE);
            }
        });

        interstitial = new InterstitialAd(this);
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitial.setAdUnitId(getResources().getString(R.string.AdUnit_VideoList_Large));
        interstitial.loadAd(interstitialRequest);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.videolist_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuItem = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));


        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        if (searchAutoComplete != null) {
            if (!preferences.isDarkTheme()) {
                searchAutoComplete.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.abc_popup_background_mtrl_mult));
            }
        }

        try {
            // Reflection on a private TextView field; if the field is missing or the view is null,
            // the exception is logged and the menu is still shown.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchAutoComplete, R.drawable.cursor); //This sets the cursor resId
        } catch (Exception e) {
            Log.e("SearchCursorException  ", "" + e);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // The cursor is closed before the database it came from.
        cursor.close();
        database.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Each sort item passes a code from 1 to 4 and the matching column; the code travels
            // through VideoAdapter to VideoActivity as "sort_val".
            case R.id.name:
                loadVideos(1, "name");
                return true;
            case R.id.size:
                loadVideos(2, "size");
                return true;
            case R.id.date:
                loadVideos(3, "date");
                return true;
            case R.id.length:
                loadVideos(4, "length");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadVideos(int sortOrder, String orderBy) {
        // The old cursor is closed before a new one is taken, and a new adapter is installed so
        // that no adapter keeps reading the closed cursor. Example: choosing size runs
        // getFolderVideos(folder, "size") and builds a VideoAdapter with code 2.
        cursor.close();
        cursor = database.getFolderVideos(folder, orderBy);
        videoAdapter = new VideoAdapter(this, cursor, folder, sortOrder);
        recyclerView.setAdapter(videoAdapter);

    }

    @Override
    public void onPause() {
        // The banner is paused and resumed together with the activity.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }


}
