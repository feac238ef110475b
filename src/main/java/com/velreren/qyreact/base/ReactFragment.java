/*
 * Base fragment that hosts a React Native screen through ReactFragmentDelegate and forwards
 * lifecycle callbacks to it. setBundleFilePath must run before onCreate: only a stored path makes
 * onCreate load the configuration and subclass values into QYReactEnv, and a failed setup throws.
 * A loading dialog appears in onCreate and stays until JS routes "stopLoadingView"; it is hidden
 * in onStop and shown again in onStart. route lets JS end the startup trace or the loading dialog
 * and hands any other action to the subclass through handleRNInvoke. Network changes and sendEvent
 * are forwarded to JS as device events.
 */
package com.velreren.qyreact.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.velreren.qyreact.R;
import com.velreren.qyreact.core.QYReactEnv;
import com.velreren.qyreact.exception.QYReactException;
import com.velreren.qyreact.utils.QYReactChecker;
import com.velreren.qyreact.utils.QYReactLog;
import com.velreren.qyreact.utils.QYReactPerfMonitor;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.network.DetailedNetworkChangeCallback;
import org.velreren.basecore.utils.NetworkChangeReceiver;
import org.velreren.basecore.utils.NetworkType;

public abstract class ReactFragment extends Fragment implements DefaultHardwareBackBtnHandler {

    /**
     * Minimum gap between the draggable dev view and its parent's edges; with 0 the view may touch
     * the edges.
     */
    private static final int DEV_VIEW_MARGIN = 0;
    private ReactFragmentDelegate mDelegate;
    private RelativeLayout mContentViewContainer;
    private static final String EVENT_NAME = "RCTQYEvent";
    private String mBundleFilePath;
    private boolean isDebug;
    /**
     * True only when onStop hid a dialog that was showing, so onStart shows it again;
     * dismissDialog clears it so a dismissed dialog stays gone.
     */
    private boolean isDialogHidden;
    private Dialog mDialog;
    /**
     * Maps each NetworkType to a string code and emits it to JS as "EventNetworkChanged".
     */
    private DetailedNetworkChangeCallback mNetworkChangeCallback = new DetailedNetworkChangeCallback() {
        @Override
        public void onNetworkChange(boolean isConnected) {
            super.onNetworkChange(isConnected);
        }

        @Override
        public void onNetworkChange(NetworkType netType) {
            super.onNetworkChange(netType);
            try {
                String type = null;
                // A type that matches no branch leaves the code null, and it is still sent as a
                // null "networkType".
                if (netType == NetworkType.OFF)
                    type = "0";
                else if (netType == NetworkType.MOBILE_2G)
                    type = "5";
                else if (netType == NetworkType.MOBILE_3G)
                    type = "6";
                else if (netType == NetworkType.MOBILE_4G)
                    type = "7";
                else if (netType == NetworkType.WIFI)
                    type = "1";
                else if (netType == NetworkType.OTHER)
                    type = "-1";
                WritableMap params = Arguments.createMap();
                params.putString("networkType", type);
                // Fails when the delegate or the React context does not exist yet; the exception
                // is caught and printed, so no event is sent.
                getReactNativeHost().getReactInstanceManager().getCurrentReactContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("EventNetworkChanged", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private ReactFragmentDelegate createReactFragmentDelegate() {
        return new ReactFragmentDelegate(this, getMainComponentName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The trace key is built from the activity's local class name; route's
        // "componentDidUpdate" ends the trace under the same key.
        QYReactPerfMonitor.startTrace("rn#" + getActivity().getLocalClassName());
        // Runs before the delegate is created. With no bundle path the environment step is skipped
        // entirely.
        if (!TextUtils.isEmpty(mBundleFilePath))
            initEnv(mBundleFilePath);
        super.onCreate(savedInstanceState);
        mDelegate = createReactFragmentDelegate();
        mDelegate.onCreate(savedInstanceState);

        showDialog();
        NetworkChangeReceiver.getInstance(getContext()).registerCallback(mNetworkChangeCallback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mDelegate already exists here, since onCreate ran first, so getLayoutId can resolve the
        // host when picking the layout.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        initDevView(rootView);
        mContentViewContainer = (RelativeLayout) rootView.findViewById(R.id.react_container);
        return rootView;
    }

    private int getLayoutId() {
        // The debug layout is used only when a host exists and the debug flag was set through
        // setBundleFilePath.
        return getReactNativeHost() != null && isDebug() ?
                R.layout.fragment_react_debug :
                R.layout.fragment_react;
    }

    private void initEnv(String bundleFilePath) {
        // 将配置交给环境沙盒
        QYReactEnv.setFile(bundleFilePath);
        QYReactEnv.setInitProps(getLaunchOptions());
        QYReactEnv.setBizId(getBizId());
        QYReactEnv.setDebugMode(isDebug());
        // A failed setup throws instead of returning, which aborts onCreate before the delegate is
        // created.
        if (!QYReactEnv.setupReactEnv()) {
            throw new QYReactException("QY React env init failed, need to exit.");
        }
    }

    private void initDevView(View rootView) {
        if (isDebug) {
            View devView = rootView.findViewById(R.id.react_native_dev_view);
            if (devView != null) {
                devView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Places the view so its bottom edge sits at the finger and it is centered
                        // on it horizontally, then clamps it inside the parent. Example with a
                        // 100x40 view: a touch at raw (30, 20) gives left -20 and top -20, both
                        // clamped to 0; in a 500-wide parent, left can be at most 400. Other
                        // actions return false and are left to other handlers.
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(v.getWidth(), v.getHeight());
                            lp.topMargin = (int) (event.getRawY() - v.getHeight());
                            lp.leftMargin = (int) (event.getRawX() - v.getWidth() / 2f);
                            if (lp.topMargin < DEV_VIEW_MARGIN)
                                lp.topMargin = DEV_VIEW_MARGIN;
                            if (lp.leftMargin < DEV_VIEW_MARGIN)
                                lp.leftMargin = DEV_VIEW_MARGIN;

                            View parent = (View) v.getParent();
                            int parentWidth = parent.getWidth();
                            int parentHeight = parent.getHeight();
                            if (lp.leftMargin > (parentWidth - DEV_VIEW_MARGIN - v.getWidth()))
                                lp.leftMargin = (parentWidth - DEV_VIEW_MARGIN - v.getWidth());

                            if (lp.topMargin > (parentHeight - DEV_VIEW_MARGIN - v.getHeight()))
                                lp.topMargin = (parentHeight - DEV_VIEW_MARGIN - v.getHeight());

                            v.setLayoutParams(lp);
                            return true;
                        }
                        return false;
                    }
                });
                ((Button) rootView.findViewById(R.id.react_dev_btn_reload)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getReactInstanceManager dereferences mDelegate directly, which is fine
                        // here because the view exists only after onCreate.
                        if (getReactInstanceManager() != null) {
                            getReactInstanceManager().getDevSupportManager().handleReloadJS();
                        } else {
                            QYReactLog.e("Failed to load ReactInstanceManager");
                        }
                    }
                });
                ((Button) rootView.findViewById(R.id.react_dev_btn_shake)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getReactInstanceManager() != null) {
                            getReactInstanceManager().showDevOptionsDialog();
                        } else {
                            QYReactLog.e("Failed to load ReactInstanceManager");
                        }
                    }
                });
            }
        }
    }

    /**
     * 子类自定义dialog
     */
    protected Dialog getDialog() {
        return null;
    }

    /**
     * A dialog from the subclass wins; otherwise one ProgressDialog is created lazily and reused.
     * Callers such as showDialog call this twice in a row, so getDialog needs to return the same
     * instance each time.
     */
    private Dialog getRealDialog() {
        Dialog dialog;
        if (getDialog() == null) {
            if (mDialog == null) {
                mDialog = new ProgressDialog(getActivity(), 3);
                ((ProgressDialog) mDialog).setMessage("示例应用，悦享品质");
            }
            dialog = mDialog;
        } else {
            dialog = getDialog();
        }
        return dialog;
    }

    /**
     * 默认 route (componentDidUpdate 通知, dismiss dialog 开关) -> handleRNInvoke(...)
     *
     * @param routeParam   {String} json 字符串
     * @param callback     {Function} 成功回调
     * @param errorcallback {Function} 失败回调
     */
    public void route(String routeParam, Callback callback, Callback errorcallback) {
        QYReactLog.i("route: ", routeParam);
        try {
            JSONObject jsonObject = new JSONObject(routeParam);
            String action = jsonObject.getString("action");
            if (TextUtils.equals(action, "componentDidUpdate")) {
                // The fragment may already be detached when JS calls back, so the activity is
                // checked before ending the trace.
                if (getActivity() != null){
                    QYReactPerfMonitor.endTrace("rn#" + getActivity().getLocalClassName());
                }
                callback.invoke("trace startup finish");
            } else if (TextUtils.equals(action, "stopLoadingView")) {
                dismissDialog();
                callback.invoke("stop loading finish");
            } else {
                // custom route, call container's route
                handleRNInvoke(jsonObject, callback, errorcallback);
            }
        } catch (JSONException jsonException) {
            QYReactLog.e("format routeParam json failed");
            errorcallback.invoke("format routeParam json failed", null);
        }
    }

    // 检测文件是否有效，无效则抛出异常
    public void setBundleFilePath(Context context, String bundleFilePath, boolean isDebug) throws Exception {
        // The path and debug flag are stored only when the check passes; otherwise the earlier
        // values stay and the caller gets an exception.
        if (QYReactChecker.isEnable(context, getBizId(), bundleFilePath, isDebug)) {
            mBundleFilePath = bundleFilePath;
            this.isDebug = isDebug;
        } else {
            throw new Exception("Checker doesn't pass, won't start react native framework");
        }
    }

    public void setBundleFilePath(Context context, String bundleFilePath) throws Exception {
        // Same as the three-argument form with debug off.
        setBundleFilePath(context, bundleFilePath, false);
    }

    public String getBundleFilePath() {
        return mBundleFilePath;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setContentView(View view) {
        // Before onCreateView the container is null and the view is ignored.
        if (mContentViewContainer != null) {
            mContentViewContainer.addView(view);
        }
    }

    public void showDialog() {
        // Nothing is shown when the activity is gone or finishing, or when the dialog is already
        // showing.
        if (getActivity() != null && !getActivity().isFinishing() && !getRealDialog().isShowing()) {
            getRealDialog().show();
        }

    }

    public void dismissDialog() {
        // Clearing the flag first keeps onStart from showing a dialog that was dismissed while
        // stopped.
        isDialogHidden = false;
        try {
            if (getRealDialog().isShowing()) {
                getRealDialog().dismiss();
            }
        } catch (Exception e) {
            QYReactLog.e("dimiss progress fail");
        }
    }

    public boolean isDialogShowing() {
        return getRealDialog().isShowing();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on mDelegate from onCreate.
        mDelegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isDialogHidden) {
            getRealDialog().show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mDelegate.onResume();
        // Reported on every resume, not only the first.
        QYReactPerfMonitor.postStartUpSuccess(getContext(),getBizId());
    }

    @Override
    public void onPause() {
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The flag is reset and then set only if a dialog is actually visible, so only dialogs
        // hidden here come back in onStart.
        isDialogHidden = false;
        if (getRealDialog().isShowing()) {
            isDialogHidden = true;
            getRealDialog().hide();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded to the delegate only; the superclass method is not called.
        mDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The delegate is destroyed before the dialog is dismissed and the network callback from
        // onCreate is unregistered.
        mDelegate.onDestroy();
        dismissDialog();
        NetworkChangeReceiver.getInstance(getContext()).unregisterCallback(mNetworkChangeCallback);
    }

    public boolean onBackPressed() {
        // Before onCreate there is no delegate, and false lets the host handle back itself.
        if (mDelegate != null) {
            return mDelegate.onBackPressed();
        }
        return false;
    }

    // finish the host activity
    @Override
    public void invokeDefaultOnBackPressed() {
        // Called when React Native does not consume the back press; it closes the whole host
        // activity, not just this fragment.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void sendEvent(String type, WritableMap eventParam) {
        try {
            // Wraps the payload as {action: type, params: eventParam} under one event name, unlike
            // BizHeadlessJSTaskService.sendEvent, which emits the type directly; failures are
            // printed and the event is dropped.
            WritableMap params = Arguments.createMap();
            params.putString("action", type);
            params.putMap("params", eventParam);
            getReactNativeHost().getReactInstanceManager().getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(EVENT_NAME, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    protected abstract String getMainComponentName();

    @NonNull
    protected abstract String getBizId();

    @Nullable
    protected abstract Bundle getLaunchOptions();

    /**
     * @param routeParam   {JSONObject} 路由参数
     * @param callback     {Function} 成功回调
     * @param errorcallback {Function} 失败回调
     */
    public abstract void handleRNInvoke(JSONObject routeParam, Callback callback, Callback errorcallback);

    public ReactNativeHost getReactNativeHost() {
        // Null until onCreate creates the delegate; getReactInstanceManager has no such guard and
        // requires onCreate to have run.
        return mDelegate == null ? null : mDelegate.getReactNativeHost();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mDelegate.getReactInstanceManager();
    }
}
