package com.iqiyi.passportsdk.utils;

import com.iqiyi.passportsdk.PassportManager;

/**
 * Passport log: lines go to the host logger, and the last ones are kept so that a page can show
 * or send them.
 */
public final class PassportLog {
    private static final int MAX_LINES = 50;
    private static final PassportLog INSTANCE = new PassportLog();
    private final StringBuilder lines = new StringBuilder();
    private int count;

    private PassportLog() {
    }

    public static PassportLog getInstance() {
        return INSTANCE;
    }

    public synchronized void log(String line) {
        if (count >= MAX_LINES) {
            lines.delete(0, lines.indexOf("\n") + 1);
        } else {
            count++;
        }
        lines.append(line).append('\n');
    }

    public synchronized String getLog() {
        return lines.toString();
    }

    public static void log(String tag, Object message) {
        String text = String.valueOf(message);
        INSTANCE.log(tag + ": " + text);
        if (PassportManager.getLogger() != null) {
            PassportManager.getLogger().log(tag, text);
        }
    }

    public static void log(String tag, String format, Object... args) {
        log(tag, format + (args.length == 0 ? "" : " " + java.util.Arrays.toString(args)));
    }

    public static void logFormat(String tag, String format, String arg) {
        log(tag, format.contains("%s") ? String.format(format, arg) : format + arg);
    }

    public static void d(String tag, String message) {
        log(tag, message);
    }

    public static void d(String tag, String message, long value) {
        log(tag, message + value);
    }

    public static void debug(String tag, String message) {
        log(tag, message);
    }

    public static void debug(String tag, String message, String extra) {
        log(tag, message + extra);
    }
}
