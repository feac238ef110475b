package org.velreren.basecore.exception.handler.ssl;

import android.support.annotation.NonNull;

import java.security.cert.CertificateException;

import javax.net.ssl.SSLException;

import org.velreren.basecore.exception.ExceptionInfo;
import org.velreren.basecore.exception.handler.CategoryExceptionHandler;

/**
 * Failed TLS handshakes and certificate checks.
 */
public class SslExceptionHandler extends CategoryExceptionHandler {

    public SslExceptionHandler() {
        super("ssl");
    }

    @Override
    public boolean shouldReport(@NonNull ExceptionInfo info) {
        Throwable t = info.getThrowable();
        return t instanceof SSLException || t instanceof CertificateException;
    }
}
