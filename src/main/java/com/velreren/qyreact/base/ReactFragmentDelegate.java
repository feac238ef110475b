/*
 * Embeds a React Native root view in a support Fragment and forwards the fragment's lifecycle,
 * back and result calls to the shared ReactInstanceManager from QYReactHost.get(). In developer
 * mode onCreate may first open the overlay-permission screen; otherwise, or once onActivityResult
 * sees the grant, lauchApp starts the named component. When the host needs a base bundle, the
 * first delegate starts context creation and a LoadJSTask loads the biz bundle on a pool thread.
 * Its onPostExecute then starts that delegate and every delegate queued in the static pending
 * list. The static flag and list are shared by all instances and are touched on the main thread.
 */
package com.velreren.qyreact.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.velreren.qyreact.container.IReactInvoke;
import com.velreren.qyreact.utils.QYReactLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.velreren.basecore.utils.StringUtils;

public class ReactFragmentDelegate implements IReactInvoke {

    private static final String TAG = "ReactFragmentDelegate";
    /**
     * onActivityResult matches this code to recognise the return from the overlay-permission
     * screen.
     */
    private static final int REQUEST_OVERLAY_PERMISSION_CODE = 1111;
    private static final String REDBOX_PERMISSION_MESSAGE =
            "Overlay permissions needs to be granted in order for react native apps to run in dev mode";
    private static final String REDBOX_PERMISSION_GRANTED_MESSAGE =
            "Overlay permissions have been granted.";

    /**
     * May be null, in which case getContext and getPlainActivity return null.
     */
    @Nullable private final Fragment mFragment;
    @Nullable private String mMainComponentName;
    /**
     * Only startApp sets this, and onDestroy clears it once the view is detached from its parent;
     * while it is set, a second startApp throws.
     */
    @Nullable private ReactRootView mReactRootView;

    // Main-thread only: whether the biz bundle is loaded, and delegates waiting for it.
    private static boolean sBizBundleLoaded;
    /**
     * Holds weak references so queued delegates whose fragments are gone can be collected; cleared
     * references are skipped when the list is drained.
     */
    private static final List<WeakReference<ReactFragmentDelegate>> sPendingDelegates = new ArrayList<>();

    public ReactFragmentDelegate(Fragment fragment, @Nullable String mainComponentName) {
        mFragment = fragment;
        mMainComponentName = mainComponentName;
    }

    @Override
    public Bundle getLaunchOptions() {
        // Assumes the fragment is a ReactFragment; any other Fragment type throws
        // ClassCastException here.
        return ((ReactFragment)getPlainFragment()).getLaunchOptions();
    }

    @Override
    public ReactRootView createRootView() {
        return new ReactRootView(getContext());
    }

    @Override
    public QYReactHost getReactNativeHost() {
        return QYReactHost.get();
    }

    @Override
    public ReactInstanceManager getReactInstanceManager() {
        // Returns null when QYReactHost.get() has no host.
        return getReactNativeHost() != null ? getReactNativeHost().getReactInstanceManager() : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Becomes true when the permission screen is opened, which holds the launch back until
        // onActivityResult reports the grant.
        boolean needsOverlayPermission = false;
        QYReactHost reactNativeHost = getReactNativeHost();
        if (reactNativeHost != null && reactNativeHost.getUseDeveloperSupport() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext() != null) {
                // Get permission to show redbox in dev builds.
                if (!Settings.canDrawOverlays(getContext())) {
                    needsOverlayPermission = true;
                    Intent serviceIntent = new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getContext().getPackageName()));
                    QYReactLog.i("React", REDBOX_PERMISSION_MESSAGE);
                    ((Activity)getContext()).startActivityForResult(serviceIntent, REQUEST_OVERLAY_PERMISSION_CODE);
                }
            }
        }

        // If requested, create a new react instance.
        if (mMainComponentName != null && !needsOverlayPermission) {
            // Nothing is started without a component name.
            lauchApp();
        }
    }

    /**
     * With a base bundle, the first caller starts context creation and defers the app until the
     * biz bundle is loaded on top of it. Later callers start once the biz bundle is loaded;
     * hosts without a base bundle start immediately.
     */
    private void lauchApp() {
        QYReactHost reactNativeHost = getReactNativeHost();
        if (reactNativeHost != null) {
            final ReactInstanceManager manager = reactNativeHost.getReactInstanceManager();
            if (reactNativeHost.isRequireBaseBundle()) {
                // If creation already began elsewhere but the biz bundle is not loaded yet, this
                // delegate waits and is started when the load ends.
                if (!manager.hasStartedCreatingInitialContext()) {
                    // A new context is being built, so the biz bundle must be loaded again on top
                    // of it before any delegate may start.
                    sBizBundleLoaded = false;
                    QYReactLog.d(TAG, ">>> createReactContextInBackground");
                    manager.createReactContextInBackground();
                    // The listener removes itself on its first callback, so each context creation
                    // triggers exactly one biz bundle load.
                    manager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                        @Override
                        public void onReactContextInitialized(ReactContext context) {
                            QYReactLog.d(TAG, ">>> onReactContextInitialized");
                            manager.removeReactInstanceEventListener(this);
                            loadBizBundle();
                        }
                    });
                } else if (sBizBundleLoaded) {
                    // Creation has begun and the biz bundle is already loaded, so this delegate
                    // starts at once.
                    startApp(mMainComponentName);
                } else {
                    // Creation has begun but the biz bundle is still loading; onPostExecute starts
                    // this delegate later.
                    sPendingDelegates.add(new WeakReference<>(this));
                }
            } else {
                startApp(mMainComponentName);
            }
        }
    }

    private void loadBizBundle() {
        // Loading runs on the thread pool, off the main thread, and the task keeps this delegate
        // only weakly.
        new LoadJSTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns null as soon as the host, the manager or the current context is missing, or when the
     * catalyst instance is not a CatalystInstanceImpl.
     */
    public static CatalystInstanceImpl getCatalystInstanceImpl(ReactNativeHost host) {
        if (host == null) {
            return null;
        }
        ReactInstanceManager instanceManager = host.getReactInstanceManager();
        if (instanceManager == null) {
            return null;
        }
        ReactContext reactContext = instanceManager.getCurrentReactContext();
        if (reactContext == null) {
            return null;
        }
        if (reactContext.getCatalystInstance() instanceof CatalystInstanceImpl) {
            return (CatalystInstanceImpl)reactContext.getCatalystInstance();
        }
        return null;
    }

    /**
     * A TRUE result means the biz bundle counts as loaded; false or null leaves sBizBundleLoaded
     * false and the pending delegates still queued.
     */
    private static class LoadJSTask extends AsyncTask<Void, Boolean, Boolean> {

        private WeakReference<ReactFragmentDelegate> mDelegate;

        public LoadJSTask(ReactFragmentDelegate delegate) {
            mDelegate = new WeakReference<>(delegate);
        }

        @Override
        protected Boolean doInBackground(Void... aVoid) {
            QYReactHost reactNativeHost = QYReactHost.get();
            if (reactNativeHost == null) {
                return false;
            }
            String jsBundleFile = reactNativeHost.getJSBundleFile();
            ReactFragmentDelegate delegate = mDelegate.get();
            if (delegate == null) {
                // A collected delegate yields null, which onPostExecute treats as a failed load.
                return null;
            }
            // A bundle file path takes precedence over an asset name.
            if (!StringUtils.isEmpty(jsBundleFile)) {
                QYReactLog.d(TAG, ">>> load biz.bundle:", jsBundleFile);
                JSBundleLoader.createFileLoader(jsBundleFile)
                        .loadScript(getCatalystInstanceImpl(reactNativeHost));
                return true;
            }
            String bundleAssetName = reactNativeHost.getBundleAssetName();
            if (!StringUtils.isEmpty(bundleAssetName)) {
                String fileName = "assets://" + bundleAssetName;
                QYReactLog.d(TAG, ">>> load biz.bundle:", fileName);
                JSBundleLoader.createAssetLoader(delegate.getPlainActivity(), fileName)
                        .loadScript(getCatalystInstanceImpl(reactNativeHost));
                return true;
            }
            // With neither a file nor an asset, the load counts as done only when developer
            // support is on.
            return reactNativeHost.getUseDeveloperSupport();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            QYReactLog.d(TAG, ">>> biz bundle load end, startApp", result);
            // Boolean.TRUE.equals also handles the null result without unboxing.
            if (Boolean.TRUE.equals(result)) {
                sBizBundleLoaded = true;
                ReactFragmentDelegate delegate = mDelegate.get();
                if (delegate != null) {
                    delegate.startAppInner();
                }
                // The list is copied and cleared before the loop, so a change to sPendingDelegates
                // during a start cannot disturb the iteration.
                List<WeakReference<ReactFragmentDelegate>> pending = new ArrayList<>(sPendingDelegates);
                sPendingDelegates.clear();
                for (WeakReference<ReactFragmentDelegate> ref : pending) {
                    ReactFragmentDelegate waiting = ref.get();
                    if (waiting != null) {
                        waiting.startAppInner();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The root view exists here only if startApp already ran; delegates started later attach
        // their view in startAppInner instead.
        if (mReactRootView != null) {
            ((ReactFragment)getPlainFragment()).setContentView(mReactRootView);
        }
    }

    /**
     * Deferred starts run after the fragment's views may already exist, so this method attaches
     * the new view itself.
     */
    private void startAppInner() {
        startApp(mMainComponentName);
        if (mReactRootView != null) {
            ((ReactFragment)getPlainFragment()).setContentView(mReactRootView);
        }
    }

    protected void startApp(String mainComponentName) {
        if (mReactRootView != null) {
            // Each delegate can start at most one app until onDestroy clears the view.
            throw new IllegalStateException("Cannot startApp while app is already running!");
        }
        mReactRootView = createRootView();
        if (mReactRootView != null) {
            mReactRootView.startReactApplication(
                    getReactNativeHost().getReactInstanceManager(),
                    mainComponentName,
                    getLaunchOptions());
        }
    }

    @Override
    public void onResume() {
        if (getReactNativeHost() != null && getReactNativeHost().hasInstance()) {
            // Requires the fragment to implement DefaultHardwareBackBtnHandler, otherwise this
            // cast throws.
            getReactNativeHost().getReactInstanceManager().onHostResume(getPlainActivity(), (DefaultHardwareBackBtnHandler)getPlainFragment());
        }
    }

    @Override
    public void onPause() {
        if (isLegalArguments()) {
            getReactNativeHost().getReactInstanceManager().onHostPause(getPlainActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach React only once a root view exists; before that, only the
        // overlay-permission result is handled.
        if (isLegalArguments() && mReactRootView != null) {
            getReactNativeHost().getReactInstanceManager().onActivityResult(getPlainActivity(), requestCode, resultCode, data);
        } else if (requestCode == REQUEST_OVERLAY_PERMISSION_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(getContext())) {
            if (mMainComponentName != null) {
                // If lauchApp defers the start, mReactRootView stays null here and startAppInner
                // attaches the view later.
                lauchApp();
                if (mReactRootView != null) {
                    ((ReactFragment)getPlainFragment()).setContentView(mReactRootView);
                }
            }
            QYReactLog.i(TAG, REDBOX_PERMISSION_GRANTED_MESSAGE);
        }
    }

    @Override
    public void onDestroy() {
        if (mReactRootView != null) {
            ViewParent parent = mReactRootView.getParent();
            // A view without a parent is neither unmounted nor cleared, so the field keeps its
            // value.
            if (parent != null) {
                ((ViewGroup) parent).removeView(mReactRootView);
                mReactRootView.unmountReactApplication();
                mReactRootView = null;
            }
        }

        if (isLegalArguments()) {
            getReactNativeHost().getReactInstanceManager().onHostDestroy(getPlainActivity());
        }
    }

    @Override
    public boolean onBackPressed() {
        if (getReactNativeHost() != null && getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onBackPressed();
            // Whenever an instance exists, back is always reported as handled and the fragment
            // does no back handling of its own.
            return true;
        }
        return false;
    }

    private boolean isLegalArguments() {
        return getReactNativeHost() != null && getReactNativeHost().hasInstance();
    }

    @Override
    public Context getContext() {
        return mFragment != null ? mFragment.getContext() : null;
    }

    private Activity getPlainActivity() {
        return mFragment != null ? mFragment.getActivity() : null;
    }

    private Fragment getPlainFragment() {
        return mFragment;
    }
}
