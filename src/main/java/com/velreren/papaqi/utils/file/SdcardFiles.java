/*
 * Resolves a directory for app files, preferring a scanned external storage root, then the
 * system's app-specific external directory, then internal storage. scanSdcard fills the shared
 * static sdcards list under scanLock. getStorageFilesDir calls ensureScanned, which only starts a
 * background scan and does not wait for it, so early calls usually see an empty list and take a
 * fallback. Every path that returns a directory it builds goes through ensureDir, which creates
 * the parent and an optional subfolder.
 */
package com.velreren.papaqi.utils.file;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.velreren.papaqi.utils.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.velreren.basecore.thread.ThreadUtils;

public class SdcardFiles {
    /**
     * Replaced as a whole by each successful scan, never edited in place; it starts empty.
     */
    public static List<StorageInfo> sdcards = new ArrayList<>();
    private static final Object scanLock = new Object();//sdcards初始化锁
    /**
     * Set only after a scan returns without throwing, so a failed scan leaves it false and the
     * next lookup starts another one.
     */
    private static volatile boolean scanned = false;//是否已扫描过sdcard
    private static volatile boolean scanning = false;//是否正在扫描sdcard
    private static String sdcardPath = "";

    public static void scanSdcard(Context context) {
        synchronized (scanLock) {
            long startTime = System.currentTimeMillis();
            try {
                AppLogger.logVerbose("CHECKSD", "sdcard is scanning......");
                scanning = true;
                // If the scan throws, the assignment is skipped and the previous list stays in
                // place.
                sdcards = StorageScanner.scan(context);
                scanned = true;
            } catch (Exception e) {
                AppLogger.logError("CHECKSD", "get sdcard path failed");
            } finally {
                scanning = false;
                AppLogger.logVerbose("CHECKSD", "scanning sdcard is over, cost time: ",
                        System.currentTimeMillis() - startTime, " milliseconds");
                AppLogger.logVerbose("CHECKSD", "sdcard infos: ", sdcards.toString());
            }
        }
    }

    private static void ensureScanned(Context context) throws TimeoutException {
        if (!scanned) {
            // Returns at once without waiting for the result, so the current call reads whatever
            // sdcards holds now.
            startScanAsync(context);
        }
    }

    /**
     * 异步线程去扫描sdcard
     */
    private static void startScanAsync(final Context context) {
        // Calls made before a scan finishes each queue another scan, and these run one after
        // another on scanLock.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("sdcard-scan");
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                scanSdcard(context);
            }
        });
    }

    //优先使用第一个sdcard，其次使用系统API，最后使用内部data存储
    public static File getStorageFilesDir(Context context, String folderName) {
        try {
            ensureScanned(context);
            if (sdcards.size() > 0) {
                // The root is joined with no separator, so a root of /storage/sdcard1/ gives
                // /storage/sdcard1/Android/data/<package>/files.
                String path = sdcards.get(0).path + "Android/data/" + context.getPackageName() + "/files";
                AppLogger.logVerbose("CHECKSD", "getInternalStorageFilesDir>>>internal storage files path: ", path);
                return ensureDir(context, path, folderName);
            }
        } catch (TimeoutException e) {
            AppLogger.logError("CHECKSD", "getInternalStorageFilesDir>>>wait sdcard scanning timeout, use system api instead!");
        }


        //尝试使用系统API获取，一般返回：Android/data/包名/files
        try {
            File sysDir = context.getExternalFilesDir(folderName);
            // Both checks must pass: a non-null directory alone is rejected while the external
            // storage state is not mounted.
            if (sysDir != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                AppLogger.logVerbose("CHECKSD", "getInternalStorageFilesDir>>>storage files path with system api: ", sysDir.getAbsolutePath());
                return sysDir;
            }
        } catch (Exception e) {
            AppLogger.logError("CHECKSD", "getInternalStorageFilesDir>>>exception=", e.getMessage());
        }

        //都没有，就用内部data存储
        AppLogger.logWarn("CHECKSD", "no available sdcards in the system");
        return getInternalFilesDir(context, folderName);
    }

    /**
     * 获取内部存储的目录，一般是/data/data/包名/files
     * 先尝试用系统API获取，获取不到时用包名组装路径
     *
     * @param folderName 输出目录
     */
    public static File getInternalFilesDir(Context context, String folderName) {
        String path = "";
        File defaultFile = context.getFilesDir();
        if (defaultFile == null) {
            // Builds the usual internal path from the package name when the system returns no
            // files directory.
            path = "/data/data/" + context.getPackageName() + "/files";
        } else {
            path = defaultFile.getAbsolutePath();
        }

        return ensureDir(context, path, folderName);
    }

    //根据给定的路径，创建指定的文件夹
    private static File ensureDir(Context context, String parentSdcardDirPath, String pictureCachePath) {
        File mInnerPath = new File(parentSdcardDirPath);
        // 创建多级文件夹
        try {
            if (!mInnerPath.exists()) {
                // Asking the system for its app-specific external directory can create it, so the
                // existence check is repeated before trying mkdirs.
                context.getExternalFilesDir("");
                if (!mInnerPath.exists()) {
                    if (mInnerPath.mkdirs()) {
                        AppLogger.logVerbose("CHECKSD", "create parent success!");
                    } else {
                        AppLogger.logVerbose("CHECKSD", "create parent fail!");
                    }
                } else {
                    AppLogger.logVerbose("CHECKSD", "mInnerPath is exist!");
                }

            }
        } catch (Exception e) {
            AppLogger.logError("CHECKSD", "ensureDirExist()>>>exception=", e.getMessage());
        }

        // With a null or empty folder name the parent directory itself is returned.
        if (mInnerPath == null || TextUtils.isEmpty(pictureCachePath)) {
            return mInnerPath;
        }

        // A failed mkdirs is only logged, so callers can get back a File that does not exist.
        File file = new File(parentSdcardDirPath, pictureCachePath);
        // 创建文件夹
        if (!file.exists()) {
            if (file.mkdirs()) {
                AppLogger.logVerbose("CHECKSD", "create success!");
            } else {
                AppLogger.logVerbose("CHECKSD", "create failed");
            }
        }
        return file;
    }
}
