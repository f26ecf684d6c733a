/*
 * File filters used by the scanners: a readability check, a rule that skips hidden entries and
 * LOST.DIR, and detection of a .nomedia marker.
 */
package org.renbenix.cloudshare.support.scanner;

import java.io.File;

public class FileUtils {

    private static final String IGNORE_LOST_DIR = "LOST.DIR";
    private static final String IGNORE_NO_MEDIA = ".nomedia";

    public static boolean isAccessAble(File f) {
        // A null, missing or unreadable file gives false.
        if (null == f || !f.exists()) {
            return false;
        }
        return f.canRead();
    }

    public static boolean isAccessAble(String path) {
        File f = new File(path);
        return isAccessAble(f);
    }

    public static boolean isInValid(File f) {

        String name = f.getName();
        // Any name starting with a dot is skipped, files included; this covers ".nomedia" too, so
        // isNoMedia must be checked first to see the marker.
        if (name.startsWith(".")) {
            return true;
        }

        if (f.isDirectory() && IGNORE_LOST_DIR.equalsIgnoreCase(name)) {
            return true;
        }

        return false;
    }

    public static boolean isNoMedia(File f) {

        String name = f.getName();

        // Only a plain file named ".nomedia", in any letter case, counts; a directory with that
        // name does not.
        if (!f.isDirectory() && IGNORE_NO_MEDIA.equalsIgnoreCase(name)) {
            return true;
        }

        return false;
    }
}
