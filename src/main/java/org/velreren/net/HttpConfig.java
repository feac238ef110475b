package org.velreren.net;

import java.io.File;
import java.io.InputStream;

import org.velreren.net.stack.HostResolver;

/**
 * Settings of the HTTP library.
 */
public class HttpConfig {

    /**
     * Settings that an HttpStack is made with.
     */
    public static class StackConfig {
        public boolean useSystemProxy = false;
        File cacheDir;
        HostResolver hostResolver;
        InputStream[] sslCertificates;
        InputStream sslKeyStore;
        String sslPassword;

        public File getCacheDir() {
            return cacheDir;
        }

        public HostResolver getHostResolver() {
            return hostResolver;
        }

        public InputStream[] getSslCertificates() {
            return sslCertificates;
        }

        public InputStream getSslKeyStore() {
            return sslKeyStore;
        }

        public String getSslPassword() {
            return sslPassword;
        }
    }
}
