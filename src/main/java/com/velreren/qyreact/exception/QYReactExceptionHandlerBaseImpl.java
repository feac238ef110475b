/*
 * Rethrows any non-null exception wrapped in a QYReactException when DebugLog reports debug mode.
 * It keeps the caller's message when one is given, and otherwise does nothing.
 */
package com.velreren.qyreact.exception;

import android.text.TextUtils;

import com.velreren.qyreact.base.QYReactExceptionHandler;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Base Exception Handler
 * debug模式下直接抛出异常，其余模式下不做处理
 */
public class QYReactExceptionHandlerBaseImpl implements QYReactExceptionHandler.IQYReactExceptionHandler {
    @Override
    public void handle(String msg, Exception e) {
        if (e != null) {
            if (DebugLog.isDebug()) {
                // An empty or null message falls back to the cause-only constructor, so the
                // wrapper never carries a blank message.
                if (TextUtils.isEmpty(msg)) {
                    throw new QYReactException(e);
                } else {
                    throw new QYReactException(msg, e);
                }
            }
        }
    }
}
