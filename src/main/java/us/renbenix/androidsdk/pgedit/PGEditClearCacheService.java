/*
 * Deletes named entries under a root folder on the IntentService worker thread, so the caller does
 * not wait on file removal. startClearCacheService packs the root path and name array into the
 * intent, and onHandleIntent reads them back by the same keys.
 */
package us.renbenix.androidsdk.pgedit;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * 异步清除缓存
 */
public class PGEditClearCacheService extends IntentService {

    private static final String ROOT_PATH = "root_path";
    private static final String CLEAR_NAME = "clear_name";

    public PGEditClearCacheService() {
        super("PGEditClearCacheService");
    }

    public static void startClearCacheService(String rootPath, String[] clearNames, Context context) {
        Intent intent = new Intent(context, PGEditClearCacheService.class);
        intent.putExtra(ROOT_PATH, rootPath);
        intent.putExtra(CLEAR_NAME, clearNames);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String rootPath = intent.getStringExtra(ROOT_PATH);
        String[] clearNames = intent.getStringArrayExtra(CLEAR_NAME);

        if (rootPath == null || "clear_name" == null) {
            return;
        }
        File rootFile = new File(rootPath);
        if (clearNames != null) {
            for (String name : clearNames) {
                // Each name is joined to the root with the platform separator, e.g. root
                // /sdcard/app and name pgEditCache give /sdcard/app/pgEditCache; a null array
                // deletes nothing.
                PGEditTools.deleteFileAndFolder(rootFile + File.separator + name);
            }
        }
    }
}
