/*
 * Fetches upgrade info from the server and decides whether to show an upgrade dialog or to
 * download the APK in the background. checkForUpdate sends the request. The callback drops
 * responses whose code is not "0", that carry no data, that have type 0, or whose target version
 * is not newer than the installed one. A background task then checks whether a previously
 * downloaded upgrade.apk matches the server MD5. Type 2 always shows the dialog on the UI thread.
 * Type 1 shows it only when the local APK is valid and AppPrefs has not marked that target
 * version; otherwise it downloads, but only when the network type is 0. isLocalApkValid and
 * downloadUpgrade build the same fixed save path, so a completed download is what a later check
 * finds.
 */
package com.velreren.papaqi.versionupgrade;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.http.download.DownloadStatusListener;
import com.velreren.papaqi.http.download.FileDownloadController;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.DeviceInfo;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.utils.LogFileWriter;
import com.velreren.papaqi.utils.NetworkUtils;
import com.velreren.papaqi.utils.StringUtils;
import com.velreren.papaqi.utils.file.FileUtils;
import com.velreren.papaqi.utils.prefs.AppPrefs;

import org.velreren.basecore.thread.ThreadUtils;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

public class UpgradeChecker {
    public static final String TAG = UpgradeChecker.class.getSimpleName();

    /**
     * The activity is captured by every nested callback and used long after this call returns, so
     * each UI step checks that it is not destroyed before touching its fragment manager.
     */
    public static void checkForUpdate(final FragmentActivity activity) {
        UpgradeRequest.sendRequest(new ResponseCallback<ResponseEntity<VersionUpgradeEntity>>() {
            @Override
            public void onErrorResponse(NetworkFailure error) {
                AppLogger.logDebug(TAG, "onErrorResponse", error);
            }

            @Override
            public void onResponse(ResponseEntity<VersionUpgradeEntity> response) {
                handleResponse(response);
            }

            public void handleResponse(ResponseEntity<VersionUpgradeEntity> response) {
                // Only the string code "0" counts as success; any other code is logged with its
                // message and the response is discarded.
                if (!response.getCode().equals("0")) {
                    FileLogger.log(TAG, "onResponse not success");
                    FileLogger.log(TAG, "code", response.getCode());
                    FileLogger.log(TAG, "error", response.getMessage());
                    return;
                }

                // A comparison result of zero or less means the server's target is not newer than
                // DeviceInfo.getAppVersion(), so nothing is offered; type 0 is likewise treated as
                // no upgrade.
                if (response.getData() == null || response.getData().getType() == 0 ||
                        StringUtils.compareVersions(response.getData().getTargetVersion(), DeviceInfo.getAppVersion()) <= 0) {
                    FileLogger.log(TAG, "onResponse success but no need upgrade");
                    return;
                }

                final VersionUpgradeEntity entity = response.getData();
                // isLocalApkValid reads and hashes a file, so the decision runs on a worker thread
                // named "checkVersionUpdate" and only the dialog display is posted back with
                // runOnUiThread.
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Computed once and shared by both branches; as a side effect it may
                        // delete a stale upgrade.apk whose hash does not match.
                        boolean localApkValid = isLocalApkValid(activity, entity.getUrl(), entity.getMd5());
                        // Type 2 ignores AppPrefs and the network type and always shows the
                        // dialog, passing whether a ready local APK exists.
                        if (entity.getType() == 2) {
                            FileLogger.log(TAG, "onResponse success UPGRADE_TYPE_FORCE");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The runnable can run after the activity has finished, and
                                    // showing a DialogFragment then would fail, so it returns
                                    // early and only logs.
                                    if (activity.isDestroyed()) {
                                        FileLogger.log(TAG, "onResponse success UPGRADE_TYPE_FORCE activity.isDestroyed");
                                        return;
                                    }
                                    UpgradeTipDialogFragment.newInstance(entity, localApkValid).show(activity.getSupportFragmentManager(), "0");
                                }
                            });

                        } else if (entity.getType() == 1) {
                            // Type 1 is skipped entirely when AppPrefs reports this target version
                            // through isUpgradeVersion.
                            if (!AppPrefs.isUpgradeVersion(PPQApplication.getInstance(), entity.getTargetVersion())) {
                                if (localApkValid) {
                                    FileLogger.log(TAG, "onResponse success UPGRADE_TYPE_CHOOSE_pop up window");
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (activity.isDestroyed()) {
                                                FileLogger.log(TAG, "onResponse success activity.isDestroyed");
                                                return;
                                            }
                                            UpgradeTipDialogFragment.newInstance(entity, localApkValid).show(activity.getSupportFragmentManager(), "0");

                                        }
                                    });

                                } else if (NetworkUtils.getNetworkType(PPQApplication.getInstance()) == 0) {
                                    // Without a valid local APK, the download starts only on
                                    // network type 0 and no dialog is shown now; a later check
                                    // finds the finished file and shows the dialog.
                                    FileLogger.log(TAG, "onResponse success UPGRADE_TYPE_CHOOSE_download");
                                    downloadUpgrade(entity);
                                }
                            }
                            // These diagnostic logs run for every type 1 response, whichever
                            // branch was taken above.
                            AppLogger.logInfo(TAG, "onResponse success UPGRADE_TYPE_CHOOSE_do nothing");
                            AppLogger.logInfo(TAG, "UPGRADE_TYPE_CHOOSE_toast? ", AppPrefs.isUpgradeVersion(PPQApplication.getInstance(), entity.getTargetVersion()));
                            AppLogger.logInfo(TAG, "UPGRADE_TYPE_CHOOSE_network ", NetworkUtils.getNetworkType(PPQApplication.getInstance()));
                        }
                    }
                }, "checkVersionUpdate");
            }
        });
    }

    /**
     * Returns true only when the URL, save path and MD5 are all non-empty and upgrade.apk exists,
     * is non-empty and its MD5 equals the expected string exactly (String.equals, so case
     * matters). A file that does not match is deleted, so the next download starts from an empty
     * path. downloadUrl is only checked for emptiness here.
     */
    private static boolean isLocalApkValid(FragmentActivity activity, String downloadUrl, String md5) {
        // Must stay identical to the path in downloadUpgrade, or a finished download would never
        // be recognised.
        String savePath = LogFileWriter.getDownloadDir(activity) + "/upgrade.apk";
        FileLogger.log(TAG, "checkLocalApk enter :", downloadUrl, " resultPath = ", savePath);
        if (TextUtils.isEmpty(downloadUrl)) {
            FileLogger.log(TAG, "checkLocalApk enter : STATUS_URL_ERROR");
            return false;
        }
        if (TextUtils.isEmpty(savePath)) {
            FileLogger.log(TAG, "checkLocalApk enter : STATUS_SAVE_PATH_ERROR");
            return false;
        }
        if (TextUtils.isEmpty(md5)) {
            FileLogger.log(TAG, "checkLocalApk enter : STATUS_MD5_ERROR");
            return false;
        }

        if (FileUtils.isNonEmptyFile(savePath)) {
            FileLogger.log(TAG, "checkLocalApk enter : CHECK_MD5");
            if (FileUtils.getMd5(savePath).equals(md5)) {
                FileLogger.log(TAG, "checkLocalApk enter : STATUS_FINISH");
                return true;
            }
            FileLogger.log(TAG, "checkLocalApk enter : DELETE_OLD_FILE");
            FileUtils.deleteFile(savePath);
        }
        return false;
    }


    /**
     * Starts a FileDownloadController for the entity's URL and MD5 into the shared upgrade.apk
     * path. The listener only logs, and nothing is returned, so the caller never learns the
     * outcome; the file is only picked up by a later isLocalApkValid check.
     */
    private static void downloadUpgrade(final VersionUpgradeEntity entity) {
        String savePath = LogFileWriter.getDownloadDir(PPQApplication.getInstance()) + "/upgrade.apk";
        FileDownloadController controller = new FileDownloadController(entity.getUrl(), savePath, entity.getMd5(), new DownloadStatusListener() {
            @Override
            public void onStart() {
                FileLogger.log(TAG, "onCancelDownload ");
            }

            @Override
            public void onFailed(String target) {
                FileLogger.log(TAG, "onDownloadCompleted ");
            }

            @Override
            public void onResult(int status) {
                FileLogger.log(TAG, "onDownloadFailed ");
            }

            @Override
            public void onStatus(int status) {
                AppLogger.logInfo(TAG, "onDownloadUpdated ", status);
            }
        });
        controller.start();
    }
}
