package com.renbenix.lib.image;

import android.os.Build;

import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.lib.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads and writes the Exif block of JPEG data. "Exif data" here is a whole APP1 segment: the
 * 0xFFE1 marker, its 2-byte length, "Exif\0\0" and the TIFF body (the form {@link PGExifInfo}
 * reads and writes).
 */
public final class Exif {

    private static final int MARKER_SOI = 0xD8;
    private static final int MARKER_APP1 = 0xE1;
    private static final int MARKER_SOS = 0xDA;
    private static final int MARKER_EOI = 0xD9;
    private static final int TAG_ORIENTATION = 0x0112;
    /**
     * "Exif" followed by two zero bytes.
     */
    private static final byte[] EXIF_ID = {0x45, 0x78, 0x69, 0x66, 0, 0};
    /**
     * Offset of the TIFF header inside the APP1 segment.
     */
    private static final int TIFF_START = 10;

    private Exif() {
    }

    /**
     * True when the data starts with a JPEG start-of-image marker.
     */
    public static boolean isJpeg(byte[] data) {
        return data != null && data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == MARKER_SOI;
    }

    /**
     * The Exif APP1 segment of the JPEG data, or null when it has none.
     */
    public static byte[] getExifData(byte[] jpeg) {
        int start = findExifSegment(jpeg);
        if (start < 0) {
            return null;
        }
        int len = 2 + (int) pack(jpeg, start + 2, 2, false);
        byte[] exif = new byte[len];
        System.arraycopy(jpeg, start, exif, 0, len);
        return exif;
    }

    /**
     * The Exif APP1 segment of a JPEG file, or null when it has none or can't be read.
     */
    public static byte[] getExifData(String path) {
        try {
            return getExifData(FileUtils.getFileData(path));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The JPEG data with its Exif segment replaced by exif (put right after the start-of-image
     * marker). Data that is not JPEG, or an empty exif, comes back unchanged.
     */
    public static byte[] exifToJpegData(byte[] jpeg, byte[] exif) {
        if (!isJpeg(jpeg) || exif == null || exif.length == 0) {
            return jpeg;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(jpeg.length + exif.length);
        out.write(jpeg, 0, 2);
        out.write(exif, 0, exif.length);
        int old = findExifSegment(jpeg);
        if (old < 0) {
            out.write(jpeg, 2, jpeg.length - 2);
        } else {
            int oldEnd = old + 2 + (int) pack(jpeg, old + 2, 2, false);
            out.write(jpeg, 2, old - 2);
            out.write(jpeg, oldEnd, jpeg.length - oldEnd);
        }
        return out.toByteArray();
    }

    /**
     * Writes the JPEG file src to dst with its Exif segment replaced by exif.
     */
    public static void exifToJpegFile(String src, String dst, byte[] exif) throws IOException {
        byte[] jpeg = FileUtils.getFileData(new File(src));
        FileUtils.saveFile(exifToJpegData(jpeg, exif), dst);
    }

    /**
     * The Exif segment of a photo taken by the app: the camera's own Exif (if any) with the
     * rotation, time, place and phone set from the picture's details.
     *
     * @param rotation the rotation a viewer must apply, in degrees
     */
    public static byte[] getDefaultPGExifData(PictureInfo info, int rotation) {
        PGExifInfo exif = new PGExifInfo(info.getExifData());
        exif.setOrientation(rotation);
        exif.setMake(Build.MANUFACTURER);
        exif.setModel(Build.MODEL);
        long time = info.getTakenTime();
        exif.setTimestamp(time > 0 ? time : System.currentTimeMillis());
        exif.setLocation(info.getLocation());
        return exif.getExifData();
    }

    /**
     * The rotation in degrees (0, 90, 180, 270) that the Exif orientation of the JPEG data asks
     * for; 0 when it has none.
     */
    public static int getOrientation(byte[] jpeg) {
        int start = findExifSegment(jpeg);
        if (start < 0) {
            return 0;
        }
        int segEnd = start + 2 + (int) pack(jpeg, start + 2, 2, false);
        int tiff = start + TIFF_START;
        if (tiff + 8 > segEnd) {
            return 0;
        }
        int order = (int) pack(jpeg, tiff, 2, false);
        boolean little;
        if (order == 0x4949) {
            little = true;
        } else if (order == 0x4D4D) {
            little = false;
        } else {
            return 0;
        }
        int ifd = tiff + (int) pack(jpeg, tiff + 4, 4, little);
        if (ifd < tiff || ifd + 2 > segEnd) {
            return 0;
        }
        int count = (int) pack(jpeg, ifd, 2, little);
        for (int i = 0; i < count; i++) {
            int entry = ifd + 2 + i * 12;
            if (entry + 12 > segEnd) {
                break;
            }
            if (pack(jpeg, entry, 2, little) == TAG_ORIENTATION) {
                return getOrientation((int) pack(jpeg, entry + 8, 2, little));
            }
        }
        return 0;
    }

    /**
     * Degrees for an Exif orientation flag (6: 90, 3: 180, 8: 270, others 0).
     */
    public static int getOrientation(int flag) {
        switch (flag) {
            case 6:
                return 90;
            case 3:
                return 180;
            case 8:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The Exif orientation flag for a rotation in degrees (90: 6, 180: 3, 270: 8, others 1).
     */
    public static int getOrientationFlag(int degrees) {
        switch (((degrees % 360) + 360) % 360) {
            case 90:
                return 6;
            case 180:
                return 3;
            case 270:
                return 8;
            default:
                return 1;
        }
    }

    /**
     * Reads length bytes at offset as an unsigned number in the given byte order.
     */
    public static long pack(byte[] data, int offset, int length, boolean littleEndian) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            int b = data[littleEndian ? offset + length - 1 - i : offset + i] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }

    /**
     * Writes the low length bytes of value at offset in the given byte order.
     */
    public static void unpack(byte[] dest, long value, int length, int offset, boolean littleEndian) {
        for (int i = 0; i < length; i++) {
            byte b = (byte) ((value >> (8 * i)) & 0xFF);
            dest[littleEndian ? offset + i : offset + length - 1 - i] = b;
        }
    }

    /**
     * The low length bytes of value in the given byte order.
     */
    public static byte[] unpack(int value, int length, boolean littleEndian) {
        byte[] b = new byte[length];
        unpack(b, value, length, 0, littleEndian);
        return b;
    }

    /**
     * Start of the Exif APP1 segment in the JPEG data, or -1.
     */
    private static int findExifSegment(byte[] jpeg) {
        if (!isJpeg(jpeg)) {
            return -1;
        }
        int pos = 2;
        while (pos + 4 <= jpeg.length) {
            if ((jpeg[pos] & 0xFF) != 0xFF) {
                return -1;
            }
            int marker = jpeg[pos + 1] & 0xFF;
            if (marker == 0xFF) {
                // fill byte
                pos++;
                continue;
            }
            if (marker == MARKER_SOS || marker == MARKER_EOI) {
                return -1;
            }
            int len = (int) pack(jpeg, pos + 2, 2, false);
            if (len < 2 || pos + 2 + len > jpeg.length) {
                return -1;
            }
            if (marker == MARKER_APP1 && len >= 2 + EXIF_ID.length && startsWith(jpeg, pos + 4, EXIF_ID)) {
                return pos;
            }
            pos += 2 + len;
        }
        return -1;
    }

    private static boolean startsWith(byte[] data, int offset, byte[] prefix) {
        for (int i = 0; i < prefix.length; i++) {
            if (data[offset + i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }
}
