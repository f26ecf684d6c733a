/*
 * Answers questions about external storage. getAvailableSpace reports free bytes in a directory,
 * or a negative status code when storage is checking, unmounted, unwritable or unreadable. The
 * deprecated getExternalAltStorageDirectory looks for a second SD card. It tries a Motorola
 * storage API through reflection first, then reads dev_mount lines from vold.fstab and takes the
 * first sdcard entry whose mount point differs from primary storage. It accepts that entry only if
 * a probe file can be created there.
 */
package com.renbenix.camera360.gallery.temps;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RenbenixEnvironment {
    /**
     * Read once when the class loads; it lets the vold.fstab scan skip the primary storage mount.
     */
    private static final String EXTERNAL_STORAGE = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String TEST_FILE_NAME = "sd_test";
    private static final String VOLD_FILE_NAME = "/system/etc/vold.fstab";

    /**
     * The status codes are negative so they cannot be mistaken for a byte count.
     */
    public static final long UNAVAILABLE = -1L;
    private static final String TAG = "RenbenixEnvironment";
    /**
     * External storage state is unknown due to an ongoing checking.
     */
    public static final long PREPARING = -2L;
    public static final long UNKNOWN_SIZE = -3L;
    public static final long LOW_STORAGE_THRESHOLD = 50000000L;

    /**
     * Gets the amount of storage available in the given directory.
     *
     * @param sdDirectory The SD card directory we want to check.
     * @return The available space in bytes, UNKNOWN_SIZE if we don't know the
     * size of storage, PREPARING if the storage is not ready for use,
     * or UNAVAILABLE if it is not mounted or the directory is not writable.
     */
    public static long getAvailableSpace(String sdDirectory) {
        String state = Environment.getExternalStorageState();
        Log.d(TAG, "External storage state=" + state);
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return PREPARING;
        }

        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return UNAVAILABLE;
        }

        File dir = new File(sdDirectory);
        // Creates the directory if it is missing so a new app folder can pass. The result is
        // ignored because the isDirectory test below catches a failure.
        dir.mkdirs();

        if (!dir.isDirectory() || !dir.canWrite()) {
            return UNAVAILABLE;
        }

        try {
            // The block size is cast to long before multiplying, so the product does not overflow
            // int. For example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000, which is more
            // than the int maximum.
            StatFs stat = new StatFs(sdDirectory);
            return stat.getAvailableBlocks()
                    * (long) stat.getBlockSize();
        } catch (Exception e) {
            Log.i(TAG, "Fail to access external storage", e);
        }
        return UNKNOWN_SIZE;
    }

    @Deprecated
    public static File getExternalAltStorageDirectory() {
        // A mounted card from the Motorola API wins, and the vold.fstab file is not read at all.
        File motoExtSDCard = getMotoExtSD();
        if(motoExtSDCard != null)   return motoExtSDCard;
        /* 如果没有找到标准的SD外置存储卡，再尝试从配置文件中尝试找到外置存储卡 */
        DataInputStream in = null;
        BufferedReader inFile = null;
        try {
            String line = null;
            File file = null;
            boolean successGet = false;
            in = new DataInputStream(new FileInputStream(VOLD_FILE_NAME));
            inFile = new BufferedReader(new InputStreamReader(in));
            while ((line = inFile.readLine()) != null) {
                if (line.startsWith("dev_mount")) {
                    // Fields are split on single spaces. For "dev_mount sdcard2 /mnt/ext:1 auto",
                    // lp[1] is "sdcard2", and splitting lp[2] on ':' leaves "/mnt/ext". Tabs or
                    // repeated spaces would shift these indices.
                    String[] lp = line.split((" "));
                    if (lp.length > 2) {
                        if (lp[1].startsWith("sdcard")
                                && !lp[2].equals(EXTERNAL_STORAGE)) {
                            String[] dev = lp[2].split(":");
                            file = new File(dev[0]);
                            if (file.exists()) {
                                successGet = isDirCanAccess(file);
                                if (successGet) {
                                    return file;
                                }
                            }
                            // 只检查第一个匹配的挂载项
                            return null;
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            GLogger.i(TAG, "Error: " + e.getMessage());
            return null;
        } catch (IOException e) {
            GLogger.i(TAG, "Error: " + e.getMessage());
            return null;
        } finally {
            if (inFile != null) {
                try {
                    inFile.close();
                } catch (IOException e) {
                    GLogger.i(TAG, "Close file error.");
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    GLogger.i(TAG, "Close file error.");
                }
            }
        }
        // Reached when the file has no dev_mount sdcard line pointing away from primary storage.
        return null;
    }

    /**
     * 尝试使用MotoEnvironment获取第二张SD卡目录
     */
    private static File getMotoExtSD() {
        File motoExtSDCard = null;
        try {
            // Both methods are static, so Method.invoke ignores the cls receiver. Any failure,
            // including a missing class, leaves the result null. A card whose reported state is
            // not mounted is also returned as null.
            Class<?> cls = Class.forName("com.motorola.android.storage.MotoEnvironment");
            Method method = cls.getMethod("getExternalAltStorageDirectory");
            Method method1 = cls.getMethod("getExternalAltStorageState");
            motoExtSDCard = (File) method.invoke(cls);
            boolean isSDMounted = Environment.MEDIA_MOUNTED.equals((String) method1
                    .invoke(cls));
            if(!isSDMounted) {
                motoExtSDCard = null;
            }
        } catch (ClassNotFoundException e) {
            GLogger.i(TAG, "Motorola api get external sdcard error.");
        } catch (NoSuchMethodException e) {
            GLogger.i(TAG, "Motorola api get external sdcard error.");
        } catch (IllegalAccessException e) {
            GLogger.i(TAG, "Motorola api get external sdcard error.");
        } catch (InvocationTargetException e) {
            GLogger.i(TAG, "Motorola api get external sdcard error.");
        } catch (IllegalArgumentException e) {
            GLogger.i(TAG, "Motorola api get external sdcard error.");
        } catch (Exception e) {
            GLogger.i(TAG, "Motorola api get external sdcard error.");
        }
        return motoExtSDCard;
    }


    /**
     * Writability is judged by creating and deleting a probe file. createNewFile returns false if
     * the file already exists, so a leftover sd_test makes the directory count as inaccessible. An
     * IOException also gives false.
     */
    private static boolean isDirCanAccess(File testDir) {
        File mWritableFile = new File(testDir.getAbsolutePath()
                + File.separator + TEST_FILE_NAME);

        boolean canCreateFile = false;
        try {
            canCreateFile = mWritableFile.createNewFile();
            if (canCreateFile) {
                mWritableFile.delete();
            }
        } catch (IOException e) {

        }

        return canCreateFile;
    }
}
