// Stand-in for the Baidu passport SAPI SDK (com.baidu.sapi2), which no Maven repository here serves:
// only the members this app calls. The Baidu sign-in pages cannot be reached from here; the web view
// shows what it is asked to load and no Baidu session exists.
package com.baidu.sapi2.shell.listener;

public abstract class AuthorizationListener {
    public abstract void onSuccess();

    public abstract void onFailed(int errorCode, String errorMsg);
}
