// Stand-in for the QQ Connect SDK (com.tencent.tauth / com.tencent.connect), which no Maven repository
// here serves: only the members this app calls. Sign-in needs the QQ app; without it the listener
// gets an error.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
