/*
 * Handles the step after a successful login where the user may pick among several accounts.
 * checkMultiAccount either starts an asynchronous check through a MultiAccountCheckerImpl or goes
 * straight to exitLogin, which subclasses supply. The checker reports back through
 * onAccountCheckResult. That method shows a MultiAccountDialog when accounts exist and otherwise
 * ends the flow. After the user acts in the dialog, the result arrives in onAccountLoginResult.
 * The accountPresenter field is created in checkMultiAccount and is then used by the dialog and by
 * the token login, so checkMultiAccount must run before either callback. The activity field comes
 * from the base page.
 */
package org.velreren.android.video.ui.account.login;

import android.os.Bundle;
import android.view.View;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mdevice.MdeviceManager;
import com.iqiyi.passportsdk.multiaccount.MultiAccountChecker;
import com.iqiyi.passportsdk.multiaccount.MultiAccountCheckerImpl;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;
import com.iqiyi.passportsdk.utils.PassportStatistics;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.dialog.MultiAccountDialog;

public abstract class AbsMultiAccountUI extends AccountBaseUIPage implements MultiAccountChecker.CheckCallback {
    /**
     * Created only when the check reports accounts. onAccountLoginResult dismisses it without a
     * null check, so that callback relies on the dialog having been shown first.
     */
    private MultiAccountDialog multiAccountDialog;
    /**
     * Null until checkMultiAccount builds it with this page as its callback target.
     */
    private MultiAccountChecker.Checker accountPresenter;

    @Override
    public void onAccountCheckResult(MultiAccountResult multiAccountResult) {
        // checkMultiAccount showed the loading bar before starting the check, so it is cleared
        // whatever the result is.
        activity.dismissLoadingBar();
        // A null result is treated the same as one without accounts: the login flow ends through
        // exitLogin.
        if (multiAccountResult != null && multiAccountResult.hasAccounts) {
            multiAccountDialog = new MultiAccountDialog();
            multiAccountDialog.setOnCanclClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitLogin();
                }
            });
            // The dialog is handed the same checker that was built with this page as its callback.
            multiAccountDialog.init(accountPresenter, multiAccountResult, activity);
            multiAccountDialog.show(activity.getSupportFragmentManager(), "multiAccount");
        } else {
            exitLogin();
        }
    }

    protected abstract void exitLogin();

    @Override
    public void onAccountLoginResult(String loginCode, String errorMessage, String loginToken) {
        // Branches are tried in order. A token wins over any code. Code P00606 leads to phone
        // verification. Otherwise an error message gives an error dialog, and with neither a token
        // nor a message the outcome is reported as a network timeout.
        multiAccountDialog.dismiss();
        if (loginToken != null) {
            activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
            accountPresenter.loginByToken(loginToken, new ActionCallback() {
                @Override
                public void onSuccess() {
                    activity.dismissLoadingBar();
                    MultiAccountResult.AccountInfo accoutnInfo = LoginManager.getInstance().getLastAccount();
                    // With no last account, an empty string takes the place of the display name in
                    // the formatted text.
                    String loginSuccess = String.format(activity.getString(R.string.psdk_use_account_login), accoutnInfo != null ? accoutnInfo.displayName : "");
                    PassportManager.getToaster().showToast(activity, loginSuccess);
                    activity.finish();
                }

                @Override
                public void onFailure(String code, String message) {
                    activity.dismissLoadingBar();
                    AccountDialogs.showErrorCodeDialog(activity, null, null, getPingbackName());
                }

                @Override
                public void onNetworkError() {
                    activity.dismissLoadingBar();
                    PassportStatistics.sendClick("psprt_timeout", getPingbackName());
                    PassportManager.getToaster().showToast(activity,
                            activity.getString(R.string.psdk_tips_network_fail_and_try));
                }
            });
        } else if (loginCode != null && "P00606".equals(loginCode)) {
            // The retry count of 4 is stored on the device manager before the page changes.
            MdeviceManager.getInstance().setRetryCount(4);
            Bundle bundle = new Bundle();
            // getLastAccount is read twice here. An empty phone number is passed when there is no
            // last account.
            bundle.putString("phoneNumber", LoginManager.getInstance().getLastAccount() != null ? LoginManager.getInstance().getLastAccount().phoneNumber : "");
            activity.navigateToPage(PhoneAccountActivity.PageType.VERIFICATION_PHONE_ENTRANCE.ordinal(), true, bundle);
        } else if (errorMessage != null) {
            AccountDialogs.showErrorCodeDialog(activity, errorMessage, loginCode, getPingbackName());
        } else {
            PassportStatistics.sendClick("psprt_timeout", getPingbackName());
            PassportManager.getToaster().showToast(activity,
                    activity.getString(R.string.psdk_tips_network_fail_and_try));
        }
    }

    /**
     * The check runs only when the account helper has multi-account enabled and not yet marked as
     * checked. In every other case the flow ends at once through exitLogin.
     */
    protected void checkMultiAccount() {
        if (PassportManager.getAccountHelper().isMultiAccountEnabled() &&
                !PassportManager.getAccountHelper().isMultiAccountChecked()) {
            activity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
            accountPresenter = new MultiAccountCheckerImpl(this);
            accountPresenter.check();
        } else {
            exitLogin();
        }
    }
}
