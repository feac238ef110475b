/*
 * Static helpers used around a file download: they check a finished file against the configured
 * verification way, unzip and rename it, delete files by first moving them to a ".del" name, and
 * mark task state by creating a file or directory at the task id path. Other helpers check free
 * space on the matching storage, fill in a missing download path under the app's download
 * directory, add traffic parameters as request headers on mobile networks, and compute retry
 * delays and progress percentages. The methods keep no state of their own; they work on their
 * arguments and on shared storage and network utilities.
 */
package com.iqiyi.video.download.filedownload.helper;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.video.download.filedownload.bean.FileDownloadExBean;
import com.iqiyi.video.download.filedownload.traffic.TrafficParamsProvider;
import com.iqiyi.video.download.filedownload.verify.VerifyFactory;
import com.iqiyi.video.download.filedownload.verify.VideoOverlay;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.storage.StorageInfo;
import org.velreren.basecore.storage.StorageUtils;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.basecore.utils.NetworkUtils;
import org.velreren.video.module.download.exbean.DownloadItem;
import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * 文件下载辅助类
 *
 */
public class DownloadFileHelper {



    /**
     * 根据设置的验证方式判断下载的文件是否有效
     *
     * @param obj
     * @param downloadFile
     * @param tempFile
     * @return
     */
    public static int verifyDownload(FileDownloadObject obj, File downloadFile, File tempFile) {
        // Returns 0 when no verification is configured, 1 when the verifier accepts the file and 2
        // when it rejects it, so a skipped check stays distinct from a pass.
        int result = 0;
        if (obj.mDownloadConfig == null || !obj.mDownloadConfig.needVerify) {
            DebugLog.log("CdnDownloadFileTask-helper", obj.getFileName(), " no verify config");
            return result;
        }

        // The final file is checked when it exists, otherwise the temp file; if neither exists the
        // path stays empty and is still handed to the verifier.
        String tempPath = "";
        if (downloadFile != null && downloadFile.exists()) {
            tempPath = downloadFile.getAbsolutePath();
        } else if (tempFile != null && tempFile.exists()) {
            tempPath = tempFile.getAbsolutePath();
        }
        // VerifyFactory picks the verifier from verifyWay; a way it does not know yields false,
        // which becomes result 2.
        boolean verifyRrt = VerifyFactory.verifyByWay(
                obj.mDownloadConfig.verifyWay,
                tempPath,
                obj.mDownloadConfig.verifySign);

        DebugLog.log("CdnDownloadFileTask-helper", obj.getFileName(), " verify path  = ", tempPath);
        DebugLog.log("CdnDownloadFileTask-helper", obj.getFileName(), " verify way   = ", obj.mDownloadConfig.verifyWay);
        DebugLog.log("CdnDownloadFileTask-helper", obj.getFileName(), " verify sign  = ", obj.mDownloadConfig.verifySign);


        if (verifyRrt) {
            result = 1;
        } else {
            result = 2;
        }
        DebugLog.log("CdnDownloadFileTask-helper", obj.getFileName(), " verify result = ", verifyRrt);

        return result;
    }

    /**
     * 如果需要解压则解压缩下载的文件，否则不处理
     *
     * @param obj
     * @param tempFile
     * @return
     */
    public static boolean unzipIfNeeded(FileDownloadObject obj, File tempFile) {
        boolean result = true;
        if (obj != null) {
            // Needs a non-null download config on a non-null obj; a null obj skips unzipping and
            // reports true.
            if (obj.getDownloadConfig().supportUnzip) {
                result = VideoOverlay.unzip(tempFile.getAbsolutePath());
                DebugLog.d("CdnDownloadFileTask-helper", obj.getFileName(), " zip result:", result);//解压失败要不要重试?
            }
        }
        return result;
    }

    /**
     * 重命名文件,如果不成功则返回false
     *
     * @param from
     * @param to
     */
    public static boolean renameFile(File from, File to) {
        boolean result = true;
        // Three cases: source present gives the result of renameTo; source gone but target present
        // is treated as already renamed and gives true; neither gives false. A null from with an
        // existing to also returns true.
        if (from != null && from.exists()) {
            result = from.renameTo(to);
            DebugLog.log("CdnDownloadFileTask-helper", "rename to:", to.getAbsolutePath());
        } else if (to != null && to.exists()) {
            DebugLog.log("CdnDownloadFileTask-helper", "file exist,do not need rename:", to.getAbsolutePath());
            result = true;
        } else {
            if (to != null) {
                DebugLog.e("CdnDownloadFileTask-helper", "rename error:", to.getAbsolutePath());
            }
            result = false;
        }
        return result;
    }

    /**
     * 安全删除文件
     */
    public static void deleteFileSafely(File file) {
        try {
            // A null or missing file is ignored, and any exception during deletion goes to
            // ExceptionUtils instead of being thrown.
            if (file == null || !file.exists()) {
                return;
            }
            deleteFileByPath(file.getAbsolutePath());
        } catch (Exception e) {
            ExceptionUtils.handle(e);
        }
    }

    /**
     * 删除指定的文件
     * 1.先把文件重命名
     * 2.如果重命名失败，则在原路径删除文件
     * 3.如果重命名成功则删除重命后的文件
     *
     * @param filePath
     * @return
     */
    public static boolean deleteFileByPath(String filePath) {
        boolean deleted = false;
        // An empty path and a file that does not exist both count as deleted, so the method
        // returns true for them.
        if (TextUtils.isEmpty(filePath)) return true;
        File deleteFile = new File(filePath);
        if (!deleteFile.exists()) {
            deleted = true;
        } else {
            // Example: "/a/b.apk" is first moved to "/a/b.apk.del" and that name is deleted; if
            // the delete then fails, the file stays under the .del name rather than the original
            // path. If the rename fails, the original path is deleted directly.
            File to = new File(filePath + ".del");
            boolean renameResult = deleteFile.renameTo(to);
            if (!renameResult) {
                DebugLog.log("CdnDownloadFileTask-helper", filePath, " rename file failed");

            } else {
                deleteFile = to;
            }
            deleted = deleteFile.delete();
            if (!deleted) {
                DebugLog.log("CdnDownloadFileTask-helper", filePath, " delete file failed");
            }
        }

        return deleted;
    }

    /**
     * 创建FileDownloadExBean对象
     *
     * @param obj
     * @param status
     * @return
     */
    public static FileDownloadExBean buildExBean(FileDownloadObject obj, int status) {
        FileDownloadExBean exBean = new FileDownloadExBean(2000);
        exBean.status = status;
        exBean.downloadObject = obj;
        return exBean;
    }

    /**
     * 生成任务暂停文件.只是简单的创建文件
     *
     * @param taskId
     */
    public static boolean pauseTask(String taskId) {
        boolean result = false;
        try {
            // taskId is used as a file path; createNewFile returns false when the file already
            // exists, so a repeated pause reports false.
            File pauseFile = new File(taskId);
            result = pauseFile.createNewFile();
        } catch (IOException e) {
            ExceptionUtils.handle(e);
        }
        return result;
    }

    /**
     * 开始下载
     * 尝试创建taskId指向的文件(文件夹)
     *
     * @param taskId
     * @return
     */
    public static boolean startTask(String taskId) {
        boolean result = false;
        try {
            File pauseFile = new File(taskId);
            // mkdirs creates the taskId path as a directory with any missing parents; it returns
            // false if the directory already exists or cannot be made.
            result = pauseFile.mkdirs();
        } catch (Exception e) {
            ExceptionUtils.handle(e);
        }
        return result;
    }

    /**
     * 存储空间不足
     *
     * @return
     */
    public static <B extends DownloadItem> boolean isStorageUnavailable(B task) {
        // A null task or an empty save dir is reported as not unavailable. Otherwise the threshold
        // is 5 * 3145728 = 15,728,640, compared with the free space of the storage holding the
        // save dir.
        if (task == null || TextUtils.isEmpty(task.getSaveDir())) {
            return false;
        }
        String path = task.getSaveDir();
        return TextUtils.isEmpty(path) || !hasEnoughSpace(path, 5 * 3145728L);
    }

    /**
     * @param filePath
     * @param totalSizeIncThumb
     * @return
     */
    public static boolean hasEnoughSpace(String filePath, long totalSizeIncThumb) {
        boolean result = true;
        // The shared storage list is copied so the loop walks a snapshot. The first storage whose
        // path is a prefix of filePath decides, and its free space must be strictly greater than
        // the requested size; when no storage matches, the result stays true.
        List<StorageInfo> storages = new ArrayList<>(StorageUtils.storages);
        Iterator<StorageInfo> iterator = storages.iterator();
        while (true) {
            if (iterator.hasNext()) {
                StorageInfo storage = iterator.next();
                if (filePath.startsWith(storage.path)) {
                    result = storage.getFreeSpace() > totalSizeIncThumb;
                    break;
                }
            } else {
                break;
            }
        }

        return result;
    }

    /**
     * 网络类型
     *
     * @param context
     * @return
     */
    public static String getNetType(Context context) {
        String netType;
        // Statuses other than the five listed map to "unknown".
        switch (NetworkUtils.getNetworkStatus(context)) {
            case WIFI:
                netType = "wifi";
                break;
            case MOBILE_2G:
                netType = "2G";
                break;
            case MOBILE_3G:
                netType = "3G";
                break;
            case MOBILE_4G:
                netType = "4G";
                break;
            case OFF:
                netType = "none";
                break;
            default:
                netType = "unknown";
                break;
        }
        DebugLog.log("CdnDownloadFileTask-helper", "NetType:", netType);
        return netType;
    }

    public static void fixDownloadPath(Context context, FileDownloadObject mDownloadObj) {
        // Only an empty download path is filled in; an existing one is left unchanged.
        if (mDownloadObj != null && TextUtils.isEmpty(mDownloadObj.getDownloadPath())) {
            if (!TextUtils.isEmpty(mDownloadObj.getFileName())) {
                mDownloadObj.setDownloadPath(getDownloadPath(context, mDownloadObj.getFileName()));
            } else {
                // Without a file name the name comes from the id: "x/y/app.apk" gives "app.apk".
                // An id with no "/" gets "unknown_" plus a random 0 to 9999 and the current
                // millis, which makes two generated names unlikely to clash.
                int last = mDownloadObj.getId().lastIndexOf("/");
                if (last == -1) {
                    mDownloadObj.setDownloadPath(getDownloadPath(context, "unknown_" + new Random().nextInt(10000) + "_" + System.currentTimeMillis()));
                } else {
                    mDownloadObj.setDownloadPath(getDownloadPath(context, mDownloadObj.getId().substring(last + 1)));
                }
            }
            DebugLog.log("CdnDownloadFileTask-helper", "fix file download path:", mDownloadObj.getDownloadPath());
        }
    }


    public static String getDownloadPath(Context context, String fileName) {
        // Joins the directory's string form and the file name with "/".
        return getDownloadDir(context) + "/" + fileName;
    }

    public static File getDownloadDir(Context context) {
        // Falls back to the app's internal files directory when the storage helper returns no
        // "Download" dir.
        File downloadDir = StorageUtils.getDir(context, "Download");
        if (downloadDir == null) {
            downloadDir = context.getFilesDir();
        }
        return downloadDir;
    }

    public static void addTrafficParamsToHeader(Context mContext, HttpURLConnection conn) {
        try {
            // Headers are added only on a mobile network and with a non-null connection; any
            // exception is handled here rather than thrown to the caller.
            boolean isMobile = NetworkUtils.isMobileNetwork(mContext);//是否为流量
            DebugLog.log("CdnDownloadFileTask-helper", "isMobileNetwork:", isMobile);
            if (isMobile) {
                if (conn != null) {
                    String trafficParams = "";
                    if (TrafficParamsProvider.getInstance() != null) {
                        trafficParams = TrafficParamsProvider.getInstance().getTrafficParams();
                    }
                    if (!TextUtils.isEmpty(trafficParams)) {
                        DebugLog.log("CdnDownloadFileTask-helper", "trafficParams:", trafficParams);
                        // Example: "a=b&userid=42" has "userid=" at index 4; salt is the text
                        // before the separator character, "a=b", and "userid=42" becomes header
                        // userid: 42. Each part is added only if splitting on "=" gives exactly
                        // two pieces, so a value that itself contains "=" is skipped.
                        int index = trafficParams.indexOf("userid=");
                        if (index != -1) {
                            // userid之前的部分作为流量参数，userid单独加入请求头
                            String salt = trafficParams.substring(0, index - 1);
                            try {
                                String useridValue = trafficParams.substring(index);
                                if (!TextUtils.isEmpty(useridValue)) {
                                    String[] userids = useridValue.split("=");
                                    if (userids != null && userids.length == 2) {
                                        conn.addRequestProperty(userids[0], userids[1]);
                                        DebugLog.log("CdnDownloadFileTask-helper", "key:", userids[0], "  value:", userids[1]);
                                    }
                                }
                            } catch (Exception e) {
                                ExceptionUtils.handle(e);
                            }
                            // From here on only the part before userid is treated as the traffic
                            // parameter.
                            trafficParams = salt;
                        }

                        if (!TextUtils.isEmpty(trafficParams)) {
                            DebugLog.log("CdnDownloadFileTask-helper", "trafficValue:", trafficParams);
                            String[] params = trafficParams.split("=");
                            if (params != null && params.length == 2) {
                                conn.addRequestProperty(params[0], params[1]);
                                DebugLog.log("CdnDownloadFileTask-helper", "key:", params[0], "  value:", params[1]);
                            } else {
                                DebugLog.log("CdnDownloadFileTask-helper", "addTrafficParamsToHeader:split traffic value failed");
                            }
                        } else {
                            DebugLog.log("CdnDownloadFileTask-helper", "addTrafficParamsToHeader:parse traffic value failed");
                        }
                    } else {
                        DebugLog.log("CdnDownloadFileTask-helper", "addTrafficParamsToHeader:get traffic params failed");
                    }

                }
            }
        } catch (Exception e) {
            ExceptionUtils.handle(e);
        }
    }

    /**
     * 返回每次重连的等待时间,为了防止多个任务启动时同时重连，每次重连失败后，等待随机秒，逐步递增
     */
    public static int getRetryDelay(Random randomTime, int restartCount, int maxRetryCount) {
        int delaySec = 0;
        // Returns -1 once restartCount reaches maxRetryCount, meaning no further retry.
        if (restartCount >= maxRetryCount) {
            return -1;
        }
        // The base steps 5, 10 up to 30 s and wraps every six attempts. Example: restartCount 2
        // gives base 15, plus 5 to 10 random seconds, so 20 to 25 s, returned as 20000 to 25000
        // ms; restartCount 6 starts again at base 5.
        int baseSec = 5 + restartCount % 6 * 5;
        delaySec = randomTime.nextInt(6) + 5 + baseSec;

        return delaySec * 1000;
    }

    /**
     * 随机生成递增等待时间，基数为5-10s
     *
     * @param randomTime
     * @param i
     * @return
     */
    public static int getBackoffDelay(Random randomTime, int i) {
        // Unlike getRetryDelay this does not wrap: i = 3 gives 20 to 25 s, i.e. 20000 to 25000 ms,
        // and the delay keeps growing with i.
        return (randomTime.nextInt(6) + 5 + i * 5) * 1000;
    }

    /**
     * 计算文件下载进度
     *
     * @param downloadSize
     * @param totalSize
     * @return
     */
    public static int getProgressPercent(long downloadSize, long totalSize) {
        // A zero or negative total returns 0 so it is never used as a divisor. The percentage is
        // truncated: 999 of 1000 gives 99, and a size above the total gives more than 100.
        if (totalSize <= 0) {
            return 0;
        } else {
            return (int) ((((double) downloadSize) / ((double) totalSize)) * 100);
        }
    }

    /**
     * 条件成立时每秒休眠一次，直到达到指定的毫秒数
     */
    public static void sleepWhile(boolean isNetWorkWork, long sec) {
        {
            int count = 0;
            // Sleeps in one-second steps for sec / 1000 whole seconds, e.g. 2500 gives two sleeps.
            // The flag is a value passed in once, so it only decides whether the loop runs at all.
            // An interrupt restores the thread's interrupted flag and ends the wait early.
            long seconds = sec / 1000;
            while (isNetWorkWork && count < seconds) {
                try {
                    Thread.sleep(1000L);
                    count++;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }
}
