/*
 * Turns what the user picked for nearby transfer into share records for the share SDK wrapper. A
 * task's path list becomes one FILE item per path. A media content URI is instead looked up
 * through the ContentResolver, and its row id becomes a single PHOTO item. queryString is the only
 * place the provider is read. Each URI lookup makes two separate queries, one for the file path
 * column and one for the id column. Empty path lists throw, while failed URI lookups show a toast
 * or log the error and return null.
 */
package com.renbenix.camera360.nearbytransfer.wrapper.anyshare;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.lenovo.channel.base.ShareRecord;
import com.lenovo.content.base.ContentType;
import com.lenovo.sharesdk.ShareWrapper;
import com.renbenix.camera360.nearbytransfer.wrapper.NearbyTransferTask;

import java.util.ArrayList;
import java.util.List;

public class TaskConverUtils {
    private static final String TAG = TaskConverUtils.class.getSimpleName();

    /**
     * Each path is logged and wrapped as a (FILE, path) pair, so a list of three paths yields a
     * request for three records. A null or empty list throws IllegalArgumentException rather than
     * returning an empty result.
     */
    public static List<ShareRecord.ItemShareRecord> buildFilePathTask(NearbyTransferTask task, Context context) {
        List<String> list = task.pathList;
        if (list != null && list.size() > 0) {
            List<Pair<ContentType, String>> paths = new ArrayList<Pair<ContentType, String>>();
            for (String path : list) {
                Log.i(TAG, path);
                paths.add(new Pair<ContentType, String>(ContentType.FILE, path));
            }
            return ShareWrapper.getInstance().createShareRecords(paths);
        } else {
            throw new IllegalArgumentException("list is null");
        }
    }

    public static List<ShareRecord.ItemShareRecord> buildTask(NearbyTransferTask task, Context context) {
        Uri u = task.uri;
        if (u.toString().startsWith("content://media")) {
            String data = queryString(context, u, new String[]{MediaStore.Images.Media.DATA});
            String id = queryString(context, u, new String[]{MediaStore.Images.Media._ID});
            Log.d(TAG, "path = " + data + "; id = " + id);

            if (data == null) {
                Toast.makeText(context, "fetch media failed", Toast.LENGTH_LONG).show();
                return null;
            }
            if (!TextUtils.isEmpty(id)) {
                try {
                    List<Pair<ContentType, String>> ids = new ArrayList<Pair<ContentType, String>>();
                    ids.add(new Pair<ContentType, String>(ContentType.PHOTO, id));
                    return ShareWrapper.getInstance().createShareRecords(ids);
                } catch (Exception e) {
                    Log.d(TAG, String.valueOf(e.getMessage()));
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * The URI comes from the result intent's data; the return value follows loadContent, including
     * null on failure.
     */
    public static List<ShareRecord.ItemShareRecord> getSelectedItems(Context context, Intent data) {
        return loadContent(context, data.getData());
    }

    /**
     * Resolves a picked media URI to a single PHOTO record keyed by the row id, under the same
     * null-return rules as buildTask.
     */
    public static List<ShareRecord.ItemShareRecord> loadContent(Context context, Uri u) {
        if (u.toString().startsWith("content://media")) {
            String data = queryString(context, u, new String[]{MediaStore.Images.Media.DATA});
            String id = queryString(context, u, new String[]{MediaStore.Images.Media._ID});
            Log.d(TAG, "path = " + data + "; id = " + id);

            if (data == null) {
                Toast.makeText(context, "fetch media failed", Toast.LENGTH_LONG).show();
                return null;
            }
            if (!TextUtils.isEmpty(id)) {
                try {
                    List<Pair<ContentType, String>> ids = new ArrayList<Pair<ContentType, String>>();
                    ids.add(new Pair<ContentType, String>(ContentType.PHOTO, id));
                    return ShareWrapper.getInstance().createShareRecords(ids);
                } catch (Exception e) {
                    Log.d(TAG, String.valueOf(e.getMessage()));
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns column 0 of the first row, or null when the query returns no cursor, no rows, or
     * throws. The cursor is closed in finally even after a failure, and any error from close is
     * swallowed so it cannot replace the result.
     */
    private static String queryString(Context context, Uri u, String[] columns) {
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;
        String str = null;
        try {
            c = cr.query(u, columns, null, null, null);
            if (c != null && c.moveToFirst()) {
                str = c.getString(0);
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        } finally {
            if (c != null)
                try {
                    c.close();
                } catch (Exception e) {
                    //skip Cursor Exception.
                }
        }
        return str;
    }
}
