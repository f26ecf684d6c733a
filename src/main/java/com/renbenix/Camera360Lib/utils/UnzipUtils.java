/*
 * Extracts a zip archive under a root given as a path prefix: each entry name is appended to root
 * as a string, so root normally ends with a separator. Each entry's target is first checked by
 * entryFile to lie within the extraction base; directory entries are then created by dirChecker,
 * and file entries are copied into a temp file in root and renamed onto their target. An
 * IOException is logged and rethrown as a RuntimeException, and the finally block deletes a
 * leftover temp file and closes what is still open.
 */
package com.renbenix.Camera360Lib.utils;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtils {

    private static final String TAG = UnzipUtils.class.getSimpleName();

    /**
     * Buffer size.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * 创建目录
     * @param root
     * @param name
     */
    private static void dirChecker(final String root, final String name){
        // A failed mkdirs is only logged, so extraction carries on and later file writes into that
        // directory can fail.
        File result = new File(root + name);

        if(!result.isDirectory()){
            if (!result.mkdirs()) {
                GLogger.e(TAG, "Create dir failed!");
            }
        }
    }

    /**
     * 取得条目对应的目标文件，并确认其位于解压目录之内
     * @param root
     * @param name
     */
    private static File entryFile(final String root, final String name) throws IOException {
        // The base is root itself when it ends with a separator, otherwise its parent: root
        // "/data/out" with entry "a.txt" targets "/data/outa.txt" and is checked against "/data".
        File target = new File(root + name);
        File baseDir = new File(root);
        if (!root.isEmpty() && !root.endsWith(File.separator) && !root.endsWith("/")) {
            File parent = baseDir.getAbsoluteFile().getParentFile();
            if (parent != null) {
                baseDir = parent;
            }
        }
        String base = baseDir.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        String path = target.getCanonicalPath();
        // Canonical paths resolve "..": root "/data/out/" with entry "../x" gives "/data/x", which
        // is outside "/data/out/" and throws; the base itself, as from entry "./", is accepted.
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        return target;
    }

    public static void unzip(String zipFile, String root) {
        byte[] buffer = new byte[BUFFER_SIZE];
        File file = null;
        OutputStream fout = null;
        ZipInputStream zin = null;
        FileInputStream in = null;
        File newFolder = new File(root);
        try {
            in = new FileInputStream(zipFile);
            zin = new ZipInputStream(in);
            ZipEntry entry;
            while((entry = zin.getNextEntry()) != null){
                GLogger.d(TAG, "Unzipping " + entry.getName());
                File target = entryFile(root, entry.getName());

                if(entry.isDirectory()){
                    dirChecker(root, entry.getName());
                } else {
                    // The entry is copied into a temp file first, so the target path only gets the
                    // file once the copy is complete; while file is non-null, the finally block
                    // deletes it if anything fails.
                    file = File.createTempFile("decomp", ".tmp", newFolder);
                    fout = new BufferedOutputStream(new FileOutputStream(file));
                    FileUtils.copyStream(zin, fout, buffer, BUFFER_SIZE);
                    zin.closeEntry();
                    // The stream is closed before the rename so the copied data is on disk, and
                    // fout is cleared so the finally block does not close it again.
                    fout.close();
                    fout = null;

                    // The parent of the target is created here as well, since archives may list
                    // file entries without their directory entries.
                    File parent = target.getParentFile();
                    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                        GLogger.e(TAG, "Create dir failed!");
                    }
                    if (!file.renameTo(target)) {
                        GLogger.e(TAG, "Rename file failed!");
                    }
                    file = null;
                }
            }
            zin.close();
            zin = null;
        } catch (IOException e) {
            GLogger.e(TAG, e);
            throw new RuntimeException(e);
        } finally {
            if (file != null) {
                try {
                    file.delete();
                } catch (Exception e) {
                    // Ignore.
                }
            }
            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception e) {
                    // Ignore.
                }
            }
            if (zin != null) {
                try {
                    zin.closeEntry();
                } catch (Exception e) {
                    // Ignore.
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // Ignore.
                }
            }
        }
    }
}
