package org.velreren.basecore.exception.handler.io;

import android.support.annotation.NonNull;

import java.io.IOException;

import javax.net.ssl.SSLException;

import org.velreren.basecore.exception.ExceptionInfo;
import org.velreren.basecore.exception.handler.CategoryExceptionHandler;

/**
 * Other I/O failures. SSL failures are I/O failures too; they are left to the SSL handler.
 */
public class IoExceptionHandler extends CategoryExceptionHandler {

    public IoExceptionHandler() {
        super("io");
    }

    @Override
    public boolean shouldReport(@NonNull ExceptionInfo info) {
        Throwable t = info.getThrowable();
        return t instanceof IOException && !(t instanceof SSLException);
    }
}
