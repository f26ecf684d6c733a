/*
 * Derives a file's capture time from the timestamp embedded in its name, parsed with a fixed
 * pattern.
 */
package org.renbenix.cloudshare.support.scanner;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileTimerByName {

    public static String TIME_FORMAT = "yyyy-MM-dd-HH-mm-ss";

    /**
     * Despite its name, this returns epoch milliseconds from Date.getTime, parsed in the default
     * time zone. It returns 0 for empty input or a failed parse.
     */
    private long getSecondsTime(String time, String pattern) {
        try {
            long seconds = 0;

            if (!TextUtils.isEmpty(time) && !TextUtils.isEmpty(pattern)) {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
                Date d = format.parse(time);
                seconds = d.getTime();
            }

            return seconds;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public long getFileTime(String path) {
        String[] tmp = path.split("/");
        String fName = tmp[tmp.length - 1];
        // the timestamp follows a 5-character name prefix
        String timeStr = fName.substring(5, 24);
        // The slice at indexes 5 to 23 is 19 characters, exactly the length of TIME_FORMAT. Names
        // shorter than 24 characters would throw StringIndexOutOfBoundsException, but the 28- and
        // 32-character names the recognizer passes are long enough.
        return getSecondsTime(timeStr, TIME_FORMAT);
    }
}
