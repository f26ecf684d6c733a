/*
 * Opens the SQLite database for camera plugins and creates its single camera_mode table the first
 * time the database is made. SQLiteOpenHelper calls onCreate when the database has no schema yet.
 * It calls onUpgrade when the version passed to the constructor is higher than the stored one. The
 * file name and version both come from the caller of the constructor.
 */
package com.renbenix.camera360.camera.model.plugin;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.renbenix.Camera360Lib.log.GLogger;

public class CameraPluginDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = CameraPluginDatabaseHelper.class.getSimpleName();

    public static final String DB_NAME = "camera.db";
    public static final int VERSION = 1;

    /**
     * The id column autoincrements; the other columns accept nulls, and nothing enforces a unique
     * key.
     */
    private static final String CREATE_CAMERA_MODE_TABLE_SQL =
            "CREATE TABLE camera_mode(\n" +
            "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "    key TEXT,\n" +
            "    name TEXT,\n" +
            "    description TEXT,\n" +
            "    version INTEGER,\n" +
            "    requirementStr TEXT,\n" +
            "    icon TEXT,\n" +
            "    idx INTEGER,\n" +
            "    installation INTEGER,\n" +
            "    installTime Text,\n" +
            "    isNew INTEGER,\n" +
            "    resInt1 INTEGER,\n" + // 一二扩展字段
            "    resInt2 INTEGER,\n" +
            "    resText1 TEXT,\n" +
            "    resText2 TEXT\n" +
            ")";

    public CameraPluginDatabaseHelper(Context context, String name,
            CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        GLogger.i(TAG, "Create database camera with tables: camera_mode");
        db.execSQL(CREATE_CAMERA_MODE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs the versions, so an upgrade leaves the existing camera_mode table and its rows
        // as they were.
        GLogger.i(TAG, "Upgrade database from " + oldVersion + " to " + newVersion);
    }

}
