/*
 * Fragment page that binds a third-party account through ThirdpartyWebView. onViewCreated takes a
 * BindConfig from the host activity's data. Only when one is present does it set the title from
 * the login type, wire the back control and start binding with the bind type. The web view's
 * callback shows a loading bar on start. On success or failure it dismisses the bar, shows a toast
 * with the result, destroys the web view and goes back.
 */
package org.velreren.android.video.ui.account.sns;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.model.BindConfig;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyStateListener;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyWebView;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.A_BaseUIPage;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.view.ThemeUtil;

public class PhoneSNSBind extends A_BaseUIPage {

    private ThirdpartyWebView webView;
    private View rootView;
    /**
     * Set only when the activity data is a BindConfig. onBindSuccess and onBindFail read its
     * login_type.
     */
    private BindConfig loginInfo;
    
    public final String tag = getClass().getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_sns_webview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        Object obj = activity.getData();
        // Any other data leaves the page with no title and no web view setup.
        if (obj != null && obj instanceof BindConfig) {
            loginInfo = (BindConfig) obj;
            setTitle(activity.getString(LoginHelper.getSnsTitleRes(loginInfo.login_type)));
            initThirdpartyBind();
            ThemeUtil.applyTheme(activity);
        }
        
    }

    public void setTitle(String title) {
        ((TextView) rootView.findViewById(R.id.phoneTitle)).setText(title);
    }

    @SuppressLint("StringFormatInvalid")
    private void onBindSuccess() {
        PassportManager.getUiHelper().showToast(activity, activity.getString(R.string.psdk_sns_bind_success, activity.getString(LoginHelper.getSnsTitleRes(loginInfo.login_type))));
        webView.destroy();
        activity.handleBack();
    }

    @SuppressLint("StringFormatInvalid")
    private void onBindFail() {
        PassportManager.getUiHelper().showToast(activity, activity.getString(R.string.psdk_sns_bind_fail, activity.getString(LoginHelper.getSnsTitleRes(loginInfo.login_type))));
        webView.destroy();
        activity.handleBack();
    }
    
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        
        @Override
        public void onCancel(DialogInterface dialog) {
            // webView is null if initThirdpartyBind never ran, so the check avoids a
            // NullPointerException. Loading stops before destroy, and the bind list page is shown
            // after.
            if(webView != null ){
                webView.stopLoading();
                webView.destroy();
            }
            activity.showPage(PhoneAccountActivity.PageType.SNSBINDLIST.ordinal());
        }
    };

    /**
     * SNS初始化
     */
    public boolean initThirdpartyBind() {
        // Needs rootView and loginInfo set first. It always returns true, and binding starts only
        // after the callback is registered.
        TextView textView = (TextView) rootView.findViewById(R.id.phoneTopMyAccountBack);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.handleBack();
            }
        });
        webView = (ThirdpartyWebView) rootView.findViewById(R.id.thirdpartyWebView);
        // onStart shows the wait message. Both result branches dismiss the loading bar before the
        // toast, the destroy and the back step.
        webView.setThirdpartyBindCallback(new ThirdPartyStateListener() {

            @Override
            public void onStart() {
                activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
            }

            @Override
            public void onSuccess() {
                activity.dismissLoadingBar();
                onBindSuccess();
            }

            @Override
            public void onFailure() {
                activity.dismissLoadingBar();
                onBindFail();
            }
        });
        webView.startBind(loginInfo.bind_type);
        return true;
    }
}
