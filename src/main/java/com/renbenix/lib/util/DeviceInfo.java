/*
 * Queries device facts: whether external storage is mounted and its size, a numeric id taken from
 * the phone's device id, front-camera availability, and whether the process's shared dirty memory
 * is below the app's memory class. Each method reads the system state afresh, and none keeps state
 * between calls.
 */
package com.renbenix.lib.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.util.Random;

public class DeviceInfo {
    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasSDCard(Context context) {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public static final int SDCARD_AVAILABLE = 0;
    public static final int SDCARD_TOTAL = 1;
    public static final int SDCARD_USED = 2;

    /**
     * type selects SDCARD_AVAILABLE, SDCARD_TOTAL or SDCARD_USED, and any other value returns 0.
     * Sizes are in bytes, computed as block size times a block count.
     */
    public static long getSDCardSize(int type) {
        long size = 0;
        File path = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(path.getPath());
        long blockSize = sf.getBlockSize();
        switch (type) {
            case SDCARD_AVAILABLE:
                size = blockSize * sf.getAvailableBlocks();
                break;
            case SDCARD_TOTAL:
                size = blockSize * sf.getBlockCount();
                break;
            case SDCARD_USED:
                size = blockSize * ((long) sf.getBlockCount() - sf.getAvailableBlocks());
                break;
        }
        return size;
    }

    /**
     * A device id of 14 or more characters contributes the five characters at positions 9 to 13,
     * parsed as a number; a shorter id is parsed whole. A missing or non-numeric id, or a parse
     * result of -1, falls back to a random long.
     */
    public static long getSnrFromIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        if (tm != null) {
            imei = tm.getDeviceId();
        }
        long ret = -1;
        if (imei != null) {
            try {
                if (imei.length() >= 14) {
                    imei = imei.substring(9, 14);
                }
                ret = Long.parseLong(imei);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (ret == -1) {
            Random r = new Random();
            ret = r.nextLong();
        }
        return ret;
    }

    /**
     * Needs API 9 for Camera.getNumberOfCameras. More than one camera is taken to mean a front
     * camera exists.
     */
    @TargetApi(9)
    public static boolean isFrontCameraSupported() {
        // Front camera is support with Gingerbread version and later.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && Camera.getNumberOfCameras() > 1);
    }

    public static boolean isMemoryEnough(Context ctx) {
        boolean enough = false;
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{pid});
        // getMemoryClass is in megabytes, so multiplying by 1024 gives kilobytes to match
        // getTotalSharedDirty. A 64 MB class gives 65536, so 30000 KB used counts as enough.
        int largeMemory = activityManager.getMemoryClass() * 1024;
        int used = memInfo[0].getTotalSharedDirty();
        Log.v("Test", "Is memory enough:" + used + "/" + largeMemory);
        if (largeMemory > used) {
            enough = true;
        }
        return enough;
    }
}
