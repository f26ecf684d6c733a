/*
 * Works like SQLiteOpenHelper but opens the database at the given file path and creates its parent
 * directory first. getWritableDatabase opens or creates the file, runs onCreate or onUpgrade in
 * one transaction when the stored version differs, calls onOpen and caches the handle.
 * getReadableDatabase returns the cached handle, otherwise tries a writable open and falls back to
 * a read-only open if that throws. close, getReadableDatabase and getWritableDatabase synchronize
 * on the helper, and mIsInitializing makes them reject calls made while an open is in progress.
 */
package com.renbenix.camera360.save.sandbox;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;

public abstract class SQLiteOpenHelperForSD extends SQLiteOpenHelper {
	/**
	 * Logs are tagged with SQLiteOpenHelper's simple name, not this class's name.
	 */
	private static final String TAG = SQLiteOpenHelper.class.getSimpleName();

	private final String mName;
	private final CursorFactory mFactory;
	private final int mNewVersion;

	private boolean mIsInitializing = false;
	private SQLiteDatabase mDatabase = null;

	public SQLiteOpenHelperForSD(String name, CursorFactory factory, int version) {
		super(PgCameraApplication.getAppContext(), name, factory, version);
		// Version 0 marks a fresh database in getWritableDatabase and triggers onCreate, so 0 is
		// rejected as a target version.
		if (version < 1)
			throw new IllegalArgumentException("Version must be >= 1, was " + version);

		mName = name;
		mFactory = factory;
		mNewVersion = version;
		// name must have a directory part, because createFile dereferences its parent.
		createFile(name);
	}

	@SuppressLint("SdCardPath")
	private void createFile(String name) {
		// Creates the database file's directory up front; a failure here is only logged.
		File file = new File(name).getParentFile();
		if (!file.exists()) {
			if (!file.mkdirs()) {
				GLogger.e(TAG, "Create dir failed!");
			}
		}
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public void onOpen(SQLiteDatabase db) {
	}

	public void close() {
		synchronized (this) {
			// Closing from inside onCreate, onUpgrade or onOpen is refused.
			if (mIsInitializing)
				throw new IllegalStateException("Closed during initialization");

			if (mDatabase != null && mDatabase.isOpen()) {
				mDatabase.close();
				mDatabase = null;
			}
		}
	}

	public SQLiteDatabase getReadableDatabase() {
		synchronized (this) {
			if (mDatabase != null && mDatabase.isOpen()) {
				return mDatabase;
			}

			if (mIsInitializing) {
				throw new IllegalStateException("getReadableDatabase called recursively");
			}

			try {
				return getWritableDatabase();
			} catch (SQLiteException e) {
				// An in-memory database has no file to reopen read-only, so the error is rethrown.
				if (mName == null)
					throw e;
				e.printStackTrace();
				GLogger.e(TAG, "Couldn't open " + mName + " for writing (will try read-only):");
			}

			// Writable open failed: fall back to opening the file directly
			SQLiteDatabase db = null;
			try {
				mIsInitializing = true;
				db = SQLiteDatabase.openDatabase(mName, mFactory, SQLiteDatabase.OPEN_READONLY);
				// A read-only handle cannot run onCreate or onUpgrade, so any version mismatch
				// aborts the fallback.
				if (db.getVersion() != mNewVersion) {
					throw new SQLiteException("Can't upgrade read-only database from version " + db.getVersion()
							+ " to " + mNewVersion + ": " + mName);
				}
				onOpen(db);
				GLogger.w(TAG, "Opened " + mName + " in read-only mode");
				mDatabase = db;
				return mDatabase;
			} finally {
				mIsInitializing = false;
				// The handle is closed here only when it was not cached, that is, when the version
				// check or onOpen threw.
				if (db != null && db != mDatabase && db.isOpen())
					db.close();
			}
		}
	}

	public SQLiteDatabase getWritableDatabase() {
		synchronized (this) {
			// A cached read-only handle is not reused here; a new writable handle replaces it.
			if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
				return mDatabase;
			}

			if (mIsInitializing) {
				throw new IllegalStateException("getWritableDatabase called recursively");
			}

			boolean success = false;
			SQLiteDatabase db = null;
			try {
				mIsInitializing = true;
				if (mName == null) {
					db = SQLiteDatabase.create(null);
				} else {
					db = SQLiteDatabase.openOrCreateDatabase(mName, mFactory);
				}
				int version = db.getVersion();
				// Example: stored version 0 runs onCreate and sets the new version. Stored 2 with
				// new 3 runs onUpgrade(2, 3) and sets 3. Stored 4 with new 3 runs neither
				// callback, leaves 4, and repeats this check on every open.
				if (version != mNewVersion) {
					db.beginTransaction();
					try {
						if (version == 0) {
							onCreate(db);
						} else {
							if (mNewVersion > version) {
								onUpgrade(db, version, mNewVersion);
							}
						}
						if (mNewVersion > version) {
							db.setVersion(mNewVersion);
						}
						db.setTransactionSuccessful();
					} finally {
						// If a callback throws, the transaction ends without success and rolls
						// back, and success stays false, so the handle is closed below.
						db.endTransaction();
					}
				}
				onOpen(db);
				success = true;
				return db;
			} finally {
				mIsInitializing = false;
				if (success) {
					// Any previously cached handle, such as a read-only one, is closed before the
					// new one replaces it; errors there are only printed.
					if (mDatabase != null) {
						try {
							mDatabase.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					mDatabase = db;
				} else {
					if (db != null && db.isOpen())
						db.close();
				}
			}
		}
	}
}
