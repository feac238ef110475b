/*
 * Receives exceptions raised in native module calls, logs each one, then forwards it with the
 * stored business id to an optional callback. The id and callback are set separately, so any
 * exception arriving before setBizId carries a null id.
 */
package com.velreren.qyreact.base;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.velreren.qyreact.utils.QYReactLog;

public class QYReactExceptionHandler implements NativeModuleCallExceptionHandler {
    private static final String TAG = "QYBaseReactExceptionHan";
    private IQYReactExceptionHandler exceptionHandler;
    private String mBizId;

    @Override
    public void handleException(Exception e) {
        QYReactLog.e(TAG, "handleException: " + e.toString());
        // With no handler set, the exception is only logged and goes no further.
        if (exceptionHandler != null) {
            exceptionHandler.handle(mBizId, e);
        }
    }

    public void setHandler(IQYReactExceptionHandler handler) {
        this.exceptionHandler = handler;
    }

    public IQYReactExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public void setBizId(String bizId) {
        this.mBizId = bizId;
    }

    public interface IQYReactExceptionHandler {
        void handle(String bizId, Exception e);
    }
}
