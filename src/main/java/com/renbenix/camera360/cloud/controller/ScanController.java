/*
 * Walks the Camera360 root folders on storage and hands each to a time-priority scanner seeded
 * with the AnalysisController's last modified time. startScanPath checks free space, registers the
 * AnalysisController with DataSupport for the duration of the scan, and collects root paths. It
 * drops nulls and nested paths, then scans each folder in turn. stopScanPath clears a volatile
 * flag that the loop checks between folders.
 */
package com.renbenix.camera360.cloud.controller;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.HashSet;
import java.util.Iterator;

import org.renbenix.cloudshare.support.DataSupport;
import org.renbenix.cloudshare.support.FileSupport;
import org.renbenix.cloudshare.support.HelperConsole;
import org.renbenix.cloudshare.support.scanner.SDCardScanner;
import org.renbenix.cloudshare.support.scanner.TimePriorityScanner;

public class ScanController {
    private static final String TAG = "CloudServiceManager";
    private HashSet<String> scanPath = null;
    /**
     * Volatile so that a stop written by another thread is seen by the scanning loop; set true at
     * the start of each scan.
     */
    private volatile boolean bScan = false;
    private AnalysisController mAnalysisController = null;

    public ScanController(AnalysisController mAnalysisController) {
        scanPath = new HashSet<String>();
        this.mAnalysisController = mAnalysisController;
    }

    /**
     * Drops every path that lies under another listed path. For example, given
     * "/sd/C360" and "/sd/C360/Photos", only "/sd/C360" is kept.
     */
    private HashSet<String> getScanPath(HashSet<String> strPath) {
        HashSet<String> strFilePath = new HashSet<String>(strPath);
        for (String string : strPath) {
            Iterator<String> iter = strFilePath.iterator();
            while (iter.hasNext()) {
                String path = iter.next();
                // The trailing slash stops "/sd/C3" from counting as the parent of "/sd/C360", and
                // the equality check keeps a path from removing itself.
                if (!string.equals(path) && path.startsWith(string.endsWith("/") ? string : string + "/")) {
                    iter.remove();
                }
            }
        }
        return strFilePath;
    }

    /**
     * Scans the Camera360 root paths for files to upload.
     *
     * @return 1 if there is not enough free space, 0 otherwise
     */
    public int startScanPath() {
        // Set before the space check, so a stop issued before this call is overridden.
        bScan = true;
        // The threshold is 12 * 1024 * 1024 = 12,582,912; below it nothing is scanned and
        // DataSupport is left untouched.
        if (HelperConsole.availableSpace() < 12 * 1024 * 1024)
            return 1;
        DataSupport.setAnalysisController(mAnalysisController);
        FileSupport.getCamera360RootPath(this.scanPath);
        // Avoid null value
        Iterator<String> iter = scanPath.iterator();
        while (iter.hasNext()) {
            String strPath = iter.next();
            if (strPath == null)
                iter.remove();
        }
        // Nulls had to be removed first because getScanPath calls methods on every entry.
        scanPath = getScanPath(scanPath);
        iter = scanPath.iterator();
        // The time comes from AnalysisController.reloadRecorder; before any reload the field is
        // still 0.
        SDCardScanner scanner = new TimePriorityScanner(mAnalysisController.getLastModifiedTime());
        // A stop ends the loop only at the next folder boundary; the folder being scanned is not
        // interrupted here.
        while (iter.hasNext() && bScan) {
            String strPath = iter.next();
            GLogger.i(TAG, "strPath:" + strPath);
            scanner.scan(strPath, -1);
        }
        // Cleared after the loop whether it finished or was stopped.
        DataSupport.setAnalysisController(null);
        return 0;
    }

    public void stopScanPath() {
        bScan = false;
    }
}
