/*
 * Creates and migrates a local SQLite database for cloud upload bookkeeping, using five tables:
 * excluded pictures keyed by CRC32, files waiting to upload, per-user upload records (indexed by
 * user_id), completed days, and error logs. The constructor passes the database name and factory
 * to the base helper at version 2. onCreate builds every table and the index in the version 2
 * layout. onUpgrade only migrates from version 1, adding the fileLastModified column that version
 * 2 introduced.
 */
package com.renbenix.camera360.cloud.upload.model;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.renbenix.camera360.save.sandbox.SQLiteOpenHelperForSD;
import com.renbenix.Camera360Lib.log.GLogger;

public class CloudUploadSqliteHelper extends SQLiteOpenHelperForSD {
	/**
	 * At 2, only a database at version 1 reaches onUpgrade with work to do; any other old version
	 * falls to the default case and is left unchanged.
	 */
	private static final int DATABASE_VERSION = 2;

	private static final String TAG = "CloudUploadSqliteHelper";

	public static final String EXCLUDE_PICTURE_TABLE = "exclude_picture_table";
	public static final String NEED_UPLOAD_TABLE = "need_upload_table";
	public static final String UPLOADED_RECORDER_TABLE = "uploaded_recorder_table";
	/**
	 * IF NOT EXISTS lets this run on a database that already has the index without raising an
	 * error.
	 */
	public static final String UPLOADED_RECORDER_INDEX = "create index IF NOT EXISTS `uploaded_recorder_table_index` on `uploaded_recorder_table`(`user_id`)";
	public static final String DAYCOMPLETE_TABLE = "daycomplete_table";
	public static final String ERROR_LOG_TABLE = "error_log_table";

	private static final String EXCLUDE_PICTURE_SQL = "create table IF NOT EXISTS `exclude_picture_table` (`crc32` long)";
	/**
	 * Fresh installs already get fileLastModified here, so they match databases upgraded by v1to2.
	 */
	private static final String NEED_UPLOAD_SQL = "create table IF NOT EXISTS `need_upload_table` (`user_id` varchar(50) ,`path` varchar(50),`type` varchar(20),`time_token` long,`crc32` long,`model` varchar(50),`effect` varchar(128),`date` varchar(20),`status` int,`fileLastModified` long DEFAULT '0')";
	private static final String UPLOADED_RECORDER_SQL = "create table IF NOT EXISTS `uploaded_recorder_table` (`user_id` varchar(50),`crc32` long,`server_id` varchar(50),`status` int DEFAULT '0',`fileLastModified` long DEFAULT '0')";
	private static final String DAYCOMPLETE_SQL = "create table IF NOT EXISTS `daycomplete_table` (`user_id` varchar(50),`date` varchar(50))";
	private static final String ERROR_LOG_SQL = "create table IF NOT EXISTS `error_log_table`(`code`  varchar(10),`message` varchar(4096),`token` long, `parameter`  varchar(4096),`url`  varchar(500))";

	public CloudUploadSqliteHelper(String name, CursorFactory factory) {
		super(name, factory, DATABASE_VERSION);
	}

	/**
	 * The index statement runs after the uploaded_recorder_table statement because it can only be
	 * built on an existing table.
	 */
	private void createTable(SQLiteDatabase db) {
		db.execSQL(EXCLUDE_PICTURE_SQL);
		db.execSQL(NEED_UPLOAD_SQL);
		db.execSQL(UPLOADED_RECORDER_SQL);
		db.execSQL(UPLOADED_RECORDER_INDEX);
		db.execSQL(DAYCOMPLETE_SQL);
		db.execSQL(ERROR_LOG_SQL);
	}

	private void v1to2(SQLiteDatabase db) {
		// Existing rows read 0 for the new column through its default.
		db.execSQL("alter table 'uploaded_recorder_table' add 'fileLastModified' long DEFAULT '0'");
		db.execSQL("alter table 'need_upload_table' add 'fileLastModified' long DEFAULT '0'");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A downgrade or an unchanged version returns without altering anything.
		if (oldVersion >= newVersion) {
			return;
		}

		// Case 1 falls through into default, which only breaks, so v1to2 runs once; an old version
		// of 0 skips every migration.
		switch (oldVersion) {
		case 1:
			v1to2(db);
		default:
			break;
		}

		GLogger.i(TAG, "oldVersion=" + oldVersion + ",newVersion=" + newVersion);
	}

}
