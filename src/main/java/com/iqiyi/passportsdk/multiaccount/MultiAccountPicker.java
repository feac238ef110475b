package com.iqiyi.passportsdk.multiaccount;

import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.api.request.ResponseCallback;

/**
 * Looks for the user's other accounts after a login (check), hands the page the one picked in
 * MultiAccountDialog (pick), and logs that account in by its token.
 */
public abstract class MultiAccountPicker {
    private final MultiAccountRequest request = new MultiAccountRequest();

    /** The page hears the accounts found. */
    protected abstract void deliverAccounts(MultiAccountResult result);

    /** The page hears the pick: a token to log in with, or why there is none. */
    protected abstract void deliverPick(String code, String msg, String token);

    public void check() {
        request.loadAccounts(new ResponseCallback<MultiAccountResult>() {
            @Override
            public void onSuccess(MultiAccountResult result) {
                deliverAccounts(result);
            }

            @Override
            public void onFailure(Object failure) {
                deliverAccounts(null);
            }
        });
    }

    public void pick(MultiAccountResult.AccountItem item) {
        if (item == null || item.authToken == null || item.authToken.length() == 0) {
            deliverPick(null, null, null);
        } else {
            com.iqiyi.passportsdk.login.LoginManager.getInstance().setPickedAccount(item);
            deliverPick(null, null, item.authToken);
        }
    }

    public void loginByToken(String token, ActionCallback callback) {
        request.switchAccount(token, callback);
    }
}
