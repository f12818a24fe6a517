/*
 * Drives VideoActivity under Robolectric over a temporary media folder. The Movies folder holds
 * videos of 60, 30 and 20 seconds; the Dubbed folder holds one 10-second video with two audio
 * tracks and one text track. setUp starts the launcher once so these files are scanned before any
 * player starts. Each test starts the player with an intent and advances the paused main looper to
 * let playback time pass. It then checks labels, icons, dialogs, saved preferences, system
 * settings and the media store. Every start stores the new player in a field, and the text, click
 * and icon helpers act on whichever player was started last.
 */
package com.talrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File folder;
    /**
     * Replaced by every call to start, so the helpers always act on the newest player.
     */
    private VideoActivity activity;

    @Before
    public void setUp() throws Exception {
        folder = new File(temp.getRoot(), "Movies");
        Media.register(temp.getRoot());
        Media.addVideo(folder, "a.mp4", 60_000);
        Media.addVideo(folder, "b.mp4", 30_000);
        Media.addVideo(folder, "c.mp4", 20_000);
        Media.addVideo(new File(temp.getRoot(), "Dubbed"), "d.mp4", 10_000, track("audio/mp4a-latm", "eng"),
                track("audio/mp4a-latm", "fra"), track("text/vtt", "deu"));
        // The launcher's first scan of these files runs before any test builds a player.
        Media.startMain();
    }

    /**
     * The mime type sets the kind of track, and the language is the label the track dialogs show,
     * such as eng, fra and deu below.
     */
    private static MediaFormat track(String mime, String language) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        format.setString(MediaFormat.KEY_LANGUAGE, language);
        return format;
    }

    /** The player as a row of the Movies folder's list starts it. */
    private ActivityController<VideoActivity> start(int position) {
        return start("Movies", position);
    }

    private ActivityController<VideoActivity> start(String folderName, int position) {
        // Sort value 1 and a list index, as a row passes them; in Movies, index 0 is a.mp4 and
        // index 1 is b.mp4.
        return start(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("folder_name", folderName).putExtra("sort_val", 1).putExtra("position", position));
    }

    private ActivityController<VideoActivity> start(Intent intent) {
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        activity = controller.get();
        // One idle runs the start-up work that was posted, so assertions see the first video
        // loaded.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Moves the looper clock forward by ms and runs each callback that falls due, so player time
     * advances by that amount.
     */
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
        // The down time and event time share one uptime value, and the meta state is 0.
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A down and an up at the same point with no move, then 400 ms so any delayed reaction to the
     * tap has run.
     */
    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 160, 200);
        touch(MotionEvent.ACTION_UP, 160, 200);
        play(400);
    }

    @Test
    public void playsTheRowShowsProgressAndPausesAndPlaysAgain() {
        start(0);
        assertEquals("a.mp4", text(R.id.toolbarName));
        // Before playing, the end label shows the full length: 60,000 ms reads 01:00.
        assertEquals("01:00", text(R.id.endTime));

        // After 10.4 s the start label reads " 00:10" with a leading space, and the end label
        // shows the remaining time as "-00:49 " (60 - 10.4 = 49.6, shown as 49). The bar's max is
        // the length in ms.
        play(10_400);
        assertEquals(" 00:10", text(R.id.startTime));
        assertEquals("-00:49 ", text(R.id.endTime));
        SeekBar bar = activity.findViewById(R.id.videoSeekBar);
        assertEquals(60_000, bar.getMax());
        // The range allows progress anywhere from the last whole second to the exact clock.
        assertTrue(bar.getProgress() >= 10_000 && bar.getProgress() <= 10_400);

        // Pausing shows the play icon and freezes time, so it still reads 00:10 after 5 s; playing
        // again brings back the pause icon and reaches 00:12 after 2 s.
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
        // At index 0, previous only shows a toast; two nexts reach c.mp4, and a third at the end
        // gives "Last Video".
        click(R.id.previousVideo);
        assertEquals("First Video", ShadowToast.getTextOfLatestToast());
        click(R.id.nextVideo);
        click(R.id.nextVideo);
        assertEquals("c.mp4", text(R.id.toolbarName));
        click(R.id.nextVideo);
        assertEquals("Last Video", ShadowToast.getTextOfLatestToast());

        // Three seconds into c.mp4, previous restarts it at 00:00; pressed again right after, it
        // goes back to b.mp4.
        play(3_000);
        click(R.id.previousVideo);
        play(400);
        assertEquals("c.mp4", text(R.id.toolbarName));
        assertEquals(" 00:00", text(R.id.startTime));
        click(R.id.previousVideo);
        assertEquals("b.mp4", text(R.id.toolbarName));

        // When b.mp4 ends after 30 s, c.mp4 starts; when c.mp4, the last video, ends after 20 s,
        // the activity finishes.
        play(30_000);
        assertEquals("c.mp4", text(R.id.toolbarName));
        play(20_000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void seekBarDragAndHorizontalSwipeSetTheTime() {
        start(0);
        // fromUser is true, as a drag passes it, so the player seeks to 30 s.
        activity.onProgressChanged(activity.findViewById(R.id.videoSeekBar), 30_000, true);
        assertEquals(" 00:30", text(R.id.startTime));

        // Four moves to a point 200 px right and 5 px down count as a horizontal swipe; starting
        // at 00:30, the overlay reads Time 00:31 and stays visible until the finger lifts.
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
        // The first tap shows the controls and the second hides them.
        tap();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        tap();
        assertEquals(View.GONE, toolbar.getVisibility());

        // The lock hides the controls, pins the screen to sensor portrait, and turns back into
        // showing the locked layer; tapping that layer unlocks and restores sensor orientation.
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
        // At start the frame fills the window width and keeps the 640x360 ratio from addVideo; for
        // example, a width of 320 gives a height of 180.
        int width = decor.getWidth(), height = decor.getHeight();
        assertEquals(width, frame.width);
        assertEquals(width * 360 / 640, frame.height);

        // Each press moves to the next mode and names it. Fit Vertical fills the height and widens
        // by 640/360 with integer division; for example, a height of 470 gives a width of 835.
        click(R.id.screenSize);
        assertEquals("Fit Horizontal", text(R.id.screenSizeText));
        click(R.id.screenSize);
        assertEquals("Fit Vertical", text(R.id.screenSizeText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screenSizeText).getVisibility());
        assertEquals(height * 640 / 360, frame.width);
        assertEquals(height, frame.height);

        // After the landscape change, the frame is back to best fit: its width equals the old
        // height, and its height scales that by 360/640.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(height, frame.width);
        assertEquals(height * 360 / 640, frame.height);
    }

    @Test
    public void savesOnPauseAndBackAndResumesFromTheSavedTime() {
        ActivityController<VideoActivity> controller = start(1);
        play(5_000);
        // Pausing saves b.mp4's name, path, folder, index and time; the time check allows 500 ms
        // either side of 5,000.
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

        // Resuming continues from about 5 s, so 3 s later the clock reads 00:07; back finishes
        // because the screen is not locked.
        controller.resume();
        play(3_000);
        assertEquals(" 00:07", text(R.id.startTime));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Stores a subtitle path so the resumed player can be checked for offering it.
        prefs.openEditor();
        prefs.setSubPath("/sdcard/b.srt");
        prefs.saveChanges();
        prefs.openPrefs();
        // The same extras the launcher's resume item builds. The back press saved about 7 s, so
        // 400 ms later the clock reads 00:08.
        start(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("folder_name", prefs.getFolderName()).putExtra("sort_val", prefs.getSortValue())
                .putExtra("position", prefs.getPosition()).putExtra("isResumeVideo", true)
                .putExtra("resumeVideoDuration", prefs.getDuration()));
        play(400);
        assertEquals("b.mp4", text(R.id.toolbarName));
        assertEquals(" 00:08", text(R.id.startTime));
        click(R.id.subtitle);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 is Disable; the saved file is listed by its file name as item 1 and is checked.
        assertEquals("b.srt", dialog.getListView().getAdapter().getItem(1));
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
    }

    @Test
    public void playsAVideoFromAnotherAppWithoutSavingIt() {
        Uri uri;
        // Walks the provider's rows until the name is c.mp4 and builds the content URI from that
        // row's id, the kind another app would send.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME}, null, null, null)) {
            do {
                cursor.moveToNext();
            } while (!cursor.getString(1).equals("c.mp4"));
            uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        }
        // An ACTION_VIEW intent with that URI plays c.mp4, whose 20 s length shows as 00:20.
        start(new Intent(Intent.ACTION_VIEW, uri));
        assertEquals("c.mp4", text(R.id.toolbarName));
        assertEquals("00:20", text(R.id.endTime));
        play(1_400);
        assertEquals(" 00:01", text(R.id.startTime));

        // A video opened this way is not saved on leaving, so isFirstTime stays true.
        activity.onBackPressed();
        PrefsManager prefs = new PrefsManager(activity);
        prefs.openPrefs();
        assertTrue(prefs.isFirstTime());
    }

    @Test
    public void viewOfAVideoTheStoreLacksSaysNotFoundAndCloses() {
        // The provider has no row with id 1, so the player shows a toast and finishes.
        start(new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1)));
        assertEquals("Video Not Found", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // No provider answers a file URI's query.
        ShadowToast.reset();
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(folder, "a.mp4"))));
        assertEquals("Video Not Found", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * Only works when the click opens a dialog; otherwise the newest earlier dialog is returned.
     */
    private AlertDialog trackDialog(int button) {
        click(button);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<Object> items(AlertDialog dialog) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            items.add(dialog.getListView().getAdapter().getItem(i));
        }
        return items;
    }

    /**
     * Idling after the click lets the button handler's posted work finish before the next check.
     */
    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void audioDialogListsTheTracksAndSwitchesToThePickedOne() {
        start(0);
        // The Movies videos carry only a video track, so a toast appears instead of a dialog.
        click(R.id.multipleAudio);
        assertEquals("No Audio found", ShadowToast.getTextOfLatestToast());

        start("Dubbed", 0);
        AlertDialog dialog = trackDialog(R.id.multipleAudio);
        // Disable comes first, then each audio track by language; at start item 1, the first
        // track, is checked.
        assertEquals(Arrays.asList("Disable", "eng", "fra"), items(dialog));
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        // The first row's text color must be dark, with luminance below 0.2.
        TextView item = (TextView) dialog.getListView().getAdapter().getView(0, null, dialog.getListView());
        assertTrue(Color.luminance(item.getCurrentTextColor()) < 0.2f);
        View decor = activity.getWindow().getDecorView();
        // Clearing the flags first lets the check show that the pick hides the navigation bar
        // again.
        decor.setSystemUiVisibility(0);
        // Picking item 2 (fra) closes the dialog, and the next open shows item 2 checked.
        dialog.getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertEquals(2, trackDialog(R.id.multipleAudio).getListView().getCheckedItemPosition());
    }

    @Test
    public void subtitleDialogListsTheTracksAndAPickedFileAfterTheNextTick() {
        start(0);
        click(R.id.subtitle);
        assertEquals("No Subtitle found", ShadowToast.getTextOfLatestToast());

        start("Dubbed", 0);
        // The text track follows Disable; no subtitle is on at start, so Disable is checked.
        AlertDialog dialog = trackDialog(R.id.subtitle);
        assertEquals(Arrays.asList("Disable", "deu"), items(dialog));
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        dialog.dismiss();

        // A picked file is appended by its file name and becomes the checked item.
        pickSubtitle(Uri.fromFile(new File(temp.getRoot(), "d.srt")));
        dialog = trackDialog(R.id.subtitle);
        assertEquals(Arrays.asList("Disable", "deu", "d.srt"), items(dialog));
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
    }

    /**
     * Accepts the add-subtitle dialog, expects a GET_CONTENT picker, sends the URI back as its
     * result, and then lets 400 ms pass.
     */
    private void pickSubtitle(Uri file) {
        answer(trackDialog(R.id.addSubtitle), DialogInterface.BUTTON_POSITIVE);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        play(400);
    }

    @Test
    public void aPickedDocumentLoadsFromACopyAndStaysWithItsVideo() throws Exception {
        ActivityController<VideoActivity> controller = start(0);
        // A documents-provider URI whose last segment names a.srt; its content is the single byte
        // '1'.
        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ASubs%2Fa.srt");
        shadowOf(activity.getContentResolver()).registerInputStream(document, new ByteArrayInputStream(new byte[]{'1'}));
        pickSubtitle(document);
        // The dialog lists the document by the file name taken from the URI.
        assertEquals("a.srt", items(trackDialog(R.id.subtitle)).get(1));
        controller.pause();
        PrefsManager prefs = new PrefsManager(activity);
        prefs.openPrefs();
        // The saved subtitle path points to a plain-file copy holding the same single byte.
        assertEquals("1", new String(Files.readAllBytes(new File(prefs.getSubPath()).toPath())));

        controller.resume();
        // Moving to the next video clears the subtitle: the saved path is empty and none is
        // offered.
        click(R.id.nextVideo);
        controller.pause();
        prefs.openPrefs();
        assertEquals("", prefs.getSubPath());
        controller.resume();
        play(400);
        click(R.id.subtitle);
        assertEquals("No Subtitle found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotSavesTheFrameShowsItAndRegistersIt() throws Exception {
        start(0);
        // Seeks to 12 s, where the screenshot is taken.
        activity.onProgressChanged(activity.findViewById(R.id.videoSeekBar), 12_000, true);
        // With no frame there, nothing is kept, shown or registered.
        answer(trackDialog(R.id.screenshot), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Screenshot not saved", ShadowToast.getTextOfLatestToast());
        // A 64x36 frame is registered for every millisecond from 12,000 to 12,099; the retriever
        // takes times in microseconds.
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        // The frame is taken at the player's time, which the screen's work moves on by some ms.
        for (long ms = 12_000; ms < 12_100; ms++) {
            ShadowMediaMetadataRetriever.addFrame(new File(folder, "a.mp4").getAbsolutePath(), ms * 1000, frame);
        }

        // A successful save pauses playback, so the play icon shows and the clock still reads
        // 00:12 after 2 s.
        answer(trackDialog(R.id.screenshot), DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.drawable.ic_play_circle, icon(R.id.play));
        play(2_000);
        assertEquals(" 00:12", text(R.id.startTime));
        // Exactly one PNG is written to Pictures/Ultimate Player. Offset 0 holds the PNG signature
        // and offset 16 the width from the IHDR chunk, here 64.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Ultimate Player").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        ByteBuffer png = ByteBuffer.wrap(Files.readAllBytes(saved[0].toPath()));
        assertEquals(0x89504e47, png.getInt(0));
        assertEquals(64, png.getInt(16));
        // The preview shows the saved frame, 36 px high; tapping it hides the preview.
        ImageView preview = activity.findViewById(R.id.screenshotPreview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(36, ((BitmapDrawable) preview.getDrawable()).getBitmap().getHeight());
        // The image store now has a row whose data column is the saved file's path.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(saved[0].getPath(), cursor.getString(0));
        }

        click(R.id.screenshotPreview);
        assertEquals(View.GONE, preview.getVisibility());
    }

    /**
     * A press at y 400, two moves in place, then a move 100 px up.
     */
    private void swipeUp(float x) {
        touch(MotionEvent.ACTION_DOWN, x, 400);
        touch(MotionEvent.ACTION_MOVE, x, 400);
        touch(MotionEvent.ACTION_MOVE, x, 400);
        touch(MotionEvent.ACTION_MOVE, x, 300);
    }

    @Test
    public void verticalSwipesSetVolumeOnTheRightAndBrightnessOnTheLeft() throws Exception {
        // Mode 1 is automatic brightness; the brightness bar starts at the system value of 120.
        Settings.System.putInt(resolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        Settings.System.putInt(resolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        start(0);
        assertEquals(120, ((SeekBar) activity.findViewById(R.id.brightnessSeekBar)).getProgress());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A swipe up on the right (x 250) sets the music volume to 1 and shows 1 on the volume
        // overlay.
        swipeUp(250);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("1", text(R.id.seekBarProgress));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.volumeSeekBar).getVisibility());
        touch(MotionEvent.ACTION_UP, 250, 300);

        // A swipe up on the left (x 50) raises the system brightness from 120 to 135, and the
        // overlay label reads 9.
        swipeUp(50);
        assertEquals(135, Settings.System.getInt(resolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals("9", text(R.id.seekBarProgress));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.brightnessSeekBar).getVisibility());
        // Leaving puts back the automatic mode that the brightness change turned off.
        activity.onBackPressed();
        assertEquals(1, Settings.System.getInt(resolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void sideBarsSetVolumeAndAskOnceForTheRightToSetBrightness() {
        start(0);
        // The volume bar writes the music stream volume directly, so a value of 7 reads back as 7.
        activity.onProgressChanged(activity.findViewById(R.id.volumeSeekBar), 7, true);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // With write-settings denied, two brightness changes show one dialog, which is still open,
        // rather than two.
        appOps.setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        SeekBar brightness = activity.findViewById(R.id.brightnessSeekBar);
        activity.onProgressChanged(brightness, 60, true);
        activity.onProgressChanged(brightness, 90, true);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }
}
