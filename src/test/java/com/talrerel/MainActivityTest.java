/*
 * Tests the launcher against a media provider serving a fresh temporary folder for each test. It
 * covers the folder list and its rescan, a scan finishing after the activity is destroyed, the
 * empty notices, the tab queries, resume and the theme toggle. Each test adds files with
 * Media.addVideo and starts the app with Media.startMain, which waits until the folder list has an
 * adapter. setUp registers the watching subclass and clears its flag, so no test sees a
 * main-thread read made by an earlier test.
 */
package com.talrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.android.providers.media.MediaStoreProvider;
import com.talrerel.Activities.MainActivity;
import com.talrerel.Activities.VideoActivity;
import com.talrerel.Activities.VideoList_Activity;
import com.talrerel.Database.DatabaseHelper;
import com.talrerel.util.PrefsManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File media;

    @Before
    public void setUp() {
        media = temp.getRoot();
        // Registering under the "media" authority routes media queries to this subclass, which
        // serves the temporary folder.
        Robolectric.setupContentProvider(WatchedMediaStore.class, "media").setFolder(media);
        WatchedMediaStore.readOnMain = false;
    }

    /** The media store stand-in, noting whether it was read on the main thread. */
    public static class WatchedMediaStore extends MediaStoreProvider {
        /**
         * Static so tests can read it without the instance; volatile because queries may arrive
         * from a background thread.
         */
        static volatile boolean readOnMain;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The |= keeps any earlier true, so a single main-thread query anywhere in the test
            // fails the check.
            readOnMain |= Looper.myLooper() == Looper.getMainLooper();
            return super.query(uri, projection, selection, args, order);
        }
    }

    /**
     * Selecting a tab must move the pager through the listener set in onCreate; the assertion
     * checks that link.
     */
    private void showTab(MainActivity activity, int position) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.getTabAt(position).select();
        assertEquals(position, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void foldersTabListsEachFolderWithItsCountAndRescansOnRefresh() throws Exception {
        Media.addVideo(new File(media, "Movies"), "a.mp4", 1000);
        Media.addVideo(new File(media, "Movies"), "b.mkv", 1000);
        Media.addVideo(new File(media, "Camera"), "c.mp4", 1000);
        MainActivity activity = Media.startMain();
        RecyclerView folders = activity.findViewById(R.id.folder_list);

        // Folders come in name order with their file counts: Camera holds 1 and Movies holds 2.
        assertEquals(Arrays.asList("Camera", "Movies"), Media.rows(folders, R.id.folder_name));
        assertEquals(Arrays.asList("1", "2"), Media.rows(folders, R.id.video_num));
        // The scan that filled the list must have queried the provider off the main thread.
        assertFalse(WatchedMediaStore.readOnMain);

        Media.addVideo(new File(media, "Camera"), "d.mp4", 1000);
        // A rescan installs a new adapter, so a change of reference marks the end of the rescan;
        // Camera then has c and d, so the counts read 2 and 2.
        RecyclerView.Adapter before = folders.getAdapter();
        // A storage grant refreshes the tab as a pull does.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Media.waitUntil(() -> folders.getAdapter() != before);
        assertEquals(Arrays.asList("2", "2"), Media.rows(folders, R.id.video_num));
    }

    @Test
    public void aScanAfterTheFoldersTabIsGoneKeepsTheStoredVideos() throws Exception {
        Media.addVideo(new File(media, "Movies"), "a.mp4", 1000);
        Media.startMain();
        // The held executor keeps the queued async work from running until runAll, which is called
        // after destroy.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // A second activity queues its scan on the held executor and is torn down before that scan
        // runs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop().destroy();
        background.runAll();
        // The one video stored by the earlier scan must still be in the database after the late
        // scan finishes.
        assertEquals(1, new DatabaseHelper(controller.get()).open().getAllVideos().getCount());
    }

    @Test
    public void emptyMediaStoreShowsBothNotices() {
        MainActivity activity = Media.startMain();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notfound).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notfound1).getVisibility());
    }

    private RecyclerView tabList(MainActivity activity, int position) {
        showTab(activity, position);
        // FragmentPagerAdapter tags each page it creates as "android:switcher:<pager
        // id>:<position>", so this tag finds the fragment for the tab.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.viewPager + ":" + position);
        return fragment.getView().findViewById(R.id.video_list);
    }

    @Test
    public void moviesClipsAndAllVideosListWhatTheirQueriesSelect() throws Exception {
        File folder = new File(media, "Videos");
        // The lengths are in milliseconds: 5,000,000 is about 83 minutes, 1,000,000 about 17
        // minutes and 100,000 is 100 seconds.
        Media.addVideo(folder, "movie.mp4", 5_000_000);
        Media.addVideo(folder, "show.hdtv.mkv", 5_000_000);
        Media.addVideo(folder, "film.hdtv.yify.mp4", 5_000_000);
        Media.addVideo(folder, "episode.mp4", 1_000_000);
        Media.addVideo(folder, "clip.mp4", 100_000);
        MainActivity activity = Media.startMain();

        // Only the 100-second clip is on Clips (tab 2); All Videos (tab 3) lists all five files in
        // name order.
        assertEquals(Arrays.asList("clip.mp4"), Media.rows(tabList(activity, 2), R.id.video_name));
        assertEquals(Arrays.asList("clip.mp4", "episode.mp4", "film.hdtv.yify.mp4", "movie.mp4", "show.hdtv.mkv"),
                Media.rows(tabList(activity, 3), R.id.video_name));
        // Movies was made before the first scan; the next start lists the scanned rows.
        assertEquals(Arrays.asList("film.hdtv.yify.mp4", "movie.mp4"),
                Media.rows(tabList(Media.startMain(), 1), R.id.video_name));
    }

    @Test
    public void resumeStartsThePlayerWithTheSavedVideoAndToastsWhenNothingWasPlayed() {
        MainActivity activity = Media.startMain();
        // Preferences start empty, so the first click shows the toast and starts nothing.
        shadowOf(activity).clickMenuItem(R.id.resume);
        assertEquals("No video has been played yet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Writes the keys the menu reads; the second click must copy each one into its matching
        // extra.
        PrefsManager prefs = new PrefsManager(activity);
        prefs.openEditor();
        prefs.setFirstTime(false);
        prefs.setFolderName("Movies");
        prefs.setSortValue(3);
        prefs.setPosition(2);
        prefs.setDuration(42_000);
        prefs.saveChanges();
        shadowOf(activity).clickMenuItem(R.id.resume);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Movies", started.getStringExtra("folder_name"));
        assertEquals(3, started.getIntExtra("sort_val", 0));
        assertEquals(2, started.getIntExtra("position", 0));
        assertTrue(started.getBooleanExtra("isResumeVideo", false));
        // The time is read as a long extra, so it must be stored as a long.
        assertEquals(42_000, started.getLongExtra("resumeVideoDuration", 0));
    }

    /**
     * A non-zero isLightTheme value in the resolved theme means the light theme is in use.
     */
    private static boolean isLight(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    @Test
    public void darkThemeToggleReachesTheFolderList() {
        MainActivity activity = Media.startMain();
        assertTrue(isLight(activity));
        // The toggle saves the preference and recreates the activity; a separate activity built
        // afterwards must pick up the dark theme from that saved value.
        shadowOf(activity).clickMenuItem(R.id.dark_theme);

        VideoList_Activity list = Robolectric.buildActivity(VideoList_Activity.class,
                new Intent().putExtra("folder", "Movies")).setup().get();
        assertFalse(isLight(list));
    }
}
