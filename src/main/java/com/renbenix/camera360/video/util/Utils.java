package com.renbenix.camera360.video.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /** The time as the SimpleDateFormat pattern gives it, e.g. a file name from the taken time. */
    public static String createName(long dateTaken, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(dateTaken));
    }

    /**
     * Milliseconds as [h:]mm:ss, with the hundredths after a dot when asked; the seconds are cut,
     * not rounded (callers add 999 where they want them rounded up).
     */
    public static String millisecondToTimeString(long milliSeconds, boolean displayCentiSeconds) {
        long seconds = milliSeconds / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long remainderMinutes = minutes - (hours * 60);
        long remainderSeconds = seconds - (minutes * 60);

        StringBuilder timeStringBuilder = new StringBuilder();
        if (hours > 0) {
            if (hours < 10) {
                timeStringBuilder.append('0');
            }
            timeStringBuilder.append(hours).append(':');
        }
        if (remainderMinutes < 10) {
            timeStringBuilder.append('0');
        }
        timeStringBuilder.append(remainderMinutes).append(':');
        if (remainderSeconds < 10) {
            timeStringBuilder.append('0');
        }
        timeStringBuilder.append(remainderSeconds);
        if (displayCentiSeconds) {
            long centiSeconds = (milliSeconds - seconds * 1000) / 10;
            timeStringBuilder.append('.');
            if (centiSeconds < 10) {
                timeStringBuilder.append('0');
            }
            timeStringBuilder.append(centiSeconds);
        }
        return timeStringBuilder.toString();
    }
}
