/*
 * Defines the sandbox schema. It creates the photo project and video tables when the database is
 * first made. On upgrade it discards both tables and builds them again from the same SQL. No
 * migration runs, so every row from the earlier version is lost.
 */
package com.renbenix.camera360.save.sandbox;

import android.database.sqlite.SQLiteDatabase;

import com.renbenix.Camera360Lib.log.GLogger;

/**
 * The sandbox database on the SD card: photoproject (one row per picture being or having been
 * processed, keyed by tokenMillis) and videoInfo (one row per video).
 */
public class SandBoxSqlite extends SQLiteOpenHelperForSD {
    private static final String TAG = SandBoxSqlite.class.getSimpleName();

    /**
     * The column defaults apply to any insert that leaves a column out: projectState becomes
     * 'finished', eftParam 'none', and the counters, size and coordinates 0. tokenMillis has no
     * unique constraint or index.
     */
    private static final String CREATE_PHOTO_PROJECT_SQL = "CREATE TABLE IF NOT EXISTS photoproject(\n" +
            "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "    cameraModeIndex INTEGER DEFAULT 0,\n" +
            "    pictureType INTEGER DEFAULT 0,\n" +
            "    tokenMillis INTEGER,\n" +
            "    lat REAL DEFAULT 0,\n" +
            "    lon REAL DEFAULT 0,\n" +
            "    eftParam TEXT DEFAULT 'none',\n" +
            "    failCount INTEGER DEFAULT 0,\n" +
            "    exif TEXT,\n" +
            "    projectState TEXT DEFAULT 'finished',\n" +
            "    direct INTEGER DEFAULT 0,\n" +
            "    width INTEGER DEFAULT 0,\n" +
            "    height INTEGER DEFAULT 0,\n" +
            "    costMillis INTEGER DEFAULT 0,\n" +
            "    effectPhotoSavePath TEXT,\n" +
            "    projectVersionCode TEXT,\n" +
            "    eftAlias TEXT,\n" +
            "    eftAppendix TEXT,\n" +
            "    jsonExpand TEXT\n" +
            ")";

    /**
     * Here width and height are TEXT, unlike the INTEGER columns in photoproject.
     */
    private static final String CREATE_VIDEO_INFO_SQL = "CREATE TABLE IF NOT EXISTS videoInfo(\n" +
            "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "    cameraModeIndex INTEGER DEFAULT 0,\n" +
            "    title TEXT,\n" +
            "    filename TEXT,\n" +
            "    lat REAL DEFAULT 0,\n" +
            "    lon REAL DEFAULT 0,\n" +
            "    tokenMillis INTEGER,\n" +
            "    duration INTEGER,\n" +
            "    videolength INTEGER,\n" +
            "    mime TEXT,\n" +
            "    videofilepath TEXT,\n" +
            "    width TEXT,\n" +
            "    height TEXT,\n" +
            "    projectVersionCode TEXT,\n" +
            "    exif TEXT\n" +
            ")";

    public SandBoxSqlite(String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        GLogger.i(TAG, "Create sandbox tables");
        // IF NOT EXISTS in both statements keeps this from failing when called again, as onUpgrade
        // does right after its drops.
        db.execSQL(CREATE_PHOTO_PROJECT_SQL);
        db.execSQL(CREATE_VIDEO_INFO_SQL);
    }

    /**
     * Older sandboxes are dropped and created again; their pictures stay in the albums.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        GLogger.i(TAG, "Upgrade sandbox from " + oldVersion + " to " + newVersion);
        // The drops ignore oldVersion, so any upgrade, from any earlier version, empties both
        // tables. With no foreign keys between them, the order does not matter.
        db.execSQL("DROP TABLE IF EXISTS photoproject");
        db.execSQL("DROP TABLE IF EXISTS videoInfo");
        onCreate(db);
    }
}
