package com.velreren.qyreact.container.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.velreren.qyreact.R;
import com.velreren.qyreact.base.HostParamsParcel;
import com.velreren.qyreact.container.EventAwareListener;
import com.velreren.qyreact.container.view.QYReactView;
import com.velreren.qyreact.core.QYReactEnv;
import com.velreren.qyreact.utils.QYReactLog;

/**
 * Full-screen React page started by QYReactManager.startBiz: it reads the biz id, bundle path,
 * component name, props and debug flag from the intent and shows them in a QYReactView. Events JS
 * emits for this page arrive in handleEvent.
 */
public class QYReactActivity extends ReactBaseActivity implements EventAwareListener, PermissionAwareActivity {

    private QYReactView mReactView;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        HostParamsParcel params = HostParamsParcel.create(intent.getStringExtra(QYReactEnv.BIZ_ID),
                intent.getStringExtra(QYReactEnv.BUNDLE_PATH), intent.getBooleanExtra(QYReactEnv.IS_DEBUG, false));
        mReactView = new QYReactView(this);
        setContentView(mReactView);
        showDialog();
        mReactView.setReactArguments(getMainComponentName(), getLaunchOptions(), params);
    }

    public String getMainComponentName() {
        return getIntent().getStringExtra(QYReactEnv.MAIN_COMPONENT_NAME);
    }

    public Bundle getLaunchOptions() {
        return getIntent().getBundleExtra(QYReactEnv.INIT_PROPS);
    }

    public QYReactView getReactView() {
        return mReactView;
    }

    /**
     * Sends an event to the page's JS under the given name.
     */
    public void sendEvent(String eventName, WritableMap params) {
        mReactView.sendEvent(eventName, params);
    }

    @Override
    public void handleEvent(String id, ReadableMap event, Promise promise) {
        QYReactLog.d("unhandled event of page ", id);
    }

    /**
     * A page's own loading dialog; without one a ProgressDialog is used.
     */
    public Dialog getDialog() {
        return null;
    }

    private Dialog getRealDialog() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            if (mDialog == null) {
                mDialog = new ProgressDialog(this);
                ((ProgressDialog) mDialog).setMessage(getString(R.string.loading_waiting));
            }
            dialog = mDialog;
        }
        return dialog;
    }

    public void showDialog() {
        if (!isFinishing() && !getRealDialog().isShowing()) {
            getRealDialog().show();
        }
    }

    public void dismissDialog() {
        try {
            if (getRealDialog().isShowing()) {
                getRealDialog().dismiss();
            }
        } catch (Exception e) {
            QYReactLog.e("dismiss dialog fail");
        }
    }

    @Override
    public void showLoading() {
        showDialog();
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mReactView.onShown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mReactView.onHidden();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mReactView.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mReactView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mReactView.onNewIntent(intent);
    }

    /**
     * JS gets the back press first; it comes back through the view's invokeDefaultOnBackPressed,
     * which finishes this page, when JS does not handle it.
     */
    @Override
    public void onBackPressed() {
        if (!mReactView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mReactView.requestPermissions(permissions, requestCode, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mReactView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
