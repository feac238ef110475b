// Stand-in for the QQ Connect SDK (com.tencent.tauth / com.tencent.connect), which no Maven repository
// here serves: only the members this app calls. Sign-in needs the QQ app; without it the listener
// gets an error.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
