/*
 * Account page that shows a completion message with a submit button. Its views are bound after
 * creation and then the text is set. Both the submit click and the back key send a pingback and
 * then call navigateAfterComplete, which picks the next step from the bind and login state. The
 * pingback event name depends on the account type.
 */
package org.velreren.android.video.ui.account.verification;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.login.LoginManager;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;

/**
 * 验证手机完成:设置密码提醒页面
 */
public class VerificationPhoneCompleteUI extends AccountBaseUIPage 
{
    private TextView setPwdTextView;
    private TextView submitButton;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_verification_complete;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // rootView must be set first, because initViews looks views up through it. setListeners
        // and initData then rely on the fields that initViews filled.
        rootView = view;
        initViews();
        setListeners();
        initData();
    }



    /** Tells the user the phone is verified. */
    private void initData() {
        setPwdTextView.setText(R.string.psdk_verification_phone_comple_text1);
    }

    private void initViews() {
        setPwdTextView = (TextView) rootView.findViewById(R.id.tv_setPwd_text);
        submitButton = (TextView) rootView.findViewById(R.id.tv_submit);
    }

    private void setListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs "ver_success" under the account-type event name before navigating away.
                PassportStatistics.sendPingback("ver_success",getPingbackEventName());
                navigateAfterComplete();
            }
        });
    }

    /**
     * Bind status 2 is checked first and wins over login status. Login status 0 opens the
     * UNDERLOGIN page, and any other state finishes the activity. Pages are passed as enum
     * ordinals, so reordering PageType changes which page opens.
     */
    private void navigateAfterComplete() {
        if (LoginManager.getInstance().getBindStatus() == 2) {
            activity.showPage(PhoneAccountActivity.PageType.EDIT_PERSONAL_INFO.ordinal());
        } else if (LoginManager.getInstance().getLoginStatus() == 0) {
            activity.navigateToPage(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal(), true, null);
        } else {
            activity.finish();
        }
    }

    @Override
    protected String getPageName() {
        return "VerificationPhoneCompleteUI";
    }

    @Override
    protected String getPingbackEventName() {
        String eventName;
        // isOlAccount is checked before isAlAccount, so an account for which both hold gets
        // "ol_verification_ok". When neither holds, the default name is used.
        if (LoginManager.getInstance().isOlAccount()) {
            eventName = "ol_verification_ok";
        } else if (LoginManager.getInstance().isAlAccount()) {
            eventName = "al_verification_ok";
        } else {
            eventName = "verification_phone_complete";
        }
        return eventName;
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the default back handling does not run. It logs
        // "psprt_back" and then follows the same navigation as submit; other keys return false and
        // pass through.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            PassportStatistics.sendPingback("psprt_back",getPingbackEventName());
            navigateAfterComplete();
            return true;
        }
        return false;
    }
}
