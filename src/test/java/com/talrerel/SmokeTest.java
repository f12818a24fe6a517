package com.talrerel;

import android.content.Intent;
import com.talrerel.Activities.VideoList_Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        VideoList_Activity a = Robolectric.buildActivity(VideoList_Activity.class,
                new Intent().putExtra("folder", "Movies")).setup().get();
        assertEquals("Movies", a.getSupportActionBar().getTitle());
    }
}
