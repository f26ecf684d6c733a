/*
 * Creates and upgrades the SQLite effect catalogue through SQLiteOpenHelper. onCreate makes the
 * effect_type table, then the effect table, then seeds one row in each; the seeded effect points
 * at the seeded type through its typeKey. onUpgrade drops both tables and calls onCreate, so an
 * upgrade keeps only the seed rows.
 */
package com.renbenix.camera360.effect.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renbenix.Camera360Lib.log.GLogger;

/**
 * The effect catalogue database (effect.db): the tables effect_type and effect, whose column
 * order is the one EffectResourceManager's positional INSERTs use. A new database starts with the
 * "no effect" type C360_Type_None holding the effect C360_None; packs add the rest.
 */
public class EffectDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = EffectDatabaseHelper.class.getSimpleName();

    /**
     * Thirteen columns follow the autoincrement id, so the seed INSERT passes null for id and
     * thirteen bound values. resText1 holds the type's requirement JSON and resText2 its colour,
     * which the seed sets to #888888.
     */
    private static final String CREATE_EFFECT_TYPE_TABLE_SQL = "CREATE TABLE effect_type(\n" +
            "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "    key TEXT,\n" +
            "    type TEXT,\n" +
            "    locale TEXT,\n" +
            "    name TEXT,\n" +
            "    tag TEXT,\n" +
            "    description TEXT,\n" +
            "    icon TEXT,\n" +
            "    opTime TEXT,\n" +
            "    isNew INTEGER,\n" +
            "    resInt1 INTEGER,\n" +
            "    resInt2 INTEGER,\n" +
            "    resText1 TEXT,\n" +
            "    resText2 TEXT\n" +
            ")";

    /**
     * Twenty-five columns follow the id, and a positional INSERT must supply them in exactly this
     * order or values land in the wrong columns.
     */
    private static final String CREATE_EFFECT_TABLE_SQL = "CREATE TABLE effect(\n" +
            "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "    key TEXT,\n" +
            "    type TEXT,\n" +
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
            "    typeKey TEXT,\n" +
            "    idxInType INTEGER,\n" +
            "    packKey TEXT,\n" +
            "    idxInPack INTEGER,\n" +
            "    installation INTEGER,\n" +
            "    installTime TEXT,\n" +
            "    isNew INTEGER,\n" +
            "    paramStr TEXT,\n" +
            "    resInt1 INTEGER,\n" +
            "    resInt2 INTEGER,\n" +
            "    resText1 TEXT,\n" +
            "    resText2 TEXT\n" +
            ")";

    public EffectDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        GLogger.i(TAG, "Create database effect with tables: effect_type, effect");
        // The tables come first because the seed INSERTs below write into them.
        db.execSQL(CREATE_EFFECT_TYPE_TABLE_SQL);
        db.execSQL(CREATE_EFFECT_TABLE_SQL);

        // The first contents: opTime 0 keeps the "no effect" type first in every list.
        db.execSQL("INSERT INTO effect_type values(null,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{"C360_Type_None", "Filter", "", "None", "", "", "", 0, 0, 0, 0, "", "#888888"});
        // The seed effect, field by field: version 1, realRender 1, no pre command, one GPU
        // command, the CPU command effect=Normal, no texture, index 0 in type C360_Type_None, no
        // pack key, installation 1, isNew 0 and no parameters.
        db.execSQL("INSERT INTO effect values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{"C360_None", "Filter", "", "Original", "", 1, "", "", 1,
                        "", "[\"Effect=Normal\"]", "effect=Normal", "", "C360_Type_None", 0, "", 0,
                        1, 0, 0, "", 0, 0, "", ""});
    }

    /**
     * Older catalogues are dropped and created again with the first contents.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        GLogger.i(TAG, "Upgrade database from " + oldVersion + " to " + newVersion);
        db.execSQL("DROP TABLE IF EXISTS effect_type");
        db.execSQL("DROP TABLE IF EXISTS effect");
        // Rows from installed packs are not carried over; only the seed rows are rebuilt.
        onCreate(db);
    }
}
