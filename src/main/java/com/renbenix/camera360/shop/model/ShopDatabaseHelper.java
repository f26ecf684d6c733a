/*
 * SQLiteOpenHelper for the shop database, which holds a single product_installation table. The
 * ShopDataManager tests read this table to check the install flag and install time of each product
 * by its key.
 */
package com.renbenix.camera360.shop.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renbenix.Camera360Lib.log.GLogger;

public class ShopDatabaseHelper extends SQLiteOpenHelper {


    private static final String TAG = ShopDatabaseHelper.class.getSimpleName();

    public static final String DB_NAME     = "shop.db";
    public static final int    DB_VERSION  = 1;

    /**
     * installTime is TEXT; the tests store System.currentTimeMillis() in it and read it back with
     * Long.parseLong. installation is an integer flag that the tests set to 1 or 2.
     */
    private static final String CREATE_PRODUCT_INSTALLATION_TABLE_SQL= "CREATE TABLE product_installation" +
            "(\n" +
            "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "    key TEXT,\n" +
            "    name TEXT,\n" +
            "    type TEXT,\n" +
            "    categoryKey TEXT,\n" +
            "    installation INTEGER,\n" +
            "    installTime TEXT,\n" +
            "    resInt1 INTEGER,\n" +
            "    resInt2 INTEGER,\n" +
            "    resText1 TEXT,\n" +
            "    resText2 TEXT\n" +
            ")";

    public ShopDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        GLogger.i(TAG, "Create database shop with tables: product_installation");
        // Runs only when the database file is first created, for example on the first
        // getWritableDatabase call.
        db.execSQL(CREATE_PRODUCT_INSTALLATION_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs the version change and does not alter the table, so raising DB_VERSION keeps
        // the existing schema and rows.
        GLogger.i(TAG, "Upgrade database from ".concat(String.valueOf(oldVersion))
                .concat(" to ").concat(String.valueOf(newVersion)));
    }
}
