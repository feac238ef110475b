package com.iqiyi.passportsdk.multiaccount;

import com.iqiyi.passportsdk.account.ActionCallback;

/** MultiAccountContract.Presenter for a View. */
public class MultiAccountPresenter extends MultiAccountPicker implements MultiAccountContract.Presenter {
    private final MultiAccountContract.View view;

    public MultiAccountPresenter(MultiAccountContract.View view) {
        this.view = view;
    }

    @Override
    public void loginWithToken(String token, ActionCallback callback) {
        loginByToken(token, callback);
    }

    @Override
    protected void deliverAccounts(MultiAccountResult result) {
        view.onAccountsLoaded(result);
    }

    @Override
    protected void deliverPick(String code, String msg, String token) {
        view.onAuthResult(code, msg, token);
    }
}
