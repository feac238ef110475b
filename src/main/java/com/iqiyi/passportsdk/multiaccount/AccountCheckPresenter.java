package com.iqiyi.passportsdk.multiaccount;

import com.iqiyi.passportsdk.account.ActionCallback;

/** AccountCheck.Presenter for a view that is its Callback. */
public class AccountCheckPresenter extends MultiAccountPicker implements AccountCheck.Presenter {
    private final AccountCheck.Callback callback;

    public AccountCheckPresenter(AccountCheck.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void login(String token, ActionCallback actionCallback) {
        loginByToken(token, actionCallback);
    }

    @Override
    protected void deliverAccounts(MultiAccountResult result) {
        callback.onAccountCheckResult(result);
    }

    @Override
    protected void deliverPick(String code, String msg, String token) {
        callback.onAccountLoginResult(code, msg, token);
    }
}
