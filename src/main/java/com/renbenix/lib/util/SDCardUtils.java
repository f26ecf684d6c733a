/*
 * Finds or creates a per-app directory on external storage and can empty it again. getSDCardDir
 * tries Context.getExternalFilesDir through reflection, builds
 * Android/data/<package>/files/<dirName> under the external root when that call throws, then scans
 * fixed alternate mounts, and creates whatever directory it settles on. clearSDDir relies on it to
 * locate the directory to delete.
 */
package com.renbenix.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class SDCardUtils {
    private static final String TAG = SDCardUtils.class.getSimpleName();

    /**
     * Tried in this order only when the main lookup yields no directory; lint's hard-coded path
     * warning is suppressed for them.
     */
    @SuppressLint("SdCardPath")
    private static final String[] ALTERNATE_SDCARD_MOUNTS = new String[]{
            "/emmc", "/sdcard/ext_sd", "/sdcard-ext", "/sdcard/sd", "/sdcard/sdcard"
    };

    /**
     * Read once when the class loads, so getSDCardPath reports the directory as it was then.
     */
    public static final File EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory();

    private static final String EXT_STORAGE_ROOT_PREFIX = "/Android/data/";
    private static final String EXT_STORAGE_ROOT_SUFFIX = "/files/";

    private SDCardUtils() {
    }

    /**
     * Gives file/Android/data/<package name>/files/<dirName>.
     */
    private static File buildDirPath(Context context, File file,
            String dirName) {
        StringBuilder builder = new StringBuilder();
        builder.setLength(0);
        builder.append(EXT_STORAGE_ROOT_PREFIX).
                append(context.getPackageName()).append(EXT_STORAGE_ROOT_SUFFIX).append(dirName);
        return new File(file, builder.toString());
    }

    public static void clearSDDir(Context context, String dirName){
        // getSDCardDir creates the directory if missing, so clearing can first make an empty one;
        // null means none could be found or made.
        File dir = getSDCardDir(context, dirName);
        if (dir == null) {
            return;
        }
        // Only direct children are deleted; a non-empty subdirectory fails and is logged, and then
        // the directory's own delete below fails too.
        for (File file : dir.listFiles()) {
            boolean deleted = file.delete();
            if (!deleted) {
                GLogger.e(TAG, "Delete file failed!");
            }
        }
        boolean deleted = dir.delete();
        if (!deleted) {
            GLogger.w(TAG, "Delete file failed!");
        }
    }

    /**
     * 获得对应SDCard上的目录，目录不存在时会创建，获取或创建失败返回null
     */
    public static File getSDCardDir(Context context, String dirName) {
        File sdCardDir = null;
        // 如果SDcard能用的，就先使用反射API来获取path,如果不能，那么就使用Android默认的方式来获取sd
        boolean hasSDCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (hasSDCard) {
            try {
                // getExternalFilesDir can return null when storage is unavailable; that null falls
                // through to the alternate mount scan.
                Method method = Context.class.getMethod("getExternalFilesDir", String.class);
                sdCardDir = (File) method.invoke(context, dirName);
            } catch (NoSuchMethodException e) {
                // 如果没有指定目录的接口，就转向指定目录
                sdCardDir = buildDirPath(context, Environment.getExternalStorageDirectory(),
                        dirName);
            } catch (IllegalArgumentException e) {
                // Every reflection failure takes the same fallback under the primary external
                // storage directory.
                sdCardDir = buildDirPath(context, Environment.getExternalStorageDirectory(),
                        dirName);
            } catch (IllegalAccessException e) {
                sdCardDir = buildDirPath(context, Environment.getExternalStorageDirectory(),
                        dirName);
            } catch (InvocationTargetException e) {
                sdCardDir = buildDirPath(context, Environment.getExternalStorageDirectory(),
                        dirName);
            }
        }

        // 遍历ALTERNATE_SDCARD_MOUNTS，找到一个可读写的目录，信任这个地址
        if (sdCardDir == null) {
            // The first mount that exists as a readable, writable directory wins; if none does,
            // the result stays null.
            for (int i = 0; i < ALTERNATE_SDCARD_MOUNTS.length; i++) {
                File f = new File(ALTERNATE_SDCARD_MOUNTS[i]);
                if (f.exists() && f.isDirectory() && f.canRead() && f.canWrite()) {
                    sdCardDir = buildDirPath(context, f, dirName);
                    break;
                }
            }
        }

        // A path that already exists is returned as is; mkdirs failing turns the whole result into
        // null.
        if (sdCardDir != null && !sdCardDir.exists()) {
            boolean success = sdCardDir.mkdirs();
            if (!success) {
                sdCardDir = null;
            }
        }

        return sdCardDir;
    }

    /**
     * 外部存储是否存在
     */
    public static boolean hasSDCard() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a read-only mount reports false.
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 返回外部存储路径，如果有的话
     */
    public static String getSDCardPath() {
        if (hasSDCard() && EXTERNAL_STORAGE_DIRECTORY != null) {
            return EXTERNAL_STORAGE_DIRECTORY.getPath();
        } else {
            return null;
        }
    }

}
