/*
 * Runs a React card page for a host fragment. onCreate builds a QYReactView with the component
 * name and launch options, which carry a page id and URL. It also registers a receiver for the
 * loading-dismiss and report-issue broadcasts. onCreateView places an optional loading layout and
 * the React view in a container, and broadcasts then switch between loading, error and content.
 * getActivity goes through the fragment, so setFragment and setUrl must be called before onCreate,
 * and onCreateView after it. Lifecycle calls are forwarded to the view, and onDestroy unregisters
 * the receiver.
 */
package com.velreren.qyreact.container.page;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.velreren.qyreact.R;
import com.velreren.qyreact.base.HostParamsParcel;
import com.velreren.qyreact.baseline.services.BaseLineService;
import com.velreren.qyreact.container.view.QYReactView;

import java.util.UUID;


/**
 * RN页面类，处理事件<br>
 * 1. RCT页面向原生传的消息<br>
 * <p>
 * 2. 原生向RCT页面传的消息
 */
public class ReactPageDelegate implements DefaultHardwareBackBtnHandler {

    private QYReactView        mReactView;
    private Fragment           mFragment;
    private ReactPageReceiver  receiver;
    private View               mLoadingView;
    private View               mErrorView;
    private RelativeLayout     mContentViewContainer;
    private String             mUrl;
    /**
     * Created lazily in getLaunchOptions and kept for the delegate's lifetime, so error broadcasts
     * and retry events name the same page.
     */
    private String             rctPageId; // 页面id，用于页面消息发送
    private HostParamsParcel    mHostParamsParcel;

    public ReactPageDelegate(HostParamsParcel hostParamsParcel) {
        mHostParamsParcel=hostParamsParcel;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Needs the activity through mFragment, so setFragment must have been called first.
        mReactView = new QYReactView(getActivity());
        mReactView.setReactArguments(
                getMainComponentName(),
                getLaunchOptions(),
                mHostParamsParcel);

        registerCommonBroadcast();
    }

    /**
     * 注册广播<br>
     * 1. loading页关闭的广播<br>
     * 2. 页面出错的广播<br>
     */
    private void registerCommonBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ReactPageReceiver.ACTION_CARD_LOADING_DISMISS);
        intentFilter.addAction(ReactPageReceiver.ACTION_CARD_REPORT_ISSUE);
        // One receiver instance is kept and reused if registration happens again.
        if (receiver == null) {
            receiver = new ReactPageReceiver(this);
        }
        // Without an activity nothing is registered, and loading or error broadcasts will not
        // reach this page.
        if (getActivity() != null) {
            getActivity().registerReceiver(receiver, intentFilter);
        }
    }

    private void unregisterCommonBroadcast() {
        if (getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_react, container, false);
        mContentViewContainer = (RelativeLayout) view.findViewById(R.id.react_container);
        // The layout is looked up by name at runtime, so the host app can supply
        // card_page_loading_view. getIdentifier returns 0 when it is absent, and then no loading
        // view is added.
        int loadingViewId = getActivity().getResources().getIdentifier("card_page_loading_view", "layout", getActivity().getPackageName());
        if (loadingViewId > 0) {
            mLoadingView = inflater.inflate(loadingViewId, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mContentViewContainer.addView(mLoadingView, params);
        }
        // The React view outlives view recreation. Removing it from its old parent first avoids
        // the IllegalStateException that addView throws for a child that already has a parent.
        if (mReactView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mReactView.getParent()).removeView(mReactView);
        }
        // Added after the loading view, so the React view is drawn above it.
        mContentViewContainer.addView(mReactView);
        return view;
    }

    public void onResume() {
        if(mReactView!=null){
            mReactView.onShown();
        }
    }

    public void onPause() {
        if(mReactView!=null){
            mReactView.onHidden();
        }
        // Pingback data is flushed on every pause, whether or not a view exists.
        BaseLineService.flushCupidPingback(getActivity());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mReactView!=null){
            mReactView.onActivityResult(requestCode,resultCode,data);
        }
    }

    public void onDestroy() {
        // The receiver is unregistered before the view is destroyed, so no broadcast reaches a
        // destroyed view.
        unregisterCommonBroadcast();
        if(mReactView!=null){
            mReactView.onDestroy();
        }
    }

    protected String getMainComponentName() {
        // The default component name; subclasses may override it.
        return "CardV3Page";
    }

    public void dismissLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        // The error view is hidden only if it is currently visible.
        if (mErrorView != null && mErrorView.getVisibility() == View.VISIBLE) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    public void showErrorPage(String rctPageId) {
        // Broadcasts carrying another page's id are ignored.
        if (!this.rctPageId.equals(rctPageId)) return;
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        // The error layout is inflated on first use only; later calls just make it visible again.
        if (mErrorView == null) {
            int errorPageId = getActivity().getResources().getIdentifier("card_page_data_exception_view", "layout", getActivity().getPackageName());
            if (errorPageId > 0) {
                mErrorView = LayoutInflater.from(getActivity()).inflate(errorPageId, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                mContentViewContainer.addView(mErrorView, params);
                mErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the error view sends a "native_card_action" event with this
                        // page's id and action_type "retry", then shows loading until a dismiss
                        // broadcast arrives.
                        WritableMap map = Arguments.createMap();
                        map.putString("rctPageId", ReactPageDelegate.this.rctPageId);
                        map.putString("action_type", "retry");
                        if(mReactView!=null){
                            mReactView.sendEvent("native_card_action", map);
                        }
                        showLoading();
                    }
                });
            }
        } else {
            mErrorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Default back handling when React does not consume the press: finish the activity.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public Activity getActivity() {
        // Null until setFragment is called, or while the fragment is not attached to an activity.
        return mFragment == null ? null : mFragment.getActivity();
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public Bundle getLaunchOptions() {
        Bundle bundle = new Bundle();
        // The first call creates a random UUID. Later calls reuse it, so repeated launch options
        // carry the same rctPageId.
        if (rctPageId == null) {
            rctPageId = UUID.randomUUID().toString();
        }
        bundle.putString("rctPageId", rctPageId);
        bundle.putString("url", mUrl);
        return bundle;
    }

}
