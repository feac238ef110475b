package com.iqiyi.nexus.tls;

import javax.net.SocketFactory;

/**
 * Hands the connection its socket factory; the plain socket is upgraded later by startTls.
 */
public class TlsProvider {

    private static final TlsProvider instance = new TlsProvider();

    public static TlsProvider getInstance() {
        return instance;
    }

    public SocketFactory getSocketFactory() {
        return SocketFactory.getDefault();
    }
}
