/*
 * Runs the real launcher under Robolectric over the folder named by the media.dir system property,
 * or the working directory when it is unset. It starts MainActivity with storage granted, waits
 * for the folder list, and prints the tabs with the selected one bracketed, then one line per
 * folder with its count. It then lays out the window, draws it into a bitmap with native graphics,
 * and writes a PNG under target.
 */
package com.talrerel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talrerel.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Starts the app under Robolectric over the videos in the folder named by -Dmedia.dir, prints what
 * the screen shows and writes a picture of it to target/app-start.png. Run by README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // getAbsoluteFile resolves a relative value such as "." against the directory the test
        // runs in.
        Media.register(new File(System.getProperty("media.dir", ".")).getAbsoluteFile());
        MainActivity activity = Media.startMain();
        RecyclerView folders = activity.findViewById(R.id.folder_list);

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        StringBuilder screen = new StringBuilder("Tabs:");
        // For example, with four tabs and the first selected, this gives "Tabs: [Folders] Movies
        // Clips All Videos".
        for (int i = 0; i < tabs.getTabCount(); i++) {
            screen.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText())
                    .append(i == tabs.getSelectedTabPosition() ? "]" : "");
        }
        // Both lists come from the same laid-out rows, so index i in each belongs to the same
        // folder.
        List<String> names = Media.rows(folders, R.id.folder_name);
        List<String> counts = Media.rows(folders, R.id.video_num);
        for (int i = 0; i < names.size(); i++) {
            screen.append("\n  ").append(names.get(i)).append(": ").append(counts.get(i)).append(" videos");
        }
        if (names.isEmpty()) {
            screen.append("\n  No videos found");
        }
        System.out.println(screen);

        View window = activity.getWindow().getDecorView();
        // Measures and lays out at the window's current size so every view has bounds before
        // drawing.
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // A relative path, so the target directory must already exist where the test runs or
        // FileOutputStream throws.
        File png = new File("target/app-start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the window: " + png.getAbsolutePath());
    }
}
