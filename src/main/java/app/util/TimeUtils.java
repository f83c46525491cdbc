/*
 * Formats epoch-millisecond timestamps with fixed patterns and converts durations to whole hours
 * or minutes. Every date formatter delegates to formatWithPattern.
 */
package app.util;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    public static String today() {
        return TimeUtils.formatDate(System.currentTimeMillis());
    }

    public static String formatMonthDayTime(long time) {
        return formatWithPattern(time, "MM-dd HH:mm");
    }

    public static String formatDate(long time) {
        return formatWithPattern(time, "yyyy-MM-dd");
    }

    public static String formatDateTime(long time) {
        return formatWithPattern(time, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Truncates toward zero and casts to int, so 5,400,000 ms gives 1.
     */
    public static int toHours(long time) {
        return (int) (time / DateUtils.HOUR_IN_MILLIS);
    }

    public static int toMinutes(long time) {
        return (int) (time / DateUtils.MINUTE_IN_MILLIS);
    }

    public static String formatMonthDay(long time) {
        return formatWithPattern(time, "MM-dd");
    }

    /**
     * Creating a new SimpleDateFormat on each call avoids sharing a formatter that is not
     * thread-safe. It uses the default locale and time zone.
     */
    public static String formatWithPattern(long time, String pattern) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = new Date(time);
        return sdf.format(date);
    }

}
