/*
 * Manages the SQLite file try.db, which holds one table, try_effect, for try effects. onCreate
 * runs a fixed CREATE TABLE statement. onUpgrade sends the step from version 1 to 2 to a drop and
 * re-create. The version that callers pass to the constructor decides whether either one runs.
 */
package com.renbenix.camera360.shop.model.tri;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renbenix.Camera360Lib.log.GLogger;

public class TryDatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "try.db";
    public static final int DB_VERSION = 2;

    /**
     * The constant's name is also the table name in SQL built by string concatenation, because an
     * enum constant prints as its name.
     */
    public enum TABLE_NAME {
        try_effect;
    };

    private static final String TAG = TryDatabaseHelper.class.getSimpleName();

    /**
     * Besides the auto-increment id there are 21 columns, and inserts supply their values by
     * position in this order. installTime is declared Text, so a millisecond timestamp is stored
     * and read back as text.
     */
    private static final String CREATE_TRY_EFFECT_TABLE_SQL = "CREATE TABLE try_effect(\n" +
            "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "    key TEXT,\n" +
            "    locale TEXT,\n" +
            "    name TEXT,\n" +
            "    description TEXT,\n" +
            "    version INTEGER,\n" +
            "    requirementStr TEXT,\n" +
            "    icon TEXT,\n" +
            "    realRender INTEGER,\n" +
            "    preCmdStr TEXT,\n" +
            "    gpuCmdStr TEXT,\n" +
            "    cpuCmd TEXT,\n" +
            "    textureStr TEXT,\n" +
            "    packKey TEXT,\n" +
            "    idxInPack INTEGER,\n" +
            "    installation INTEGER,\n" +
            "    installTime Text,\n" +
            "    isNew INTEGER,\n" +
            "    resInt1 INTEGER,\n" +
            "    resInt2 INTEGER,\n" +
            "    resText1 TEXT,\n" +
            "    resText2 TEXT\n" +
            ")";

    /**
     * Constructor
     * @param context
     *      The context of the App
     * @param name
     *      The name of db
     * @param factory
     *      Cursor factory
     * @param version
     *      The version of db
     */
    public TryDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        GLogger.i(TAG, "Create database effect with tables: " + TABLE_NAME.try_effect);
        db.execSQL(CREATE_TRY_EFFECT_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        GLogger.i(TAG, "Upgrade database from " + oldVersion + " to " + newVersion);
        // Only the exact step from 1 to 2 changes anything; any other pair of versions is only
        // logged.
        if (1 == oldVersion && 2 == newVersion) {
            upgradeFrom1To2(db);
        }
    }

    /**
     * Dropping the table discards every stored try effect row before onCreate builds the new
     * schema, so no data survives this upgrade.
     */
    private void upgradeFrom1To2(SQLiteDatabase db) {
        // delete old table
        db.execSQL("DROP TABLE " + TABLE_NAME.try_effect);
        // create new table
        onCreate(db);
    }

}
