/*
 * Builds the launcher screen and its menu. It reads the saved preferences first, so the theme is
 * chosen before the layout is inflated. It then links the tab strip and the pager so each follows
 * the other, and asks for storage access if either permission is missing. A grant makes any
 * attached Folders tab rescan. The menu connects the search view, reopens the player at the saved
 * folder, sort, position and time, and flips the dark theme before recreating the activity so that
 * onCreate applies the new theme.
 */
package com.talrerel.Activities;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.talrerel.R;
import com.talrerel.adapter.TabPagerAdapter;
import com.talrerel.fragment.FolderFragment;
import com.talrerel.util.PrefsManager;

/**
 * The launcher: the Folders, Movies, Clips and All Videos tabs, with search, resume of the last
 * video and the dark theme in its menu.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Both permissions go out in one request with code 1. onRequestPermissionsResult reads only
     * index 0, which is the read permission.
     */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Opened in onCreate; both menu handlers read from it, so they depend on onCreate having run.
     */
    PrefsManager preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = new PrefsManager(this);
        // openPrefs must come before isDarkTheme and every other getter used in this class.
        preferences.openPrefs();

        // setTheme only takes effect before setContentView, so the theme is chosen here; a later
        // toggle goes through recreate.
        if (preferences.isDarkTheme()) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        // The page count comes from the tabs declared in the layout, so pages and tabs stay equal
        // in number.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(),
                getSupportActionBar()));
        // Swiping the pager selects the matching tab, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // The first missing permission triggers a single request for both and ends the loop, so
        // each start asks at most once; with both granted nothing is asked.
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 1);
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With storage readable the Folders tab scans again, as a pull-to-refresh does.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // getFragments lists only fragments already attached, so a Folders tab that has not
            // been created yet is skipped.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FolderFragment) {
                    ((FolderFragment) fragment).onRefresh();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Links the view to this activity's searchable configuration, so a submitted query is sent
        // out as an ACTION_SEARCH intent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.resume:
                // The saved folder, position and time are only read once isFirstTime is false.
                if (preferences.isFirstTime()) {
                    Toast.makeText(this, "No video has been played yet", Toast.LENGTH_SHORT).show();
                } else {
                    // Same extras a list row passes, plus the resume flag and the saved time in
                    // milliseconds; for example, 42000 resumes at 00:42.
                    Intent intent = new Intent(this, VideoActivity.class);
                    intent.putExtra("folder_name", preferences.getFolderName());
                    intent.putExtra("sort_val", preferences.getSortValue());
                    intent.putExtra("position", preferences.getPosition());
                    intent.putExtra("isResumeVideo", true);
                    intent.putExtra("resumeVideoDuration", preferences.getDuration());
                    startActivity(intent);
                }
                return true;
            case R.id.dark_theme:
                // The editor is opened before the setter and saved after it; recreate then reruns
                // onCreate, which reads the flipped value.
                preferences.openEditor();
                preferences.setDarkTheme(!preferences.isDarkTheme());
                preferences.saveChanges();
                recreate();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
