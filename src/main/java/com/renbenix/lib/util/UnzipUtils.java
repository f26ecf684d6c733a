/*
 * Extracts every entry of a ZIP file beneath a target folder. unzip walks the entries of one
 * ZipInputStream in order, rejects names with a ".." segment, and creates folders for folder
 * entries through dirChecker. Each file entry is written to a temporary file in the target folder
 * and then renamed into place. The first bad name or failed folder, copy or rename stops
 * extraction with an IOException, and entries already extracted stay on disk.
 */
package com.renbenix.lib.util;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtils {
    private static final String TAG = UnzipUtils.class.getSimpleName();

    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Returns true if the folder already exists, otherwise the mkdirs result, which is false when
     * a regular file already sits at that path.
     */
    private static boolean dirChecker(String path, String dir) {
        File f = new File(path + dir);
        if (f.isDirectory() && f.exists())
            return true;
        return f.mkdirs();
    }

    // an entry name with a ".." segment would be written outside the target folder
    private static boolean isUnsafeEntry(String name) {
        // Splitting on both slash kinds rejects "a\..\b" as well as "a/../b", while "a..b" has no
        // ".." segment and passes.
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Entry names are appended to location by plain string concatenation, so location needs a
     * trailing separator: "/data/out/" plus "img/a.png" gives "/data/out/img/a.png", but
     * "/data/out" would give "/data/outimg/a.png".
     */
    public static void unzip(String zipFile, String location) throws IOException {
        ZipInputStream zin = null;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            File locationDir = new File(location);
            zin = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                GLogger.d(TAG, "Unzipping " + ze.getName());
                if (isUnsafeEntry(ze.getName())) {
                    throw new IOException("Illegal entry path=" + ze.getName());
                }
                if (ze.isDirectory()) {
                    if (!dirChecker(location, ze.getName())) {
                        throw new IOException("create folder failed,path=" + location + ze.getName());
                    }
                } else {
                    File tempFile = null;
                    BufferedOutputStream bufferOut = null;
                    try {
                        // Writing to a temp file first means a failed copy never leaves a partial
                        // file under the entry's own name, and the finally block deletes the temp
                        // file.
                        tempFile = File.createTempFile("decomp", ".tmp", locationDir);
                        bufferOut = new BufferedOutputStream(new FileOutputStream(tempFile));
                        FileUtils.copyStream(zin, bufferOut, buffer, BUFFER_SIZE);
                        zin.closeEntry();
                        File target = new File(location + ze.getName());
                        target.getParentFile().mkdirs();
                        if (!tempFile.renameTo(target)) {
                            throw new IOException("Rename file failed, path=" + tempFile.getAbsolutePath());
                        }
                        // renamed successfully, nothing left to clean up
                        tempFile = null;
                    } finally {
                        if (tempFile != null) {
                            tempFile.delete();
                        }
                        try {
                            FileUtils.close(bufferOut);
                        } catch (Exception e) {
                            GLogger.e(TAG, e);
                        }
                    }
                }
            }
        } finally {
            // Each close step has its own catch, so a failing closeEntry still lets close run, and
            // neither step replaces an exception already thrown from the loop.
            if (zin != null) {
                try {
                    zin.closeEntry();
                } catch (Exception e) {
                    GLogger.e(TAG, e);
                }
                try {
                    zin.close();
                } catch (Exception e) {
                    GLogger.e(TAG, e);
                }
            }
        }
    }

}
