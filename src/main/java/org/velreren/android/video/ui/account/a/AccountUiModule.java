package org.velreren.android.video.ui.account.a;

/** The account pages of the passport SDK; the host registers them. */
public final class AccountUiModule {
    private AccountUiModule() {
    }
}
