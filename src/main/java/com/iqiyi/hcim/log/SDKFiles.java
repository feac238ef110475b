/*
 * Creates the SDK's folder tree under the app's external files directory, after checking that
 * external storage is mounted with at least 100 MB free. init runs checkSdCard and, when it
 * returns an empty message, createDirs builds a root folder with fixed subfolders. Exceptions are
 * logged rather than thrown to the caller.
 */
package com.iqiyi.hcim.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.iqiyi.hcim.utils.AppContextUtil;
import com.iqiyi.hcim.utils.Logger;

import java.io.File;

public class SDKFiles {

    public static final String avatarDir = "image" + File.separator + "avatar";

    private static SDKFiles instance = new SDKFiles();

    private static final String[] subDirs = new String[]{"image", "update", "audio", "crash", "log", "data", avatarDir, "video"};
    /**
     * Absolute path of the created root; stays null when init skips creation or fails.
     */
    private String rootDir;

    public static void init(Context context, String subDir) {
        try {
            String errMsg = instance.checkSdCard();
            // An empty message means the storage check passed; createDirs may still throw, which
            // is caught and logged below.
            if (TextUtils.isEmpty(errMsg)) {
                instance.createDirs(context, subDir);
            }
        } catch (Exception e) {
            Logger.e("SDKFiles init, error: " + e.getMessage());
        }
    }

    private void createDirs(Context context, String subDir) {
        File root = context.getExternalFilesDir(null);
        AppContextUtil.checkNotNull(root, "get ext file dir failed.");
        // A null or empty subDir falls back to "hermes", so the tree lands in <external
        // files>/hermes.
        subDir = TextUtils.isEmpty(subDir) ? "hermes" : subDir;
        File rootHermes = new File(root, subDir);
        rootDir = rootHermes.getAbsolutePath();
        // Each folder is tried separately, so one failed mkdirs is logged and the rest are still
        // attempted.
        for (String folder : subDirs) {
            File dir = new File(rootDir, folder);

            boolean isCreated = dir.exists(); // 如果文件夹存在，返回true
            if (!isCreated) {
                isCreated = dir.mkdirs(); // 文件不存在，新建文件夹
            }

            if (!isCreated) { // 如果true 创建文件夹成功，false 失败
                Logger.e("SDKFiles makeFilesDir, make dirs failed.");
            }
        }
    }

    @SuppressLint("NewApi")
    private String checkSdCard() {
        String errMsg = "";
        // 判断sdcard上的空间
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            if (sdcardDir.exists()) {
                try {
                    StatFs sf = new StatFs(sdcardDir.getPath());
                    // The long getters exist from API 18; older releases use the int versions.
                    long blockSize = Build.VERSION.SDK_INT < 18 ? sf.getBlockSize() : sf.getBlockSizeLong();
                    long blockCount = Build.VERSION.SDK_INT < 18 ? sf.getAvailableBlocks() : sf.getAvailableBlocksLong();
                    // Free space in MB: 51200 free blocks of 4096 bytes give 209715200 / 1024 /
                    // 1024 = 200.
                    long availCount = blockCount * blockSize / 1024 / 1024;

                    // 如果sdcard上空闲空间小于100M，返回错误信息
                    Logger.d("SDKFiles checkSdCard, free size：" + availCount);
                    if (availCount < 100) {
                        return "free size < 100";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Only a removed card is reported here; other unmounted states return the empty
            // message and let init go on.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_REMOVED)) {
                return "There is no sd card.";
            }
        }

        return errMsg;
    }
}
