/*
 * Picks one of the two PGAlbum tables from a content URI and runs queries and writes on one SQLite
 * database, which the helper opens on first use. Query cursors watch the request URI, and each
 * write that changes rows sends a notice on that URI, so those cursors see the change. bulkInsert
 * does its rows in a single transaction.
 */
package com.renbenix.album.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Serves the PGAlbum tables from the album database. The URI's last segment names the table.
 * Rows with an id already stored replace the old row. Every change is told to the URI's
 * observers.
 */
public class PGAlbumProvider extends ContentProvider {
    private static final String DATABASE_NAME = "pgalbum.db";
    private static final int DATABASE_VERSION = 1;

    private SQLiteOpenHelper mHelper;

    /**
     * Creates both tables the first time the database file is opened.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Because photo_id is UNIQUE ON CONFLICT REPLACE, a repeated photo id deletes the old
            // row and inserts a new one, which gets a new _id.
            db.execSQL("CREATE TABLE " + PGAlbum.PGPhotoInfo.TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + PGAlbum.PGPhotoInfo.PHOTO_KEY + " TEXT, "
                    + PGAlbum.PGPhotoInfo.PHOTO_ID + " TEXT UNIQUE ON CONFLICT REPLACE, "
                    + PGAlbum.PGPhotoInfo.WIDTH + " INTEGER, "
                    + PGAlbum.PGPhotoInfo.HEIGHT + " INTEGER, "
                    + PGAlbum.PGPhotoInfo.HAS_AUDIO + " INTEGER, "
                    + PGAlbum.PGPhotoInfo.AVG_COLOR + " INTEGER, "
                    + PGAlbum.PGPhotoInfo.PHOTO_CRC32 + " TEXT, "
                    + PGAlbum.PGPhotoInfo.TIMESTAMP + " INTEGER, "
                    + PGAlbum.PGPhotoInfo.DATE + " INTEGER, "
                    + PGAlbum.PGPhotoInfo.WEEK + " TEXT)");
            // The same replace rule, keyed on group_id.
            db.execSQL("CREATE TABLE " + PGAlbum.PGPhotoGroup.TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + PGAlbum.PGPhotoGroup.GROUP_ID + " TEXT UNIQUE ON CONFLICT REPLACE, "
                    + PGAlbum.PGPhotoGroup.GROUP_NAME + " TEXT, "
                    + PGAlbum.PGPhotoGroup.BEGIN_DATE + " INTEGER, "
                    + PGAlbum.PGPhotoGroup.END_DATE + " INTEGER, "
                    + PGAlbum.PGPhotoGroup.GROUP_PHOTO_CRC32S + " TEXT, "
                    + PGAlbum.PGPhotoGroup.END_TIMESTAMP + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database opens on the first read or write.
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        // A URI whose last segment is photo_info or photo_group picks that table; any other last
        // segment throws IllegalArgumentException.
        String table = uri.getLastPathSegment();
        if (PGAlbum.PGPhotoInfo.TABLE.equals(table) || PGAlbum.PGPhotoGroup.TABLE.equals(table)) {
            return table;
        }
        throw new IllegalArgumentException("unknown uri " + uri);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table(uri));
        // Selection and sort order go straight to SQLite, with no grouping or having.
        Cursor cursor = qb.query(mHelper.getReadableDatabase(), projection, selection,
                selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            // Lets the cursor hear about later writes on this URI through notifyChange.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // The type comes from the table name, for example
        // vnd.android.cursor.dir/vnd.pgalbum.photo_info.
        return "vnd.android.cursor.dir/vnd.pgalbum." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure; then no notice is sent and null is
        // returned.
        if (id < 0) return null;
        notifyChange(uri);
        // The new row's _id is appended to the request URI.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    /**
     * All rows go in one transaction and one change notice.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = table(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues cv : values) {
                // A rejected row is skipped and not counted while the rest still commit, so 10
                // rows with one rejected returns 9.
                if (db.insert(table, null, cv) >= 0) count++;
            }
            // If an insert throws, this line is never reached and endTransaction in the finally
            // block rolls back every row.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        // No notice is sent when no row matched.
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        if (count > 0) notifyChange(uri);
        return count;
    }
}
