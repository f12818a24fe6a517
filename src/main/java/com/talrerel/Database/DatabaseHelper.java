/*
 * Wraps one SQLite database file holding a video table and a search suggestion table, both created
 * on first use at schema version 1. Callers must call open before any query or insert, since the
 * query methods use the handle that open stores; close releases that handle. Each query returns a
 * raw Cursor that the caller must close.
 */
package com.talrerel.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static String DATABASE_NAME = "UltimateVideoPlayer.db";
    public String videoTable = "VideoInfo";
    public String suggestionTable = "suggestion";
    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);


    }

    public void clearTable(String table) {
        // The table name is concatenated into the SQL, so only known names such as videoTable or
        // suggestionTable belong here.
        database.execSQL("DELETE FROM " + table + ";");
    }


    public long insertRow(String tableName, ContentValues cv) {
        return database.insert(tableName, null, cv);
    }

    @Override
    public void close() {
        database.close();
    }

    public DatabaseHelper open() {
        this.database = getWritableDatabase();
        return this;
    }

    public Cursor getAllVideos() {

        return database.rawQuery("select * from " + videoTable
                + " GROUP BY name;", null);
    }


    public Cursor getFolders() {
        return database.rawQuery("select folder from " + videoTable
                + " GROUP BY folder;", null);
    }

    public Cursor getFolderVideos(String selection, String orderBy) {
        // orderBy is concatenated in as a column name, so it must be one of the table's columns;
        // the callers pass name, size, date or length. SQLite returns one row per distinct value
        // of that column within the folder.
        return database.rawQuery("select * from " + videoTable + " where folder = ? GROUP BY " + orderBy + ";", new String[]{String.valueOf(selection)});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + videoTable + "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name string not null, path string not null, folder string not null, "
                + "folder_id string not null, video_id string not null, length string, resolution string, "
                + "date string not null, size string not null);");
        // The column names follow SearchManager's suggestion columns, so rows read from this table
        // can feed a search suggestion list directly.
        db.execSQL("create table " + suggestionTable + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "suggest_text_1 string not null," + "suggest_intent_query string not null,"
                + "intent_extra_data_key long not null);");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + videoTable);
    }

    public Cursor searchVideos(String q) {
        // The term is wrapped in % for a substring match, and any % or _ the user types also acts
        // as a wildcard.
        return database.rawQuery("select * from " + videoTable + " where name LIKE ?;", new String[]{"%" + q + "%"});
    }

    public Cursor getLongVideos() {
        // Keeps rows above the length threshold whose name lacks the first pattern or contains the
        // second, one row per name.
        return database.rawQuery("select * from " + videoTable + " where length > 4200000 AND (name NOT LIKE '%hdtv%' OR name LIKE '%yify%') GROUP BY name;", null);
    }

    public Cursor getShortVideos() {
        return database.rawQuery("select * from " + videoTable + " where length < 300000 GROUP BY name;", null);
    }


    public Cursor searchSuggestions(String[] selectionArgs) {
        // Only the first argument is used; SuggestionProvider checks that it is non-empty before
        // calling.
        return database.rawQuery("select * from " + suggestionTable + " where suggest_text_1 LIKE ?;", new String[]{"%" + selectionArgs[0] + "%"});
    }
}
