/*
 * Wraps one C360Photo row as a local media item, filled either from a cursor already on the row,
 * as C360Album.getMediaItem passes it, or by querying the provider for the row whose SAVE_PATH
 * equals the path id.
 */
package com.renbenix.camera360.gallery.data;

import android.database.Cursor;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.gallery.data.model.C360Photo;

/**
 * A photo of this app (a row of C360Photo); its effect and description come from the row.
 */
public class C360Image extends LocalMediaItem {
    /**
     * loadFromCursor reads these by index and C360Album reads 1 and 2 when it builds paths, so the
     * order must stay; DIRECT at 5 is not read here.
     */
    public static final String[] PROJECTION = {
            C360Photo.ID,              // 0
            C360Photo.TOKEN_MILLIS,    // 1
            C360Photo.SAVE_PATH,       // 2
            C360Photo.WIDTH,           // 3
            C360Photo.HEIGHT,          // 4
            C360Photo.DIRECT,          // 5
            C360Photo.EFFECT_ALIAS,    // 6
            C360Photo.EFFECT_APPENDIX, // 7
            C360Photo.CAMERA_MODE      // 8
    };

    public int cameraModeIndex;

    public C360Image(PgCameraApplication application, Path path, Cursor cursor) {
        super(application, path, nextVersionNumber());
        loadFromCursor(cursor);
    }

    /**
     * Looks the photo up by its file path; the fields stay empty when it is not there.
     */
    public C360Image(PgCameraApplication application, Path path) {
        super(application, path, nextVersionNumber());
        // Set from the path first, so they keep these values when no row matches.
        filePath = path.getPathId();
        dateTakenInMs = path.getTokenMills();
        Cursor cursor = application.getContentResolver().query(C360Photo.CONTENT_URI, PROJECTION,
                C360Photo.SAVE_PATH + " = ?", new String[] {path.getPathId()}, null);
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
        dateTakenInMs = cursor.getLong(1);
        filePath = cursor.getString(2);
        width = cursor.getInt(3);
        height = cursor.getInt(4);
        effectName = cursor.getString(6);
        picDescribeInfo = cursor.getString(7);
        cameraModeIndex = cursor.getInt(8);
        // Derived from the taken time, not the file: 1,500,000 ms gives 1,500 s.
        dateModifiedInSec = dateTakenInMs / 1000;
    }
}
