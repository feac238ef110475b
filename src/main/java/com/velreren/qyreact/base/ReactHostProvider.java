/*
 * Keeps at most one preloaded host whose base bundle loads in the background, so
 * makeReactNativeHost can hand it to a business id instead of building one. Both init and
 * setPreloadEnable(true) are needed before anything is prepared. Each fetchPreloadedHost call with
 * preloading on takes the stored host, if any, and schedules a new preparation 5 seconds later on
 * a Handler. When the message arrives, the handler postpones again while
 * QYReactHost.hasLoadingHost reports a base-bundle host still loading.
 */
package com.velreren.qyreact.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.velreren.qyreact.core.BizId;
import com.velreren.qyreact.core.QYReactConstants;
import com.velreren.qyreact.utils.QYReactLog;
import com.velreren.qyreact.utils.QYReactPatchManager;

import java.io.File;

import org.velreren.basecore.utils.PreferenceUtils;
import org.velreren.basecore.utils.StringUtils;

public class ReactHostProvider {
    private static final String TAG = "ReactHostProvider";
    public static final String RN_BUNLDE_LOAD_MODE = "rn_bundle_load_mode";
    public static final String SP_KEY_RN_BUNLDE_LOAD_MODE = "sp_key_rn_bundle_load_mode";
    private static final int MSG_PREPARE = 1;
    /**
     * Delay in milliseconds before preparing a host, here 5 seconds.
     */
    private static final int DELAY_MILLIS_DEFAULT = 5 * 1000;
    private static Application application = null;
    private static QYReactHost preloadedHost = null;
    private static boolean preloadEnable = false;//默认关

    /**
     * Uses the downloaded base bundle file when it exists on disk, or else the base bundle in
     * assets under the BUNDLE_BASE name.
     */
    public static String getBaseBundlePath(Context context) {
        String basePath = QYReactPatchManager.getInstance(context).getFilePath(BizId.base.name(), context);
        if (!new File(basePath).exists()) {
            basePath = "assets://" + QYReactConstants.BUNDLE_BASE;
        }
        return basePath;
    }

    public static void init(Application app) {
        application = app;
    }

    public static void setPreloadEnable(boolean enable) {
        preloadEnable = enable;
    }

    /**
     * Hands over the stored host at most once and empties the slot, without checking its load
     * status. A new preparation is scheduled whether or not a host was returned.
     */
    public static QYReactHost fetchPreloadedHost() {
        QYReactHost host = null;
        if (preloadEnable) {
            if (preloadedHost != null) {
                host = preloadedHost;
                preloadedHost = null;
            }
            prepareHostDelay(DELAY_MILLIS_DEFAULT);
        }
        return host;
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must be called on a thread that
     * has one.
     */
    public static void prepareHostDelay(int delayMillis) {
        if (application == null || !preloadEnable) {
            return;
        }
        new HostProviderHandler().sendEmptyMessageDelayed(MSG_PREPARE, delayMillis);
    }

    /**
     * Only the stored string 1 counts as enabled, and a missing value defaults to 0. preloadEnable
     * itself is not changed here.
     */
    public static boolean preloadHostEnable() {
        String bundleLoadMode = PreferenceUtils.getString(application, SP_KEY_RN_BUNLDE_LOAD_MODE, "0");
        boolean enable = StringUtils.equals(bundleLoadMode, "1");
        QYReactLog.d(TAG, "preloadHostEnable:" + enable);
        return enable;
    }

    /**
     * Ready only after the background load has reported an initialized React context.
     */
    public static boolean isHostReady() {
        return preloadEnable && preloadedHost != null && preloadedHost.getLoadStatus() == QYReactHost.STATUS_BASE_BUNDLE_LOADED;
    }

    private static class HostProviderHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PREPARE) {
                // While another base-bundle host is still loading, retry after 5 seconds. If a
                // host is already stored, nothing is done.
                if(QYReactHost.hasLoadingHost()) {
                    prepareHostDelay(DELAY_MILLIS_DEFAULT);
                }else if (preloadedHost == null) {
                    QYReactLog.d(TAG, "prepareHost start");
                    final QYReactHost host = QYReactHost.createNewHost(application, true);
                    host.setBaseBundlePath(getBaseBundlePath(application));
                    final ReactInstanceManager insManager = host.getReactInstanceManager();
                    // Marks the host loaded once its React context is initialized, then
                    // unregisters itself so it runs only once.
                    insManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                        @Override
                        public void onReactContextInitialized(ReactContext context) {
                            QYReactLog.d(TAG, "prepareHost ready");
                            host.setLoadStatus(QYReactHost.STATUS_BASE_BUNDLE_LOADED);
                            insManager.removeReactInstanceEventListener(this);
                        }
                    });
                    insManager.createReactContextInBackground();
                    // The host is stored as soon as loading starts, so fetchPreloadedHost can
                    // return it before isHostReady is true.
                    host.setLoadStatus(QYReactHost.STATUS_BASE_BUNDLE_LOADING);
                    preloadedHost = host;
                }
            }
        }
    }
}
