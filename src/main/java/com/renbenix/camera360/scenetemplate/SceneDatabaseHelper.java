/*
 * Creates the SCENE_TEMPLATE SQLite table when the database is first opened, with one column for
 * each SceneTemplate field plus the _id key; IF NOT EXISTS makes a repeated create harmless. The
 * database name, cursor factory and version come from the caller.
 */
package com.renbenix.camera360.scenetemplate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 相机场景模板DB类操作.
 *
 */
public class SceneDatabaseHelper extends SQLiteOpenHelper {
	public static final int VERSION = 1;
	
	public SceneDatabaseHelper(Context context, String name,
			CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Length, count, type and date columns are INTEGER; every other field, including the
		// Yes/No flags, is stored as TEXT.
		String sql = "CREATE TABLE IF NOT EXISTS 'SCENE_TEMPLATE' ('_id' INTEGER PRIMARY KEY ,'KEY' TEXT,'CHILD_ID' TEXT,'TEMPLATE_ID' TEXT,'TITLE' TEXT,'DETAIL_LOGO' TEXT,'DOWNLOAD_COUNT' TEXT,'NEED_PAY' TEXT,'IS_HOT' TEXT,'DOWNLOADED' TEXT,'SCENE_XML_FILE' TEXT,'SCENE_XML_FILE_LENGTH' INTEGER,'SCENE_JPG_FILE' TEXT,'SCENE_JPG_FILE_LENGTH' INTEGER,'SCENE_PNG_FILE' TEXT,'SCENE_PNG_FILE_LENGTH' INTEGER,'SCENE_USED_COUNT' INTEGER,'LOCATION_TYPE' INTEGER,'IS_NEW' TEXT,'CLOSED' TEXT,'ADDED_DATE' INTEGER,'VALID' INTEGER);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
