/*
 * File helpers for hashing, recursive deletion, emptiness checks and saving bitmaps as PNG. I/O
 * failures are printed or returned rather than thrown.
 */
package com.velreren.papaqi.videocapture.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileUtils {
    public static String computeMd5(File file) {
        MessageDigest md5;
        // Returns null for anything that is not a regular file, including a missing path or a
        // directory, and on read errors.
        if (file.isFile()) {
            byte[] buffer = new byte[1024];
            int len;
            try {
                md5 = MessageDigest.getInstance("MD5");
                FileInputStream is = new FileInputStream(file);
                while ((len = is.read(buffer, 0, 1024)) != -1) {
                    md5.update(buffer, 0, len);
                }
                is.close();

                return new BigInteger(1, md5.digest()).toString(16);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static boolean deleteRecursively(String p) {

        // An empty or missing path counts as already deleted and returns true.
        if (TextUtils.isEmpty(p)) {
            return true;
        }

        boolean r = true;
        File file = new File(p);
        if (!file.exists()) {
            return true;
        }

        if (file.isFile()) {
            r = file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                if (f.isFile()) {
                    if (!f.delete()) {
                        // Stops at the first file that cannot be deleted, leaving the rest in
                        // place. Results from subdirectories are not checked, but a leftover child
                        // makes the final directory delete fail.
                        return false;
                    }
                } else if (f.isDirectory()) {
                    deleteRecursively(f.getAbsolutePath());
                }
            }
            r = file.delete();
        } else {
            // The path exists but is neither a file nor a directory.
            r = false;
        }

        return r;
    }

    public static boolean isDirectoryEmpty(String p) {
        if (TextUtils.isEmpty(p)) {
            return true;
        }

        File file = new File(p);
        // Also true when the path is not a directory, since listFiles then returns null.
        return !file.exists() || file.listFiles() == null || file.listFiles().length <= 0;
    }


    public static void saveBitmap(Bitmap bitmap, String name){
        Logger.logDebugWithTag("ViedeoCapture FileUtils","saving bitmap");
        File picFile = new File(name);
        if (picFile.exists()){
            picFile.delete();
        }

        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(picFile);
            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
