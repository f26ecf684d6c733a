/*
 * Holds fixed storage paths under a Camera360 folder on external storage, plus static helpers that
 * read a whole file into bytes, write bytes to a path, delete a file or directory tree, and gzip a
 * log file. The gzip helper takes both file names relative to the app's private files directory.
 * It first checks the log's size against a threshold read from camera preferences, then compresses
 * it, reads the result back, and reports success if the output file exists. The static block runs
 * on first use of the class and resolves the system photo path.
 */
package com.renbenix.lib.util;

import android.content.Context;
import android.os.Environment;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Android文件管理类.
 *
 */
@Deprecated
public class FileTool {

    private static final String TAG = "FileTool";
    /**
     * 存储文件路径.
     */
    public static final String CAMERA360_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Camera360";
    public static final String TEMP_DATA = CAMERA360_ROOT + "/TempData";

    public static final String TEMP_DATA_WELCOME = TEMP_DATA + "/welcome/";
    public static final String TEMP_DATA_FRONT_PIC = TEMP_DATA + "/front_pic";
    public static final String TEMP_DATA_FRONT_PIC_MIRROR = TEMP_DATA + "/front_pic_mirror";
    public static final String SAND_BOX = CAMERA360_ROOT + "/TempData/.sandbox";

    public static final String TEMP_PUZZLE_SPLICE = TEMP_DATA + "/spliceTemp.jpg";
    public static final String TEMP_PUZZLE_SPLICE_PREV = TEMP_DATA + "/splicePrevTemp.jpg";
    public static final String TEMP_PUZZLE_TEMPLATE_PREV = TEMP_DATA + "/template_prev_temp.jpg";
    public static final String TEMP_PUZZLE_TEMPLATE_SAVED = TEMP_DATA + "/template_big_saved.jpg";

    public static final String SYSTEM_PHOTO_PATH;

    static {
        SYSTEM_PHOTO_PATH = GAdapter.getSystemPhotoPath();

        File dest = new File(SYSTEM_PHOTO_PATH);
        // The directory is created only if it is missing; a failed mkdirs is only logged, and the
        // constant keeps its value either way.
        if (!dest.exists() && !dest.mkdirs()) {
            GLogger.e("", "Create dir failed!");
        }
    }

    /**
     * 得到某个文件的byte流数据.
     *
     * @param path 文件路径
     * @return byte[]
     */
    public static byte[] getByteFromPath(String path) {
        int n;
        // The file is read in 1024-byte chunks into the buffer stream; on a missing file or read
        // error the trace is printed and whatever was buffered is returned, so failure yields an
        // empty or partial array, not null.
        byte[] by = new byte[1024];
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            while ((n = in.read(by)) != -1) {
                byteStream.write(by, 0, n);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            by = byteStream.toByteArray();
            try {
                byteStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return by;
    }

    /**
     * Returns false without writing anything when the source is missing or too small; I/O errors
     * while opening, compressing or reading back propagate as IOException.
     */
    public static boolean getGzipFromDataFile(Context context, String logFileNameOri, String logFileName) throws IOException {

        File filerootpath = context.getFilesDir();
        String pathTxt = filerootpath.getPath()+File.separator+logFileNameOri;
        File file = new File(pathTxt);
        if(!file.exists()){
            GLogger.i("FileTool","file not exists");
            return false;
        }

        boolean flag = logFileSizeBigEnough(file);
        if (!flag) {
            GLogger.i("FileTool", "logfile is not big enough");
            return false;
        }


        String pathOut = filerootpath.getPath()+File.separator+logFileName;
        BufferedReader in = new BufferedReader(
                new InputStreamReader(
                        new FileInputStream(pathTxt),
                        "UTF-8"));
        try {
            BufferedOutputStream out = new BufferedOutputStream(
                    new GZIPOutputStream(
                            new FileOutputStream(pathOut)));
            try {
                int c;
                System.out.println("开始写压缩文件...");
                // Characters are read one at a time, and a high surrogate is joined with the
                // following char so the pair is UTF-8 encoded as one code point; encoded alone, a
                // surrogate would be replaced rather than encoded.
                while((c = in.read()) != -1){
                    String s = String.valueOf((char)c);
                    if (Character.isHighSurrogate((char) c)) {
                        int c2 = in.read();
                        if (c2 != -1) {
                            s += (char) c2;
                        }
                    }
                    byte[] b = s.getBytes("UTF-8");
                    out.write(b);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }

        // The compressed file is decompressed and printed line by line to standard output, so a
        // corrupt gzip stream surfaces as an IOException before success is reported.
        System.out.println("开始读压缩文件...");
        BufferedReader in2 = new BufferedReader(
                new InputStreamReader(
                        new GZIPInputStream(
                                new FileInputStream(pathOut)),"UTF-8"));
        try {
            String s;
            while((s = in2.readLine()) != null){
                System.out.println(s);
            }
        } finally {
            in2.close();
        }

        File fileOut = new File(pathOut);
        if(fileOut.exists()) {
            GLogger.i("gzip", "OK");
            return true;
        }
        return false;
    }

    private static boolean logFileSizeBigEnough(File logfile) {
        boolean needUpload = false;
        // The threshold is in kilobytes; with the default 2.0, the check below requires more than
        // 2048 bytes.
        float uploadFileSize = PGCameraPreferences.get().getFloat("pref_key_upload_file_size", 2.0f);
        int logFileSize = 0;
        try {
            FileInputStream fis = new FileInputStream(logfile);
            // For a freshly opened stream on a regular file, available() gives the bytes left,
            // which is the file length.
            logFileSize = fis.available();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        GLogger.i("FeedbackManager", "----------------------------------> uploadFileSize: " + uploadFileSize);
        GLogger.i("FeedbackManager", " log file size: " + logFileSize);

        // The comparison is strict: with a threshold of 2.0, a 2048-byte file returns false and a
        // 2049-byte file returns true.
        if (logFileSize > uploadFileSize * 1024) {
            GLogger.i("FeedbackManager", "----------------------------------> uploadFile ");
            needUpload = true;
        }
        return needUpload;
    }

    /**
     * 写文件的方法.
     *
     * @param byteSouce 源byte数组
     * @param path      最终路径
     * @return boolean
     * @throws FileNotFoundException
     */
    public static boolean write(byte[] byteSouce, String path) throws FileNotFoundException {
        boolean result;
        result = true;
        // Opening happens outside the try, so a path that cannot be opened throws
        // FileNotFoundException instead of returning false; an existing file is truncated.
        FileOutputStream output = new FileOutputStream(path);
        try {
            output.write(byteSouce);
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Deletes recursively, depth first; a path that does not exist counts as success.
     */
    public static boolean delete(String path) {
        boolean result = true;
        File destFile = new File(path);
        if (!destFile.exists()) {
            return true;
        }
        if (destFile.isDirectory()) {
            // listFiles returns null when the directory cannot be listed; its contents are then
            // skipped, and deleting the directory itself will likely fail.
            File[] children = destFile.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        // Results are combined with AND, so one failure makes the overall result
                        // false but deletion of the remaining children continues.
                        result &= delete(child.getAbsolutePath());
                    } else {
                        result &= child.delete();
                    }
                }
            }
        }
        // The target is deleted last, after its children, because File.delete fails on a non-empty
        // directory.
        result &= destFile.delete();

        return result;
    }

}
