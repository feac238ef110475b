package org.velreren.basecore.exception.handler.socket;

import android.support.annotation.NonNull;

import java.net.SocketException;

import org.velreren.basecore.exception.ExceptionInfo;
import org.velreren.basecore.exception.handler.CategoryExceptionHandler;

/**
 * Other socket failures (a reset or closed connection).
 */
public class SocketExceptionHandler extends CategoryExceptionHandler {

    public SocketExceptionHandler() {
        super("socket");
    }

    @Override
    public boolean shouldReport(@NonNull ExceptionInfo info) {
        Throwable t = info.getThrowable();
        return t instanceof SocketException;
    }
}
