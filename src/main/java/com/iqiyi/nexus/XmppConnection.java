/*
 * Opens and runs one client socket connection to a server described by a ConnectionConfiguration.
 * connect walks the configured host addresses in order and keeps the first socket that opens, then
 * initConnection takes the socket streams, attaches the writer and reader from
 * NexusWriter.getInstance and NexusReader.getInstance, starts them and runs the ActiveConnection
 * callbacks. startTls can later wrap the open socket in TLS and swap in its streams.
 * closeConnection, disconnectWithoutPresence and shutdownOnError tear the connection down, and the
 * flags they share decide whether packets may be sent and whether a host is reported.
 */
package com.iqiyi.nexus;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import com.iqiyi.hcim.log.HostAddressManager;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.nexus.net.host.HostAddress;
import com.iqiyi.nexus.packet.Packet;
import com.iqiyi.nexus.packet.StreamError;

/**
 * Manages the low level connection to the server and provides access to
 * the raw reader and writer of the connection.
 */
public class XmppConnection extends AbstractConnection {

    /**
     * The socket which is used for this connection.
     */
    private Socket socket;

    private String username = null;

    // Stores the host name of the current connected host
    private String host = null;

    /**
     * Flag that indicates if the user is currently authenticated with the server.
     */
    private boolean authenticated = false;

    private boolean loggedInOnce = false;

    /**
     * Volatile, so a value written here is seen by other threads calling isShutdown without a
     * lock.
     */
    private volatile boolean closed = false;
    /**
     * Cleared by closeConnection, so the ActiveConnection callbacks run only on connects made
     * before this object is first closed.
     */
    private boolean invokeInitializers = true;
    /**
     * Copied into resumable through setResumable whenever the connection closes or fails to start,
     * then cleared.
     */
    private boolean reconnectPending = false;
    /**
     * Sticky once true (see setResumable); only disconnectWithoutPresence sets it back to false.
     */
    private boolean resumable = false;

    private boolean compressed = false;
    /**
     * Set only after the TLS handshake in startTls returns.
     */
    private boolean secured = false;

    private boolean connectionFailed = false;

    /**
     * The Writer used to send data to the server.
     */
    private NexusWriter writer;

    /**
     * The Reader used to read data from the server.
     */
    NexusReader reader;


    /**
     * Returns the connected host, or null if the connection is not resumable.
     *
     * @return the connected host.
     */
    public String getConnectedHost() {
        // isResumable reads reconnectPending, not the resumable field, and every close clears
        // reconnectPending, so after a close this returns null.
        if (isResumable()) {
            return host;
        }
        return null;
    }

    /**
     * Returns true if currently authenticated.
     *
     * @return true if currently authenticated.
     */
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public boolean isShutdown() {
        return closed;
    }

    /**
     * Returns true if a reconnect is pending.
     *
     * @return true if a reconnect is pending.
     */
    public boolean isResumable() {
        return reconnectPending;
    }

    protected void closeConnection() {
        // resumable must be captured before reconnectPending is cleared on the next line, or the
        // pending state would be lost.
        setResumable(reconnectPending);
        reconnectPending = false;
        invokeInitializers = false;

        // Reader and writer are stopped before the socket closes, and the closed flag only turns
        // true after the pause that follows.
        if (reader != null) {
            reader.shutdown();
        }
        if (writer != null) {
            writer.shutdown();
        }
        try {
            // An interrupted sleep only shortens the pause; the close sequence still runs.
            Thread.sleep(150L);
        } catch (Exception e) {

        }
        closed = true;

        try {
            // A null socket throws here too and is caught, so the flags and streams below are
            // reset in every case.
            socket.close();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        authenticated = false;
        loggedInOnce = false;

        // Streams are dropped so the next connect takes fresh ones from its new socket.
        inputStream = null;
        outputStream = null;
    }

    public void disconnectWithoutPresence() {
        NexusReader connReader = reader;
        NexusWriter connWriter = writer;
        // Does nothing until both a reader and a writer have been attached by initConnection.
        if (connReader == null || connWriter == null) {
            Logger.d("Nexus disconnect, (connReader == null || connWriter == null)");
            return;
        }

        Logger.d("Nexus disconnect, disconnectWithoutPresence.");
        if(isAuthenticated()) {
            Logger.d("Nexus disconnect, isConnected.");
            closeConnection();
            Logger.d("Nexus disconnect, shutdown.");
            // Set after closeConnection because that call may have copied reconnectPending into
            // resumable; an explicit disconnect always ends with resumable false.
            resumable = false;
        }
    }

    /**
     * Sends the specified packet to the server.
     *
     * @param packet  the packet to send.
     */
    public void sendPacket(Packet packet) {
        // authenticated is true only between a successful initConnection and the next close or
        // failed start, so sending before connect or after a close throws.
        if (!isAuthenticated()) {
            throw new IllegalStateException("Not connected to server.");
        }
        if (packet == null) {
            throw new NullPointerException("Packet is null.");
        }
        writer.enqueue(packet);
    }

    /**
     * Tries each host address in list order and stops at the first socket that opens; every
     * failure is stored on its HostAddress and only the last address's failure is thrown. Example:
     * with three addresses where the first two fail, the third becomes the configured host and the
     * first two keep their exceptions. An empty list opens no socket and throws nothing.
     */
    private void connectUsingConfiguration(ConnectionConfiguration config) throws ConnectionException {
        Logger.d("Nexus connectUsingConfiguration");
        List<HostAddress> addrs = config.getHostAddresses();
        Iterator<HostAddress> it = addrs.iterator();
        ConnectionException failedException = null;
        while (it.hasNext()) {
            // Reset for each address so an earlier failure does not mark this one as failed.
            failedException = null;
            HostAddress hostAddress = it.next();
            String host = hostAddress.getHost();
            int port = hostAddress.getPort();
            // The socket is opened to the resolved IP, while the host name is what gets stored on
            // success.
            String targetIP = HostAddressManager.INSTANCE.getIpAddress(host);

            try {
                if (config.getSocketFactory() == null) {
                    this.socket = new Socket(targetIP, port);
                } else {
                    this.socket = config.getSocketFactory().createSocket(targetIP, port);
                }

                InetAddress addr = socket.getInetAddress();
                Logger.d(
                    String.format("Nexus connectUsingConfiguration, connect: %s(%s)",
                    addr.getHostName(),addr.getHostAddress())
                );
            } catch (UnknownHostException uhe) {
                String errorMessage = "Could not connect to " + targetIP + ":" + port;
                failedException = new ConnectionException(
                    errorMessage, new StreamError(StreamError.ErrorCondition.UNKNOWN_HOST),
                    uhe
                );
            } catch (ConnectException ce) {
                String errorMessage =
                    "ConnectException connecting to " +
                    targetIP + ":" + port;
                failedException = new ConnectionException(
                    errorMessage, new StreamError(StreamError.ErrorCondition.CONNECTION_FAILED),
                    ce
                );
            } catch (IOException ioe) {
                String errorMessage =
                    "IOException connecting to " +
                    targetIP + ":" + port;
                failedException = new ConnectionException(
                    errorMessage, new StreamError(StreamError.ErrorCondition.IO_ERROR),
                    ioe
                );
            } catch (Throwable e) {
                // Any other error is wrapped without a StreamError condition.
                failedException = new ConnectionException(e);
            }

            if (failedException == null) {
                // From here on the configuration's host and port are this address, which startTls,
                // getId and isOnStandardPort read.
                config.setHostAddress(hostAddress);
                this.host = host;
                break;
            } else {
                hostAddress.setException(failedException);
                if (it.hasNext()) {
                    // there are still other addresses to try
                    continue;
                }
                throw failedException;
            }
        }
        // Reached only after a socket opened or when the list was empty.
        closed = false;
    }

    private void initConnection() throws ConnectionException {
        Logger.d("Nexus initConnection");
        // Cleared first so the failure cleanup below only shuts down a reader or writer attached
        // by this attempt.
        reader = null;
        writer = null;
        connectionFailed = false;
        // Called before the try block, so a failure to get the streams propagates without the
        // cleanup below.
        initReaderAndWriter();
        try {
            writer = NexusWriter.getInstance().attach(this);
            reader = NexusReader.getInstance().attach(this);
            // Writer is attached and started before the reader; a failure at any step lands in the
            // cleanup below.
            writer.startup();
            reader.startup();

            // Set only after both are running, which is what lets sendPacket accept packets.
            authenticated = true;
            loggedInOnce = false;
            // Skipped on any connect after this object has been closed once.
            if (invokeInitializers) {
                for (ActiveConnection df : getConnections()) {
                    df.initialize(this);
                }
            }
        } catch (Exception ex) {
            // An exception occurred in setting up the connection. Make sure we shut down the
            // readers and writers and close the socket.

            if (writer != null) {
                try {
                    writer.shutdown();
                } catch (Throwable ignore) {
                }
                writer = null;
            }
            if (reader != null) {
                try {
                    reader.shutdown();
                } catch (Throwable ignore) {
                }
                reader = null;
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable ignore) {
                }
                inputStream = null;
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable ignore) {
                }
                outputStream = null;
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e2) {
                }
                socket = null;
            }
            // Mirrors closeConnection: the pending state is folded into resumable before being
            // cleared.
            this.setResumable(reconnectPending);
            reconnectPending = false;
            authenticated = false;
            loggedInOnce = false;
            throw ex; // Everything stopped. Now throw the exception.
        }
    }

    /**
     * Reads whichever socket is current, so after startTls the streams come from the TLS socket.
     */
    private void initReaderAndWriter() throws ConnectionException {
        Logger.d("Nexus initReaderAndWriter");
        try {
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (IOException ioe) {
            throw new ConnectionException(
                "NexusError establishing connection with server.",
                new StreamError(StreamError.ErrorCondition.IO_ERROR, "NexusError establishing connection with server."),
                ioe
            );
        }
    }

    @Override
    public void startTls() throws ConnectionException, IOException, KeyManagementException, NoSuchAlgorithmException {
        Logger.d("Nexus startTls");
        Socket plain = socket;
        // A fresh context each time; init with nulls uses the platform's default key managers,
        // trust managers and random source.
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        sslContext.init(null, null, null);
        SSLSocketFactory socketFactory = sslContext.getSocketFactory();
        // Layers TLS over the already open socket, with autoClose true so closing the TLS socket
        // also closes the plain one; host and port are those chosen in connectUsingConfiguration.
        socket = socketFactory.createSocket(plain, configuration.getHost(), configuration.getPort(), true);
        SSLSocket sslSocket = (SSLSocket) socket;
        sslSocket.setUseClientMode(true);
        sslSocket.setEnabledProtocols(new String[] { "TLSv1.2" });
        // Streams are replaced before the handshake so all later reads and writes go through TLS.
        initReaderAndWriter();
        sslSocket.startHandshake();
        secured = true;
        Logger.d("Nexus startTls, end.");
    }

    @Override
    public void connect() throws ConnectionException {
        connectUsingConfiguration(configuration);
        initConnection();
    }

    private void setResumable(boolean isResumable) {
        // Once true, false arguments are ignored: setResumable(true) then setResumable(false)
        // leaves it true.
        if (!resumable) {
			resumable = isResumable;
		}
    }

    /**
     * Synchronized so concurrent callers run one at a time; proceeds unless both reader and writer
     * are already closed or absent.
     */
    synchronized void shutdownOnError(Throwable t) {
        boolean readShutdown = reader == null || reader.closed;
        boolean writeShutdown = writer == null || writer.closed;

        // Example: reader closed, writer running gives count 1, so the connection is closed and
        // listeners are told.
        int count = (readShutdown ? 1 : 0) + (writeShutdown ? 1 : 0);
        if (count != 2) {
            if (reader != null) {
                // Marking both closed before closing means a second error call sees count 2 and
                // returns, so listeners hear of one failure once.
                reader.closed = true;
            }
            if (writer != null) {
                writer.closed = true;
            }
            closeConnection();
            java.util.Collection<ConnectionListener> tmp = getConnectionListeners();
            for (ConnectionListener c : tmp) {
                // A listener that throws does not stop the rest from being notified.
                try {
                    c.connectionClosedOnError(t);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true if the connection uses the standard port 5333.
     *
     * @return true if the connection uses the standard port 5333.
     */
    public boolean isOnStandardPort() {
        // The port is the one set by setHostAddress, so this reflects the address actually
        // connected to.
        return configuration.getPort() == 5333;
    }

    /**
     * Constructs a XmppConnection using the specified configuration.
     *
     * @param configuration the configuration to use.
     */
    public XmppConnection(ConnectionConfiguration configuration) {
        // Only stores the configuration; no socket is opened until connect.
        super(configuration);
    }

    /** Receives the error of a reader or writer that broke the socket. */
    public ConnectionListener errorHandler;

    /** Every packet on this connection goes out framed with a header. */
    boolean getWriterConfig() {
        return true;
    }

    boolean isSocketClosed() {
        // A null socket, as left by a failed initConnection, counts as closed.
        return socket == null || socket.isClosed();
    }

    void notifyConnectionError(Throwable t) {
        // Goes through shutdownOnError, so repeated reports for the same failure notify listeners
        // only once.
        shutdownOnError(t);
    }
}
