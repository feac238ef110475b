package com.iqiyi.passportsdk.multiaccount;

import com.iqiyi.passportsdk.account.ActionCallback;

/** The multi-account check after a third-party login. */
public interface MultiAccountContract {
    interface Presenter {
        void check();

        void loginWithToken(String token, ActionCallback callback);
    }

    interface View {
        void onAccountsLoaded(MultiAccountResult result);

        void onAuthResult(String bizCode, String bizMsg, String token);
    }
}
