package com.iqiyi.hcim.service.connection;

import android.content.Context;

import com.iqiyi.hcim.utils.Logger;

/**
 * State of the IM connection: INIT (6000) before a login or after a logout, VALID (6001) while
 * logged in, INVALID (6002) when the connection broke and a relogin is due, and OTHER (6003)
 * after failed heartbeats.
 */
public enum ConnectionState {
    INSTANCE;

    public static final int INIT = 6000;
    public static final int VALID = 6001;
    public static final int INVALID = 6002;
    public static final int OTHER = 6003;

    /** Told when a session becomes valid, and when a session ends with a logout. */
    public interface ConnectionStateListener {
        void onLoginSuccess();

        void onLogout();
    }

    private volatile int state = INIT;
    private ConnectionStateListener listener;
    private int pingFailures;

    public static ConnectionState getInstance() {
        return INSTANCE;
    }

    private boolean initialized;

    /** A process starts in INIT; later calls leave a running session as it is. */
    public static synchronized void initConnState(Context context) {
        if (!INSTANCE.initialized) {
            INSTANCE.initialized = true;
            INSTANCE.setConnState(INIT);
        }
    }

    public static String getStateContent(int state) {
        switch (state) {
            case INIT:
                return "INIT";
            case VALID:
                return "VALID";
            case INVALID:
                return "INVALID";
            case OTHER:
                return "OTHER";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }

    public void setConnStateListener(ConnectionStateListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public int getConnState() {
        return state;
    }

    public void setConnState(int newState) {
        int oldState = state;
        state = newState;
        if (newState == VALID) {
            pingFailures = 0;
        }
        Logger.d("ConnectionState " + getStateContent(oldState) + " -> " + getStateContent(newState));
        ConnectionStateListener l = listener;
        if (l != null && oldState != newState) {
            if (newState == VALID && oldState != OTHER) {
                l.onLoginSuccess();
            } else if (newState == INIT) {
                l.onLogout();
            }
        }
    }

    public boolean isInitState() {
        return state == INIT;
    }

    public boolean isValidState() {
        return state == VALID;
    }

    public boolean isInvalidState() {
        return state == INVALID;
    }

    public boolean isOtherState() {
        return state == OTHER;
    }

    /** A broken network leaves a logged in session due for relogin. */
    public void onNetworkDisconnected() {
        if (!isInitState()) {
            setConnState(INVALID);
        }
    }

    public void onSocketClosedOnError() {
        if (!isInitState()) {
            setConnState(INVALID);
        }
    }

    /** Two heartbeats in a row without answer make a valid session doubtful. */
    public void onPingFailure() {
        pingFailures++;
        if (isValidState() && pingFailures >= 2) {
            setConnState(OTHER);
        }
    }

    public void onPingSuccess() {
        pingFailures = 0;
        if (isOtherState()) {
            setConnState(VALID);
        }
    }
}
