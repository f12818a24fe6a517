/*
 * Typed getters and setters over one private SharedPreferences file for video, folder, theme and
 * playback settings. Reads go through prefs, set by openPrefs, and writes go through editor, set
 * by openEditor. Each setter only stages a value, and nothing is stored until saveChanges applies
 * it. A caller must call openPrefs before any getter and openEditor before any setter, or the
 * field is null.
 */
package com.talrerel.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {

    private SharedPreferences.Editor editor;

    /**
     * Every key lives in this one file; changing a key string leaves the values already stored
     * under the old key unread.
     */
    private static String prefsName = "my_prefs";
    private static String firstTimeKey = "firsttime";
    private static String subtitleKey = "subtitle";
    private static String nameKey = "name";
    private static String vidPathKey = "vid_path";
    private static String folderNameKey = "folder_name";
    private static String sortValueKey = "sort_value";
    private static String positionKey = "position";
    private static String durationKey = "video_duration";
    private static String subPathKey = "sub_path";
    private static String darkThemeKey = "dark_theme";
    private static String darkThemeChangeKey = "dark_theme_change";
    private static String tryingUriKey = "trying_uri";
    private static String resumeDialogKey = "resume_dialog";
    private static String neverResumeKey = "never_resume_video";


    private SharedPreferences prefs;
    private Context context;

    public PrefsManager(Context context) {
        this.context = context;
    }

    public void openPrefs() {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void openEditor() {
        // Each call makes a new editor, so values staged in the previous one and not yet applied
        // are dropped.
        editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
    }

    public void saveChanges() {
        // apply updates the in-memory values at once and writes to disk in the background. The
        // same SharedPreferences instance is returned for a given name within a process, so
        // getters see the change at once.
        editor.apply();
    }

    public void setFirstTime(boolean value) {
        editor.putBoolean(firstTimeKey, value);
    }

    public boolean isFirstTime() {
        // Reads true until false has been saved.
        return prefs.getBoolean(firstTimeKey, true);
    }


    public void setVideoName(String value) {
        editor.putString(nameKey, value);
    }

    public String getVideoName() {
        // A missing string value comes back as this placeholder text, not null.
        return prefs.getString(nameKey, "No Video Name Found");
    }


    public void setFolderName(String value) {
        editor.putString(folderNameKey, value);
    }

    public String getFolderName() {
        return prefs.getString(folderNameKey, "No folder name found");
    }


    public void setVideoPath(String value) {
        editor.putString(vidPathKey, value);
    }

    public String getVideoPath() {
        return prefs.getString(vidPathKey, "No Video Path Found");
    }


    public void setSortValue(int value) {
        editor.putInt(sortValueKey, value);
    }

    public int getSortValue() {
        return prefs.getInt(sortValueKey, 1);
    }


    public void setPosition(int value) {
        editor.putInt(positionKey, value);
    }

    public int getPosition() {
        return prefs.getInt(positionKey, 0);
    }


    public void setDuration(long value) {
        editor.putLong(durationKey, value);
    }

    public long getDuration() {
        return prefs.getLong(durationKey, 0);
    }

    public void setSubPath(String value) {
        editor.putString(subPathKey, value);
    }

    public String getSubPath() {
        return prefs.getString(subPathKey, "");
    }

    public void setDarkTheme(boolean value) {
        editor.putBoolean(darkThemeKey, value);
    }

    public boolean isDarkTheme() {
        return prefs.getBoolean(darkThemeKey, false);
    }

    public void setDarkThemeChanged(boolean value) {
        editor.putBoolean(darkThemeChangeKey, value);
    }

    public boolean isDarkThemeChanged() {
        return prefs.getBoolean(darkThemeChangeKey, false);
    }


    public void putLongValue(String key, long value) {
        editor.putLong(key, value);
    }

    /**
     * Any key can be read; a missing one gives 0, the same default as getDuration.
     */
    public long getLongValue(String key) {
        return prefs.getLong(key, 0);
    }
}
