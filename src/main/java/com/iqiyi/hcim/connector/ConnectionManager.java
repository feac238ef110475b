package com.iqiyi.hcim.connector;

import android.content.Context;

import com.iqiyi.hcim.entity.AuthInfo;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.entity.LoginCredential;
import com.iqiyi.hcim.message.ChatMessages;
import com.iqiyi.hcim.service.connection.ConnectionState;
import com.iqiyi.hcim.utils.AccountStore;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.crypto.Md5Utils;
import com.iqiyi.nexus.ConnectionConfiguration;
import com.iqiyi.nexus.ConnectionListener;
import com.iqiyi.nexus.PacketCollector;
import com.iqiyi.nexus.XmppConnection;
import com.iqiyi.nexus.filter.PacketFilter;

import java.util.concurrent.TimeUnit;

/**
 * The IM connection: opens the socket to the connector, logs in with the user's IM token, sends
 * heartbeats, messages and acks, and hands what the server delivers to the receiver.
 * Binary packets travel as a 12 byte header (sequence 3 = IM packet) plus a ChatMessages.Packet.
 */
public enum ConnectionManager implements MessageReceiveListener, ConnectionListener {
    INSTANCE;

    private static final int SEQUENCE_PUSH = 2;
    private static final int SEQUENCE_QIM = 3;
    private static final long REPLY_TIMEOUT_SECONDS = 10;

    public enum QimAuthType {
        PASSPORT,
        OPEN_APP,
        ATOKEN
    }

    /** Result of a connect or login step; codes starting with "C" are connection failures. */
    public enum QimResult {
        OK("A00000"),
        ALREADY_CONNECTED("A00001"),
        NOT_LAST_DEVICE("A00002"),
        REPEAT_LOGIN("A00003"),
        AUTH_FAILED("B00001"),
        STATE_ERROR("B00002"),
        SOCKET_TIMEOUT("C00001"),
        SESSION_TIMEOUT("C00002"),
        OTHER_ERROR("D00001");

        private final String defaultCode;
        private String code;
        private String message;
        private String mid;

        QimResult(String code) {
            this.defaultCode = code;
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public QimResult setCode(String code) {
            this.code = code;
            return this;
        }

        public String getMessage() {
            return message;
        }

        public QimResult setMessage(String message) {
            this.message = message;
            return this;
        }

        public String getMid() {
            return mid;
        }

        public boolean isSuccess() {
            return this == OK || this == ALREADY_CONNECTED;
        }

        QimResult reset() {
            code = defaultCode;
            message = null;
            mid = null;
            return this;
        }
    }

    /** Told of the socket and of a refused login. */
    public interface ConnectionCallback {
        void onSocketConnected();

        void onSocketClosed();

        void onSocketClosedOnError(Throwable throwable);

        void onLoginIncorrect();

        void onPushMessage(byte[] data);
    }

    /** Receives what the server delivers when no receiver is set. */
    public interface ConnectionMessageListener {
        boolean onMessage(BaseMessage message);

        boolean onNotice(BaseNotice notice);

        boolean onCommand(BaseCommand command);

        void onError(BaseError error);

        void onAck(String messageId);
    }

    /** Receives what the server delivers, converted to SDK entities. */
    public interface MessageListener {
        void onMessageReceived(BaseMessage message);

        void onNoticeReceived(BaseNotice notice);

        void onCommandReceived(BaseCommand command);

        void onErrorReceived(BaseError error);

        void onMessageResponseReceived(String messageId);
    }

    private Context context;
    private String serviceName;
    private volatile XmppConnection connection;
    private ConnectionCallback connectionCallback;
    private ConnectionMessageListener connectionMessageListener;
    private MessageListener qimMessageListener;

    public void init(Context context, String serviceName, boolean debug) {
        this.context = context;
        this.serviceName = serviceName;
        Logger.d("ConnectionManager init, service: " + serviceName + ", debug: " + debug);
    }

    public void setConnectorCallback(ConnectionCallback callback) {
        this.connectionCallback = callback;
    }

    public void setConnectorMessageListener(ConnectionMessageListener listener) {
        this.connectionMessageListener = listener;
    }

    public void setQimMessageListener(MessageListener listener) {
        this.qimMessageListener = listener;
    }

    public boolean isQimConnected() {
        XmppConnection conn = connection;
        return conn != null && conn.isAuthenticated() && !conn.isShutdown();
    }

    public synchronized QimResult connectSocket() {
        if (isQimConnected()) {
            return QimResult.ALREADY_CONNECTED.reset();
        }
        XmppConnection open = connection;
        if (open != null && !open.isShutdown()) {
            return QimResult.ALREADY_CONNECTED.reset();
        }
        try {
            XmppConnection conn = new XmppConnection(new ConnectionConfiguration(serviceName));
            conn.addConnectionListener(this);
            conn.setArcaneListener(this);
            conn.errorHandler = this;
            conn.connect();
            connection = conn;
        } catch (Exception e) {
            Logger.logException("ConnectionManager connectSocket", e);
            return QimResult.SOCKET_TIMEOUT.reset().setMessage(e.getMessage());
        }
        Logger.d("ConnectionManager connectSocket, connected.");
        if (connectionCallback != null) {
            connectionCallback.onSocketConnected();
        }
        return QimResult.OK.reset();
    }

    public boolean negotiate() {
        return connectSocket().isSuccess();
    }

    public boolean testTls() {
        XmppConnection conn = connection;
        if (conn == null) {
            return false;
        }
        try {
            conn.startTls();
            return true;
        } catch (Exception e) {
            Logger.logException("ConnectionManager testTls", e);
            return false;
        }
    }

    /**
     * Sends the login and waits for the server's ack of it. A refused login leaves the state as
     * it was; an accepted one stores the account for relogins and makes the state VALID.
     */
    public QimResult authenticate(LoginCredential credential, AuthInfo authInfo) {
        QimResult connected = connectSocket();
        if (!connected.isSuccess()) {
            return connected;
        }
        ChatMessages.Message2 login = MessageConverter.toPacketMessage(credential, authInfo);
        ChatMessages.Packet reply = sendAndWait(login, new AckFilter(login.messageId));
        if (reply == null) {
            return QimResult.SOCKET_TIMEOUT.reset().setMessage("No login reply in " + REPLY_TIMEOUT_SECONDS + "s.");
        }
        if (!reply.getAck().received) {
            if (connectionCallback != null) {
                connectionCallback.onLoginIncorrect();
            }
            return QimResult.AUTH_FAILED.reset().setMessage("Token refused for " + credential.getAccount());
        }
        AccountStore.saveUserId(context, credential.getAccount());
        AccountStore.saveToken(context, credential.getToken());
        ConnectionState.INSTANCE.setConnState(ConnectionState.VALID);
        return QimResult.OK.reset();
    }

    public void logout() {
        ConnectionState.INSTANCE.setConnState(ConnectionState.INIT);
        disconnect();
    }

    public synchronized void disconnect() {
        XmppConnection conn = connection;
        connection = null;
        if (conn != null) {
            conn.disconnectWithoutPresence();
        }
    }

    /** Heartbeat on the socket itself, answered by the connector. */
    public boolean ping() {
        ChatMessages.Heartbeat heartbeat = new ChatMessages.Heartbeat();
        heartbeat.data = MessageConverter.newPacket().content;
        final String data = heartbeat.data;
        return isQimConnected() && sendAndWait(heartbeat, new PacketFilter() {
            @Override
            public boolean accept(ChatMessages.Packet packet) {
                return packet.getHeartbeat() != null && data.equals(packet.getHeartbeat().data);
            }
        }) != null;
    }

    /** Ping of the logged in IM session, answered by the IM server. */
    public boolean pingIm() {
        final ChatMessages.Ping ping = MessageConverter.newPacket();
        return isQimConnected() && sendAndWait(ping, new PacketFilter() {
            @Override
            public boolean accept(ChatMessages.Packet packet) {
                return packet.getPing() != null && ping.content.equals(packet.getPing().content);
            }
        }) != null;
    }

    public void sendBaseMessage(BaseMessage message) {
        Object entity;
        if (message instanceof BaseNotice) {
            entity = MessageConverter.toPacketNotice((BaseNotice) message);
        } else if (message instanceof BaseCommand) {
            entity = MessageConverter.toPacketCommand((BaseCommand) message);
        } else {
            entity = MessageConverter.toPacketMessageFromBase(message);
        }
        send(entity);
    }

    /** Tells the server that a delivered message arrived. */
    public void sendMessageResponse(String messageId, BaseMessage.SessionType sessionType) {
        send(MessageConverter.newSessionPacket(messageId, sessionType));
    }

    private void send(Object entity) {
        XmppConnection conn = connection;
        if (conn == null) {
            throw new IllegalStateException("Not connected to server.");
        }
        byte[] body = com.google.protobuf.nano.MessageNano.toByteArray(MessageConverter.wrapInEnvelope(entity));
        PacketHeader header = PacketHeader.createBinary(SEQUENCE_QIM, body.length, Md5Utils.digest(body));
        conn.sendPacket(new PacketHolder(new EncryptedMessage(header, body)));
    }

    private ChatMessages.Packet sendAndWait(Object entity, PacketFilter filter) {
        XmppConnection conn = connection;
        if (conn == null) {
            return null;
        }
        PacketCollector collector = conn.createCollector(filter);
        try {
            send(entity);
            return collector.nextResult(REPLY_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.logException("ConnectionManager sendAndWait", e);
            return null;
        } finally {
            collector.cancel();
        }
    }

    @Override
    public void onArcaneReceive(EncryptedMessage message) {
        switch (message.getKey().getSequence()) {
            case SEQUENCE_PUSH:
                if (connectionCallback != null) {
                    connectionCallback.onPushMessage(message.getCipherBytes());
                }
                break;
            case SEQUENCE_QIM:
                try {
                    dispatch(ChatMessages.Packet.parseFrom(message.getCipherBytes()));
                } catch (Exception e) {
                    Logger.logException("ConnectionManager onArcaneReceive", e);
                }
                break;
            default:
                break;
        }
    }

    private void dispatch(ChatMessages.Packet packet) {
        MessageListener receiver = qimMessageListener;
        ConnectionMessageListener listener = connectionMessageListener;
        if (packet.getChat() != null) {
            BaseMessage message = MessageConverter.toBaseMessage(packet.getChat());
            if (receiver != null) {
                receiver.onMessageReceived(message);
            } else if (listener != null) {
                listener.onMessage(message);
            }
        } else if (packet.getNotification() != null) {
            BaseNotice notice = MessageConverter.toBaseNotice(packet.getNotification());
            if (notice == null) {
                return;
            }
            if (receiver != null) {
                receiver.onNoticeReceived(notice);
            } else if (listener != null) {
                listener.onNotice(notice);
            }
        } else if (packet.getSubscription() != null) {
            BaseCommand command = MessageConverter.toBaseCommand(packet.getSubscription());
            if (receiver != null) {
                receiver.onCommandReceived(command);
            } else if (listener != null) {
                listener.onCommand(command);
            }
        } else if (packet.getRegistration() != null) {
            BaseError error = MessageConverter.toBaseError(packet.getRegistration());
            if (receiver != null) {
                receiver.onErrorReceived(error);
            } else if (listener != null) {
                listener.onError(error);
            }
        } else if (packet.getStatus() != null) {
            String messageId = MessageConverter.toSessionId(packet.getStatus());
            if (receiver != null) {
                receiver.onMessageResponseReceived(messageId);
            } else if (listener != null) {
                listener.onAck(messageId);
            }
        }
    }

    @Override
    public void connectionClosed() {
        if (connectionCallback != null) {
            connectionCallback.onSocketClosed();
        }
    }

    @Override
    public void connectionClosedOnError(Throwable e) {
        connection = null;
        if (connectionCallback != null) {
            connectionCallback.onSocketClosedOnError(e);
        }
    }

    /** Keeps the server's ack of one sent packet. */
    private static class AckFilter implements PacketFilter {
        private final String messageId;

        AckFilter(String messageId) {
            this.messageId = messageId;
        }

        @Override
        public boolean accept(ChatMessages.Packet packet) {
            return packet.getAck() != null && messageId.equals(packet.getAck().messageId);
        }
    }
}
