/*
 * Opens the sandbox.db SQLite database at version 5 and, when the database is first created,
 * builds the feedback table with an integer primary key, message and name text columns, an integer
 * time and an integer status defaulting to 0. SQLiteOpenHelper decides whether onCreate or
 * onUpgrade runs by comparing the stored version with DATABASE_VERSION.
 */
package com.renbenix.camera360.feedback;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.renbenix.Camera360Lib.log.GLogger;

/**
 * Feedback database
 *
 */
public class Camera360FeedbackDataseHelper extends SQLiteOpenHelper {
    private static final String TAG = "test";

    public static final String DATABASE_NAME = "sandbox.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an existing
     * database instead of onCreate.
     */
    public static final int DATABASE_VERSION = 5;

    public Camera360FeedbackDataseHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public Camera360FeedbackDataseHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createFeedbackTable(db);
    }

    /**
     * 创建feedback表
     */
    private void createFeedbackTable(SQLiteDatabase db) {
        // Removes any existing feedback table, so the create below always starts from an empty
        // table.
        db.execSQL("DROP TABLE IF EXISTS feedback");
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS").append(' ');
        sql.append("feedback").append(' ').append("(");
        sql.append("_id").append(" ").append("INTEGER").append(" ").append("PRIMARY KEY").append(",");
        sql.append("message").append(" ").append("VARCHAR(700)").append(",");
        sql.append("name").append(" ").append("VARCHAR(100)").append(",");
        sql.append("time").append(" ").append("INTEGER").append(",");
        sql.append("status").append(" ").append("INTEGER").append(" ").append("DEFAULT").append(" ").append("'0'");
        sql.append(")");
        sql.append(';');
        // The builder's text is logged, and the equivalent literal statement below is what gets
        // executed.
        GLogger.i(TAG, sql.toString() + "");
        db.execSQL("CREATE TABLE IF NOT EXISTS feedback (_id INTEGER PRIMARY KEY,message VARCHAR(700),name VARCHAR(100),time INTEGER,status INTEGER DEFAULT '0');");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
