/*
 * Holds the state shared by concrete connections: the configuration, the socket streams, a
 * per-instance id drawn from a static counter, and registries of packet collectors, connection
 * listeners and send and receive listener wrappers. Subclasses supply connecting, TLS start and
 * the shutdown check. The package's reader and writer reach the registries through the protected
 * getters and notify methods. The registries use concurrent collections, so reader and writer
 * threads can walk them while other threads add or remove entries. Send and receive listeners are
 * called through wrappers that apply an optional filter first.
 */
package com.iqiyi.nexus;

import com.iqiyi.hcim.connector.MessageReceiveListener;
import com.iqiyi.nexus.filter.ListenerFilter;
import com.iqiyi.nexus.filter.PacketFilter;
import com.iqiyi.nexus.packet.Packet;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractConnection {

    public static boolean debugEnabled = false;

    static {
        try {
            // Boolean.getBoolean is true only when the system property exists and equals "true",
            // ignoring case. A SecurityException from reading it is caught, and the flag stays
            // false.
            debugEnabled = Boolean.getBoolean("smack.debugEnabled");
        } catch (Exception e) {
            // Ignore.
        }
    }


    /**
     * 已注册的数据包收集器
     */
    protected final Collection<PacketCollector> collectors = new ConcurrentLinkedQueue<>();

    /**
     * 连接生命周期监听器，监听连接的连接和断开
     */
    protected final Collection<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

    protected final Map<SendListener, SendListenerWrapper> sendListenerWrappers = new ConcurrentHashMap<>();
    /**
     * notifySendListeners walks the values of this map. Keying by listener gives each listener one
     * wrapper.
     */
    protected final Map<SendListener, SendListenerWrapper> sendListeners = new ConcurrentHashMap<>();
    protected final Map<ReceiveListener, ReceiveListenerWrapper> receiveListeners = new ConcurrentHashMap<>();

    protected final ConnectionConfiguration configuration;

    /**
     * 现有连接的集合
     */
    private static final Set<ActiveConnection> connections = new CopyOnWriteArraySet<>();

    private static final AtomicInteger idCounter = new AtomicInteger(0);

    /**
     * getAndIncrement is atomic, so connections built at the same time still get distinct ids: the
     * first gets 0, the next 1, and so on.
     */
    protected final int id = idCounter.getAndIncrement();


    protected OutputStream outputStream;

    protected InputStream inputStream;

    /**
     * Stays null until setArcaneListener is called. NexusReader reads it once for each verified
     * frame.
     */
    protected MessageReceiveListener arcaneListener = null;        // Arcane 信令回调


    /**
     * 使用指定的配置创建一个新的连接
     *
     * @param config The connection configuration.
     */
    protected AbstractConnection(ConnectionConfiguration config) {
        this.configuration = config;
    }


    protected static Collection<ActiveConnection> getConnections() {
        // The caller gets a read-only view of the live set, not a snapshot, so later additions and
        // removals show through it.
        return Collections.unmodifiableCollection(connections);
    }


    /**
     * 返回此连接使用的ConnectionConfiguration id.
     *
     * @return this 连接使用的ConnectionConfiguration id.
     */
    public int getConfigurationId() {
        return configuration.getId();
    }

    /**
     * 空实现，子类可重写
     */
    public abstract boolean isShutdown();

    public abstract void connect() throws ConnectionException;

    public abstract void startTls() throws Exception;

    public void onConnected() {

    }


    /**
     * 添加一个连接监听器，为 null 或已添加时忽略
     *
     * @param connectionListener 记录连接状态监听器
     */
    public void addConnectionListener(ConnectionListener connectionListener) {
        if (connectionListener == null) {
            return;
        }
        // The check uses the listener's equals, so registering the same listener again leaves a
        // single entry.
        if (!connectionListeners.contains(connectionListener)) {
            connectionListeners.add(connectionListener);
        }
    }

    protected Collection<ConnectionListener> getConnectionListeners() {
        return connectionListeners;
    }

    /**
     * 创建一个新的 PacketCollect 集合器过滤，返回PacketCollect实例，使用 cancel()方法来停止收集
     *
     * @param packetFilter 决定如何拦截数据包
     * @return
     */
    public PacketCollector createCollector(PacketFilter packetFilter) {
        // The collector keeps this connection so its cancel can call removeCollector. It is
        // registered before being returned, so it receives packets from the next dispatch onward.
        PacketCollector packetCollector = new PacketCollector(this, packetFilter);
        collectors.add(packetCollector);
        return packetCollector;
    }

    /**
     * 从连接上移除数据包收集器
     *
     * @param packetCollector 移除的数据包集合器
     */
    protected void removeCollector(PacketCollector packetCollector) {
        collectors.remove(packetCollector);
    }

    protected Collection<PacketCollector> getCollectors() {
        return collectors;
    }

    protected void notifySendListeners(Packet packet) {
        // Each wrapper applies its own filter. deliver has no catch, so an exception from one
        // listener ends the loop for the rest.
        for (SendListenerWrapper sendListenerWrapper : sendListeners.values()) {
            sendListenerWrapper.deliver(packet);
        }
    }

    protected void notifyReceiveListeners(Packet packet) {
        // Null packets are dropped before any wrapper sees them. notifySendListeners has no such
        // check.
        if (packet == null) {
            return;
        }

        for (ReceiveListenerWrapper listenerWrapper : receiveListeners.values()) {
            listenerWrapper.deliver(packet);
        }
    }

    public MessageReceiveListener getArcaneListener() {
        return arcaneListener;
    }

    public void setArcaneListener(MessageReceiveListener listener) {
        this.arcaneListener = listener;
    }

    protected static class ReceiveListenerWrapper {

        private ReceiveListener listener;
        private ListenerFilter filter;

        @Override
        public boolean equals(Object object) {
            if (object == null) {
                return false;
            }
            if (object instanceof ReceiveListenerWrapper) {
                // Two wrappers are equal when their listeners are equal, whatever their filters.
                return ((ReceiveListenerWrapper) object).listener.equals(this.listener);
            } else if (object instanceof ReceiveListener) {
                // A bare ReceiveListener also compares equal to the wrapper holding it, so either
                // form can be passed to equals.
                return object.equals(this.listener);
            }
            return false;
        }

        public void deliver(Packet packet) {
            // A null filter lets every packet through to the listener.
            if (filter == null || filter.accept(packet)) {
                listener.onPacket(packet);
            }
        }
    }

    protected static class SendListenerWrapper {

        private SendListener listener;
        private ListenerFilter filter;

        public void deliver(Packet packet) {
            // Same rule as the receive wrapper: with no filter set, every packet is delivered.
            if (filter == null || filter.accept(packet)) {
                listener.onPacket(packet);
            }
        }
    }


}
