/*
 * Keeps a pool of React Native hosts keyed by business id. Each host holds the bundle paths, the
 * debug flag, extra packages and an exception handler, and these are used to build its
 * ReactInstanceManager. makeReactNativeHost is the entry point: it reuses a cached host, rebuilds
 * the host when the debug mode or bundle path changed, or takes a preloaded host from
 * ReactHostProvider before building one with createNewHost. setHostParams then fills the host in
 * and creates its instance manager. Each cached HostValue tracks the Contexts using its host
 * through weak references, and hosts whose Contexts are all gone are cleared by
 * clearUnusedReactNativeHost. init must run first, since its Application is passed to the hosts
 * built in setHost and makeReactNativeHost.
 */
package com.velreren.qyreact.base;

import android.app.Application;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.LruCache;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.velreren.qyreact.core.QYReactEnv;
import com.velreren.qyreact.event.ReactEventManager;
import com.velreren.qyreact.exception.QYReactExceptionHandlerBaseImpl;
import com.velreren.qyreact.lottie.LottiePackage;
import com.velreren.qyreact.modules.IQYReactPackageProvider;
import com.velreren.qyreact.modules.QYReactPackageManager;
import com.velreren.qyreact.utils.BundleInfo;
import com.velreren.qyreact.utils.QYReactLog;
import com.velreren.qyreact.view.gif.ReactGifViewPackage;
import com.velreren.qyreact.view.image.QYReactImagePackage;
import com.velreren.qyreact.view.lineargradient.LinearGradientPackage;
import com.velreren.qyreact.view.loading.ReactCircleLoadingViewPackage;
import com.velreren.qyreact.view.pulltorefresh.RNPullToRefreshPackage;
import com.velreren.qyreact.view.recyclerlistview.ReactRecyclerViewPackage;
import com.velreren.qyreact.view.scroll.QYScrollViewPackage;
import com.velreren.qyreact.view.textinput.QYReactTextInputPackage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.velreren.basecore.utils.StringUtils;

/**
 * 基座host
 */
public class QYReactHost extends ReactNativeHost {
    private static final String TAG = QYReactHost.class.getSimpleName();
    /**
     * Map size from which unused hosts are evicted before adding a new one. Below 2 entries a host
     * is added directly. The map is not hard-capped, because hosts with a live Context are never
     * evicted.
     */
    private static final int INITIAL_NUMBER = 2;
    /**
     * Load phases of a host. ReactHostProvider moves a preloaded host from 1 to 2, and
     * hasLoadingHost treats any base-bundle host not at 3 as still loading.
     */
    public static int STATUS_BEFORE_LOAD = 0;
    public static int STATUS_BASE_BUNDLE_LOADING = 1;
    public static int STATUS_BASE_BUNDLE_LOADED = 2;
    public static int STATUS_BIZ_BUNLDE_LOADED = 3;
    /**
     * Current host chosen by setHost and returned by get; it is separate from the bizId map below.
     */
    private static QYReactHost qyReactNativeHost = null;
    /**
     * Hosts by business id, each paired with the Contexts using it. Every access in this class
     * except hasLoadingHost is inside a synchronized static method.
     */
    private static ArrayMap<String, HostValue> sReactHostMap = new ArrayMap<>();
    private QYReactExceptionHandler handler = null;
    private static Application mContext;
    /**
     * Extra packages from registered providers, appended after the built-in ones in getPackages.
     */
    private List<ReactPackage> qyReactPackages;
    private String jsBundleFile;
    private String jsBundleAssetName;
    private String bundlePath;
    private boolean isDebug = false;
    /**
     * Path loaded instead of the business bundle while requireBaseBundle is true.
     */
    private String baseBundlePath;
    /**
     * Decides whether createReactInstanceManager loads baseBundlePath or the business bundle.
     */
    private boolean requireBaseBundle = true;

    private int loadStatus = STATUS_BEFORE_LOAD;

    /**
     * 设置是否产生基座bundle，默认生成基座
     */
    public void setRequireBaseBundle(boolean isRequire) {
        requireBaseBundle = isRequire;
    }

    public int getLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatus(int loadStatus) {
        this.loadStatus = loadStatus;
    }

    public QYReactHost(Application application) {
        super(application);
    }

    /**
     * Must run before setHost or makeReactNativeHost, which otherwise build hosts with a null
     * Application.
     */
    public static synchronized void init(Application application) {
        mContext = application;
        ReactEventManager.setContext(mContext);
    }

    /**
     * 设置不同的容器
     */
    public static synchronized void setHost(String key) {
        // Reuses the host cached under key and creates one only on a miss, then makes it the
        // current host.
        LruCache<String, QYReactHost> cache = QYReactEnv.getHostMap();
        if (cache.get(key) == null) {
            cache.put(key, new QYReactHost(mContext));
        }
        qyReactNativeHost = cache.get(key);
    }

    /**
     * 创建对应的ReactNativeHost
     *
     * @param paramsParcel : set ReactNativeHost params
     * @param baseBundlePath：base bundle path
     */
    public static synchronized void makeReactNativeHost(Context context, HostParamsParcel paramsParcel, String baseBundlePath) {
        // On a miss the host comes from the preload slot or is built new. On a hit it is reused,
        // or rebuilt when its settings no longer match.
        QYReactHost host = getReactHostByBizId(paramsParcel.getBizId());
        if (host == null) {
            QYReactLog.d(" bizId : ", paramsParcel.getBizId(), " current HostMap size : ", sReactHostMap.size());
            // Preloaded hosts are built with the base bundle and with developer support off. So
            // one is only taken for a split bundle outside debug mode.
            boolean requireBaseBundle = checkRequireBaseBundle(mContext, paramsParcel);
            if(requireBaseBundle && !paramsParcel.getDebugMode()) {
                host = ReactHostProvider.fetchPreloadedHost();
                if (host != null) {
                    setHostParams(host, paramsParcel, baseBundlePath);
                }
            }
            // Reached when preloading is off, no host was prepared yet, or the bundle is not split
            // or debug mode is on.
            if(host == null) {
                host = createNewHost(mContext, requireBaseBundle);
                setHostParams(host, paramsParcel, baseBundlePath);
            }

            // With fewer than 2 entries the host is added directly; otherwise hosts without live
            // Contexts are removed first. For example, with A and B cached and every Context of A
            // collected, A is cleared before the new id is put.
            if (sReactHostMap.size() < INITIAL_NUMBER) {
                QYReactLog.d(" create new ReactNativeHost");
                sReactHostMap.put(paramsParcel.getBizId(), new HostValue(host, context));
            } else {
                clearUnusedReactNativeHost();
                sReactHostMap.put(paramsParcel.getBizId(), new HostValue(host, context));
            }
        } else {
            // Rebuild when the debug mode differs, or when the host has a stored bundle path
            // different from the requested one. An empty stored path never forces a rebuild.
            if (host.getUseDeveloperSupport() != paramsParcel.getDebugMode()
                    || (!StringUtils.isEmpty(host.getBundlePath()) && !StringUtils.equals(host.getBundlePath(), paramsParcel.getBundlePath()))) {
                // clear() on a ReactNativeHost destroys its instance manager, so the old host is
                // torn down before being replaced.
                host.clear();
                boolean requireBaseBundle = checkRequireBaseBundle(mContext, paramsParcel);
                host = createNewHost(mContext, requireBaseBundle);
                setHostParams(host, paramsParcel, baseBundlePath);
                // The fresh HostValue replaces the old one, so the Contexts recorded for the old
                // host are dropped.
                sReactHostMap.put(paramsParcel.getBizId(), new HostValue(host, context));
            }
            // addContext skips this Context when it is already recorded, so reopening from the
            // same Context does not grow the list.
            sReactHostMap.get(paramsParcel.getBizId()).addContext(context);
            QYReactLog.d(" cache ----- current context count : " + sReactHostMap.get(paramsParcel.getBizId()).weakContext.size());
            clearUnusedReactNativeHost();
        }
    }

    /**
     * Builds a host with packages from every registered provider and a new exception handler, but
     * sets no bundle paths. Callers set those through setHostParams or setBaseBundlePath before
     * getReactInstanceManager.
     */
    public static QYReactHost createNewHost(Application application, boolean requireBaseBundle) {
        QYReactHost host = new QYReactHost(application);
        host.setRequireBaseBundle(requireBaseBundle);
        // Without providers, qyReactPackages stays null and getPackages uses only the built-in
        // packages.
        if (QYReactPackageManager.getProvider() != null && QYReactPackageManager.getProvider().size() > 0) {
            List<ReactPackage> reactPackages = new ArrayList<>();
            for (IQYReactPackageProvider provider : QYReactPackageManager.getProvider()) {
                reactPackages.addAll(provider.getPackages());
            }
            host.setCustomPackages(reactPackages);
        }
        QYReactExceptionHandler handler = new QYReactExceptionHandler();
        handler.setHandler(new QYReactExceptionHandlerBaseImpl());
        host.setExceptionHandler(handler);
        return host;
    }

    /**
     * Bundle paths, debug flag and bizId are set before getReactInstanceManager. The
     * ReactNativeHost builds its instance manager only on the first such call, from these values.
     */
    public static void setHostParams(QYReactHost reactHost, HostParamsParcel paramsParcel, String baseBundlePath) {
        // An empty bundle path is ignored by setBundlePath, so the host keeps its previous paths.
        reactHost.setBundlePath(paramsParcel.getBundlePath());
        reactHost.setBaseBundlePath(baseBundlePath);
        reactHost.setUseDeveloperSupport(paramsParcel.getDebugMode());
        QYReactExceptionHandler exceptionHandler = reactHost.getExceptionHandler();
        if (exceptionHandler != null) {
            exceptionHandler.setBizId(paramsParcel.getBizId());
        }
        // Called for its side effect: it creates the instance manager if the host has none yet.
        reactHost.getReactInstanceManager();
    }

    /**
     * A host is unused when none of its weak Context references still resolves, which includes a
     * list emptied by clearDestroyedContext. Ids are collected first and removed afterwards, so
     * the map is not changed while it is being indexed.
     */
    public static synchronized void clearUnusedReactNativeHost() {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < sReactHostMap.size(); i++) {
            int aliveSize = 0;
            for (WeakReference<Context> context : sReactHostMap.get(sReactHostMap.keyAt(i)).weakContext) {
                aliveSize = context.get() != null ? aliveSize + 1 : aliveSize;
            }
            QYReactLog.d(" alive context size is : " + aliveSize);
            if (aliveSize <= 0) {
                keys.add(sReactHostMap.keyAt(i));
            }
        }
        if (keys.size() > 0) {
            for (int j = 0; j < keys.size(); j++) {
                HostValue value = sReactHostMap.get(keys.get(j));
                QYReactLog.d(" unused host ---- context size : " + value.weakContext.size());
                // Clearing the host destroys its instance manager before the entry leaves the map.
                value.weakContext.clear();
                value.reactHost.clear();
                sReactHostMap.remove(keys.get(j));
                QYReactLog.d(" remove unused ReactNativeHost");
            }
        }
        keys.clear();
    }

    /**
     * 当Context被系统销毁时，清除host中的过期的contxt数据
     */
    public static synchronized void clearDestroyedContext(Context context) {
        QYReactLog.d("clearDestroyedContext");
        for (int j = 0; j < sReactHostMap.size(); j++) {
            HostValue value = sReactHostMap.get(sReactHostMap.keyAt(j));
            for (WeakReference<Context> weakReference : value.weakContext) {
                if (weakReference.get() == context) {
                    value.weakContext.remove(weakReference);
                    break;
                }
            }
        }
    }

    /**
     * Returns null when bizId has no entry.
     */
    public static synchronized QYReactHost getReactHostByBizId(String bizId) {
        return sReactHostMap.get(bizId) == null ? null : sReactHostMap.get(bizId).reactHost;
    }

    /**
     * True if any cached base-bundle host has not reached STATUS_BIZ_BUNLDE_LOADED;
     * ReactHostProvider uses this to postpone preloading. Hosts that load their business bundle
     * directly are ignored.
     */
    public static boolean hasLoadingHost(){
        for (int i = 0; i < sReactHostMap.size(); i++) {
            QYReactHost host = sReactHostMap.get(sReactHostMap.keyAt(i)).reactHost;
            if(host != null && host.isRequireBaseBundle()) {
                if(host.getLoadStatus() != STATUS_BIZ_BUNLDE_LOADED){
                    return true;
                }
            }
        }
        return false;
    }

    public static synchronized QYReactHost get() {
        QYReactLog.i("get qyreact host = ", (qyReactNativeHost == null), ", in process = ", android.os.Process.myPid());
        return qyReactNativeHost;
    }

    public void setCustomPackages(
            List<ReactPackage> packages) {
        qyReactPackages = packages;
    }

    public void setBundlePath(String bundlePath) {
        if (StringUtils.isEmpty(bundlePath)) {
            return;
        }
        this.bundlePath = bundlePath;
        if (bundlePath.startsWith("assets://")) {
            setJSBundle("");
            setJsBundleAssetName(bundlePath.substring(9));
        } else if (bundlePath.startsWith("file://")) {
            setJSBundle(bundlePath.substring(7));
            setJsBundleAssetName("");
        } else {
            QYReactLog.e("file prefix error");
        }
    }

    public String getBundlePath() {
        return bundlePath;
    }

    private void setJSBundle(String jsBundleFile) {
        this.jsBundleFile = jsBundleFile;
    }

    private void setJsBundleAssetName(String jsBundleAssetName) {
        this.jsBundleAssetName = jsBundleAssetName;
    }

    public void setExceptionHandler(QYReactExceptionHandler handler) {
        this.handler = handler;
    }

    public QYReactExceptionHandler getExceptionHandler() {
        return handler;
    }

    public void setUseDeveloperSupport(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**
     * Returns the flag from setUseDeveloperSupport, which createReactInstanceManager passes to the
     * builder.
     */
    @Override
    public boolean getUseDeveloperSupport() {
        return isDebug;
    }

    public boolean isRequireBaseBundle() {
        return requireBaseBundle;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        // Each call builds a fresh list, with the built-in packages first and then the custom
        // provider packages in order.
        List<ReactPackage> packages = new ArrayList<ReactPackage>(Arrays
                .asList(new MainReactPackage()
                        , new QYScrollViewPackage()
                        , new RNPullToRefreshPackage()
                        , new ReactGifViewPackage()
                        , new QYReactTextInputPackage()
                        , new ReactCircleLoadingViewPackage()
                        , new QYReactImagePackage()
                        , new LottiePackage()
                        , new LinearGradientPackage()
                        , new QYReactPackage()
                        , new ReactRecyclerViewPackage()
                ));
        if (qyReactPackages != null && !qyReactPackages.isEmpty()) {
            for (ReactPackage rp : qyReactPackages) {
                packages.add(rp);
            }
        }
        return packages;
    }


    @Override
    public String getJSBundleFile() {
        // An empty file path is reported as null, so createReactInstanceManager falls back to the
        // asset name.
        return TextUtils.isEmpty(jsBundleFile) ? null : jsBundleFile;
    }

    @Override
    public String getBundleAssetName() {
        return jsBundleAssetName;
    }

    @Override
    protected ReactInstanceManager createReactInstanceManager() {
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setJSMainModuleName(getJSMainModuleName())
                .setUseDeveloperSupport(getUseDeveloperSupport())
                .setUIImplementationProvider(getUIImplementationProvider())
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE);
        // Exceptions thrown from native module calls go to this host's handler, which is set in
        // createNewHost.
        builder.setNativeModuleCallExceptionHandler(handler);
        List<ReactPackage> packages = getPackages();
        for (ReactPackage rp : packages) {
            builder.addPackage(rp);
        }
        String jsBundlePath = null;
        if (isRequireBaseBundle()) {
            jsBundlePath = getBaseBundlePath();
        } else {
            jsBundlePath = getJSBundleFile();
            if (jsBundlePath == null) {
                jsBundlePath = "assets://" + getBundleAssetName();
            }
        }
        // Only a null base bundle path leaves the builder without an explicit bundle file.
        if (jsBundlePath != null) {
            QYReactLog.d(TAG, "jsBundlePath:", jsBundlePath);
            builder.setJSBundleFile(jsBundlePath);
        }
        return builder.build();
    }

    private String getBaseBundlePath() {
        return baseBundlePath;
    }

    public void setBaseBundlePath(String baseBundlePath) {
        this.baseBundlePath = baseBundlePath;
    }

    /**
     * Returns true unless bundle info says the bundle is not split. When the bundle is given as a
     * JS string, or no info is found, the base bundle is required. Info carried in the parcel is
     * preferred over parsing the bundle at bizBundlePath.
     */
    private static boolean checkRequireBaseBundle(Application app, HostParamsParcel paramsParcel) {
        boolean requireBaseBundle = true;
        String bizBundlePath = paramsParcel.getBundlePath();
        //jsBundle不是字符串的才判断拆包
        if (StringUtils.isEmpty(paramsParcel.getJsString())) {
            BundleInfo info = paramsParcel.getBundleInfo();
            if (info == null) {
                info = BundleInfo.parseBundle(app, bizBundlePath);
            }
            if (info != null) {
                // Any nonzero split flag counts as split: 1 gives true and 0 gives false.
                boolean splited = info.getSplited() != 0;
                requireBaseBundle = splited;
            }
        }
        return requireBaseBundle;
    }

    /**
     * Map entry pairing a host with the Contexts using it. Weak references let destroyed Contexts
     * be collected while still listed, and they are counted as gone when get() returns null.
     */
    public static class HostValue {
        public QYReactHost reactHost;
        public List<WeakReference<Context>> weakContext = new ArrayList<>();

        public HostValue(QYReactHost reactHost, Context context) {
            this.reactHost = reactHost;
            weakContext.add(new WeakReference<>(context));
        }

        /**
         * Prunes collected references first, then adds the Context only if the same instance is
         * not already listed.
         */
        public void addContext(Context context) {
            boolean exist = false;
            removeNullContext();
            for (int i = 0; i < weakContext.size(); i++) {
                Context ctx = weakContext.get(i).get();
                if (ctx == context) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                weakContext.add(new WeakReference<>(context));
            }
        }


        /**
         * Removes one cleared reference per pass and recurses until a pass finds none. Breaking
         * after each removal keeps the index loop off a shifted list. For example, two cleared
         * references take three passes.
         */
        private void removeNullContext() {
            boolean rm = false;
            for (int i = 0; i < weakContext.size(); i++) {
                Context ctx = weakContext.get(i).get();
                if (ctx == null) {
                    weakContext.remove(weakContext.get(i));
                    rm = true;
                    break;
                }
            }
            if (rm) {
                removeNullContext();
            }
        }
    }


}
