package com.renbenix.camera360.gallery.data;

import android.database.Cursor;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;

import com.renbenix.camera360.PgCameraApplication;

/**
 * A photo of the system media store (another album than this app's). Album reads column 5 (the
 * taken time) and 8 (the file) of PROJECTION by index.
 */
public class Image extends LocalMediaItem {
    public static final String[] PROJECTION = {
            ImageColumns._ID,           // 0
            ImageColumns.TITLE,         // 1
            ImageColumns.MIME_TYPE,     // 2
            ImageColumns.WIDTH,         // 3
            ImageColumns.HEIGHT,        // 4
            ImageColumns.DATE_TAKEN,    // 5
            ImageColumns.DATE_MODIFIED, // 6
            ImageColumns.ORIENTATION,   // 7
            ImageColumns.DATA,          // 8
            ImageColumns.BUCKET_ID      // 9
    };

    public Image(PgCameraApplication application, Path path, Cursor cursor) {
        super(application, path, nextVersionNumber());
        loadFromCursor(cursor);
    }

    /**
     * Looks the photo up by its file path; the fields stay empty when it is not there.
     */
    public Image(PgCameraApplication application, Path path) {
        super(application, path, nextVersionNumber());
        filePath = path.getPathId();
        dateTakenInMs = path.getTokenMills();
        Cursor cursor = application.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, ImageColumns.DATA + " = ?", new String[] {path.getPathId()}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) loadFromCursor(cursor);
            } finally {
                cursor.close();
            }
        }
    }

    private void loadFromCursor(Cursor cursor) {
        id = cursor.getInt(0);
        width = cursor.getInt(3);
        height = cursor.getInt(4);
        dateTakenInMs = cursor.getLong(5);
        dateModifiedInSec = cursor.getLong(6);
        rotation = cursor.getInt(7);
        filePath = cursor.getString(8);
    }
}
