package com.talrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrerel.Activities.VideoActivity;
import com.talrerel.util.PrefsManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File folder;
    private VideoActivity activity;

    @Before
    public void setUp() throws Exception {
        folder = new File(temp.getRoot(), "Movies");
        Media.register(temp.getRoot());
        Media.addVideo(folder, "a.mp4", 60_000);
        Media.addVideo(folder, "b.mp4", 30_000);
        Media.addVideo(folder, "c.mp4", 20_000);
        Media.startMain();
    }

    /** The player as a row of the Movies folder's list starts it. */
    private ActivityController<VideoActivity> start(int position) {
        return start(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("folder_name", "Movies").putExtra("sort_val", 1).putExtra("position", position));
    }

    private ActivityController<VideoActivity> start(Intent intent) {
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 160, 200);
        touch(MotionEvent.ACTION_UP, 160, 200);
        play(400);
    }

    @Test
    public void playsTheRowShowsProgressAndPausesAndPlaysAgain() {
        start(0);
        assertEquals("a.mp4", text(R.id.toolbarName));
        assertEquals("01:00", text(R.id.endTime));

        play(10_400);
        assertEquals(" 00:10", text(R.id.startTime));
        assertEquals("-00:49 ", text(R.id.endTime));
        SeekBar bar = activity.findViewById(R.id.videoSeekBar);
        assertEquals(60_000, bar.getMax());
        assertTrue(bar.getProgress() >= 10_000 && bar.getProgress() <= 10_400);

        click(R.id.play);
        assertEquals(R.drawable.ic_play_circle, icon(R.id.play));
        play(5_000);
        assertEquals(" 00:10", text(R.id.startTime));

        click(R.id.play);
        assertEquals(R.drawable.ic_pause_circle, icon(R.id.play));
        play(2_000);
        assertEquals(" 00:12", text(R.id.startTime));
    }

    @Test
    public void movesThroughTheListAndClosesAfterTheLast() {
        start(0);
        click(R.id.previousVideo);
        assertEquals("First Video", ShadowToast.getTextOfLatestToast());
        click(R.id.nextVideo);
        click(R.id.nextVideo);
        assertEquals("c.mp4", text(R.id.toolbarName));
        click(R.id.nextVideo);
        assertEquals("Last Video", ShadowToast.getTextOfLatestToast());

        play(3_000);
        click(R.id.previousVideo);
        play(400);
        assertEquals("c.mp4", text(R.id.toolbarName));
        assertEquals(" 00:00", text(R.id.startTime));
        click(R.id.previousVideo);
        assertEquals("b.mp4", text(R.id.toolbarName));

        play(30_000);
        assertEquals("c.mp4", text(R.id.toolbarName));
        play(20_000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void seekBarDragAndHorizontalSwipeSetTheTime() {
        start(0);
        activity.onProgressChanged(activity.findViewById(R.id.videoSeekBar), 30_000, true);
        assertEquals(" 00:30", text(R.id.startTime));

        touch(MotionEvent.ACTION_DOWN, 100, 200);
        for (int i = 0; i < 4; i++) {
            touch(MotionEvent.ACTION_MOVE, 300, 205);
        }
        assertEquals("Time 00:31", text(R.id.seekBarProgress));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seekBarProgressLayout).getVisibility());
        touch(MotionEvent.ACTION_UP, 300, 205);
    }

    @Test
    public void tapTogglesControlsAndLockBlocksBackUntilUnlocked() {
        start(0);
        View toolbar = activity.findViewById(R.id.toolbar);
        tap();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        tap();
        assertEquals(View.GONE, toolbar.getVisibility());

        tap();
        click(R.id.lockScreen);
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lockedFrameLayout).getVisibility());

        click(R.id.lockedFrameLayout);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    public void sizeButtonCyclesModesAndRotationReturnsToBestFit() {
        ActivityController<VideoActivity> controller = start(0);
        ViewGroup.LayoutParams frame = activity.findViewById(R.id.player_surface_frame).getLayoutParams();
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth(), height = decor.getHeight();
        assertEquals(width, frame.width);
        assertEquals(width * 360 / 640, frame.height);

        click(R.id.screenSize);
        assertEquals("Fit Horizontal", text(R.id.screenSizeText));
        click(R.id.screenSize);
        assertEquals("Fit Vertical", text(R.id.screenSizeText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screenSizeText).getVisibility());
        assertEquals(height * 640 / 360, frame.width);
        assertEquals(height, frame.height);

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(height, frame.width);
        assertEquals(height * 360 / 640, frame.height);
    }

    @Test
    public void savesOnPauseAndBackAndResumesFromTheSavedTime() {
        ActivityController<VideoActivity> controller = start(1);
        play(5_000);
        controller.pause();
        PrefsManager prefs = new PrefsManager(activity);
        prefs.openPrefs();
        assertFalse(prefs.isFirstTime());
        assertEquals("b.mp4", prefs.getVideoName());
        assertEquals(new File(folder, "b.mp4").getAbsolutePath(), prefs.getVideoPath());
        assertEquals("Movies", prefs.getFolderName());
        assertEquals(1, prefs.getPosition());
        long saved = prefs.getDuration();
        assertTrue(saved >= 4_500 && saved <= 5_500);

        controller.resume();
        play(3_000);
        assertEquals(" 00:07", text(R.id.startTime));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        prefs.openEditor();
        prefs.setSubPath("/sdcard/b.srt");
        prefs.saveChanges();
        prefs.openPrefs();
        start(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("folder_name", prefs.getFolderName()).putExtra("sort_val", prefs.getSortValue())
                .putExtra("position", prefs.getPosition()).putExtra("isResumeVideo", true)
                .putExtra("resumeVideoDuration", prefs.getDuration()));
        play(400);
        assertEquals("b.mp4", text(R.id.toolbarName));
        assertEquals(" 00:08", text(R.id.startTime));
        click(R.id.subtitle);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("b.srt", dialog.getListView().getAdapter().getItem(1));
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
    }

    @Test
    public void playsAVideoFromAnotherAppWithoutSavingIt() {
        Uri uri;
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME}, null, null, null)) {
            cursor.moveToPosition(2);
            assertEquals("c.mp4", cursor.getString(1));
            uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        }
        start(new Intent(Intent.ACTION_VIEW, uri));
        assertEquals("c.mp4", text(R.id.toolbarName));
        assertEquals("00:20", text(R.id.endTime));
        play(1_400);
        assertEquals(" 00:01", text(R.id.startTime));

        activity.onBackPressed();
        PrefsManager prefs = new PrefsManager(activity);
        prefs.openPrefs();
        assertTrue(prefs.isFirstTime());
    }
}
