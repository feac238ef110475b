/*
 * Works out where a React Native business bundle comes from, then hands a QYReactView that bundle
 * path plus the base bundle path. setReactArguments takes one of four routes: inline JS skips the
 * lookup, a local file or APK asset is used, the patch service is asked for a download URL, or an
 * http(s) URL is downloaded directly. Downloads run in an AsyncTask that writes a temp file,
 * checks the signature when the patch service supplied one, renames the file over the bundle and
 * records its version. Every successful route ends in onBizBundleReady(), which looks up the base
 * bundle and shows the view on the UI thread.
 */
package com.velreren.qyreact.container.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.iqiyi.video.download.filedownload.api.TrafficParamsProvider;
import com.iqiyi.video.download.filedownload.verify.VerifyFactory;
import com.velreren.qyreact.R;
import com.velreren.qyreact.base.HostParamsParcel;
import com.velreren.qyreact.baseline.services.BaseLineService;
import com.velreren.qyreact.baseline.services.SimpleService;
import com.velreren.qyreact.exception.ReactExceptionUtil;
import com.velreren.qyreact.utils.BundleInfo;
import com.velreren.qyreact.utils.PatchDownloadParam;
import com.velreren.qyreact.utils.PatchInfo;
import com.velreren.qyreact.utils.PatchUtil;
import com.velreren.qyreact.utils.QYReactChecker;
import com.velreren.qyreact.utils.QYReactLog;
import com.velreren.qyreact.utils.QYReactPatchManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.velreren.basecore.utils.NetworkType;
import org.velreren.basecore.utils.NetworkUtils;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.basecore.utils.PrefFileUtils;

/**
 * 如果React Native相关参数不全， 尝试自动补全
 */
class ReactViewPresenter {
    private static final String TAG = "ReactViewPresenter";
    private Activity mActivity;
    /**
     * Set only by setReactArguments, so that method must run before getBundleUrl, startDownload or
     * any callback, all of which dereference these two fields.
     */
    private QYReactView mReactView;
    private HostParamsParcel mHostParams;

    public ReactViewPresenter(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setReactArguments(QYReactView reactView, HostParamsParcel hostParams) {
        mReactView = reactView;
        mHostParams = hostParams;
        String url =  hostParams.getBundleUrl();
        String bizId = hostParams.getBizId();
        String bundlePath = hostParams.getBundlePath();
        int bundleVersion = hostParams.getBundleVersion();

        // Inline JS takes priority over every other source, so no file, asset or version check is
        // done for it.
        boolean byPass = !StringUtils.isEmpty(hostParams.getJsString());
        if (byPass) {
            onBizBundleReady();
            return;
        }

        // With no URL the bundle is resolved locally; a bundlePath given by the host is kept as it
        // is, and only the version check below applies to it.
        if (StringUtils.isEmpty(url)) {
            if (StringUtils.isEmpty(bundlePath)) {
                // The downloaded file for this bizId is preferred over the APK asset; it is the
                // same path that startDownload later writes to.
                String filePath = QYReactPatchManager.getInstance(mActivity).getFilePath(bizId, mActivity);
                if (new File(filePath).exists()) { //本地有
                    bundlePath = "file://" + filePath;
                } else {
                    boolean inApk = QYReactChecker.assetExists(mActivity, bizId + ".bundle");
                    if (!inApk && !hostParams.getDebugMode()) {
                        getBundleUrl(1);
                        return;
                    } else {
                        bundlePath = "assets://" + bizId + ".bundle";
                    }
                }
                hostParams.setBundlePath(bundlePath);
            }

            // A host version of zero or less is treated as unspecified, so any pending patch
            // version recorded for this bizId is used instead.
            if (bundleVersion <= 0) {
                bundleVersion = QYReactPatchManager.getInstance(mActivity).getPendingPatchVersion(bizId);
            }
            if (bundleVersion > 0) { //指定版本
                BundleInfo info = BundleInfo.parseBundle(mActivity, bundlePath);
                // Example: requested version 5 against a local bundle that parses as version 3
                // starts an upgrade (mode 2), so a failed download keeps the old bundle. Requested
                // 3 against local 5 keeps the local bundle. When parsing returns null, no download
                // starts and the stored info is null.
                if (info != null && bundleVersion > info.getVersion()) {
                    getBundleUrl(2);
                    return;
                } else {
                    hostParams.setBundleInfo(info);
                }
            }
            onBizBundleReady();
            return;
        }

        // Direct URLs are downloaded as mode 1, so a failure shows the error view rather than
        // falling back to an older bundle.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            mReactView.showLoading();
            startDownload(url, 1);
        } else {
            QYReactLog.e(TAG, "bundlePath should start with http:// or https://, error bundlePth:", bundlePath);
        }

    }

    /**
     * mode 1:首次启动，直接下载最新版本
     * mode 2:bundle有更新，下载失败时继续使用老的bundle
     */
    public void getBundleUrl(int mode) {
        QYReactLog.d(TAG, "bundle no exist or has new version, get bundle url");
        mReactView.showLoading();
        // PatchCallback carries the mode so that, on failure, the presenter either falls back or
        // shows the error view to match it.
        PatchDownloadParam param = BaseLineService.getBridge().getPatchDownloadParam(mActivity);
        PatchUtil.getBundleUrl(mActivity, param.qyid, param.platformId, mHostParams.getBizId(), new PatchCallback(this, mode));
    }

    /**
     * These values match the mode numbers 1 and 2 passed to getBundleUrl and startDownload.
     */
    public static final int PATCH_DOWNLOAD = 1;
    public static final int  PATCH_UPGRADE = 2;

    /**
     * Holds the presenter weakly so a pending request does not keep it or its Activity alive; if
     * the presenter has been collected, the result is dropped.
     */
    static class PatchCallback implements PatchUtil.ReactPatchCallback<PatchInfo> {
        WeakReference<ReactViewPresenter> presenterRef;
        int mode;

        public PatchCallback(ReactViewPresenter presenter, int mode) {
            presenterRef = new WeakReference<>(presenter);
            this.mode = mode;
        }

        @Override
        public void onSuccess(PatchInfo patchInfo) {
            ReactViewPresenter presenter = presenterRef.get();
            if (presenter != null) {
                // mPatchInfo must be set before startDownload, which reads its sig;
                // saveBundleVersion later reads its id, version and download URL.
                presenter.setPatchInfo(patchInfo);
                presenter.startDownload(patchInfo.download, mode);
            }
        }

        @Override
        public void onFail(String msg) {
            ReactViewPresenter presenter = presenterRef.get();
            if (presenter != null) {
                // A failed upgrade keeps the old bundle, while a failed first load shows the fail
                // view and reports the error.
                if (mode == PATCH_UPGRADE) {
                    presenter.downLoadFailFallback();
                } else {
                    presenter.onLoadFail(msg);
                }
            }
        }
    }

    /**
     * Stays null for direct-URL downloads, which therefore get no signature check and no saved
     * version.
     */
    private PatchInfo mPatchInfo;
    /**
     * Only the latest task is kept; onDestroy cancels that one.
     */
    private DownloadBundleFromURL mDownloadTask;

    public void setPatchInfo(PatchInfo info) {
        mPatchInfo = info;
    }

    public void onDestroy() {
        if (mDownloadTask != null) {
            // Cancelling makes the read loop stop, and success stays false, so the temp file is
            // deleted rather than renamed.
            mDownloadTask.cancel(true);
        }
    }

    public void startDownload(String url, int mode) {
        String srcPath = url;
        String filePath = QYReactPatchManager.getInstance(mActivity).getFilePath(mHostParams.getBizId(), mActivity);
        // The temp file sits beside the bundle with a millisecond suffix, so the current bundle
        // stays intact until a finished download is renamed over it.
        String tmpPath = filePath + System.currentTimeMillis();
        QYReactLog.d("addFileDownloadTask:", url);
        mDownloadTask = new DownloadBundleFromURL(this, mode);
        // Order matters: doInBackground reads source, temp, destination and sig from indices 0 to
        // 3, and sig may be null.
        mDownloadTask.execute(new String[]{srcPath, tmpPath, filePath, mPatchInfo == null ? null : mPatchInfo.sig});
    }

    static class DownloadBundleFromURL extends AsyncTask<String, String, Boolean> {
        WeakReference<ReactViewPresenter> actRef;
        String mDestPath;
        int mode;

        public DownloadBundleFromURL(ReactViewPresenter activity, int mode) {
            actRef = new WeakReference<>(activity);
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... f_url) {
            boolean success = false;
            QYReactLog.d("DownloadBundleFromURL doInBackground", f_url[0]);

            String srcPath = f_url[0];
            String tmpPath = f_url[1];
            String destPath = f_url[2];
            String sig = f_url[3];
            // Kept for onPostExecute, which runs on the UI thread after this method returns and
            // needs the final path.
            mDestPath = destPath;

            HttpURLConnection urlConnection = null;
            OutputStream output = null;
            InputStream input = null;

            try {
                URL url = new URL(srcPath);
                urlConnection = (HttpURLConnection) url.openConnection();
                // A connect or read that takes longer than 5000 ms throws, and the catch below
                // turns that into a failed result.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(5000);
                urlConnection.connect();
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    QYReactLog.e("download fail, code:", urlConnection.getResponseCode());
                    return false;
                }
                // Returns -1 when the server sends no length, which turns off progress publishing
                // below.
                int fileLength = urlConnection.getContentLength();
                input = urlConnection.getInputStream();

                File tmpFile = new File(tmpPath);
                File dir = tmpFile.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                output = new FileOutputStream(tmpFile);

                byte[] data = new byte[4096];
                long total = 0;
                int count;
                long percent = 0;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        QYReactLog.d("download task cancell", tmpPath);
                        break;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) {// only if total length is known
                        // Example: for a 1000-byte file, after 250 bytes curPercent is 25; since
                        // 25 - 0 > 20, 25 is published, and the next update needs more than 45.
                        long curPercent = total * 100 / fileLength;
                        //progress only move forward
                        if (curPercent - percent > 20) {
                            percent = curPercent;
                            publishProgress(String.valueOf(percent));
                        }
                    }
                    output.write(data, 0, count);
                }
                // A cancelled read leaves success false, so the partial temp file is deleted
                // below.
                success = !isCancelled();
            } catch (Exception e) {
                QYReactLog.e(e.getMessage());
                return false;
            } finally {
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            File tmpFile = new File(tmpPath);
            if (success && sig != null) {
                // the patch server's sig for this bundle, checked as QYReactPatchManager checks its downloads
                success = VerifyFactory.verifyByWay(1, tmpPath, sig);
            }
            // The rename and saveBundleVersion both run on this background thread, before
            // onPostExecute reports the result.
            if (success) {
                File destFile = new File(destPath);
                tmpFile.renameTo(destFile);
                ReactViewPresenter presenter = actRef.get();
                if (presenter != null) {
                    presenter.saveBundleVersion();
                }
            } else {
                QYReactPatchManager.deleteFile(tmpFile);
            }

            return success;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            ReactViewPresenter presenter = actRef.get();
            if (presenter != null) {
                presenter.onProgressUpdate(progress[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            ReactViewPresenter presenter = actRef.get();
            if (presenter != null) {
                if (result) {
                    presenter.onBizBundleReady(mDestPath);
                } else {
                    if (mode == PATCH_UPGRADE) {
                        presenter.downLoadFailFallback();
                    } else {
                        presenter.onLoadFail("bundle download fail");
                    }
                }
            }
        }
    }

    public void onProgressUpdate(String progress) {
        mReactView.onProgressUpdate(progress);
    }

    public void saveBundleVersion() {
        if (mPatchInfo != null) {
            // Stores the version under the patch id as an int, and a version that is not a number
            // is stored as 0.
            PrefFileUtils.put(mActivity, mPatchInfo.id, StringUtils.toInt(mPatchInfo.version, 0), null);
            TrafficParamsProvider.onDownloadSuccess(mPatchInfo.download);
        }
    }

    public void onBizBundleReady(String bundlePath) {
        bundlePath = "file://" + bundlePath;
        mHostParams.setBundlePath(bundlePath);
        mReactView.hideLoading();
        // Clearing the pending patch stops the next setReactArguments from taking its version and
        // asking for the same upgrade again.
        QYReactPatchManager.getInstance(mActivity).removePendingPatch(mHostParams.getBizId());
        onBizBundleReady();
    }

    /**
     * 更新bundle失败，继续使用老的bundle
     */
    public void downLoadFailFallback() {
        mReactView.hideLoading();
        // Reuses the bundlePath already set on the host params, which is the older local or asset
        // bundle.
        onBizBundleReady();
    }

    public void onBizBundleReady() {
        // The CallBack posts its result back to the UI thread, so this may be called from any
        // thread.
        PatchUtil.getBaseBundlePath(mActivity, new CallBack(this, mHostParams));
    }

    public void onBundleReady(String baseBundlePath) {
        // Must run on the UI thread; CallBack.onSuccess posts it there with runOnUiThread.
        mReactView.setReactArgumentsInternal(mHostParams, baseBundlePath);
        mReactView.onShown();
    }

    public void onLoadFail(String msg) {
        // Can be reached from the patch callback as well as from onPostExecute, so the view change
        // is posted to the UI thread while the report runs on the calling thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mReactView.showLoadFail();
            }
        });
        reportDownloadFail(msg);
    }

    private void reportDownloadFail(String msg) {
        NetworkType type = NetworkUtils.getNetworkStatus(mActivity);
        // Failures while the device is offline are not reported.
        if(NetworkType.OFF != type) {
            ReactExceptionUtil.report("bundle_download_fail", "bizId:" + mHostParams.getBizId() + ",network:" + type.name(), new Throwable(msg), false);
        }
    }

    static class CallBack implements PatchUtil.ReactPatchCallback<String> {

        WeakReference<ReactViewPresenter>  ref;
        HostParamsParcel parcel;

        public CallBack(ReactViewPresenter presenter, HostParamsParcel params) {
            ref = new WeakReference<>(presenter);
            parcel = params;
        }

        @Override
        public void onSuccess(String baseBundlePath) {
            if (ref.get() != null) {
                Activity activity = ref.get().getActivity();
                // This instanceof check is false for a null Activity, so nothing is posted in that
                // case.
                if (activity instanceof Activity)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ref.get().onBundleReady(baseBundlePath);
                    }
                });
            }
        }

        @Override
        public void onFail(String msg) {
            if (ref.get() != null) {
                Context activity = ref.get().getActivity();
                if (activity instanceof Activity) {
                    // When no base bundle is found, the user gets a toast and a
                    // base_bundle_no_exist report, and onBundleReady is never called.
                    SimpleService.getBridge().makeToast(activity, activity.getResources().getString(R.string.page_init_fail));
                    ReactExceptionUtil.report("base_bundle_no_exist", "bizId:" + parcel.getBizId(), new Throwable("base_bundle_no_exist"), false);
                }
            }
        }
    }
}
