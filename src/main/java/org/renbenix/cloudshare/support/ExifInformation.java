package org.renbenix.cloudshare.support;

import android.media.ExifInterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes a JPEG's EXIF tags by group, under their EXIF names: 0 the main image's, 1 the
 * Exif sub-directory's, 2 GPS, 3 interoperability. An upload copies a photo's tags onto its
 * shrunk copy this way.
 */
public class ExifInformation {
    private static final String[][] GROUPS = {
            {ExifInterface.TAG_IMAGE_WIDTH, ExifInterface.TAG_IMAGE_LENGTH, ExifInterface.TAG_MAKE,
                    ExifInterface.TAG_MODEL, ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME,
                    ExifInterface.TAG_SOFTWARE, ExifInterface.TAG_X_RESOLUTION,
                    ExifInterface.TAG_Y_RESOLUTION, ExifInterface.TAG_RESOLUTION_UNIT},
            {ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED,
                    ExifInterface.TAG_PIXEL_X_DIMENSION, ExifInterface.TAG_PIXEL_Y_DIMENSION,
                    ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER,
                    ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_FOCAL_LENGTH,
                    ExifInterface.TAG_FLASH, ExifInterface.TAG_WHITE_BALANCE},
            {ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
                    ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
                    ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
                    ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
                    ExifInterface.TAG_GPS_PROCESSING_METHOD},
            {ExifInterface.TAG_INTEROPERABILITY_INDEX},
    };

    /**
     * The tags of one group that the file holds.
     */
    public HashMap<String, String> loadAttributes(int group, String path) throws IOException {
        HashMap<String, String> map = new HashMap<String, String>();
        ExifInterface exif = new ExifInterface(path);
        for (String tag : GROUPS[group]) {
            String value = exif.getAttribute(tag);
            if (value != null) {
                map.put(tag, value);
            }
        }
        return map;
    }

    /**
     * Writes the tags into the JPEG file.
     */
    public void saveAttributes(HashMap<String, String> attributes, String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            exif.setAttribute(e.getKey(), e.getValue());
        }
        exif.saveAttributes();
    }
}
