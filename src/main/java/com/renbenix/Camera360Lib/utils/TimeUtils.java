package com.renbenix.Camera360Lib.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date util class.
 **/
public final class TimeUtils {

    /**
     * SimpleDateFormat pattern string.
     */
    public static final String DATE_FORMAT_MIL = "yyyyMMdd-HH:mm:ss.SSS";
    public static final String DATE_FORMAT_SEC = "yyyyMMdd-HH:mm:ss";
    public static final String DATE_FORMAT_MIN = "yyyyMMdd-HH:mm";
    public static final String DATE_FORMAT_DAY = "yyyyMMdd";
    public static final String DATE_FORMAT_SEC_HYPHEN = "yyyy-MM-dd HH:mm:ss";

    private TimeUtils() {
    }

    /**
     * get {@link java.util.Date} from date String.
     *
     * @param data   date string.
     * @param format String pattern.
     */
    public static Date getData(final String data, final String format) {
        if (null == data || "".equals(data.trim())) {
            return null;
        }
        Date date = null;

        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        try {
            date = sdf.parse(data);
        } catch (ParseException e) {
            date = null;
        }
        return date;
    }

    /**
     * get {@link java.util.Date} from a date string read in the given time zone.
     *
     * @param data   date string.
     * @param format String pattern.
     * @param zone   time zone of the string.
     */
    public static Date getData(final String data, final String format, final TimeZone zone) {
        if (null == data || "".equals(data.trim())) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        sdf.setTimeZone(zone);
        try {
            return sdf.parse(data);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Number of the current day counted from 1970-01-01 in the device's time zone, so it changes
     * at local midnight.
     */
    public static long getDaysFrom1970() {
        long now = System.currentTimeMillis();
        return (now + TimeZone.getDefault().getOffset(now)) / (24L * 60 * 60 * 1000);
    }

    /**
     * get {@link java.text.DateFormat} from String.
     *
     * @param format String pattern.
     */
    public static DateFormat getDateFormat(final String format) {
        DateFormat f = new SimpleDateFormat(format, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getDefault());
        return f;
    }

    /**
     * get String from time.
     *
     * @param time   millisecond.
     * @param format String pattern
     * @see SimpleDateFormat
     */
    public static String getStringDate(final long time, final String format) {
        DateFormat f = getDateFormat(format);
        f.setTimeZone(TimeZone.getDefault());
        Date dt = new Date(time);
        return f.format(dt);
    }

    /**
     * get string through {@link java.text.DateFormat}.
     *
     * @param time millisecond.
     * @param f    DateFormat.
     */
    public static String getStringDate(final long time, final DateFormat f) {
        Date dt = new Date(time);
        return f.format(dt);
    }

    /**
     * get timestamp (seconds) from date string.
     *
     * @param dateS  date string.
     * @param format String pattern
     */
    public static long getTimeStamp(final String dateS, final String format) {
        SimpleDateFormat fmt = new SimpleDateFormat(format, Locale.ENGLISH);
        long timeStamp = 0;
        try {
            Date date = fmt.parse(dateS);
            timeStamp = date.getTime() / 1000;
        } catch (ParseException e) {
            timeStamp = 0;
        }
        return timeStamp;
    }
}
