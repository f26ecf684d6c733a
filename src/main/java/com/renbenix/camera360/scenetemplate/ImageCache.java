package com.renbenix.camera360.scenetemplate;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where cached images live on disk.
 */
public class ImageCache {

    /**
     * The folder uniqueName in the app's cache: on external storage when it is mounted, in the
     * internal cache otherwise.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }
}
