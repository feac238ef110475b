package com.iqiyi.SWTranscode;

import java.util.ArrayList;

/**
 * JNI entry of the software transcoder (ffmpeg), which joins downloaded video parts into one file.
 */
public class SWTranscode {
    static {
        System.loadLibrary("SWTranscode");
    }

    /** Joins the first count parts, in order, into outputPath; 0 on success. */
    public static native int swTrancode(ArrayList<String> partPaths, int count, String outputPath);
}
