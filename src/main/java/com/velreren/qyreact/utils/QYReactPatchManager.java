/*
 * Keeps the on-device React Native bundles current. A singleton maps each biz id to a bundle path
 * under the app storage directory and asks a hotfix endpoint for the latest patches. It downloads
 * a bundle when the server version is newer than the one packed in assets and either newer than
 * the version recorded in preferences, or the local file is missing or fails its signature check.
 * checkBundle drives the flow: it first restores the base bundle from assets, then fetches the
 * patch list asynchronously and hands it to checkDownloadRule, which fills sigMap and starts
 * downloads. Each download is written to a _tmp file that BundleDownloadCallBack renames into
 * place on completion, recording the new version and clearing the pending entry.
 */
package com.velreren.qyreact.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.iqiyi.video.download.filedownload.callback.DownloadStateListener;
import com.iqiyi.video.download.filedownload.api.TrafficParamsProvider;
import com.iqiyi.video.download.filedownload.verify.VerifyFactory;
import com.velreren.qyreact.baseline.services.BaseLineService;
import com.velreren.qyreact.core.BizId;
import com.velreren.qyreact.core.QYReactConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velreren.basecore.storage.StorageUtils;
import org.velreren.basecore.utils.AppUtils;
import org.velreren.basecore.utils.DeviceUtils;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.basecore.utils.PrefFileUtils;
import org.velreren.basecore.utils.WebViewLogUtils;
import org.velreren.video.module.download.exbean.FileDownloadObject;

public class QYReactPatchManager {

    /**
     * Expected signature of the base bundle copied out of assets; checkBaseBundle deletes and
     * recopies any on-disk base bundle that matches neither it nor the latest server signature.
     */
    private static final String BASE_BUNDLE_SIG = "sB27Pdu5pB38WPuVr1EhGNv6AJtK4a+X0+fXAHR+xKhEHt6E3/1UNWBvmzl/o1ETaSF/iWmakLQD5R+3BsAVQn3J1tGliSKT1A3pyQCaZAZGy/5AzwMlIxfr2PsC7/YgnvJjXVWQUWvqDiLG0BLkPuWuzHf+TPMocSUOhSMZIvE=";
    /**
     * Directory segment between the storage root and each bundle file name, giving paths like
     * <storage>/rn/<name>.
     */
    public static final String MIDDLE_FIX = "/rn/";
    /**
     * Single instance, created and given its paths by the first getInstance call.
     */
    private static QYReactPatchManager manager;
    /**
     * Biz id to absolute bundle path, filled once in initPathMap; ids not in it fall back to a
     * name built in getFilePath.
     */
    private HashMap<String, String> pathMap = new HashMap<String, String>();
    /**
     * Biz id to the signature from the most recent patch response; before any response is parsed
     * it has no entries, and signature checks against it then fail.
     */
    private HashMap<String, String> sigMap = new HashMap<String, String>();
    /**
     * Biz id to the server version whose download has been started; only a completed download
     * removes the entry.
     */
    private HashMap<String, Integer> remotePatchPendingMap = new HashMap<String, Integer>();
    /**
     * Package name to the platform id returned by getPlatformId.
     */
    private HashMap<String, String> platfromMap = new HashMap<String, String>();

    private QYReactPatchManager() {
        platfromMap.put("com.velreren.video", "10");
        platfromMap.put("tv.pps.mobile", "5");
    }

    //bundle路径初始化
    private void initPathMap(Context context) {
        // Every entry shares the storage root from getDownloadPath, so all known bundles sit in
        // the one /rn directory that the version check below can wipe.
        pathMap.put(BizId.rnpaopao.name(), getDownloadPath(context).getAbsolutePath() + MIDDLE_FIX + QYReactConstants.BUNDLE_PAOPAO);
        pathMap.put(BizId.rncomic.name(), getDownloadPath(context).getAbsolutePath() + MIDDLE_FIX + QYReactConstants.BUNDLE_COMIC);
        pathMap.put(BizId.rnbaseline.name(), getDownloadPath(context).getAbsolutePath() + MIDDLE_FIX + QYReactConstants.BUNDLE_BASELINE);
        pathMap.put(BizId.rnmall.name(), getDownloadPath(context).getAbsolutePath() + MIDDLE_FIX + QYReactConstants.BUNDLE_MALL);
        pathMap.put(BizId.rnactivitycenter.name(), getDownloadPath(context).getAbsolutePath() + MIDDLE_FIX + QYReactConstants.BUNDLE_ACTIVITYCENTER);
        pathMap.put(BizId.rngamelive.name(), getDownloadPath(context).getAbsolutePath() + MIDDLE_FIX + QYReactConstants.BUNDLE_GAMELIVE);
        pathMap.put(BizId.rnbaseline4web.name(), getDownloadPath(context).getAbsolutePath() + MIDDLE_FIX + QYReactConstants.BUNDLE_BASELINE_WEB);
        pathMap.put(BizId.rncardv3.name(), getDownloadPath(context).getAbsolutePath() + MIDDLE_FIX + QYReactConstants.BUNDLE_CARD_V3);
        pathMap.put(BizId.base.name(), getDownloadPath(context).getAbsolutePath() + MIDDLE_FIX + QYReactConstants.BUNDLE_BASE);
        pathMap.put(BizId.rnmiho.name(), getDownloadPath(context).getAbsolutePath() + MIDDLE_FIX + QYReactConstants.BUNDLE_MIHO);
        pathMap.put(BizId.rnlightning.name(), getDownloadPath(context).getAbsolutePath() + MIDDLE_FIX + QYReactConstants.BUNDLE_LIGHTNING);

        //检测app版本变化，如果变化清除之前的下载的动态patch
        String app_version_name = org.velreren.basecore.utils.AppUtils.getVersionName(context);
        // The app version stored by the last run of this check, or "0" if none was stored.
        String app_version_name_cache = PrefFileUtils.get(context, "rn_app_version", "0", null);

        // On a version change, including the first run, every downloaded bundle under /rn is
        // deleted so bundles fetched for another app version are not reused; the new version is
        // stored only after the deletion.
        if (!TextUtils.equals(app_version_name, app_version_name_cache)) {
            File file = new File(getDownloadPath(context).getAbsolutePath() + "/rn");
            deleteFile(file);
            PrefFileUtils.put(context, "rn_app_version", app_version_name, null);
        }

    }

    /**
     * Synchronized so only one instance is built; the context of the first call fixes all paths,
     * and the contexts of later calls are ignored.
     */
    public static synchronized QYReactPatchManager getInstance(Context context) {
        if (manager == null) {
            manager = new QYReactPatchManager();
            manager.initPathMap(context);
        }
        return manager;
    }

    /**
     * Returns null for a null context or for a package name not in platfromMap.
     */
    public String getPlatformId(Context context) {
        if (context != null) {
            return platfromMap.get(context.getPackageName());
        } else {
            return null;
        }
    }

    public void removePendingPatch(String id) {
        remotePatchPendingMap.remove(id);
    }

    /**
     * The version whose download is pending for id, or 0 when none is pending.
     */
    public int getPendingPatchVersion(String id) {
        Integer version = remotePatchPendingMap.get(id);
        return version == null ? 0 : version;
    }

    /**
     * Known ids use the mapped path; any other id maps to <storage>/rn/<id>.bundle, so "foo" gives
     * <storage>/rn/foo.bundle. The context is used only for this fallback.
     */
    public String getFilePath(String id, Context context) {
        if (pathMap != null && pathMap.containsKey(id)) {
            return pathMap.get(id);
        } else {
            return getDownloadPath(context).getAbsolutePath() + MIDDLE_FIX + id + ".bundle";
        }
    }

    /**
     * 检查rn bundle文件是否有更新
     */
    public void checkBundle(@NonNull final Context context, @NonNull final String userId, @NonNull final String platformId) {
        //检测基础bundle
        checkBaseBundle(context);

        // The base bundle is checked even when the remote request is skipped; the request is not
        // sent while WebView logging is enabled for this context.
        if(WebViewLogUtils.isLogEnabled(context)){
            return;
        }

        OkHttpClient okHttpClient = new OkHttpClient();
        // When StringUtils.isEmpty reports the user id empty, "0" is sent instead.
        final String qyid = StringUtils.isEmpty(userId) ? "0" : userId;

        // PatchUtil.patchServer supplies the base URL for the given host; the query carries the
        // type RN, platform, app version, user agent, OS version and user id.
        HttpUrl url = PatchUtil.patchServer("iface2.iqiyi.com").addPathSegments("fusion/3.0/hotfix/common")
                .addQueryParameter("type", "RN")
                .addQueryParameter("platform_id", platformId)
                .addQueryParameter("app_v", AppUtils.getVersionName(context))
                .addQueryParameter("dev_ua", DeviceUtils.getUserAgent())
                .addQueryParameter("dev_os", DeviceUtils.getOsVersion())
                .addQueryParameter("qyid", qyid)
                .build();
        
        QYReactLog.d("checkBundle: url = ", url.toString());
        final Request request = new Request.Builder().url(url).build();
        //new call
        final Call call = okHttpClient.newCall(request);
        try {
            // enqueue runs the request off the calling thread, so checkDownloadRule and the maps
            // it updates are reached from the OkHttp callback thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed request is only logged and is not retried.
                    QYReactLog.e("onFailure: rn patch visit failed: ", e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null && response.body() != null) {
                        // The body is read once as a string; bad JSON or a missing "patches" array
                        // throws into the catch below, and then nothing is downloaded.
                        String result = response.body().string();
                        QYReactLog.d("onResponse: ", result);
                        try {
                            JSONObject object = new JSONObject(result);
                            JSONArray patches = object.getJSONArray("patches");
                            checkDownloadRule(context, patches);
                        }catch (Throwable throwable) {
                            QYReactLog.e("onResponse: json failed: ", throwable.getMessage());
                        }
                    }
                }
            });
        }catch (Throwable throwable) {
            QYReactLog.e("checkBundle: call enqueue failed: ", throwable.getMessage());
        }
    }


    /**
     * For each patch entry, records its sig and then chooses: skip if the assets bundle is at
     * least as new; otherwise download if the server version is above the stored preference
     * version, or if the local file is missing or fails verification. With assets 3, stored 4 and
     * server 5 it downloads; with stored 5, server 5 and a verified file it skips.
     */
    private void checkDownloadRule(Context context, JSONArray patches) {
        if (patches == null || patches.length() == 0)
            return;

        // The try wraps the whole loop, so one malformed entry stops the processing of every later
        // entry.
        try {
            for (int i = 0; i < patches.length(); i++) {
                JSONObject patch = patches.getJSONObject(i);
                final String id = patch.getString("id");
                final String sig = patch.getString("sig");
                final int serverVersion = patch.getInt("version");
                // Stored before any skip, so isBundleReady and checkBaseBundle can verify against
                // the newest signature even when no download follows.
                sigMap.put(id, sig);

                //当前apk是否已有更高的bundle
                if (isAssetsBundleNew(context, id, serverVersion)) {
                    // Assets already hold this version or a newer one (server 5 against assets 5,
                    // for example), so nothing is fetched.
                    continue;
                }

                //更新rn bundle
                boolean versionUpdate = serverVersion > PrefFileUtils.get(context, id, 0, null);
                // The preference under the id holds the version of the last completed download, or
                // 0 if none, so at first any server version above 0 counts as an update.
                if (versionUpdate) {
                    QYReactLog.d("bundle version updated");
                }

                //判断bundle是否存在，并且md5是否匹配。
                if (!versionUpdate && isBundleReady(id, context)) {
                    // Same version and a file on disk that verifies, so there is nothing to do.
                    continue;
                }

                // Marked pending before the download starts; onComplete clears it.
                remotePatchPendingMap.put(id, serverVersion);
                // The file is saved as <id>.bundle_tmp beside the target path and verified against
                // sig.
                startDownload(context, id, patch.getString("download"), id + ".bundle", sig, serverVersion);
            }
        }catch (Throwable e) {
            QYReactLog.e("checkDownloadRule: json failed: ", e.getMessage());
        }
    }


    /**
     * Download listener for one bundle: it moves the finished temp file to destPath and records
     * the version. The context is held weakly, so if it has been collected the file is still moved
     * but the version and the pending entry are left unchanged.
     */
    static class BundleDownloadCallBack implements DownloadStateListener {
        String destPath;
        String bizId;
        int version;
        WeakReference<Context> contextWeakReference;

        public BundleDownloadCallBack(String destPath, String bizId, int version, Context context) {
            this.destPath = destPath;
            this.bizId = bizId;
            this.version = version;
            this.contextWeakReference = new WeakReference<Context>(context);
        }

        @Override
        public void onStart(FileDownloadObject downloadObject) {
        }

        @Override
        public void onDownloading(FileDownloadObject downloadObject) {
        }

        @Override
        public void onComplete(FileDownloadObject downloadObject) {
            final File destFile = new File(destPath);

            QYReactPatchManager.deleteFile(destFile);
            // The temp file at downloadObject.getDownloadPath() becomes the bundle; the boolean
            // from renameTo is not checked, and the version is recorded below either way.
            new File(downloadObject.getDownloadPath()).renameTo(destFile);

            if (contextWeakReference.get() != null) {
                // Records the version so that later checks compare the server version against it.
                PrefFileUtils.put(contextWeakReference.get(), bizId, version, null);
                QYReactLog.d("bundle download complete,path:", destPath, ",version:", version);

                // getInstance returns the existing singleton here; the context matters only if
                // none exists yet.
                QYReactPatchManager.getInstance(contextWeakReference.get()).removePendingPatch(bizId);
            }

            // Each terminal callback unregisters this listener for its download id.
            TrafficParamsProvider.unregisterListener(downloadObject.getId(), this);
        }

        @Override
        public void onError(FileDownloadObject downloadObject) {
            // On error or abort only the partial temp file is deleted; the preference and the
            // pending entry stay as they were.
            final File downloadedFile = new File(downloadObject.getDownloadPath());
            QYReactPatchManager.deleteFile(downloadedFile);

            TrafficParamsProvider.unregisterListener(downloadObject.getId(), this);
        }

        @Override
        public void onAbort(FileDownloadObject downloadObject) {
            final File downloadedFile = new File(downloadObject.getDownloadPath());
            QYReactPatchManager.deleteFile(downloadedFile);

            TrafficParamsProvider.unregisterListener(downloadObject.getId(), this);
        }
    }

    /**
     * True when the bundle packed in assets has a version at or above remoteVersion; an assets
     * bundle that cannot be parsed gives false, so the remote one is still considered.
     */
    private boolean isAssetsBundleNew(Context context, String id, int remoteVersion) {
        String path = "assets://" + id + ".bundle";
        BundleInfo info = BundleInfo.parseBundle(context, path);
        if (info == null) {
            QYReactLog.e("bundle parse error,bundle path:", path);
            return false;
        } else {
            return remoteVersion <= info.getVersion();
        }
    }

    /**
     * Queues a download of url to getFilePath(id) plus "_tmp", verified against md5, with a
     * BundleDownloadCallBack that installs the file; the crash counter for id is cleared first.
     */
    private void startDownload(Context context, String id, String url, String fileName, String md5, int version) {
        //下载bundle文件前，清除crash计数器
        QYReactChecker.clearBizCrash(id);

        final String destPath = getFilePath(id, context);

        FileDownloadObject obj = new FileDownloadObject(url, fileName + "_tmp", destPath + "_tmp");
        FileDownloadObject.DownloadConfig config = new FileDownloadObject.DownloadConfig();
        // Verification uses way 1 with the patch's sig, the same way number that
        // isBundleUnModified passes to VerifyFactory.
        config.needVerify = true;
        config.verifyWay = 1;
        config.verifySign = md5;
        config.type = 2;
        config.allowedInMobile = false;
        obj.mDownloadConfig = config;
        //开始下载
        TrafficParamsProvider.addDownloadTask(context, obj, new BundleDownloadCallBack(destPath, id, version, context));

        QYReactLog.d("startDownload: obj.id = ", url, ", download to path ", obj.getDownloadPath());

    }

    /**
     * True only when the bundle file exists and verifies against sigMap's signature for id; before
     * any patch response sigMap has no entry, so this returns false even for a file that is
     * present.
     */
    public boolean isBundleReady(String id, Context context) {
        boolean isExist = isBundleExist(id, context);
        boolean isUnModified = false;

        if (isExist) {
            isUnModified = isBundleUnModified(id, sigMap.get(id), context);
            if (!isUnModified) {
                QYReactLog.d("bundle is modified");
            }
        }

        QYReactLog.d("bizId: ", id, ", bundle is exist: ", isExist, ", is unmodified: ", isUnModified, ". It will return the true path only if the bundle file is existed && unmodified.");
        return isExist && isUnModified;
    }

    /**
     * A null or empty path or signature counts as modified; otherwise the file is checked with
     * verify way 1.
     */
    private boolean isBundleUnModified(String id, String md5, Context context) {
        String path = getFilePath(id, context);
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(md5)) {
            return false;
        }
        return VerifyFactory.verifyByWay(1, path, md5);
    }

    private boolean isBundleExist(String id, Context context) {
        String path = getFilePath(id, context);

        if (!TextUtils.isEmpty(path)) {
            File bundle = new File(path);
            return bundle.exists();
        }
        return false;
    }

    //删除dir以及以下子目录和文件
    public static void deleteFile(File dir) {
        // Depth-first: children are removed before their directory, because a non-empty directory
        // cannot be deleted. A path that is neither a file nor a directory, such as one that does
        // not exist, is left alone, and any exception is logged and swallowed.
        try {
            if (dir.isFile()) {
                dir.delete();
            } else if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                // listFiles returns null on an I/O error; in that case, as for an empty directory,
                // only the directory delete is tried.
                if (files == null || files.length == 0) {
                    dir.delete();
                    return;
                }
                for (File file : files) {
                    deleteFile(file);
                }
                dir.delete();
            }
        } catch (Throwable e) {
            QYReactLog.e("delete file error. ", dir.toString(), e.toString());
        }
    }

    //复制assets下的base.bundle到下载目录
    public boolean prepareBaseBundle(Context context) {
        // Copies the assets base bundle only when none is on disk; if one already exists it
        // returns true without copying.
        String destPath = getFilePath(BizId.base.name(), context);
        File file = new File(destPath);
        if (!file.exists()) {
            // Parsing first gives the assets version; if parsing fails, nothing is copied and
            // false is returned.
            BundleInfo info = BundleInfo.parseBundle(context, "assets://" + QYReactConstants.BUNDLE_BASE);
            if (info == null) {
                QYReactLog.e("prepareBaseBundle faile:base.bundle parse error");
                return false;
            }
            boolean isSuccess =copyAssetsToFile(QYReactConstants.BUNDLE_BASE, destPath, context);
            if(isSuccess){
                // The base version is recorded only after a successful copy, and checkDownloadRule
                // later compares the server's base version against it.
                PrefFileUtils.put(context, BizId.base.name(), info.getVersion(), null);
            }
            return isSuccess;
        }
        return true;
    }

    // 检测基础包完整性，不存在或校验失败时重新复制
    public void checkBaseBundle(Context context) {
        String id = BizId.base.name();
        String destPath = getFilePath(id, context);
        File file = new File(destPath);
        // Missing: copy from assets. Present but matching neither BASE_BUNDLE_SIG nor the last
        // server signature: delete it and copy again. Until a server signature arrives, only
        // BASE_BUNDLE_SIG can keep the file.
        if (!file.exists()) {
            prepareBaseBundle(context);
        } else if (!isBundleUnModified(id, BASE_BUNDLE_SIG, context)
                && !isBundleUnModified(id, sigMap.get(id), context)) {
            deleteFile(file);
            prepareBaseBundle(context);
        }
    }

    /**
     * Streams the asset to destPath_tmp and only then replaces destPath with it, so a copy that
     * fails while writing leaves destPath untouched. Returns false only when an IOException is
     * thrown.
     */
    private static boolean copyAssetsToFile(String fileNameInAssert, String destPath, Context context) {
        boolean isSuccess = true;
        InputStream in = null;
        FileOutputStream out = null;
        QYReactLog.d("prepareBaseBundle begin:", destPath);
        try {
            String finalDestPath = destPath + "_tmp";
            in = context.getAssets().open(fileNameInAssert);
            File destFile = new File(finalDestPath);
            File parentFile = destFile.getParentFile();
            // Creates the rn directory on first use; the result of mkdirs is not checked, and a
            // failure surfaces as an IOException from FileOutputStream.
            if (!parentFile.exists())
                parentFile.mkdirs();
            out = new FileOutputStream(destFile);

            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();

            File file = new File(destPath);
            QYReactPatchManager.deleteFile(file);
            destFile.renameTo(file);
            QYReactLog.d("prepareBaseBundle end:", destPath);
        } catch (IOException e) {
            isSuccess = false;
            e.printStackTrace();
        } finally {
            // Both streams are closed even after a failure, and errors while closing are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        return isSuccess;
    }

    /**
     * Storage root for all bundle paths, resolved from the context that
     * BaseLineService.getOriginalContext returns.
     */
    private File getDownloadPath(Context context) {
        return StorageUtils.getStorageDir(BaseLineService.getOriginalContext(context), "");
    }

}
