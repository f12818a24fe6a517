package com.talrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talrerel.Activities.MainActivity;
import com.talrerel.Activities.VideoActivity;
import com.talrerel.Activities.VideoList_Activity;
import com.talrerel.fragment.FolderFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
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
        Media.register(media);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView folders = activity.findViewById(R.id.folder_list);
        Media.waitUntil(() -> folders.getAdapter() != null);
        return activity;
    }

    private void showTab(MainActivity activity, int position) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.getTabAt(position).select();
        Media.waitUntil(() -> ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem() == position);
    }

    @Test
    public void foldersTabListsEachFolderWithItsCountAndRescansOnRefresh() throws Exception {
        Media.addVideo(new File(media, "Movies"), "a.mp4", 1000);
        Media.addVideo(new File(media, "Movies"), "b.mkv", 1000);
        Media.addVideo(new File(media, "Camera"), "c.mp4", 1000);
        MainActivity activity = start();
        RecyclerView folders = activity.findViewById(R.id.folder_list);

        assertEquals(Arrays.asList("Camera", "Movies"), Media.rows(folders, R.id.folder_name));
        assertEquals(Arrays.asList("1", "2"), Media.rows(folders, R.id.video_num));

        Media.addVideo(new File(media, "Camera"), "d.mp4", 1000);
        RecyclerView.Adapter before = folders.getAdapter();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FolderFragment) {
                ((FolderFragment) fragment).onRefresh();
            }
        }
        Media.waitUntil(() -> folders.getAdapter() != before);
        assertEquals(Arrays.asList("2", "2"), Media.rows(folders, R.id.video_num));
    }

    @Test
    public void emptyMediaStoreShowsBothNotices() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notfound).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notfound1).getVisibility());
    }
}
