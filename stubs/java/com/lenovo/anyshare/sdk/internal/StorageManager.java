/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. The SDK's own folder, where received items go when the app has set no
 * IRemoteFileStore.
 */
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import java.io.File;

public final class StorageManager {
    private static File root;

    private StorageManager() {
    }

    public static void init(Context context) {
        File base = context.getExternalFilesDir(null);
        root = new File(base != null ? base : context.getFilesDir(), "anyshare");
        root.mkdirs();
    }

    public static File getDir(String name) {
        File dir = new File(root, name);
        dir.mkdirs();
        return dir;
    }
}
