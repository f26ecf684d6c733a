/*
 * Content provider for the photo table. Each call fetches the sandbox database helper and runs its
 * operation on C360Photo.TABLE without consulting the URI argument. A write that changes at least
 * one row, or an insert that succeeds, notifies observers of C360Photo.CONTENT_URI. When the
 * helper cannot be obtained, query and insert return null and delete and update return 0.
 */
package com.renbenix.camera360.gallery.data.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

/**
 * Serves C360Photo.CONTENT_URI from the sandbox database through SandBoxSql's table calls, and
 * tells the URI's observers of every change. A database that can't be opened gives no rows.
 */
public class C360PhotoProvider extends ContentProvider {
    private static final String TAG = "C360PhotoProvider";

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Logs the exception and returns null instead of throwing when getInstance fails, so each
     * caller checks for null and returns its empty result.
     */
    private static SandBoxSql sql() {
        try {
            return SandBoxSql.getInstance();
        } catch (Exception e) {
            GLogger.w(TAG, e);
            return null;
        }
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(C360Photo.CONTENT_URI, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SandBoxSql sql = sql();
        if (sql == null) return null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(C360Photo.TABLE);
        // Queries with no groupBy or having. Setting the notification URI below lets this cursor's
        // observers hear the notifyChange calls made after writes.
        Cursor cursor = sql.query(qb, projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), C360Photo.CONTENT_URI);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.camera360.photo";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SandBoxSql sql = sql();
        if (sql == null) return null;
        long id = sql.insert(C360Photo.TABLE, null, values);
        // A negative row id means the insert failed, so nothing is notified and null is returned.
        // Otherwise the id is appended, so id 5 gives CONTENT_URI followed by /5.
        if (id < 0) return null;
        notifyChange();
        return Uri.withAppendedPath(C360Photo.CONTENT_URI, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SandBoxSql sql = sql();
        if (sql == null) return 0;
        int count = sql.delete(C360Photo.TABLE, selection, selectionArgs);
        if (count > 0) notifyChange();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SandBoxSql sql = sql();
        if (sql == null) return 0;
        int count = sql.update(C360Photo.TABLE, values, selection, selectionArgs);
        if (count > 0) notifyChange();
        return count;
    }
}
