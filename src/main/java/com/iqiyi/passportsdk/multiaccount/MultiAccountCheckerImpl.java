package com.iqiyi.passportsdk.multiaccount;

/** MultiAccountChecker for a page that is its CheckCallback. */
public class MultiAccountCheckerImpl extends MultiAccountPicker implements MultiAccountChecker.Checker {
    private final MultiAccountChecker.CheckCallback callback;

    public MultiAccountCheckerImpl(MultiAccountChecker.CheckCallback callback) {
        this.callback = callback;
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
