/*
 * Sorts a photo path by its file name. A "jpg" name with the expected prefix and length becomes
 * one of three kept types: an original, an effect image whose original is readable, or an effect
 * image without one. Any other name is rejected as -1 or 3.
 */
package org.renbenix.cloudshare.support.scanner;

import java.util.Locale;

public class FileNameRecognizer {

    private final static String C360_ORG_EXTEND = "_org";
    private final static String JPG_EXTEND = "jpg";
    private final static String FNAME_C360 = "c360";
    private static final int FLENGTH_C360_ORG = 32;
    private static final int FLENGTH_C360_EFF = 28;

    /**
     * Accepts only base names of exactly 28 or 32 characters that begin with "c360" in any case;
     * the two lengths differ by four, the length of "_org".
     */
    private boolean isValidName(String filename) {
        int length = filename.length();
        if ((FLENGTH_C360_EFF != length)
                && (FLENGTH_C360_ORG != length)) {
            return false;
        }

        String tmp = filename.toLowerCase(Locale.ENGLISH);
        if (!tmp.startsWith(FNAME_C360)) {
            return false;
        }
        return true;
    }

    /**
     * this will return one of the following values: 0 (long), 1 (short), 3 (invalid), 4 (no memory)
     *
     * @param filepath
     * @return the type value, -1 for unacceptable
     */
    public int recognize(String filepath) {
        String[] items = filepath.split("/");
        String filename = items[items.length - 1];
        String[] parts = filename.split("\\.");
        if (!(parts.length >= 2)) {
            return -1;
        }

        // Only the piece after the first dot is checked, and the check is case-sensitive, so
        // "x.JPG" returns -1.
        String extend = parts[1];
        if (!JPG_EXTEND.equals(extend)) {
            return -1;
        }

        // dig short name
        String shortCode = parts[0];
        if (!isValidName(shortCode)) {
            return 3;
        }

        // A 28-character name is type 1 only when a readable sibling exists with "_org" inserted
        // before ".jpg"; for example ".../NAME.jpg" checks ".../NAME_org.jpg". Otherwise it is
        // type 4.
        if (FLENGTH_C360_EFF == shortCode.length()) {
            String orgPath = filepath.replace("." + JPG_EXTEND, C360_ORG_EXTEND + "." + JPG_EXTEND);
            if (FileUtils.isAccessAble(orgPath)) {
                return 1;
            }
            return 4;
        }
        // A 32-character name returns 0 only when it ends in "_org", and -1 otherwise.
        if (shortCode.endsWith(C360_ORG_EXTEND)) {
            return 0;
        }

        return -1;
    }
}
