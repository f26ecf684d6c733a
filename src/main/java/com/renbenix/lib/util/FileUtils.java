package com.renbenix.lib.util;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * File helpers: folders, copying, whole-file reads and writes (text in UTF-8).
 */
public final class FileUtils {

    private static final int BUFFER_SIZE = 8192;

    private FileUtils() {
    }

    /**
     * Makes the folder (and its parents) if it is missing.
     *
     * @return true when the folder exists afterwards
     */
    public static boolean checkFolder(File folder) {
        if (folder == null) {
            return false;
        }
        if (folder.isDirectory()) {
            return true;
        }
        return folder.mkdirs() || folder.isDirectory();
    }

    public static boolean checkFolder(String folder) {
        return folder != null && checkFolder(new File(folder));
    }

    /**
     * Puts an empty ".nomedia" file in the folder, so the media scanner leaves it out.
     */
    public static void checkNomediaFile(String folder) throws IOException {
        if (!checkFolder(folder)) {
            return;
        }
        File nomedia = new File(folder, ".nomedia");
        if (!nomedia.exists()) {
            nomedia.createNewFile();
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     *
     * @return true when nothing is left at that path
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    public static void copySingleFile(String src, String dst) throws IOException {
        copySingleFile(new File(src), new File(dst));
    }

    /**
     * Copies src over dst, making dst's folder when needed.
     */
    public static void copySingleFile(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null) {
            checkFolder(parent);
        }
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            copyStream(in, out);
        } finally {
            close(in);
            close(out);
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        copyStream(in, out, new byte[BUFFER_SIZE], BUFFER_SIZE);
    }

    /**
     * Copies the rest of in to out, reading at most size bytes at a time into buffer.
     */
    public static void copyStream(InputStream in, OutputStream out, byte[] buffer, int size) throws IOException {
        int n;
        while ((n = in.read(buffer, 0, size)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    public static String getFileContent(File file) throws IOException {
        return new String(getFileData(file), "UTF-8");
    }

    public static byte[] getFileData(String path) throws IOException {
        return getFileData(new File(path));
    }

    public static byte[] getFileData(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return getStreamData(in);
        } finally {
            close(in);
        }
    }

    /**
     * Reads the stream to its end; the caller closes it.
     */
    public static byte[] getStreamData(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        return out.toByteArray();
    }

    /**
     * Replaces the file's content with the text.
     */
    public static void writeFileContent(File file, String content) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            checkFolder(parent);
        }
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            writer.write(content);
        } finally {
            close(writer);
        }
    }

    /**
     * Writes the bytes to path, replacing the file; a missing folder is created.
     */
    public static void saveFile(byte[] data, String path) throws IOException {
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (parent != null) {
            checkFolder(parent);
        }
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(data);
        } finally {
            close(out);
        }
    }

    /**
     * Compresses the bitmap to path: PNG for a ".png" path, JPEG otherwise. The folder must exist
     * already.
     *
     * @param quality 0..100
     * @return false for a null path or bitmap, or a missing folder; true when written
     * @throws IllegalArgumentException for a quality outside 0..100
     */
    public static boolean saveBitmap(String path, Bitmap bitmap, int quality) throws IOException {
        if (quality < 0 || quality > 100) {
            throw new IllegalArgumentException("quality must be 0..100: " + quality);
        }
        if (path == null || bitmap == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent == null || !parent.isDirectory()) {
            return false;
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = new FileOutputStream(file);
        try {
            return bitmap.compress(format, quality, out);
        } finally {
            close(out);
        }
    }

    /**
     * Number of lines in a text file.
     */
    public static int getLineNumber(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            int count = 0;
            while (reader.readLine() != null) {
                count++;
            }
            return count;
        } finally {
            close(reader);
        }
    }
}
