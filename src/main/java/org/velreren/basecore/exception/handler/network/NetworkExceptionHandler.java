package org.velreren.basecore.exception.handler.network;

import android.support.annotation.NonNull;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

import org.velreren.basecore.exception.ExceptionInfo;
import org.velreren.basecore.exception.handler.CategoryExceptionHandler;

/**
 * The host can't be found or reached.
 */
public class NetworkExceptionHandler extends CategoryExceptionHandler {

    public NetworkExceptionHandler() {
        super("network");
    }

    @Override
    public boolean shouldReport(@NonNull ExceptionInfo info) {
        Throwable t = info.getThrowable();
        return t instanceof UnknownHostException || t instanceof ConnectException || t instanceof NoRouteToHostException;
    }
}
