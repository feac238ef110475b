package com.velreren.papaqi.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** A JSON null read as text ("null") becomes empty. */
    public static String sanitize(String text) {
        return text == null || "null".equals(text) ? "" : text;
    }

    /** Counts from ten thousand on are shown in units of ten thousand ("1.2w"). */
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(Math.max(0, count));
        }
        long tenths = count / 1000;
        return tenths % 10 == 0 ? (tenths / 10) + "w" : (tenths / 10) + "." + (tenths % 10) + "w";
    }

    /** The time between two instants in milliseconds, as text. */
    public static String formatDuration(long start, long end) {
        return String.valueOf(end - start);
    }

    /** A count kept in a time field (the discover sections' feed count), shown as counts are. */
    public static String formatTime(long time) {
        return formatCount(time);
    }

    /** How long ago the time was, seen from the given current time (both in milliseconds). */
    public static String formatTime(long time, long now) {
        return formatPublishTime(time, now - time);
    }

    /** A publish time shown by its distance from now: minutes, hours, days, then the date. */
    public static String formatPublishTime(long time, long deltaToNow) {
        if (deltaToNow < MINUTE) {
            return "just now";
        } else if (deltaToNow < HOUR) {
            return deltaToNow / MINUTE + " min ago";
        } else if (deltaToNow < DAY) {
            return deltaToNow / HOUR + " h ago";
        } else if (deltaToNow < 7 * DAY) {
            return deltaToNow / DAY + " d ago";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /** Compares dotted version numbers part by part: negative, zero or positive. */
    public static int compareVersions(String left, String right) {
        String[] a = sanitize(left).split("\\.");
        String[] b = sanitize(right).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? NumberUtils.parseInt(a[i]) : 0;
            int y = i < b.length ? NumberUtils.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }
}
