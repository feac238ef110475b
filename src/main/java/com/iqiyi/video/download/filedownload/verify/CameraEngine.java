package com.iqiyi.video.download.filedownload.verify;

import java.io.File;

/**
 * The plain check of a downloaded file: it exists and its length is the preset result.
 */
public class CameraEngine {
    public static boolean verify(String filePath, String result) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return false;
        }
        try {
            return Long.parseLong(result.trim()) == file.length();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
