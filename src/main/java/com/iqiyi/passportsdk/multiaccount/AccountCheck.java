package com.iqiyi.passportsdk.multiaccount;

import com.iqiyi.passportsdk.account.ActionCallback;

/** The multi-account check of the other-ways login view. */
public interface AccountCheck {
    interface Presenter {
        void check();

        void login(String token, ActionCallback callback);
    }

    interface Callback {
        void onAccountCheckResult(MultiAccountResult result);

        void onAccountLoginResult(String loginCode, String errorMessage, String loginToken);
    }
}
