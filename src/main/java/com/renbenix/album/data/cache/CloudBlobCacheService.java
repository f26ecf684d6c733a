/*
 * Keeps small cloud images as files on disk so they need not be fetched again. Each file is named
 * from the item path, the time-modified key and the image type, so a write and a later read with
 * the same three values meet in one file, and a changed key or type looks for a different file.
 * Reads fill the caller's reusable buffer, and failures show only as a false result or a log line.
 */
package com.renbenix.album.data.cache;

import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.utils.BytesBufferPool;
import com.renbenix.album.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The disk cache of the cloud photos' small images: one file per item path, time-modified key
 * and image type, under the application's cache folder. A changed key misses the old entry.
 */
public class CloudBlobCacheService {
    private static final String TAG = "CloudBlobCacheService";
    private final File mDir;

    public CloudBlobCacheService(PGAlbumApp application) {
        mDir = new File(application.getAndroidContext().getCacheDir(), "cloud_thumbs");
    }

    /**
     * The key "/cloud/image/item/42+1500+2" is 27 characters long, so its file name is the hex of
     * the key's hash followed by "_27". Keys that share a hash but differ in length get different
     * file names.
     */
    private File fileFor(MediaPath path, String timeModified, int type) {
        String key = path + "+" + timeModified + "+" + type;
        return new File(mDir, Integer.toHexString(key.hashCode()) + "_" + key.length());
    }

    /**
     * Reads a cached image into the buffer (growing it when needed); false on a miss.
     */
    public boolean getImageData(MediaPath path, String timeModified, int type,
            BytesBufferPool.BytesBuffer buffer) {
        File file = fileFor(path, timeModified, type);
        if (!file.isFile()) return false;
        FileInputStream in = null;
        try {
            // The whole file is read in one go, so the buffer is replaced by a larger array only
            // when the file would not fit. A buffer that is big enough is reused.
            int length = (int) file.length();
            if (buffer.data.length < length) buffer.data = new byte[length];
            in = new FileInputStream(file);
            int read = 0;
            while (read < length) {
                int n = in.read(buffer.data, read, length - read);
                if (n < 0) break;
                read += n;
            }
            buffer.offset = 0;
            buffer.length = read;
            return read == length;
        } catch (IOException e) {
            PGLog.w(TAG, "read cache failed", e);
            return false;
        } finally {
            Utils.closeSilently(in);
        }
    }

    public void putImageData(MediaPath path, String timeModified, int type, byte[] value) {
        // The cache folder is created on the first write; if it cannot be made, the image is
        // simply not cached.
        if (!mDir.isDirectory() && !mDir.mkdirs()) return;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileFor(path, timeModified, type));
            out.write(value);
        } catch (IOException e) {
            PGLog.w(TAG, "write cache failed", e);
        } finally {
            Utils.closeSilently(out);
        }
    }
}
