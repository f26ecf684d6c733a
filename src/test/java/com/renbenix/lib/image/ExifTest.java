/*
 * Both tests compress a blank 40×30 bitmap to JPEG, add Exif built by getDefaultPGExifData from a
 * PictureInfo with a time and location, and read the result with the app's Exif helper and with
 * Android's ExifInterface. The first test also parses the saved file into PGExifInfo, changes the
 * rotation and writes a second file with exifToJpegFile. The second test pins the default time
 * zone to check the GPS stamps.
 */
package com.renbenix.lib.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.lib.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A photo's Exif as the save writes it: rotation, time and place that any Exif reader finds, and
 * a second edit of a saved file that keeps what it does not change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExifTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void aPhotosRotationTimeAndPlaceAreWrittenAndEditedAgain() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A plain compress writes no Exif, so the next lines expect null data and orientation 0.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] jpeg = out.toByteArray();
        assertTrue(Exif.isJpeg(jpeg));
        assertNull(Exif.getExifData(jpeg));
        assertEquals(0, Exif.getOrientation(jpeg));

        PictureInfo picture = new PictureInfo();
        long taken = 1700000000000L;
        picture.setTakenTime(taken);
        PGLocation place = new PGLocation("gps");
        place.setLatitude(31.5);
        place.setLongitude(-121.25);
        picture.setLocation(place);
        // The 90 passed here is the rotation, which getOrientation reads back in degrees.
        byte[] photo = Exif.exifToJpegData(jpeg, Exif.getDefaultPGExifData(picture, 90));
        assertEquals(90, Exif.getOrientation(photo));

        File first = mTmp.newFile("first.jpg");
        FileUtils.saveFile(photo, first.getPath());
        ExifInterface read = new ExifInterface(first.getPath());
        // In the Exif standard, orientation value 6 means the image is rotated 90 degrees
        // clockwise.
        assertEquals("6", read.getAttribute(ExifInterface.TAG_ORIENTATION));
        // SimpleDateFormat uses the default time zone, so DateTimeOriginal is expected in local
        // time.
        assertEquals(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(taken)),
                read.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
        float[] latLong = new float[2];
        assertTrue(read.getLatLong(latLong));
        // The 1e-4 tolerance allows for the float result that ExifInterface builds from the stored
        // degree, minute and second values.
        assertArrayEquals(new float[] {31.5f, -121.25f}, latLong, 1e-4f);

        // turned once more in the editor: the new rotation, the place kept, the pixels intact
        PGExifInfo edit = new PGExifInfo(Exif.getExifData(first.getPath()));
        // Only the orientation is changed. The location parsed from the first file stays in the
        // data that is written again.
        edit.setOrientation(180);
        File second = new File(mTmp.getRoot(), "second.jpg");
        // The first file is the source and is left as it is; the result goes to a new file.
        Exif.exifToJpegFile(first.getPath(), second.getPath(), edit.getExifData());
        assertEquals(180, Exif.getOrientation(FileUtils.getFileData(second)));
        assertTrue(new ExifInterface(second.getPath()).getLatLong(latLong));
        assertEquals(31.5f, latLong[0], 1e-4f);
        // A decoded width of 40 shows that the pixels survived the rewrite.
        assertEquals(40, BitmapFactory.decodeFile(second.getPath()).getWidth());
    }

    @Test
    public void theGpsDateIsTheFixsUtcDate() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The default zone is saved here and restored in finally, so other tests keep their own
        // zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // 2023-11-14 22:13:20 UTC, already the 15th in Shanghai
            PictureInfo picture = new PictureInfo();
            picture.setTakenTime(1700000000000L);
            PGLocation place = new PGLocation("gps");
            place.setLatitude(31.5);
            place.setLongitude(121.25);
            place.setTime(1700000000000L);
            picture.setLocation(place);
            File file = mTmp.newFile("gps.jpg");
            FileUtils.saveFile(Exif.exifToJpegData(out.toByteArray(), Exif.getDefaultPGExifData(picture, 0)), file.getPath());
            ExifInterface read = new ExifInterface(file.getPath());
            // Shanghai is UTC+8, where the local date is already the 15th. The expected 22:13:20
            // on the 14th shows that the GPS stamps are written in UTC.
            assertEquals("22:13:20", read.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));
            assertEquals("2023:11:14", read.getAttribute(ExifInterface.TAG_GPS_DATESTAMP));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
