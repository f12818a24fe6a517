/*
 * Sends each single tap to the VideoActivity given to setActivity, which toggles its controls;
 * setActivity must run before the first tap, or the field is null.
 */
package com.talrerel.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talrerel.Activities.VideoActivity;

public class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {

    private VideoActivity activity;


    public void setActivity(VideoActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        activity.toggleControls();
        return false;
    }

}
