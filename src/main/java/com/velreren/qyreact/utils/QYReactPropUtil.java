/*
 * Keeps per-biz crash counts in a java.util.Properties file, under keys made of "rncrash" plus the
 * biz id; initFile sets the file's path. Every read and write reloads the whole file rather than
 * caching it, and setValue rewrites the whole file.
 */
package com.velreren.qyreact.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 *  存储crash计数的属性文件
 */
public class QYReactPropUtil {

    /**
     * Empty until initFile runs, so before that load cannot open the file and getValue returns 0.
     */
    private static String file = "";

    private QYReactPropUtil() {
    }

    public static String getFilePath() {
        return file;
    }

    /**
     * Expects a path that ends in a separator followed by "rncrash", such as "/data/x/rncrash",
     * and strips those 8 characters to get the directory "/data/x" to create. A shorter input
     * throws inside the try and is only logged. The file is then created empty if it is absent.
     */
    public static void initFile(String input) {
        try{
            new File(input.substring(0, input.length() - "rncrash".length() - 1)).mkdirs();
        }catch (Throwable throwable) {
            QYReactLog.e("fail to mk dir: ", throwable.getMessage());
        }

        file = input;
        File f = new File(file);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (Exception e) {
                QYReactLog.e("fail to create file: ", e.getMessage());
            }
        }
    }

    /**
     * A missing key gives 0; a stored value that is not an integer makes parseInt throw
     * NumberFormatException to the caller.
     */
    public static int getValue(String bizId) {
        final Properties properties = load();
        return Integer.parseInt(properties.getProperty("rncrash" + bizId, "0"));
    }

    /** The counts in the file; an unreadable file gives none. */
    private static Properties load() {
        final Properties properties = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            properties.load(fis);
        } catch (Throwable ex) {
            QYReactLog.e(ex.getMessage());
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return properties;
    }

    /**
     * Loads the counts already in the file, sets this key and writes them all back, so counts for
     * other biz ids are kept.
     */
    public static void setValue(String bizId, int counts) {
        final Properties properties = load();
        properties.setProperty("rncrash" + bizId, Integer.toString(counts));
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            properties.store(fos, "rn crash counts");
        } catch (Throwable ex) {
            QYReactLog.e(ex.getMessage());
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
