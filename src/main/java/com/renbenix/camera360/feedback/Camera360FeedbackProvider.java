/*
 * Exposes one SQLite table, "feedback", through a content provider that answers a single URI
 * pattern under its authority. Each operation matches the URI with the static matcher and reaches
 * the database through the helper built in onCreate, so onCreate must run before any other call.
 * Writes notify observers of the request URI when rows change, and query attaches that same URI to
 * its cursor so those notices reach it. Single-row calls lock on the provider instance, while
 * bulkInsert and applyBatch group their writes in one transaction.
 */
package com.renbenix.camera360.feedback;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;

public class Camera360FeedbackProvider extends ContentProvider {

    public static final String FEEDBACK_TABLE_NAME = "feedback";

    private static final int URL_CAMER360_FEEDKBACK = 1;

    private static final UriMatcher sURLMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    static {
        sURLMatcher.addURI("com.renbenix.camera360.crab.feedback", "c360_feedback", URL_CAMER360_FEEDKBACK);
    }

    private SQLiteOpenHelper mOpenHelper;

    /**
     * Sets the table and adds a filter on type only when count is non-zero, so "count" 2 appends
     * "type=2"; query passes 0, which leaves every row eligible.
     */
    private void constructQueryForCamera360Photo(
            SQLiteQueryBuilder qb, int count) {
        qb.setTables(FEEDBACK_TABLE_NAME);
        if(count != 0)
            qb.appendWhere("type=" + count);
    }

    @Override
    public int bulkInsert(Uri arg0, ContentValues[] arg1) {
        int count = 0;
        // A URI that does not match inserts nothing and returns 0.
        switch (sURLMatcher.match(arg0)) {
            case URL_CAMER360_FEEDKBACK:
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    count = arg1.length;
                    for (int i = 0; i < count; i++) {
                        // SQLiteDatabase.insert returns -1 on failure; throwing here skips
                        // setTransactionSuccessful, so endTransaction rolls back every row already
                        // inserted in this call.
                        if(db.insert(FEEDBACK_TABLE_NAME, null, arg1[i]) < 0) {
                            throw new RuntimeException("\u63d2\u5165\u6570\u636e\u65f6\u5931\u8d25\u4e86");
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // An empty array returns 0 and sends no change notice.
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(arg0, null);
                }
                break;
            default:
        }
        return count;
    }

    @Override
    public int delete(Uri arg0, String arg1, String[] arg2) {
        synchronized (this) {
            int result = 0;
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();

            switch (sURLMatcher.match(arg0)) {
                case URL_CAMER360_FEEDKBACK:
                    // Returns the number of rows removed by the caller's selection; an unmatched
                    // URI leaves it at 0, so no notice is sent.
                    result = db.delete(FEEDBACK_TABLE_NAME, arg1, arg2);
                    break;
            }
            if (result > 0) {
                getContext().getContentResolver().notifyChange(arg0, null);
            }
            return result;
        }
    }

	@Override
	public String getType(Uri arg0) {
		return null;
	}

    @Override
    public Uri insert(Uri arg0, ContentValues arg1) {
        synchronized (this) {
            long result = 0;
            String tableName = "";
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();

            switch (sURLMatcher.match(arg0)) {
            case URL_CAMER360_FEEDKBACK:
                tableName = FEEDBACK_TABLE_NAME;
                break;
            }
            // Returns the new row id, or -1 on failure; only a positive id counts as success
            // below.
            result = db.insert(tableName, null, arg1);
            if (result > 0) {
                getContext().getContentResolver().notifyChange(arg0, null);
            }
            // On success returns the request URI, not a URI for the new row; otherwise null.
            return result > 0 ? arg0 : null;
        }
    }

    @Override
    public boolean onCreate() {
        synchronized (this) {
            // SQLiteOpenHelper opens the database lazily on the first get*Database call, so
            // creating it here is cheap; returning true reports a successful start.
            mOpenHelper = new Camera360FeedbackDataseHelper(getContext());
        }
        return true;
    }

    @Override
    public Cursor query(Uri arg0, String[] arg1, String arg2, String[] arg3,
            String arg4) {
        synchronized (this) {
            Cursor result = null;
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            switch (sURLMatcher.match(arg0)) {
            case URL_CAMER360_FEEDKBACK:
                constructQueryForCamera360Photo(qb, 0);

                SQLiteDatabase db = mOpenHelper.getReadableDatabase();

                // Grouping and having are not supported; only the caller's projection, selection,
                // arguments and sort order reach the query.
                result = qb.query(db, arg1, arg2, arg3, null, null, arg4);

                if (result != null) {
                    // Binding the cursor to the request URI lets the notifyChange calls in the
                    // write methods tell it that its data is stale.
                    result.setNotificationUri(getContext().getContentResolver(),
                            arg0);
                }
                break;
            }
            return result;
        }
    }

    @Override
    public int update(Uri arg0, ContentValues arg1, String arg2, String[] arg3) {
        synchronized (this) {
            String tableName = "";
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            int result = 0;

            switch (sURLMatcher.match(arg0)) {
            case URL_CAMER360_FEEDKBACK:
                tableName = FEEDBACK_TABLE_NAME;
                break;
            }
            // Returns the number of rows changed; notification follows only when it is above 0.
            result = db.update(tableName, arg1, arg2, arg3);
            if (result > 0) {
                getContext().getContentResolver().notifyChange(arg0, null);
            }
            return result;
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        ContentProviderResult[] results = null;
        db.beginTransaction();
        try {
            // The base applyBatch runs each operation through this provider's insert, update or
            // delete, which write through the same helper database, so an exception skips
            // setTransactionSuccessful and rolls the whole batch back.
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            // One notice for CONTENT_URI covers the whole batch, instead of one per operation.
            getContext().getContentResolver().notifyChange(Camera360FeedbackDatabaseField.CONTENT_URI, null);
        } finally {
            db.endTransaction();
        }
        return results;
    }

}
