/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. File name helper.
 */
package com.lenovo.anyshare.sdk.internal;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The part after the last '/': "/a/b.jpg" gives "b.jpg"; null gives "".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
