package com.velreren.papaqi.login.account;

/** Sends the app's login/logout local broadcast ("login_event_broadcast_action"). */
public final class LoginEventSender {
    private LoginEventSender() {
    }

    public static void sendLoginEventBroadcast(boolean succeed) {
        LoginManager.sendLoginEventBroadcast(succeed);
    }
}
