/*
 * Plays a list of local videos full screen through LibVLC. Video and subtitles are drawn on two
 * SurfaceViews, sized by one of seven display modes. The video comes from a VIEW intent URI or
 * from a database cursor chosen by a sort type, and the cursor position drives next, previous and
 * end-of-media, each rebuilding the player through reset(). A 300 ms handler loop copies the
 * playback time into the seek bar and labels and hands a pending subtitle file to the player.
 * Swipes change brightness, volume or position, and lifecycle callbacks release the player on
 * pause, rebuild it on resume and save resume data to preferences.
 */
package com.talrerel.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talrerel.Database.DatabaseHelper;
import com.talrerel.R;
import com.talrerel.util.MediaUtils;
import com.talrerel.util.PlayerHelper;
import com.talrerel.util.PrefsManager;
import com.talrerel.util.VideoGestureListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Acts as its own VLC layout callback, click listener for every control button and change listener
 * for the three seek bars. Each interface is served by one method that switches on the view id.
 */
public class VideoActivity extends AppCompatActivity implements IVLCVout.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private FrameLayout toolbarFrame,playerSurfaceFrame,lockedFrame;

    //Toolbar Items
    private LinearLayout toolbarLayout,videoControlsLayout,actionLayout,seekBarProgressLayout;
    private ImageView backPressed,multipleAudio,subtitle,screenshot,addSubtitle,screenshotPreview,lockScreen,previousVideo,play,nextVideo,screenSize,seekBarProgressImage;
    private TextView toolbarName,startTime,endTime,seekBarProgress,screenSizeText;
    private SurfaceView surfaceView,subtitlesSurface;

    //Volume and brightness items
    private SeekBar volumeSeekBar,brightnessSeekBar,videoSeekBar;
    /**
     * The volume and brightness swipes keep their own counters: volume in stream steps up to
     * maxVolume, and brightness in system units where one step is 15. requiredVolumeDiff and
     * requiredBrightnessDiff are the pixels of vertical finger travel needed for one step, derived
     * from screenHeight in setVolumeAndBrightnessSeekBar().
     */
    private int maxVolume=0,originalScreenMode=0 ,brightness=0,requiredBrightnessDiff=0,volume=0,
    requiredVolumeDiff=0,screenWidth,screenHeight;
    /**
     * Becomes true when the grant-permission dialog is shown, so dragging the brightness bar opens
     * it only once. Pressing Cancel resets it, so the next drag asks again.
     */
    private boolean brightnessPermissionAllowed=false;

    /**************************  MediaPlayer Variables **************************/
    private IVLCVout vlcVout;
    /**
     * A null libVLC means no player exists, and releasePlayer() and onPause() test for this.
     * playVideo() assigns a new instance every time it runs.
     */
    private LibVLC libVLC;
    private MediaPlayer mediaPlayer;
    /**
     * videoID is the preference key under which this video's resume time is stored and read.
     */
    private String videoPath,videoName,folderName,videoID="";
    /**
     * sortType picks the query that fills playVideoCursor; the mapping is in
     * loadVideoFromCursor().
     */
    private int sortType;
    /**
     * showAudioSpu is set for videos opened through a VIEW intent, and saveVideoTime() then writes
     * nothing. resumeVideo makes loadCurrentVideo() read the saved time of the video; reset()
     * clears it, so later videos in the list start at zero.
     */
    private boolean resumeVideo=false,lockedScreen=false,showAudioSpu,
            verticalSwipe=false,videoAdjusting=false,controlsShowing=false;
    /**
     * resumeTime is the start position in milliseconds that startGUI() and reset() pass to
     * playVideo().
     */
    private long resumeTime=0;
    private SurfaceHolder surfaceHolder;

    //Required Objects
    private Cursor playVideoCursor;
    private AudioManager audioManager;
    private GestureDetector gestureDetector;
    private VideoGestureListener videoGestureListener;
    private Handler handler,controlsHandler;
    /**
     * progressRunnable updates the time display, hideRunnable hides controls or the lock overlay,
     * and hideScreenSizeRunnable hides the display mode label. All three are created in
     * initializeHandlersAndRunnables().
     */
    private Runnable progressRunnable,hideRunnable,hideScreenSizeRunnable;

    /************* Touch Gesture Variables ***************/
    private boolean videoSeeking=false,horizontalSwipe=false;
    /**
     * initialX and initialY stay at the touch-down point and decide the swipe direction. oldY
     * moves forward after each brightness or volume step, so every step needs fresh travel.
     */
    private float initialX,initialY,oldX,oldY;
    /**
     * The sar fields and visible sizes come from onNewLayout(). currentSize is the display mode
     * index 0 to 6 used by setSize().
     */
    private int videoPosition=0,touchCount=0,sarNumerator=0,sarDenominator=0,videoHeight=0,videoWidth=0,
            visibleHeight=0,visibleWidth=0,currentSize;
    private Handler screenSizeHandler;

    //Media Playing Information
    private  boolean videoRunning=true,subtitleFirstTime=false;
    private String subPath="";
    /**
     * currentTime is the last position in ms read by progressRunnable. playPreviousVideo() and
     * saveVideoTime() rely on it.
     */
    private long currentTime=0;

    /**
     * mediaLength stays 0 until the player reports a length. reset() zeroes it, so the seek bar
     * max is set again for each video.
     */
    private long mediaLength=0;
    /**
     * pausedRememberTime holds the position read in onPause() and is the start point onResume()
     * passes to playVideo().
     */
    private long pausedRememberTime=0;
    /**
     * One listener instance is reused by every MediaPlayer that playVideo() creates.
     */
    private MediaPlayer.EventListener mPlayerListener = new PlayerEventListener(this);

    private InterstitialAd ad;
    private PlayerHelper helper;
    /**
     * canWriteToScreen gates every write of the brightness mode setting in onPause(), onResume()
     * and onBackPressed(). onCreate() sets it again for each new activity.
     */
    private static boolean canWriteToScreen=false;
    private PrefsManager prefsManager;

    /**
     * Holds the activity only through a WeakReference, so the listener kept by the player does not
     * by itself keep the activity alive. Only the EndReached event is handled.
     */
    private static class PlayerEventListener implements MediaPlayer.EventListener {
        private WeakReference<VideoActivity> mOwner;

        public PlayerEventListener(VideoActivity owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            VideoActivity player = mOwner.get();

            switch(event.type) {
                case MediaPlayer.Event.EndReached:
                    // Play the next video in the list, or close the player after the last one
                    if (player.videoPosition < player.playVideoCursor.getCount() - 1) {
                        player.videoPosition++;
                        player.reset();
                    } else {
                        player.finish();
                    }
                    break;
            }
        }
    }
    /************* MediaPlayer Event Handler ******************/

    private void reset(){
        // Switches to the video at videoPosition. The old player is released before
        // loadCurrentVideo() and playVideo() run, because playVideo() replaces libVLC and
        // mediaPlayer with new instances. resumeVideo and resumeTime are cleared first, so the new
        // video starts at 0 instead of a saved time.
        releasePlayer();
        currentTime=0;
        mediaLength=0;
        resumeVideo=false;
        resumeTime=0;
        // A subtitle file belongs to the video it was added to.
        subPath="";
        subtitleFirstTime=false;
        endTime.setText("00:00");
        startTime.setText("00:00");
        videoSeekBar.setProgress(0);
        play.setImageResource(R.drawable.ic_pause_circle);
        loadCurrentVideo();
        playVideo(resumeTime);
        // releasePlayer() removed the progress updates, so they are posted again for the new player.
        handler.postDelayed(progressRunnable, 300);
    }


    // Set surface size
    private void setSize(int width, int height) {
        // The target area is the decor view size, not the width and height arguments. Video
        // geometry comes from the fields stored by onNewLayout().
        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();
        vlcVout.setWindowSize(w, h);
        final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Swaps the two sides when the measured shape disagrees with the orientation. For example,
        // 1920x1080 reported while in portrait becomes 1080x1920.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        double dw = w, dh = h;
        // No sizing is done before onNewLayout() has given a non-zero video size, or while the
        // window has no size. This also avoids dividing by zero below.
        if (dw * dh == 0 || videoWidth * videoHeight == 0)
            return;

        double ar, vw;
        // Corrects for non-square pixels. With visible 720x576 and sar 16:15, vw = 720*16/15 = 768
        // and ar = 768/576 ≈ 1.333. Equal sar values, including 0:0 before any layout, mean square
        // pixels.
        if (sarDenominator == sarNumerator) {
            vw = visibleWidth;
            ar = visibleWidth / (double) visibleHeight;
        } else {
            vw = (double) visibleWidth * sarNumerator / sarDenominator;
            ar = vw / visibleHeight;
        }


        // dar is the aspect of the available area and is compared against the video aspect ar.
        double dar = dw / dh;

        // Mode 0 fits the whole picture, 1 fills the width, 2 fills the height, 3 keeps the whole
        // area, 4 and 5 force 16:9 and 4:3, and 6 uses the visible size in pixels. For mode 0 on
        // 1920x1080 (dar 1.778) with ar 1.333: dar is not below ar, so dw = 1080*1.333 = 1440 and
        // dh = 1080.
        switch(currentSize) {
            case 0:
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case 1:
                // Fit Horizontal keeps the full width. The resulting height can be larger than the
                // area when the video is taller than the screen shape.
                dh = dw / ar;
                break;
            case 2:
                dw = dh * ar;
                break;
            case 3:
                break;
            case 4:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case 5:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case 6:
                // Surface Original takes the video's visible size in pixels, with the width
                // corrected for sar.
                dh = visibleHeight;
                dw = vw;
                break;
        }

        final ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        // The surface is scaled up by the ratio of buffer size to visible size, so the visible
        // part covers dw x dh. Example: buffer height 1088, visible 1080, dh 1080 gives lp.height
        // = ceil(1080*1088/1080) = 1088.
        lp.width  = (int) Math.ceil(dw * videoWidth / visibleWidth);
        lp.height = (int) Math.ceil(dh * videoHeight / visibleHeight);
        surfaceView.setLayoutParams(lp);
        // The subtitle surface gets the same LayoutParams object, so subtitles cover exactly the
        // video surface.
        subtitlesSurface.setLayoutParams(lp);

        ViewGroup.LayoutParams frameParams = playerSurfaceFrame.getLayoutParams();
        // The frame takes the display size rounded down, while the surface inside was rounded up.
        frameParams.width  = (int) Math.floor(dw);
        frameParams.height = (int) Math.floor(dh);
        playerSurfaceFrame.setLayoutParams(frameParams);

        surfaceView.invalidate();
        subtitlesSurface.invalidate();
    }

    //Show Controls
    private void showToolbar(){
        // Shows the toolbar and the control bar. The action row is made visible separately by
        // toggleControls().
        toolbarFrame.setVisibility(View.VISIBLE);
        toolbarLayout.setVisibility(View.VISIBLE);
        videoControlsLayout.setVisibility(View.VISIBLE);
    }

    //Hide Controls
    private void hideControls(){
        // Besides the toolbar and control bar, this hides the swipe-driven volume and brightness
        // bars and the progress overlay.
        volumeSeekBar.setVisibility(View.GONE);
        brightnessSeekBar.setVisibility(View.GONE);
        videoControlsLayout.setVisibility(View.GONE);
        toolbarFrame.setVisibility(View.GONE);
        seekBarProgressLayout.setVisibility(View.GONE);
    }

    //Request Audio Focus
    private void requestAudioFocus(){
        // Passing a null listener means the activity gets no callback if focus is later lost.
        audioManager.requestAudioFocus(null,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
    }

    //Abandon Audio Focus
    private void abandonAudioFocus(){
        audioManager.abandonAudioFocus(null);
    }

    //Request for permission to change brightness on Marshmallow and above Devices
    @TargetApi(Build.VERSION_CODES.M)
    private void requestWritePermission(){
        // Opens the system screen where the user grants this package permission to modify system
        // settings. Request code 1 is the one the startActivityForResult override reacts to.
        Intent intent=new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent,1);
    }

    //Save Media ResumePrefs
    private void saveVideoTime(){
        // Videos opened by VIEW intent have no folder, sort or position to come back to, so only
        // list playback is saved. The last-played fields and a per-video time under videoID are
        // written between openEditor() and saveChanges().
        if(!showAudioSpu){
            PrefsManager prefsManager=new PrefsManager(this);
            prefsManager.openEditor();
            prefsManager.setFirstTime(false);
            prefsManager.setVideoName(videoName);
            prefsManager.setVideoPath(videoPath);
            prefsManager.setFolderName(folderName);
            prefsManager.setSortValue(sortType);
            prefsManager.setPosition(videoPosition);
            prefsManager.setDuration(currentTime);
            prefsManager.setSubPath(subPath);
            prefsManager.putLongValue(videoID,currentTime);
            prefsManager.saveChanges();
        }
    }

    //Release the Media Player and other objects
    private void releasePlayer(){
        // The progress loop is removed before the library check, so it stops even when no player
        // exists and never reads a released player.
        handler.removeCallbacks(progressRunnable);
        //If MediaPlayer not initialized return
        if (libVLC == null)
            return;
        //Release Media Player and it's objects
        mediaPlayer.stop();
        // Teardown goes from player to views to library. Setting libVLC to null makes later calls
        // return early, so onBackPressed() followed by onDestroy() releases only once.
        mediaPlayer.release();
        //Abandon Audio Focus
        abandonAudioFocus();
        vlcVout.removeCallback(this);
        vlcVout.detachViews();
        libVLC.release();
        libVLC = null;
    }

    //Play Media using VLC
    private void playVideo(long time) {
        // Every call builds a fresh LibVLC, MediaPlayer and Media, so releasePlayer() must have
        // run before the next call.
        try {
            //Set Media Player Options
            final ArrayList<String> args = new ArrayList<>();
            // Selects OpenSL ES audio output, enables audio time stretching and turns on verbose
            // library logging.
            args.add("--aout=opensles");
            args.add("--audio-time-stretch");
            args.add("-vvv");

            libVLC = new LibVLC(args);
            mediaPlayer = new MediaPlayer(libVLC);
            mediaPlayer.setEventListener(mPlayerListener);
            final Media media = new Media(libVLC, videoPath);
            // A new LibVLC is created for each playback and released by releasePlayer().
            mediaPlayer.setMedia(media);


            // The subtitle surface uses a translucent RGBA format and media-overlay Z order, so it
            // draws above the video surface.
            surfaceHolder=subtitlesSurface.getHolder();
            surfaceHolder.setFormat(PixelFormat.RGBA_8888);
            subtitlesSurface.setZOrderMediaOverlay(true);
            //Play the Media
            mediaPlayer.play();

            // Registering this activity as the vout callback is what delivers onNewLayout() and
            // therefore the surface sizing.
            vlcVout = mediaPlayer.getVLCVout();
            vlcVout.setVideoView(surfaceView);
            vlcVout.setSubtitlesView(subtitlesSurface);
            vlcVout.addCallback(this);
            vlcVout.attachViews();

            // Two seeks are issued: first to currentTime, then to the time argument. In reset()
            // both are 0.
            mediaPlayer.setTime(currentTime);
            surfaceView.setKeepScreenOn(true);

            requestAudioFocus();
            mediaPlayer.setTime(time);
        } catch (Exception e) {
            // Any failure while building the player shows a toast. Fields assigned before the
            // failure stay as they are.
            Toast.makeText(this, "Error playing media", Toast.LENGTH_SHORT).show();
        }
    }

    //Change in Screen Size and Show TextView of mode
    private void setScreenMode(Boolean screenSize) {
        // Cycles the mode with wraparound: 5 becomes 6, and 6 becomes 0. onConfigurationChanged()
        // uses this by setting 6 and calling with false to land on Best Fit without a label.
        if (currentSize < 6) {
            currentSize++;
        } else currentSize = 0;

        setSize(videoWidth, videoHeight);
        if (screenSize) {
            screenSizeText.setVisibility(View.VISIBLE);
            // Cancelling the pending hide makes repeated taps keep the label up for 500 ms after
            // the last tap.
            screenSizeHandler.removeCallbacks(hideScreenSizeRunnable);
            switch (currentSize) {
                case 0:
                    screenSizeText.setText("Best Fit");
                    break;
                case 1:
                    screenSizeText.setText("Fit Horizontal");
                    break;
                case 2:
                    screenSizeText.setText("Fit Vertical");
                    break;
                case 3:
                    screenSizeText.setText("Surface Fill");
                    break;
                case 4:
                    screenSizeText.setText("16:9");
                    break;
                case 5:
                    screenSizeText.setText("4:3");
                    break;
                case 6:
                    screenSizeText.setText("Surface Original");
                    break;

            }
            screenSizeHandler.postDelayed(hideScreenSizeRunnable, 500);
        }

    }

    /**
     * Runs once from onCreate(), and again from the startActivityForResult override when the
     * write-settings permission is already granted. Views must be found before listeners are set
     * and before a video is loaded. The handlers are created last, so the progress loop starts
     * after the first player exists.
     */
    private void startGUI(){
        //Find Views and Set Properties
        findViews();
        //Set Listeners
        setClickListeners();

        //Uri via File Manager
        if("android.intent.action.VIEW".equals(getIntent().getAction())){
            loadVideoFromIntent();
            showAudioSpu=true;
        }else{
            loadVideoFromCursor();
        }
        //Play Media Using VLC Player
        playVideo(resumeTime);
        //Set Max Volume and Brightness to Respective seekBars
        setVolumeAndBrightnessSeekBar();
        //Initialize All Required Runnable and Handlers
        initializeHandlersAndRunnables();
    }

    /**
     * Besides binding views, this creates the gesture detector, the player helper and an
     * interstitial ad that is loaded here and shown on back press.
     */
    private void findViews(){
        //Find All Layout
        playerSurfaceFrame=findViewById(R.id.player_surface_frame);
        surfaceView = findViewById(R.id.surfaceView);
        subtitlesSurface =findViewById(R.id.subtitles_surface);
        toolbarFrame=findViewById(R.id.toolbar);
        toolbarLayout=findViewById(R.id.toolbarLayout);
        backPressed=findViewById(R.id.backPressed);
        toolbarName=findViewById(R.id.toolbarName);
        multipleAudio=findViewById(R.id.multipleAudio);
        subtitle=findViewById(R.id.subtitle);
        screenshot=findViewById(R.id.screenshot);
        addSubtitle=findViewById(R.id.addSubtitle);
        brightnessSeekBar=findViewById(R.id.brightnessSeekBar);
        volumeSeekBar=findViewById(R.id.volumeSeekBar);
        screenshotPreview=findViewById(R.id.screenshotPreview);
        videoControlsLayout=findViewById(R.id.videoControlsLayout);
        startTime=findViewById(R.id.startTime);
        videoSeekBar=findViewById(R.id.videoSeekBar);
        endTime=findViewById(R.id.endTime);
        actionLayout=findViewById(R.id.actionControllerLayout);
        lockScreen=findViewById(R.id.lockScreen);
        previousVideo=findViewById(R.id.previousVideo);
        play=findViewById(R.id.play);
        nextVideo=findViewById(R.id.nextVideo);
        screenSize=findViewById(R.id.screenSize);
        seekBarProgressLayout=findViewById(R.id.seekBarProgressLayout);
        seekBarProgressImage=findViewById(R.id.seekBarProgressImage);
        seekBarProgress=findViewById(R.id.seekBarProgress);
        lockedFrame=findViewById(R.id.lockedFrameLayout);
        screenSizeText=findViewById(R.id.screenSizeText);

        audioManager=(AudioManager)getSystemService(AUDIO_SERVICE);
        //Get Screen Width and Height
        Point point=getRealScreenSize();
        // Real pixels including system bars. screenHeight later sets how far a finger must travel
        // per volume or brightness step.
        screenWidth=point.x;
        screenHeight=point.y;

        videoGestureListener =new VideoGestureListener();
        videoGestureListener.setActivity(this);
        gestureDetector=new GestureDetector(this, videoGestureListener);
        //Keep Screen on
        surfaceView.setKeepScreenOn(true);

        helper=new PlayerHelper();
        helper.setActivity(this);
        ad=new InterstitialAd(this);
        AdRequest adRequest=new AdRequest.Builder().build();
        ad.setAdUnitId(getResources().getString(R.string.AdUnit_Video_Large));
        ad.loadAd(adRequest);
    }

    //Get Real Screen Size Dynamically for all Apis
    private Point getRealScreenSize() {
        // On API 17 and above, getRealSize() is used. On API 16, the raw size methods are called
        // by reflection. Below that, or if reflection fails, the point stays 0x0, and both swipe
        // thresholds then become 0.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    //Set Click Listeners
    private void setClickListeners(){
        // Every control and the lock overlay report to the same onClick(), which switches on the
        // view id.
        actionLayout.setOnClickListener(this);
        backPressed.setOnClickListener(this);
        multipleAudio.setOnClickListener(this);
        subtitle.setOnClickListener(this);
        screenshot.setOnClickListener(this);
        addSubtitle.setOnClickListener(this);
        lockScreen.setOnClickListener(this);
        previousVideo.setOnClickListener(this);
        play.setOnClickListener(this);
        nextVideo.setOnClickListener(this);
        screenSize.setOnClickListener(this);
        screenshotPreview.setOnClickListener(this);
        lockedFrame.setOnClickListener(this);
    }

    /**
     * Reads name, file path and duration from the content URI of the intent. No folder, sort or
     * video id is set for this source, and startGUI() then sets showAudioSpu so nothing is saved
     * for it.
     */
    private void loadVideoFromIntent(){
        Uri uri = getIntent().getData();
        String[] projection = { MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA,MediaStore.Video.Media.DURATION };
        playVideoCursor=getContentResolver().query(uri,projection,null,null,null);
        // Only the first row of the returned cursor is read for name and path. A provider that
        // cannot answer the query returns null, which is a video not found too.
        if(playVideoCursor!=null && playVideoCursor.moveToFirst()){
            videoName=playVideoCursor.getString(playVideoCursor.getColumnIndex(projection[0]));
            videoPath=playVideoCursor.getString(playVideoCursor.getColumnIndex(projection[1]));
        }else{
            Toast.makeText(VideoActivity.this, "Video Not Found", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }
        Log.d("CursorCount","videoPath = "+videoPath);
        Log.d("CursorCount","CursorCount = "+playVideoCursor.getCount());

        toolbarName.setText(videoName);
        // The DURATION column is in milliseconds and is formatted for the end-time label.
        endTime.setText(MediaUtils.formatDuration(playVideoCursor.getLong(playVideoCursor.getColumnIndex(projection[2]))));
    }

    @Override
    protected void onActivityResult(int request, int resultCode, Intent resultIntent) {
        //User has canceled operation and result is unnecessary
        if (resultIntent == null) {
            return;
        }
        //User canceled the operation in dialog
        if (resultIntent.getDataString() == null) {
            Log.d("SubtitleFilePicker", "Subtitle selection dialog was cancelled");
        }

        // A result without a data URI is ignored. Any other result names the subtitle file.
        // Request codes 10 and 20 only change the log message.
        if (resultIntent.getData() == null)
            return;
        // For file URIs, the URI path is already the file path and is used as it is.
        String filepath = resultIntent.getData().getPath();
        // A picked document (a content URI) has no file path, so the player loads a copy of it,
        // made in the app's files under the document's name.
        if ("content".equals(resultIntent.getData().getScheme())) {
            // The copy takes the last segment of the URI path as its name. A path ending in
            // /subs/a.srt becomes a.srt in the app files directory, and a later pick with the same
            // name overwrites it.
            File copy = new File(getFilesDir(), new File(filepath).getName());
            try {
                InputStream in = getContentResolver().openInputStream(resultIntent.getData());
                OutputStream out = new FileOutputStream(copy);
                // Copies in 8 KB blocks until read() returns -1. On an IOException, subPath is
                // left unchanged.
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            filepath = copy.getPath();
        }
        if (request == 10) {
            Log.d("SubtitleFilePicker", "Specific subtitle file: " + filepath);
        } else if (request == 20) {
            Log.d("SubtitleFilePicker", "Generic subtitle file: " + filepath);
        }
        // The player is not touched here. progressRunnable hands subPath to the player on its next
        // tick once a length is known.
        subPath=filepath;
        subtitleFirstTime =true;

    }


    /**
     * Reads the list parameters from intent extras. sort_val defaults to 1, and position defaults
     * to 0. A resumed session also restores the last subtitle path from preferences and marks it
     * for loading.
     */
    private void loadVideoFromCursor() {
        Intent intent = getIntent();
        folderName = intent.getStringExtra("folder_name");
        sortType = intent.getIntExtra("sort_val", 1);
        videoPosition = intent.getIntExtra("position", 0);
        resumeVideo=intent.getBooleanExtra("isResumeVideo",false);
        if(resumeVideo){
            currentTime=intent.getLongExtra("resumeVideoDuration",0);
            subPath=prefsManager.getSubPath();
            if(!subPath.isEmpty())
                subtitleFirstTime =true;
        }

        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        databaseHelper.open();

        // Sort 1 to 4 list the folder ordered by name, size, date or length. Sort 5 lists all
        // videos, 6 long ones and 8 short ones. Any other value runs a search that uses folderName
        // as the query.
        if (sortType == 1) {
            playVideoCursor = databaseHelper.getFolderVideos(folderName, "name");
        } else if (sortType == 2) {
            playVideoCursor = databaseHelper.getFolderVideos(folderName, "size");
        } else if (sortType == 3) {
            playVideoCursor = databaseHelper.getFolderVideos(folderName, "date");
        } else if (sortType == 4) {
            playVideoCursor = databaseHelper.getFolderVideos(folderName, "length");
        } else if (sortType == 5) {
            playVideoCursor = databaseHelper.getAllVideos();
        } else if (sortType == 6) {
            playVideoCursor = databaseHelper.getLongVideos();
        }else if(sortType==8){
            playVideoCursor=databaseHelper.getShortVideos();
        }else{
            playVideoCursor=databaseHelper.searchVideos(folderName);
        }
        // The cursor stays open after this, because next, previous and end-of-media read other
        // rows later.
        loadCurrentVideo();
    }

    //Load Current Video
     private void loadCurrentVideo() {
        // The cursor is expected to have columns path, name, video_id and length, and a row at
        // videoPosition.
        playVideoCursor.moveToPosition(videoPosition);
        videoPath = playVideoCursor.getString(playVideoCursor.getColumnIndex("path"));
        videoName = playVideoCursor.getString(playVideoCursor.getColumnIndex("name"));
        videoID=String.valueOf(playVideoCursor.getLong(playVideoCursor.getColumnIndex("video_id")));
        if(resumeVideo){
            // Uses the per-video time stored by saveVideoTime() under the video id. This only
            // happens for the first video of a resumed session, because reset() clears
            // resumeVideo.
            resumeTime=prefsManager.getLongValue(videoID);
        }

        toolbarName.setText(videoName);
        endTime.setText(MediaUtils.formatDuration(playVideoCursor.getLong(playVideoCursor.getColumnIndex("length"))));
        Log.d("VideoResume","VideoID = "+videoID);
        Log.d("VideoResume","VideoResTime = "+resumeTime);
    }


    /**
     * The volume and brightness bars get their listeners only after their initial setProgress().
     * As a result, the initial values do not fire onProgressChanged() and do not write the volume
     * or the system brightness.
     */
    private void setVolumeAndBrightnessSeekBar(){
        videoSeekBar.setOnSeekBarChangeListener(this);

        //Set max and current volume seek bar to users previous volume position
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(maxVolume);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Pixels of swipe per volume step. With screenHeight 1920 and maxVolume 15: 1920/(15+5) =
        // 96 px.
        requiredVolumeDiff=screenHeight/(maxVolume+5);
        volumeSeekBar.setProgress(volume);
        volumeSeekBar.setOnSeekBarChangeListener(this);

        //Set max and current brightness brightness seekbar to users current brightness position
        brightnessSeekBar.setMax(255);
        try {

            // originalScreenMode is kept so the brightness mode can be restored later. If reading
            // it throws, the mode stays 0 and the exception is only printed.
            originalScreenMode = Settings.System.getInt(this.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE);
            brightness = Settings.System.getInt(this.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,0);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Pixels of swipe per brightness step of 15. With screenHeight 1920: 1920/30 = 64 px.
        requiredBrightnessDiff=screenHeight/30;

        Log.d("RequiredDiff","screenHeight = "+screenHeight);
        Log.d("RequiredDiff","requiredVolumeDiff = "+requiredVolumeDiff);
        Log.d("RequiredDiff","requiredBrightnessDiff = "+requiredBrightnessDiff);

        // The bar takes the 0–255 system brightness as it is, as the brightness swipe sets it.
        brightnessSeekBar.setProgress(brightness);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
    }


    //Initialize all Handlers and Runnables
    private void initializeHandlersAndRunnables(){
        // Both handlers belong to the main thread, which these runnables need because they change
        // views.
        handler=new Handler();
        screenSizeHandler=new Handler();
        //ProgressRunnable to update endTime text and startTime text
        progressRunnable=new Runnable() {
            @Override
            public void run() {
                //Used Seek Bar to Update Time
                if(mediaPlayer.getLength()>0){
                    // The length is read once per player, and it becomes the seek bar max in
                    // milliseconds. After that, progress is set straight from getTime().
                    if(mediaLength==0){
                        mediaLength=mediaPlayer.getLength();
                        videoSeekBar.setMax((int)mediaLength);
                    }
                    if(subtitleFirstTime){
                        // The subtitle is handed over only after a positive length is reported.
                        // The flag is then cleared, so it is applied once per player.
                        mediaPlayer.setSubtitleFile(subPath);
                        subtitleFirstTime =false;
                    }

                    videoSeekBar.setProgress((int) mediaPlayer.getTime());
                    currentTime=mediaPlayer.getTime();
                    startTime.setText(" "+MediaUtils.formatDuration(currentTime));
                    endTime.setText("-"+MediaUtils.formatDuration(mediaPlayer.getLength()-currentTime)+" ");
                }
                // This re-posts itself every 300 ms on the main thread until releasePlayer() removes it.
                handler.postDelayed(this,300);

            }
        };
        //PostDelayed Progress Runnable to Handler
        handler.postDelayed(progressRunnable,300);
        controlsHandler =new Handler();
        // When locked, only the lock overlay is hidden. Otherwise all controls are hidden.
        hideRunnable=new Runnable() {
            @Override
            public void run() {
                if(lockedScreen)
                    lockedFrame.setVisibility(View.GONE);
                else
                    hideControls();
            }
        };
        hideScreenSizeRunnable=new Runnable() {
            @Override
            public void run() {
                screenSizeText.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Pauses playback before the helper saves the screenshot, and shows the play icon to match.
     * The dismiss listener reapplies the immersive flags when the dialog closes.
     */
    private void dialogScreenshot(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to take screenshot?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mediaPlayer.pause();
                play.setImageResource(R.drawable.ic_play_circle);
                helper.saveScreenshot(VideoActivity.this,videoPath,mediaPlayer,screenshotPreview);
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Nothing Happens
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                hideSystemUi();
            }
        });
        builder.show();
    }

    /**
     * Opens a picker for any openable file with request code 20. The chosen file reaches
     * onActivityResult(), and a device without a picker only gets a toast.
     */
    private void dialogAddSubtitle(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to add subtitle?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(intent, 20);
                } catch (ActivityNotFoundException e) {
                    Log.i("SubtitleFilePicker", "No file picker found on system");
                    Toast.makeText(VideoActivity.this, "No file picker found on system", Toast.LENGTH_SHORT).show();
                }

            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Nothing Happens
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                hideSystemUi();
            }
        });
        builder.show();
    }

    private void playPreviousVideo(){
        // Within the first 2.5 s, this goes to the previous video; otherwise it restarts the
        // current one. With currentTime 1800 it moves back one row. With 4000 it seeks to 0.
        // currentTime is at most about 300 ms old.
        if(currentTime<2500) {
            if (videoPosition != 0) {
                --videoPosition;
                reset();
            }else{
                Toast.makeText(this, "First Video", Toast.LENGTH_SHORT).show();
            }
        }else{
            mediaPlayer.setTime(0);
        }
    }

    private void playNextVideo(){
        // The last row is count - 1, so on the last video this only shows a toast.
        if(videoPosition<playVideoCursor.getCount()-1){
            ++videoPosition;
            reset();
        }else{
            Toast.makeText(this, "Last Video", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The immersive flags are applied only on KitKat and above. Earlier versions keep the system
     * UI as it is.
     */
    public void hideSystemUi(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * Public, so it can be called from outside this class. When locked, it only shows the lock
     * overlay and restarts its 1.5 s hide timer. Otherwise it flips controlsShowing and shows or
     * hides the controls.
     */
    public void toggleControls(){
        hideSystemUi();

        if(lockedScreen){
            lockedFrame.setVisibility(View.VISIBLE);
            controlsHandler.removeCallbacks(hideRunnable);
            controlsHandler.postDelayed(hideRunnable, 1500);
        }else {
            if(controlsShowing){
                toolbarFrame.setVisibility(View.GONE);
                videoControlsLayout.setVisibility(View.GONE);
                controlsShowing =false;

            }else{
                showToolbar();
                actionLayout.setVisibility(View.VISIBLE);
                controlsShowing =true;
            }
        }
    }

    @Override
    public void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // A layout with no size is ignored, so setSize() keeps the last real geometry.
        if (width * height == 0)
            return;

        // store video size
        videoHeight=height;
        Log.d("SizeScreen"," mVideoHeight"+ videoHeight);
        videoWidth=width;
        this.visibleHeight=visibleHeight;
        this.visibleWidth=visibleWidth;
        this.sarNumerator=sarNum;
        this.sarDenominator=sarDen;
        // Stores the buffer size, visible size and sample aspect ratio, then sizes the surfaces
        // right away. onConfigurationChanged() calls this again with the stored values.
        setSize(videoWidth, videoHeight);
    }

    @Override
    public void onSurfacesCreated(IVLCVout ivlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout ivlcVout) {

    }

    @Override
    public void onHardwareAccelerationError(IVLCVout ivlcVout) {
        // A hardware acceleration error closes the player.
        this.finish();
    }

    /**
     * Handles all three seek bars. The overlay shows an icon resource and text chosen per bar, and
     * is shown when the user drags or when a brightness or volume change was applied.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        boolean showSeekProgress=false;
        int resourceID=R.drawable.ic_brightness;
        String progressText=null;

        if(seekBar.getId()==R.id.brightnessSeekBar){

            int brightnessStep;
            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
                if(Settings.System.canWrite(this)) {
                    // Brightness is snapped to steps of 15. Progress 200 gives step 13, label "13"
                    // and value 195, and the maximum 255 gives step 17. The mode is switched to
                    // manual so the written value takes effect.
                    brightnessStep = progress/15;
                    progressText = ""+ brightnessStep;
                    try{
                        Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        Settings.System.putInt(this.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,brightnessStep*15);
                    }catch (SecurityException e){
                        e.printStackTrace();
                        Toast.makeText(this,"Permission not granted",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    showSeekProgress=true;

                }else{
                    // Without the permission, the dialog is shown once. Resource 0 clears the
                    // icon, and nothing is written.
                    if(!brightnessPermissionAllowed){
                        brightnessPermissionAllowed=true;
                        AlertDialog.Builder builder=new AlertDialog.Builder(this);
                        builder.setMessage("Grant Permission to change brightness.");
                        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestWritePermission();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                brightnessPermissionAllowed=false;
                                hideSystemUi();
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                    resourceID=0;
                }
            }else{
                brightnessStep = progress/15;
                progressText = ""+ brightnessStep;
                try{
                    Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    Settings.System.putInt(this.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,brightnessStep*15);
                }catch (SecurityException e){
                    e.printStackTrace();
                    Toast.makeText(this,"Permission not granted",Toast.LENGTH_SHORT).show();
                    finish();
                }

                showSeekProgress=true;
            }

        }else if(seekBar.getId()==R.id.volumeSeekBar){
            progressText=""+progress;
            resourceID=R.drawable.ic_volume;
            // The progress is the stream volume index itself. Flags 0 change the volume without
            // system UI or sound.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,0);
            showSeekProgress=true;
        }else if(seekBar.getId()==R.id.videoSeekBar){
            // Only user drags seek. The progress loop sets this bar with fromUser false, so its
            // updates never seek the player.
            if(fromUser){
                showSeekProgress=true;
                mediaPlayer.setTime(progress);
                progressText="Time "+MediaUtils.formatDuration(mediaPlayer.getTime());
                startTime.setText(" "+MediaUtils.formatDuration(mediaPlayer.getTime()));
                endTime.setText("-"+MediaUtils.formatDuration(mediaPlayer.getLength()-mediaPlayer.getTime())+" ");
            }
            resourceID=0;
        }else{
            resourceID=0;
        }


        if(fromUser||showSeekProgress){
            seekBarProgressImage.setImageResource(resourceID);
            seekBarProgress.setText(progressText);
            seekBarProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While the video bar is dragged, the action row is made invisible; it is shown again on
        // release.
        seekBarProgressLayout.setVisibility(View.VISIBLE);
        if(seekBar.getId() == R.id.videoSeekBar)
            actionLayout.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekBarProgressLayout.setVisibility(View.GONE);
        if(seekBar.getId() == R.id.videoSeekBar){
            actionLayout.setVisibility(View.VISIBLE);
            seekBarProgress.setText("");
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 is the runtime request for WRITE_SETTINGS made in the
        // startActivityForResult override.
        if(requestCode==1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                canWriteToScreen=true;

            }
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    @TargetApi(Build.VERSION_CODES.M)
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Every startActivityForResult call passes through here, including request 20 from the
        // subtitle picker. For code 1, the permission is checked right after the settings screen
        // is launched. If it is already granted, startGUI() runs; otherwise a runtime request with
        // code 1 is made.
        super.startActivityForResult(intent, requestCode, options);
        if(requestCode==1){
            if(Settings.System.canWrite(this)){
                startGUI();
            }else{
                Toast.makeText(this,"Allow permission to change brightness",Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_SETTINGS},1);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backPressed:
                onBackPressed();
                break;
            case R.id.multipleAudio:
                // A track count below 2 shows a toast instead of the audio track dialog. Subtitles
                // below use the same threshold.
                if(mediaPlayer.getAudioTracksCount()<2){
                    Toast.makeText(VideoActivity.this, "No Audio found", Toast.LENGTH_SHORT).show();
                }else{
                    helper.showAudioTrackDialog(VideoActivity.this,mediaPlayer);
                }
                break;
            case R.id.subtitle:
                if(mediaPlayer.getSpuTracksCount()<2){
                    Toast.makeText(VideoActivity.this, "No Subtitle found", Toast.LENGTH_SHORT).show();
                }else{
                    helper.showSubtitleDialog(VideoActivity.this,mediaPlayer);
                }
                break;
            case R.id.screenshot:
                dialogScreenshot();
                break;
            case R.id.addSubtitle:
                dialogAddSubtitle();
                break;
            case R.id.lockScreen:
                // Locking hides the controls, flashes the lock overlay for 1.5 s and pins the
                // orientation to the sensor variant of the current one. Touches on the lock
                // overlay undo all of this.
                if(!lockedScreen){
                    lockedScreen=true;
                    hideControls();
                    lockedFrame.setVisibility(View.VISIBLE);
                    controlsHandler.removeCallbacks(hideRunnable);
                    controlsHandler.postDelayed(hideRunnable,1500 );

                    int orientation=getResources().getConfiguration().orientation;
                    Log.d("Orientation","ori = "+orientation);

                    if(orientation == Configuration.ORIENTATION_PORTRAIT)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                }
                break;

            case R.id.lockedFrameLayout:
                if(lockedScreen){
                    controlsHandler.removeCallbacks(hideRunnable);
                    lockedFrame.setVisibility(View.GONE);
                    showToolbar();
                    lockedScreen=false;
                    // Unlocking returns orientation to the sensor, which lets it rotate freely
                    // again.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
                break;
            case R.id.previousVideo:
                playPreviousVideo();
                break;
            case R.id.play:
                // Audio focus follows the play state: it is abandoned on pause and requested again
                // on play.
                if(mediaPlayer.isPlaying()){
                    play.setImageResource(R.drawable.ic_play_circle);
                    mediaPlayer.pause();
                    abandonAudioFocus();
                }else{
                    play.setImageResource(R.drawable.ic_pause_circle);
                    mediaPlayer.play();
                    requestAudioFocus();
                }
                break;
            case R.id.nextVideo:
                playNextVideo();
                break;
            case R.id.screenSize:
                setScreenMode(true);
                break;
            case R.id.screenshotPreview:
                screenshotPreview.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // When unlocked, this lets the system handle back first, then saves the resume data,
        // releases the player, restores the brightness mode and shows the ad if it has loaded.
        // When locked, back only flashes the lock overlay for 1 s.
        if(!lockedScreen){
            super.onBackPressed();
            //SaveResume Time
            saveVideoTime();
            releasePlayer();
            //restore original brightness when exiting video activity
            if(canWriteToScreen) {
                Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, originalScreenMode);
            }

            if(ad.isLoaded()){
                ad.show();
            }
        }else{
            lockedFrame.setVisibility(View.VISIBLE);
            controlsHandler.removeCallbacks(hideRunnable);
            controlsHandler.postDelayed(hideRunnable,1000 );
        }

    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The gesture detector sees every event first. The swipe logic below runs on the same
        // event either way.
        gestureDetector.onTouchEvent(event);
        switch (MotionEventCompat.getActionMasked(event)) {
            //on touch gesture
            case MotionEvent.ACTION_DOWN:
                initialX=event.getX();
                initialY=event.getY();
                oldX=initialX;
                oldY=initialY;

                // Returning true on down is needed to receive the following move and up events.
                return true;

            //touch up gesture
            case MotionEvent.ACTION_UP:
                // Lifting the finger clears the direction lock, so the next touch may choose a new
                // direction.
                touchCount =0;
                horizontalSwipe=false;
                verticalSwipe=false;

                //When user releases Screen even after swiping on brightness volume and brightness disappear
                if(videoAdjusting){
                    videoAdjusting =false;
                    seekBarProgress.setText("");
                    if(!controlsShowing){
                        hideControls();
                    }else{
                        volumeSeekBar.setVisibility(View.GONE);
                        brightnessSeekBar.setVisibility(View.GONE);
                        seekBarProgressLayout.setVisibility(View.GONE);
                    }
                }
                //When user checks time and releases while hiding controls hide the controls again
                if(videoSeeking){
                    videoSeeking=false;
                    seekBarProgress.setText("");
                    seekBarProgressImage.setVisibility(View.VISIBLE);
                    if(!controlsShowing){
                        actionLayout.setVisibility(View.VISIBLE);
                        hideControls();
                    }else{
                        seekBarProgressLayout.setVisibility(View.GONE);
                    }
                }

                return true;

            //if finger slides on a touchScreen
            case MotionEvent.ACTION_MOVE:
                // The first two move events are ignored. While locked, moves are only counted, so
                // swipes never change brightness, volume or position.
                if(touchCount<2 || lockedScreen)
                {
                    touchCount++;
                }
                else{
                    float differenceX=initialX-event.getX();
                    float differenceY=initialY-event.getY();
                    // The first dominant axis wins. Once a horizontal swipe has started, vertical
                    // moves are ignored until the finger lifts, and the reverse holds for vertical
                    // swipes.
                    if((Math.abs(differenceY)>Math.abs(differenceX))&&!horizontalSwipe){
                        //Volume and Brightness Adjusting
                        verticalSwipe=true;
                        // The left half of the toolbar width controls brightness. With
                        // requiredBrightnessDiff 64, moving up 70 px since oldY adds 15, and oldY
                        // moves to the finger so the next step needs another 64 px.
                        if (initialX< toolbarFrame.getWidth()/2){
                            float moving=oldY-event.getY();
                            //Increase Brightness
                            if(moving>=requiredBrightnessDiff&&brightness<=255){
                                oldY=event.getY();
                                brightness+=15;
                            }
                            //Decrease Brightness
                            else if(moving<=-requiredBrightnessDiff&&brightness>=0){
                                oldY=event.getY();
                                brightness-=15;
                            }else{
                                seekBarProgressLayout.setVisibility(View.VISIBLE);
                                seekBarProgressImage.setImageResource(R.drawable.ic_brightness);
                                if(brightness<0)
                                    seekBarProgress.setText("0");
                                if(brightness>255)
                                    seekBarProgress.setText("17");
                            }
                            brightnessSeekBar.setVisibility(View.VISIBLE);
                            // The counter can pass 0 or 255. SeekBar clamps the progress to its
                            // range, and the change goes through onProgressChanged(), which writes
                            // the setting.
                            brightnessSeekBar.setProgress(brightness);
                            toolbarFrame.setVisibility(View.VISIBLE);
                            if(!controlsShowing){
                                toolbarLayout.setVisibility(View.GONE);
                            }
                        }else{
                            float moving=oldY-event.getY();
                            //Increase Volume
                            if(moving>=requiredVolumeDiff&&volume<=maxVolume){
                                oldY=event.getY();
                                volume+=1;
                            }
                            //Decrease Volume
                            else if(moving<=-requiredVolumeDiff&&volume>=0){
                                oldY=event.getY();
                                volume-=1;
                            }
                            else{
                                seekBarProgressLayout.setVisibility(View.VISIBLE);
                                seekBarProgressImage.setImageResource(R.drawable.ic_volume);
                                if(volume<0)
                                    seekBarProgress.setText("0");
                                if(volume>maxVolume)
                                    seekBarProgress.setText(maxVolume+"");
                            }
                            volumeSeekBar.setProgress(volume);
                            volumeSeekBar.setVisibility(View.VISIBLE);
                            toolbarFrame.setVisibility(View.VISIBLE);
                            if(!controlsShowing){
                                toolbarLayout.setVisibility(View.GONE);
                            }
                        }
                        videoAdjusting=true;
                    }

                    //Video Moving
                    if(Math.abs(differenceY)<Math.abs(differenceX)&&!verticalSwipe){
                        // oldX only changes on touch-down, so this is the total drag since the
                        // touch began, and each move event steps 500 ms. A 30 px drag right gives
                        // -30, which is below 50, so it moves forward. An 80 px drag left rewinds,
                        // and exactly 50 does neither.
                        float moving=oldX-event.getX();
                        horizontalSwipe=true;
                        //Forward
                        if(moving<50&&mediaPlayer.getTime()<mediaPlayer.getLength()-100){
                            mediaPlayer.setTime(mediaPlayer.getTime()+500);
                        }
                        //Rewind
                        if(moving>50&&mediaPlayer.getTime()>100){
                            mediaPlayer.setTime(mediaPlayer.getTime()-500);
                        }
                        String seekBarTime="Time "+ MediaUtils.formatDuration(mediaPlayer.getTime());
                        //Display  Text
                        startTime.setText(" "+MediaUtils.formatDuration(mediaPlayer.getTime()));
                        endTime.setText("-"+MediaUtils.formatDuration(mediaPlayer.getLength()-mediaPlayer.getTime())+" ");
                        seekBarProgressLayout.setVisibility(View.VISIBLE);
                        seekBarProgressImage.setVisibility(View.GONE);
                        if(!controlsShowing){
                            // With controls hidden, the seek bar and times are shown without the
                            // action row. ACTION_UP hides them again.
                            videoControlsLayout.setVisibility(View.VISIBLE);
                            actionLayout.setVisibility(View.GONE);
                        }
                        seekBarProgress.setText(seekBarTime);
                        videoSeeking=true;
                    }


                }

                return true;
        }
        // Events other than down, up and move go to the default handling.
        return super.onTouchEvent(event);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // With no player, nothing is released or saved here.
        if(libVLC!=null){
            // The time is read before releasePlayer() releases the player. After the release it can no
            // longer be queried.
            pausedRememberTime=mediaPlayer.getTime();
            if(!mediaPlayer.isPlaying()){
                // The pause icon is shown because onResume() starts a new player that plays right
                // away.
                play.setImageResource(R.drawable.ic_pause_circle);
            }
            // After the release, videoRunning false tells onResume() to rebuild the player from
            // pausedRememberTime. The brightness mode is then restored if allowed.
            releasePlayer();
            videoRunning=false;
            abandonAudioFocus();
            saveVideoTime();
            if(canWriteToScreen){
                Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, originalScreenMode);
            }
        }

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resizes with the stored layout for the new window shape. Setting mode 6 makes
        // setScreenMode() wrap to 0, so each configuration change resets to Best Fit without
        // showing the label.
        onNewLayout(vlcVout, videoWidth, videoHeight, visibleWidth, visibleHeight, sarNumerator, sarDenominator);
        Log.d("OnConfigurationChanged","currentSize = "+currentSize);
        currentSize =6;
        setScreenMode(false);
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen and immersive flags are set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        setContentView(R.layout.activity_video);

        // On M and above, canWriteToScreen follows whether the app may write system settings now.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteToScreen =Settings.System.canWrite(this);
        }else{
            canWriteToScreen =true;
        }

        //ResumePrefs
        prefsManager=new PrefsManager(this);
        prefsManager.openPrefs();

        startGUI();
    }


    @Override
    protected void onDestroy() {
        // Saves again and releases. If onPause() or onBackPressed() already released the player,
        // releasePlayer() returns early.
        super.onDestroy();
        //Save Resume Video time
        saveVideoTime();
        //Release MediaPlayer and helper objects
        releasePlayer();
    }


    @Override
    protected void onResume() {
        super.onResume();
        //To resume video time
        if(!videoRunning){
            if(!subPath.isEmpty()){
                subtitleFirstTime=true;
            }
            playVideo(pausedRememberTime);
            Log.d("ResumeTime"," time = "+pausedRememberTime);
            //Run the ProgressRunnable like in onCreate()
            handler.postDelayed(progressRunnable,500);


            videoRunning=true;
            hideSystemUi();
        }

        if(canWriteToScreen){
            // The brightness mode is set to manual on every resume, so the values written by the
            // brightness bar take effect.
            Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

        }

    }


}
