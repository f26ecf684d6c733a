/*
 * Helpers that register a saved JPEG in the Android MediaStore external images table and later
 * rewrite a row's path and size; failures are logged instead of thrown.
 */
package com.renbenix.camera360.save;

import static android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.ImageColumns;

import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileTool;

import java.io.File;

public final class Storage {
    private final static String TAG = Storage.class.getSimpleName();

    /**
     * Resolved once when the class loads, from the public external DCIM directory.
     */
    public static final String DCIM = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).toString();
    public static final String DIRECTORY = DCIM + "/Camera";
    public static final String DEFALUT_DIRECTORY = FileTool.SYSTEM_PHOTO_PATH;

    /**
     * Rotation values in degrees, the unit the MediaStore ORIENTATION column holds.
     */
    public static final int ORIENTATION_ROTATE_0 = 0;
    public static final int ORIENTATION_ROTATE_90 = 90;
    public static final int ORIENTATION_ROTATE_180 = 180;
    public static final int ORIENTATION_ROTATE_270 = 270;

    private Storage() {
    }

    /**
     * Builds one MediaStore row from the file and metadata and inserts it; returns the new row's
     * Uri, or null if the insert throws.
     */
    public static Uri addImage(ContentResolver resolver, String title,
            long date, Location location, int orientation, File file) {
        // Insert into MediaStore.
    	String videoPath = file.getPath();
        String fileName = file.getName();
        long fileLength = file.length();
        GLogger.i(TAG, "Add image:" + date);

        ContentValues values = new ContentValues(9);
        values.put(ImageColumns.TITLE, title);
        values.put(ImageColumns.DISPLAY_NAME, fileName);
        values.put(ImageColumns.DATE_TAKEN, date);
        values.put(ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(ImageColumns.ORIENTATION, orientation);
        values.put(ImageColumns.DATA, videoPath);
        values.put(ImageColumns.SIZE, fileLength);
        // Latitude and longitude are written only when a location is given; otherwise the row has
        // no position.
        if (location != null) {
            values.put(ImageColumns.LATITUDE, location.getLatitude());
            values.put(ImageColumns.LONGITUDE, location.getLongitude());
        }
        
        // Catching Throwable means any insert error, not only exceptions, ends in a logged null
        // result.
        try {
        	return resolver.insert(EXTERNAL_CONTENT_URI, values);
        }  catch (Throwable e) {
            GLogger.e(TAG, "Failed to write MediaStore" + e);
        }
        return null;
    }
    
    /**
     * 更新文件信息
     */
    public static void update(File file, PhotoProcesserItem item,Context context) {
        ContentValues values = new ContentValues();
        values.put(ImageColumns.DATA, file.getAbsolutePath());
        values.put(ImageColumns.SIZE, file.length());
        try {
            // Matches rows whose DATA equals the item's destination path and points them at this
            // file's absolute path and current size; no match changes nothing.
            context.getContentResolver().update(EXTERNAL_CONTENT_URI, values, ImageColumns.DATA + "=?",
                    new String[] { item.getDestPath() });
        } catch (Exception e) {
            GLogger.e(TAG, "Failed to update MediaStore" + e);
            e.printStackTrace();
        }
    }
}
