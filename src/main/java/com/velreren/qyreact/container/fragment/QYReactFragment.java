/*
 * Hosts a QYReactView inside a support Fragment and forwards lifecycle, activity result,
 * permission, new intent, back press and event calls to it. The view is built in onAttach from
 * params passed earlier through initReactParams, using the component name and launch options the
 * subclass supplies. If initReactParams was not called before attaching, no view is created:
 * onCreateView returns null and every forwarding method does nothing or returns false or null. A
 * subclass may supply a plain Dialog or a DialogFragment as a loading indicator, but not both. A
 * plain dialog is hidden in onStop and shown again in onStart.
 */
package com.velreren.qyreact.container.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.PermissionListener;
import com.velreren.qyreact.base.HostParamsParcel;
import com.velreren.qyreact.container.view.QYReactView;

/**
 * 注意事项：推荐继承该类而不是直接使用QYReactView
 */
public abstract class QYReactFragment extends Fragment{

    /**
     * Set only in onAttach when params exist, so every method that uses it checks for null first.
     */
    private QYReactView    mReactView;
    private HostParamsParcel mReactParams;
    /**
     * True only after onStop hid a dialog that was showing, so onStart shows it again only in that
     * case.
     */
    private boolean mDialogHidden;

    /**
     * Must run before the fragment attaches, because onAttach reads these params only once.
     */
    public void initReactParams(HostParamsParcel reactParams) {
        mReactParams = reactParams;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(mReactParams!=null){
            String bizId = mReactParams.getBizId();
            String bundlePath = mReactParams.getBundlePath();
            boolean debugMode = mReactParams.getDebugMode();
            // Only bizId is checked here; an empty bundle path passes.
            if (TextUtils.isEmpty(bizId)) {
                throw new RuntimeException("biz id or bundle path is null");
            }

            // Both hooks returning non-null would make showDialog show two loading indicators, so
            // this fails before anything is shown.
            if (getDialog() != null && getDialogFragment() != null) {
                throw new UnsupportedOperationException("you can't create dialog or dialog fragment at the same time!!\n" +
                        "Just override getDialog or getDialogFragment");
            }
            // The loading indicator appears as soon as the fragment attaches; callers hide it
            // through dismissDialog.
            showDialog();

            mReactView = createQYReactView();
            mReactView.setParentFragment(this);
            // A fresh HostParamsParcel is built from the three values just read, rather than
            // passing mReactParams on.
            mReactView.setReactArguments(
                    getMainComponentName(),
                    getLaunchOptions(),
                    HostParamsParcel.create(bizId, bundlePath, debugMode)
            );
        }
    }

    private QYReactView createQYReactView() {
        return new QYReactView(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the same view built in onAttach, or null when no params were set.
        return mReactView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the plain Dialog is restored here; a DialogFragment is left to the child fragment
        // manager.
        if (mDialogHidden && getDialog() != null) {
            mDialogHidden = false;
            getDialog().show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mReactView!=null){
            mReactView.onShown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mReactView!=null){
            mReactView.onHidden();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // hide() rather than dismiss() keeps the dialog so onStart can show it again.
        if (getDialog() != null && getDialog().isShowing()) {
            mDialogHidden = true;
            getDialog().hide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mReactView!=null){
            mReactView.onDestroy();
        }
    }

    /**
     * 需要child fragment用自己的loading时override
     */
    public Dialog getDialog() {
        // Returning null means no plain dialog. Every helper calls this hook again each time, so
        // an override should return the same instance, or show and hide will act on different
        // dialogs.
        return null;
    }

    /**
     * 需要child fragment用自己的loading时override
     */
    public DialogFragment getDialogFragment() {
        return null;
    }

    public void showDialog() {
        if (getDialog() != null) {
            getDialog().show();
        }
        // Shown with the tag "loading" in the child fragment manager, so its lifetime follows this
        // fragment.
        if (getDialogFragment() != null) {
            getDialogFragment().show(getChildFragmentManager(), "loading");
        }
    }

    public void dismissDialog() {
        if (getDialog() != null) {
            getDialog().dismiss();
        }
        if (getDialogFragment() != null) {
            getDialogFragment().dismiss();
        }
    }

    /**
     * A plain Dialog takes priority. A DialogFragment counts as showing only when its inner dialog
     * exists and is showing.
     */
    public boolean isDialogShowing() {
        if (getDialog() != null) {
            return getDialog().isShowing();
        } else if (getDialogFragment() != null) {
            return getDialogFragment().getDialog() != null &&
                    getDialogFragment().getDialog().isShowing();
        }
        return false;
    }

    public final String getUniqueID(){
        // Null until onAttach has created the view.
        return mReactView!=null?mReactView.getUniqueID():null;
    }

    public void sendEvent(String eventName, WritableMap params){
        if(mReactView!=null){
            mReactView.sendEvent(eventName,params);
        }
    }

    public boolean onNewIntent(Intent intent){
        // Returns false when there is no view, so the caller can handle the intent itself.
        return mReactView!=null && mReactView.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mReactView!=null){
            mReactView.onActivityResult(requestCode,resultCode,data);
        }
    }

    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        if(mReactView!=null){
            mReactView.requestPermissions(permissions, requestCode, listener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(mReactView!=null){
            mReactView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public boolean onBackPressed(){
        // Returns false when there is no view or the view does not take the press, so the host
        // should then handle back itself.
        return mReactView!=null && mReactView.onBackPressed();
    }

    public abstract String getMainComponentName();

    public abstract Bundle getLaunchOptions();

}
