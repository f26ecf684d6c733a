package org.renbenix.cloudshare.support;

import android.content.Context;
import android.os.Build;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.cloud.controller.AnalysisController;
import com.renbenix.camera360.login.model.User;

import java.io.File;

/**
 * Takes the photos the SD card scan finds (FileSupport.scanFunction) into the logged-in user's
 * upload list, unless the analysis controller of the running scan knows their checksum as
 * uploaded or excluded. Outside a scan (no controller) finds are ignored.
 */
public class DataSupport {
    private static AnalysisController sAnalysisController;

    public static synchronized void setAnalysisController(AnalysisController controller) {
        sAnalysisController = controller;
    }

    /**
     * @param path     the photo found
     * @param time     its taken time in seconds
     * @param picType  its kind as the scanner recognized it
     */
    public static synchronized void localFunction(String path, long time, int picType) {
        if (sAnalysisController == null) {
            return;
        }
        Context context = PgCameraApplication.getAppContext();
        User.Info info = context == null ? null : User.create(context).getInfo();
        if (info == null) {
            return;
        }
        long crc32 = HelperConsole.getCRC32forFile(path);
        if (crc32 == 0 || sAnalysisController.checkExists(crc32)) {
            return;
        }
        long millis = time > 0 ? time * 1000 : new File(path).lastModified();
        FileSupport.insertNeedUpload(info.userId, path, "100", millis / 1000, crc32, Build.MODEL,
                FileSupport.EFFECT_UNKNOW, HelperConsole.getDateByTimeToken(millis));
    }
}
