/*
 * Robolectric tests of the list of one folder's videos, opened by tapping the Movies row in
 * MainActivity's folder list. In setUp, Movies gets a.mp4, made 2048 bytes long with a red frame,
 * and b.mp4 with a blue frame, while c.mp4 goes into Camera and must stay out of the list. The
 * tests check the rows' names, lengths and sizes, the size sort, the intent a tapped row sends,
 * the thumbnails drawn from the frames, and the info dialog's fields and share intent.
 */
package com.talrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrerel.Activities.MainActivity;
import com.talrerel.Activities.VideoActivity;
import com.talrerel.Activities.VideoList_Activity;
import com.talrerel.util.MediaUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * NATIVE graphics mode gives Bitmaps real pixels, so color can tell the red frame from the blue
 * one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoListTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File big;
    private VideoList_Activity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        File folder = new File(temp.getRoot(), "Movies");
        Media.register(temp.getRoot());
        big = Media.addVideo(folder, "a.mp4", 125_000);
        // Writing 2048 zero bytes over a.mp4 makes its size show as "2.0 KB " (2048 / 1024). That
        // is more than b.mp4's 3 bytes, so a sort by size swaps the two rows.
        Files.write(big.toPath(), new byte[2048]);
        Media.addVideo(folder, "b.mp4", 60_000);
        frame(big, Color.RED);
        frame(new File(folder, "b.mp4"), Color.BLUE);
        Media.addVideo(new File(temp.getRoot(), "Camera"), "c.mp4", 1000);

        // The Folders tab's row opens the list, as a tap on it does.
        MainActivity main = Media.startMain();
        RecyclerView folders = main.findViewById(R.id.folder_list);
        Media.rows(folders, R.id.folder_name);
        // Position 1 is the Movies folder, as the list activity's title checked below confirms.
        folders.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.folder_ll).performClick();
        // Robolectric records started activities without launching them, so the list activity is
        // built from the intent MainActivity started.
        activity = Robolectric.buildActivity(VideoList_Activity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        list = activity.findViewById(R.id.video_list);
    }

    /**
     * Each 64x36 frame is filled with one colour and added for time 1 of the video's path, so any
     * pixel of a thumbnail made from it shows which video it came from.
     */
    private static void frame(File video, int color) {
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1, frame);
    }

    /**
     * The drawable must be a BitmapDrawable, or the cast throws; pixel (10, 10) lies inside the
     * 64x36 frame.
     */
    private static int color(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(10, 10);
    }

    @Test
    public void rowsAndInfoDialogShowTheVideosFrames() {
        Media.rows(list, R.id.video_name);
        ImageView second = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbnail);
        // The row shows the placeholder picture until its loader delivers the frame.
        Media.waitUntil(() -> color(second) == Color.BLUE);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.info_ll).performClick();
        // Row 0 is a.mp4, whose frame is red. Unlike the row thumbnail, the dialog's large
        // thumbnail is checked at once, with no wait.
        assertEquals(Color.RED, color(ShadowDialog.getLatestDialog().findViewById(R.id.thumbnail_big)));
    }

    @Test
    public void listsTheFolderSortsItAndPlaysARow() {
        assertEquals("Movies", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("a.mp4", "b.mp4"), Media.rows(list, R.id.video_name));
        // 125_000 ms is 2 min 5 s, shown as "02:05 sec", and 60_000 ms shows as "01:00 sec",
        // matching the lengths given to addVideo.
        assertEquals(Arrays.asList("02:05 sec", "01:00 sec"), Media.rows(list, R.id.duration));
        assertEquals(Arrays.asList("2.0 KB ", "3 bytes"), Media.rows(list, R.id.size));
        // No ad is loaded in these tests, so the banner is expected to stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.adview).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.size);
        assertEquals(Arrays.asList("b.mp4", "a.mp4"), Media.rows(list, R.id.video_name));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.video_ll).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Movies", play.getStringExtra("folder_name"));
        // After the size sort, row 1 is a.mp4. The intent carries the folder name, sort value 2
        // and the row's position in the sorted list.
        assertEquals(2, play.getIntExtra("sort_val", 0));
        assertEquals(1, play.getIntExtra("position", -1));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Every ImageButton in the toolbar is clicked, including the navigation button, whose tap
        // must finish the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoDialogShowsTheRowAndSharesItsPath() {
        Media.rows(list, R.id.video_name);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.info_ll).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertEquals("a.mp4", ((TextView) dialog.findViewById(R.id.vid_name)).getText().toString());
        // Beyond the name, the dialog shows a.mp4's resolution and its date formatted by
        // MediaUtils.formatDate. It also shows the length without the row's " sec" suffix, the
        // same size text as the row, and the absolute path.
        assertEquals("640x360", ((TextView) dialog.findViewById(R.id.vid_res)).getText().toString());
        assertEquals(MediaUtils.formatDate(big.lastModified()),
                ((TextView) dialog.findViewById(R.id.vid_date)).getText().toString());
        assertEquals("02:05", ((TextView) dialog.findViewById(R.id.vid_len)).getText().toString());
        assertEquals("2.0 KB ", ((TextView) dialog.findViewById(R.id.vid_size)).getText().toString());
        assertEquals(big.getAbsolutePath(), ((TextView) dialog.findViewById(R.id.vid_loc)).getText().toString());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // An AlertDialog passes button clicks through the main looper, so the looper is idled
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        // The send intent is wrapped in a chooser, and its stream is the file path parsed as a
        // Uri.
        assertEquals(Uri.parse(big.getAbsolutePath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
