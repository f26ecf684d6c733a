package com.renbenix.share;

import android.os.Environment;

import java.io.File;

/**
 * Paths, hosts and app ids of the share module.
 */
public final class ShareConstants {

    /**
     * Folder of the share module's working files (the share copies, the WeChat cache).
     */
    public static final String CACHE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Camera360/TempData/share";

    /**
     * The file a bitmap is written to when it is shared without a file of its own.
     */
    public static final String NORMAL_SHARE_FILE_PATH = CACHE_ROOT + "/share.jpg";

    /**
     * Folder of the downloaded share themes.
     */
    public static final String TEMPLATE_DATA = CACHE_ROOT + "/theme";

    /**
     * Host of the cloud album's share links (photo walls).
     */
    public static final String HOST_CLOUD = "http://cloudshare.photoapp.example";

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static final String QQ_APPKEY = "YOUR_QQ_APP_KEY";

    static {
        // the share file is written straight into CACHE_ROOT, so the folder must be there
        new File(CACHE_ROOT).mkdirs();
    }

    private ShareConstants() {
    }
}
