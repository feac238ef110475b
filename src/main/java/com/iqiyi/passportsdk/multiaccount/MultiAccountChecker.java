package com.iqiyi.passportsdk.multiaccount;

import com.iqiyi.passportsdk.account.ActionCallback;

/** The multi-account check of the password login pages. */
public interface MultiAccountChecker {
    interface Checker {
        void check();

        void loginByToken(String token, ActionCallback callback);
    }

    interface CheckCallback {
        void onAccountCheckResult(MultiAccountResult result);

        void onAccountLoginResult(String loginCode, String errorMessage, String loginToken);
    }
}
