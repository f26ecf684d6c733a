package com.renbenix.camera360.cloud.cropImage;

import android.content.ContentResolver;
import android.location.Location;
import android.net.Uri;

import com.renbenix.camera360.save.Storage;

import java.io.File;

/**
 * Adds an edited photo to the media store; the work is Storage.addImage's (JPEG only).
 */
public class ImageManager {

    /**
     * The new media store row, or null when it could not be written.
     */
    public static Uri addImage(ContentResolver cr, String title, long dateTaken, String mimeType,
            int orientation, File file, Location location) {
        return Storage.addImage(cr, title, dateTaken, location, orientation, file);
    }
}
