package com.iqiyi.nexus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.SocketFactory;

import com.iqiyi.hcim.log.DomainManager;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.nexus.net.host.HostAddress;
import com.iqiyi.nexus.tls.TlsProvider;

/**
 * Configuration to use while establishing the connection to the server.
 */
public class ConnectionConfiguration implements Cloneable {

	private boolean debugEnabled = false;

    /**
     * Hostname of the Nexus server.
     */
    private String host;
    /**
     * Port of the Nexus server.
     */
    private int port;
    private boolean rosterLoad = false;
    private boolean reconnectionEnabled = false;

    private SecurityMode securityMode = SecurityMode.enabled;

    private boolean verifyHostname = false;

    private boolean allowInsecure = false;
    private String keyStorePath;
    private String keyStoreType;
    private String keyStorePassword;
    private String keyStoreProperty;
    private String trustStoreType;
    private String domain;
    protected List<HostAddress> hostAddresses;

    /**
     * The socket factory used to create new sockets for the connections.
     */
    private SocketFactory socketFactory;

    private String pkcs11Config;

    protected TlsProvider tlsProvider;
    private boolean usingSasl = false;
    private boolean wantsSessionResume = false;


    private boolean sendPresence = true;

    /**
     * The default follows AbstractConnection.debugEnabled.
     */
    private boolean verifyCertificates = AbstractConnection.debugEnabled;

    private boolean loginAfterConnect = true;

    private boolean compressionEnabled = true;

    private boolean reconnectOnError = true;

    /**
     * Enumeration for the TLS security modes that are available when making a connection
     * to the Nexus server.
     */
    public enum SecurityMode {

        /**
         * Security using TLS is required to connect to the server.
         */
        required,

        /**
         * Security using TLS is enabled in order to connect to the server.
         */
        enabled,

        /**
         * Security using TLS is disabled.
         */
        disabled
    }

    /**
     * Leaves hostAddresses null. A subclass must set it before getHostAddresses is called.
     */
    protected ConnectionConfiguration() {
        super();
    }


    /**
     * Creates a new ConnectionConfiguration for the specified service name. The host
     * address is the connector host on port 5333.
     *
     * @param serviceName the name of the service.
     */
    public ConnectionConfiguration(String serviceName) {
        Logger.d("NexusConfiguration init, domain: " + serviceName);
        List<HostAddress> addrs = new ArrayList<HostAddress>();

        // Starts with exactly one address, the connector host on port 5333. host and port stay
        // unset until setHostAddress.
        addrs.add(new HostAddress(DomainManager.getInstance().getConnector(), Integer.getInteger("hcim.im.port", 5333)));
        hostAddresses = addrs;

        configure(serviceName, TlsProvider.getInstance());
    }

    /**
     * Initialize the settings which are used when connecting to the server.
     *
     * @param domain the name of the service.
     */
    protected void configure(String domain, TlsProvider provider) {
        this.domain = domain;
        this.tlsProvider = provider;

        // Builds the default JRE trust store path, java.home/lib/security/cacerts, using the
        // platform separator.
        String javaHome = System.getProperty("java.home");
        final StringBuilder buffer = new StringBuilder();
        buffer.append(javaHome).append(File.separator).append("lib");
        buffer.append(File.separator).append("security");
        buffer.append(File.separator).append("cacerts");
        keyStorePath = buffer.toString();
        keyStoreType = "jks";
        keyStorePassword = "changeit";
        // Null when the system property is not set.
        keyStoreProperty = System.getProperty("javax.net.ssl.keyStore");
        trustStoreType = "jks";
        pkcs11Config = "pkcs11.config";
        // When this is null, XmppConnection opens a plain Socket.
        socketFactory = provider.getSocketFactory();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Called after a socket to this address opens. startTls reads these values.
     */
    /** The configuration is told apart by the port it connected to. */
    public int getId() {
        return port;
    }

    public void setHostAddress(HostAddress hostAddress) {
        this.host = hostAddress.getHost();
        this.port = hostAddress.getPort();
    }

    public void setSecurityMode(SecurityMode securityMode) {
        this.securityMode = securityMode;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setSendPresence(boolean sendPresence) {
        this.sendPresence = sendPresence;
    }

    public void setVerifyCertificates(boolean verifyCertificates) {
        this.verifyCertificates = verifyCertificates;
    }

    public void setReconnectOnError(boolean reconnectOnError) {
        this.reconnectOnError = reconnectOnError;
    }

    public SocketFactory getSocketFactory() {
        return socketFactory;
    }

    public List<HostAddress> getHostAddresses() {
        // A read-only view. Changes made through it throw UnsupportedOperationException, but later
        // changes to hostAddresses still show through.
        return Collections.unmodifiableList(hostAddresses);
    }

    public void setCompressionEnabled(boolean compression) {
        this.compressionEnabled = compression;
    }


}
