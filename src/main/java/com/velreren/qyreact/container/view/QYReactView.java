/*
 * Hosts a React Native screen inside the view: it takes host parameters, finds the host for the
 * business by its biz id, shows loading and failure overlays, and starts the React application.
 * When the host needs a base bundle, startup waits for the base context. A background task then
 * loads the business bundle from a file, an asset or an in-memory string into the same bridge, and
 * only after that does the root view start the app. Events from the register arrive through
 * handleReactEvent and go to the hosting activity, to JS or to teardown. Lifecycle and orientation
 * changes are sent to JS as device events tagged with the view's unique id.
 */
package com.velreren.qyreact.container.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.velreren.qyreact.R;
import com.velreren.qyreact.base.HostParamsParcel;
import com.velreren.qyreact.base.QYReactHost;
import com.velreren.qyreact.base.ReactHostProvider;
import com.velreren.qyreact.baseline.services.BaseLineService;
import com.velreren.qyreact.container.activity.ReactBaseActivity;
import com.velreren.qyreact.container.EventAwareListener;
import com.velreren.qyreact.event.ReactEvent;
import com.velreren.qyreact.event.ReactEventListener;
import com.velreren.qyreact.event.ReactEventRegister;
import com.velreren.qyreact.utils.QYReactLog;
import com.velreren.qyreact.utils.QYReactPerfMonitor;
import com.velreren.video.JsBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.velreren.basecore.utils.StringUtils;

/**
 * Implements both listener interfaces so the same instance can be registered in the event register
 * under its unique id and receive the events routed to it.
 */
public class QYReactView extends XReactView implements EventAwareListener, ReactEventListener {

    /**
     * Event names and map keys for device events sent to JS; lifecycle and configuration maps
     * carry the view's unique id under the ID key.
     */
    private static final String LIFECYCLE = "lifecycle";
    private static final String LIFECYCLE_STATE = "state";
    private static final String CONFIGURATION_CHANGE = "configurationChange";
    private static final String ORIENTATION = "orientation";
    private static final String ID = "uniqueID";

    /**
     * Values sent to JS as the lifecycle state for shown, hidden and destroyed.
     */
    private static final int SHOWN = 1;
    private static final int HIDDEN = 2;
    private static final int DESTROYED = 3;

    private HostParamsParcel mReactHostParcel;
    private View mLoadingView;
    private View mLoadFailView;
    private ReactEventRegister mReactEventRegister;
    /**
     * Built during field initialisation, before either constructor body runs, so the view must be
     * created with an Activity context; any other context makes this cast throw
     * ClassCastException.
     */
    private ReactViewPresenter mPresenter = new ReactViewPresenter((Activity) this.getContext());
    /**
     * Startup tracking tags, set by trackStartupBegin and evaluated by trackStartupEnd, which
     * skips any tag that is still null.
     */
    private String mTrackTag;
    private String mTrackTagBiz;

    public QYReactView(@NonNull Context context) {
        super(context);
    }

    public QYReactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Sets the view up from a host parcel in a fixed order: store the parcel, start tracking,
     * register for events, create the host, then pass on the component name, launch options and
     * debug mode. The host must exist before setReactArguments runs, because getReactNativeHost
     * finds it by the parcel's biz id.
     */
    void setReactArgumentsInternal(HostParamsParcel reactHostParcel, String fallbackBundlePath) {
        mReactHostParcel = reactHostParcel;
        trackStartupBegin(reactHostParcel.getBizId());//track
        // Reuses a register set earlier through setReactEventRegister instead of replacing it.
        if (mReactEventRegister == null) {
            mReactEventRegister = new ReactEventRegister();
        }
        mReactEventRegister.registerEventListner(getUniqueID(), this);

        QYReactHost.makeReactNativeHost(getContext(), reactHostParcel, fallbackBundlePath);
        setReactArguments(reactHostParcel.getComponentName(), reactHostParcel.getLaunchOptions(), reactHostParcel.getDebugMode());

        QYReactPerfMonitor.postStartUpSuccess(getContext(), mReactHostParcel.getBizId());
    }

    /**
     * Writes the component name and launch options into the given parcel, changing the caller's
     * object, then takes the single-argument path.
     */
    @Deprecated
    public void setReactArguments(@NonNull String componentName, @Nullable Bundle launchOptions, @NonNull HostParamsParcel params) {
        params.setComponentName(componentName);
        params.setLaunchOptions(launchOptions);
        setReactArguments(params);
    }

    @Deprecated
    public void setReactArguments(@NonNull String componentName, @Nullable Bundle launchOptions, @NonNull HostParamsParcel params, boolean debugMode) {
        params.setComponentName(componentName);
        params.setLaunchOptions(launchOptions);
        params.setDebugMode(debugMode);
        setReactArguments(params);
    }

    /**
     * Stores the parcel first so getReactNativeHost can resolve the host, then hands loading to
     * the presenter.
     */
    public void setReactArguments(HostParamsParcel params) {
        mReactHostParcel = params;
        mPresenter.setReactArguments(this, mReactHostParcel);
    }

    /**
     * 展示加载中
     */
    public void showLoading() {
        // The loading view is inflated once and reused; its hint is reset only on that first
        // inflate, so a progress text set later stays when loading is shown again.
        if (mLoadingView == null) {
            mLoadingView = View.inflate(getContext(), R.layout.main_loading_view, null);
            TextView tv = (TextView) mLoadingView.findViewById(R.id.loading_hint);
            String hint = getResources().getString(R.string.loading_waiting);
            tv.setText(hint);
        }
        // Removing before adding keeps the view from being added twice, which would throw because
        // it already has a parent, and puts it above the other children.
        removeView(mLoadingView);
        addView(mLoadingView);
    }

    public void hideLoading() {
        if (mLoadingView != null) {
            removeView(mLoadingView);
        }
    }

    /**
     * 展示加载失败
     */
    void showLoadFail() {
        // The fail view and its retry listener are created once; a tap removes the fail view,
        // shows loading again and asks the presenter for the bundle URL.
        if (mLoadFailView == null) {
            mLoadFailView = createFailView();
            mLoadFailView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeView(mLoadFailView);
                    showLoading();
                    mPresenter.getBundleUrl(1);
                }
            });
        }
        hideLoading();
        if (getContext() instanceof ReactBaseActivity) {
            // the page's loading dialog would cover the fail view
            ((ReactBaseActivity) getContext()).hideLoading();
        }
        // Remove-then-add for the same reason as in showLoading; the fail view fills the whole
        // container.
        removeView(mLoadFailView);
        addView(mLoadFailView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private View createFailView() {
        FrameLayout parentView = new FrameLayout(getContext());

        TextView failText = new TextView(getContext());
        failText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        failText.setText(R.string.phone_loading_data_fail);
        failText.setGravity(Gravity.CENTER);
        // Extra line spacing of 2 pixels, since the unit is COMPLEX_UNIT_PX, with a multiplier of
        // 1.
        failText.setLineSpacing((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 2, getResources().getDisplayMetrics()), 1);
        Drawable drawable = getResources().getDrawable(R.drawable.phone_empty_data_img);
        failText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        failText.setTextColor(getResources().getColor(R.color.load_fail_text));

        FrameLayout.LayoutParams tvLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tvLayoutParams.gravity = Gravity.CENTER;
        parentView.addView(failText, tvLayoutParams);

        parentView.setBackgroundColor(Color.WHITE);
        // Being clickable keeps taps on the fail view from reaching the views beneath it.
        parentView.setClickable(true);
        return parentView;
    }

    /**
     * Updates only an existing loading view, and does nothing if loading was never shown. The hint
     * becomes the progress prefix, the given text and a percent sign, so "42" shows as the prefix
     * followed by "42%".
     */
    void onProgressUpdate(String progress) {
        if (mLoadingView != null) {
            TextView tv = (TextView) mLoadingView.findViewById(R.id.loading_hint);
            String hint = getResources().getString(R.string.loading_progress);
            String ph = hint + progress + "%";
            tv.setText(ph);
        }
    }

    /**
     * Setting this before setReactArgumentsInternal makes it the register the view joins; setting
     * it later only changes which register onDestroy unregisters from.
     */
    public void setReactEventRegister(ReactEventRegister register) {
        this.mReactEventRegister = register;
    }

    @Override
    protected void startReactApplication(final ReactRootView view, final ReactInstanceManager manager, final String appKey, final Bundle launchOptions) {
        // Ends startup tracking when the root view gets its first child, and removes the listener
        // so this happens once.
        view.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                trackStartupEnd();
                view.setOnHierarchyChangeListener(null);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });

        final QYReactHost host = getReactNativeHost();
        // Without a host, nothing is started.
        if (host == null) return;
        // With a base bundle, the app must not start until the base context exists and the
        // business bundle has been loaded into it. The host's load status, shared by every view
        // using that host, decides which path runs.
        if (host.isRequireBaseBundle()) {
            // First start for this manager: listen for the context, then build it in the
            // background and mark the base bundle as loading. The listener removes itself, so
            // later contexts do not load the business bundle again.
            if (!manager.hasStartedCreatingInitialContext()) {
                QYReactLog.d("createReactContextInBackground");
                manager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                    @Override
                    public void onReactContextInitialized(ReactContext context) {
                        QYReactLog.d("onReactContextInitialized");
                        host.setLoadStatus(QYReactHost.STATUS_BASE_BUNDLE_LOADED);
                        manager.removeReactInstanceEventListener(this);
                        loadBizBundle(view, manager, appKey, launchOptions);
                    }
                });
                // The listener is added before this call so the initialisation callback cannot be
                // missed.
                manager.createReactContextInBackground();
                host.setLoadStatus(QYReactHost.STATUS_BASE_BUNDLE_LOADING);
            } else if (manager.hasStartedCreatingInitialContext()) {
                int lstatus = host.getLoadStatus();
                // Another view has already started the base bundle, so this one waits for the same
                // callback.
                if (lstatus == QYReactHost.STATUS_BASE_BUNDLE_LOADING) {
                    QYReactLog.d("base bundle is loading, addReactInstanceEventListener");
                    manager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                        @Override
                        public void onReactContextInitialized(ReactContext context) {
                            QYReactLog.d("onReactContextInitialized");
                            host.setLoadStatus(QYReactHost.STATUS_BASE_BUNDLE_LOADED);
                            manager.removeReactInstanceEventListener(this);
                            loadBizBundle(view, manager, appKey, launchOptions);
                        }
                    });
                } else if (lstatus == QYReactHost.STATUS_BASE_BUNDLE_LOADED) {
                    // The base context is ready, so the business bundle can be loaded right away.
                    QYReactLog.d("base bundle already load, load biz bundle");
                    loadBizBundle(view, manager, appKey, launchOptions);
                } else { //bundle load fail
                    // Any other status starts the app directly, without loading the business
                    // bundle.
                    view.startReactApplication(manager, appKey, launchOptions);
                }
            }
        } else {
            // No base bundle is needed, so the app starts at once.
            view.startReactApplication(manager, appKey, launchOptions);
        }
    }

    /**
     * Sets the two tracking tags, the business one being the biz id followed by "#Startup", then
     * injects both through the bridge; trackStartupEnd later evaluates the same tags.
     */
    private void trackStartupBegin(String bizId) {
        ReactInstanceManager manager = null;
        QYReactHost host = getReactNativeHost();
        if (host != null) {
            manager = host.getReactInstanceManager();
            if (manager != null && manager.hasStartedCreatingInitialContext()) {
                mTrackTag = "";
                mTrackTagBiz = "" + bizId + "#Startup";
            }
        }
        // Reached with no host, no manager or a manager that has not started; a tag kept from an
        // earlier call is not replaced here.
        if (mTrackTag == null) {
            if (ReactHostProvider.isHostReady()) {
                mTrackTag = "";
                mTrackTagBiz = "" + bizId + "#Startup";
            } else {
                mTrackTag = "";
                mTrackTagBiz = "" + bizId + "#Startup";
            }
        }
        JsBridge.injectScript(mTrackTag);
        JsBridge.injectScript(mTrackTagBiz);
    }

    private void trackStartupEnd() {
        if (mTrackTag != null) {
            JsBridge.evaluateScript(mTrackTag);
        }
        if (mTrackTagBiz != null) {
            JsBridge.evaluateScript(mTrackTagBiz);
        }
    }

    /**
     * Runs on the shared thread pool so the script load stays off the UI thread; the root view's
     * context is the task's only argument.
     */
    private void loadBizBundle(final ReactRootView view, ReactInstanceManager manager, final String appKey, final Bundle launchOptions) {
        LoadJSTask task = new LoadJSTask(view, manager, appKey, launchOptions, mReactHostParcel);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, view.getContext());
    }

    /**
     * Static, with a weak reference to the root view, so a pending load does not keep the view
     * alive; if the view has been collected, onPostExecute does nothing.
     */
    private static class LoadJSTask extends AsyncTask<Context, Boolean, Boolean> {

        private WeakReference<ReactRootView> mDelegate;
        ReactInstanceManager mManager;
        Bundle mLaunchOptions;
        String mAppKey;
        HostParamsParcel mHostParamsParcel;

        public LoadJSTask(ReactRootView delegate, ReactInstanceManager manager, String appKey, Bundle Options, HostParamsParcel parcel) {
            mDelegate = new WeakReference<>(delegate);
            mManager = manager;
            mAppKey = appKey;
            mLaunchOptions = Options;
            mHostParamsParcel = parcel;
        }

        /**
         * Returns null when there is no manager, no current context yet, or a bridge instance of
         * another class; doInBackground then skips loading.
         */
        private CatalystInstanceImpl getCatalystInstanceImpl(ReactInstanceManager manager) {
            if (manager != null) {
                ReactContext reactContext = manager.getCurrentReactContext();
                if (reactContext != null && reactContext.getCatalystInstance() instanceof CatalystInstanceImpl) {
                    return (CatalystInstanceImpl) reactContext.getCatalystInstance();
                }
            }
            return null;
        }

        @Override
        protected Boolean doInBackground(Context... params) {
            // The host is looked up again by biz id on the worker thread; without one the load
            // counts as failed.
            Context ctx = params[0];
            QYReactHost host = QYReactHost.getReactHostByBizId(mHostParamsParcel.getBizId());
            if (host == null) {
                return false;
            }
            // With developer support enabled in the dev support manager, no bundle is loaded and
            // the task reports success.
            if (host.getUseDeveloperSupport()) {
                ReactInstanceManager manager = host.getReactInstanceManager();
                if (manager != null && manager.getDevSupportManager().getDevSupportEnabled()) {
                    return true;
                }
            }
            // Sources are tried in order: bundle file path, asset name, then the JS string in the
            // parcel. The first non-empty one is loaded, and the host is marked as having its
            // business bundle loaded.
            String bundlePath = host.getJSBundleFile();
            CatalystInstanceImpl catalystInstanceImpl = getCatalystInstanceImpl(mManager);
            if (catalystInstanceImpl != null) {
                try {
                    if (!StringUtils.isEmpty(bundlePath)) {//bundle from file
                        QYReactLog.d("load biz.bundle:", bundlePath);
                        JSBundleLoader.createFileLoader(bundlePath).loadScript(catalystInstanceImpl);
                        host.setLoadStatus(QYReactHost.STATUS_BIZ_BUNLDE_LOADED);
                    } else if (!StringUtils.isEmpty(host.getBundleAssetName())) {//bundle from asset
                        String path = "assets://" + host.getBundleAssetName();
                        QYReactLog.d("load biz.bundle:", path);
                        JSBundleLoader.createAssetLoader(ctx, path).loadScript(catalystInstanceImpl);
                        host.setLoadStatus(QYReactHost.STATUS_BIZ_BUNLDE_LOADED);
                    } else if (!StringUtils.isEmpty(mHostParamsParcel.getJsString())) {//bundle from string
                        createJsStringLoader(ctx, mHostParamsParcel.getJsString()).loadScript(catalystInstanceImpl);
                        host.setLoadStatus(QYReactHost.STATUS_BIZ_BUNLDE_LOADED);
                    } else { //bundle load fail
                        // No source at all: this counts as success only under developer support.
                        return host.getUseDeveloperSupport();
                    }
                    return true;
                } catch (Exception e) {
                    QYReactLog.e("load biz bundle fail:", e.getMessage());
                }
            }
            // Reached after an exception or when there is no bridge instance. For example, a
            // failed file load with developer support off returns false, and the fail view
            // appears.
            return host.getUseDeveloperSupport();
        }

        /**
         * The bridge loads scripts from assets or files only, so a bundle given as a string is
         * written to a file in the cache folder first.
         */
        private static JSBundleLoader createJsStringLoader(Context ctx, String jsString) throws IOException {
            // The file name comes from the string's hash code, so the same string always maps to
            // the same file, which is overwritten on each load.
            File file = new File(ctx.getCacheDir(), "js_string_" + jsString.hashCode() + ".bundle");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(jsString.getBytes("UTF-8"));
            }
            return JSBundleLoader.createFileLoader(file.getAbsolutePath());
        }

        /**
         * Runs on the UI thread; on success the app starts in the root view if that view still
         * exists.
         */
        @Override
        protected void onPostExecute(Boolean isSuccess) {
            QYReactLog.d(">>> biz bundle load end, startApp", isSuccess);
            ReactRootView rootView = mDelegate.get();
            if (isSuccess) {
                if (rootView != null) {
                    rootView.startReactApplication(mManager, mAppKey, mLaunchOptions);
                }
            } else if (rootView != null && rootView.getParent() instanceof QYReactView) {
                // the fail view's retry fetches the bundle again and starts the app in a new root view
                QYReactView reactView = (QYReactView) rootView.getParent();
                // On failure, and only while the root view is still inside a QYReactView: unmount,
                // remove the root view, then show the fail view.
                reactView.unmountReactView();
                reactView.removeView(rootView);
                reactView.showLoadFail();
            }
        }
    }

    @Override
    public void handleEvent(String id, ReadableMap event, Promise promise) {
        if (getContext() instanceof EventAwareListener) {
            ((EventAwareListener) getContext()).handleEvent(getUniqueID(), event, promise);
        }
    }

    @Override
    public void handleReactEvent(ReactEvent event) {
        // Null events are ignored; each action code maps to one handler, and unknown codes do
        // nothing.
        if (event != null) {
            switch (event.getAction()) {
                // Forwards the event and its promise to the hosting activity.
                case 1:
                    handleEvent(event.getUniqueID(), event.getReadableMap(), event.getPromise());
                    break;
                case 2:
                    // Sends the named event with its map to JS.
                    sendEvent(event.getEventName(), event.getReadableMap());
                    break;
                case 3:
                    // Tears down like onDestroy but stays registered in the event register.
                    destroy();
                    break;
                case 4: {
                    ReadableMap map = event.getReadableMap();
                    // Passes the map to the baseline service together with this view.
                    BaseLineService.dispatchEvent(getContext(), map, this);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public QYReactHost getReactNativeHost() {
        if (mReactHostParcel != null) {
            return QYReactHost.getReactHostByBizId(mReactHostParcel.getBizId());
        }
        return null;
    }

    @Override
    public void onShown() {
        // Each lifecycle hook calls the parent first, then sends the matching state to JS.
        super.onShown();
        sendLifeCycleEvent(SHOWN);
    }

    @Override
    public void onHidden() {
        super.onHidden();
        sendLifeCycleEvent(HIDDEN);
    }

    @Override
    public void onDestroy() {
        // Order: unregister from events, clear the host's hold on this context, tell JS, then
        // destroy the presenter. Setting the presenter to null makes a second destroy skip it,
        // while the other steps run again.
        super.onDestroy();
        if (mReactEventRegister != null) {
            mReactEventRegister.unRegisterEventListener(getUniqueID(), this);
        }
        QYReactHost.clearDestroyedContext(getContext());
        sendLifeCycleEvent(DESTROYED);
        if (mPresenter != null) {
            mPresenter.onDestroy();
            mPresenter = null;
        }
    }

    private void destroy() {
        super.onDestroy();
        QYReactHost.clearDestroyedContext(getContext());
        sendLifeCycleEvent(DESTROYED);
        if (mPresenter != null) {
            mPresenter.onDestroy();
            mPresenter = null;
        }
    }

    private void sendLifeCycleEvent(int state) {
        // Builds a map of state and unique id and sends it as the lifecycle event; for example,
        // hiding sends state 2 with this view's id.
        WritableMap map = new WritableNativeMap();
        map.putInt(LIFECYCLE_STATE, state);
        map.putString(ID, getUniqueID());
        sendEvent(LIFECYCLE, map);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Sends the new orientation value from the Configuration together with the view's id.
        WritableMap map = new WritableNativeMap();
        map.putInt(ORIENTATION, newConfig.orientation);
        map.putString(ID, getUniqueID());
        sendEvent(CONFIGURATION_CHANGE, map);
    }

    public void sendEvent(String eventName, ReadableMap map) {
        // Sends the event through the current React context's device event emitter. Any failure
        // along the way, such as no context existing yet, is caught and logged, so callers never
        // see an exception.
        try {
            if (getReactNativeHost() != null) {
                getReactNativeHost().getReactInstanceManager().getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, map);
            }
        } catch (Exception e) {
            QYReactLog.e("sendEvent error:", e.getMessage());
        }
    }
}
