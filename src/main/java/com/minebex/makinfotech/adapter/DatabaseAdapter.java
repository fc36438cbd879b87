/*
 * Opens one SQLite file at version 1 and creates three tables on first open: the app list, a
 * trending list that refers to apps by AMID, and the frame image paths. Each reader calls
 * getReadableDatabase itself; getPIPPaths closes its own cursor, while getApps returns a Cursor
 * that stays open for the caller to bind to a list.
 */
package com.minebex.makinfotech.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's database. Its tables are made on first use; SplashActivity fills AppMaster and
 * TodayTrandingMaster through the same file.
 */
public class DatabaseAdapter extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "makinfotech.db";

    public DatabaseAdapter(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE AppMaster(AMID INTEGER, DAID TEXT, PackageName TEXT, AppName TEXT, IconPath TEXT, FullScreenPath TEXT, Category TEXT, Status TEXT)");
        // No keys or constraints on any table, so duplicate rows are all kept and each one joins
        // separately.
        db.execSQL("CREATE TABLE TodayTrandingMaster(TTID INTEGER, AMID INTEGER)");
        db.execSQL("CREATE TABLE PIPMaster(PIPID INTEGER, PIPPath TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long getPIPMasterSize() {
        // Counts the rows without reading them.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "PIPMaster");
    }

    /** The PIPPath of every PIPMaster row. */
    public ArrayList<String> getPIPPaths() {
        ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT PIPPath FROM PIPMaster", null);
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        cursor.close();
        return paths;
    }

    /**
     * _id, AppName and PackageName of today's trending apps in TTID order, or else of all apps
     * by AppName.
     */
    public Cursor getApps(boolean trending) {
        // Both queries alias rowid as _id, which CursorAdapter-based lists require; a trending row
        // whose AMID has no matching app is dropped by the inner join.
        return getReadableDatabase().rawQuery(trending
                ? "SELECT a.rowid AS _id, a.AppName, a.PackageName FROM TodayTrandingMaster t JOIN AppMaster a ON a.AMID = t.AMID ORDER BY t.TTID"
                : "SELECT rowid AS _id, AppName, PackageName FROM AppMaster ORDER BY AppName", null);
    }
}
