package org.renbenix.cloudshare.support;

import android.app.Activity;

import com.renbenix.camera360.save.sandbox.SandBoxConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The cloud upload's settings of this run, as HelperConsole and SharedPreferencesSettings keep
 * them: uploading on or off, and whether it waits for wifi, may use the mobile network, and waits
 * for the charger; the upload server in use, the folders of the upload's own data, and what the
 * requests say of this device.
 */
public final class Config {

    public static boolean SET_AUTO_UPLOAD = false;

    public static boolean SET_WIFI_INFORMATION = false;

    public static boolean SET_MOBILE_INFORMATION = false;

    public static boolean SET_BATTY_INFORMATION = false;

    /**
     * The upload API's server ("scheme://host"); UploadHelperController moves it along
     * ACTIVE_SERVER_LIST (maps of "address" and "enable") when a server fails.
     */
    public static String ACTIVE_SERVER_ADDRESS = "https://cloudapi.example";

    public static final List<Map<String, Object>> ACTIVE_SERVER_LIST = new ArrayList<Map<String, Object>>();

    /**
     * The camera's sandbox: one folder per photo, named by its taken time, with the original.
     */
    public static final String CAMERA360_SANDBOX_PATH = SandBoxConstants.SAND_BOX;

    /**
     * The upload's database and error log.
     */
    public static final String FILE_SUPPORT_PATH = SandBoxConstants.CAMERA360_ROOT + "/TempData/.cloudshare";

    /**
     * Where shrunk copies of large photos wait for their upload.
     */
    public static final String TEMP_PICTURE_PATH = FILE_SUPPORT_PATH + "/temp";

    /**
     * The device's id and system, sent with each upload.
     */
    public static String CLIENT_SIG = "";

    public static String OS = "";

    /**
     * The upload screen that is open, closed when the user turns out to be logged out.
     */
    public static Activity mUploadActivity;

    private Config() {
    }

    public static void createCloudShareDirectory() {
        new File(FILE_SUPPORT_PATH).mkdirs();
    }
}
