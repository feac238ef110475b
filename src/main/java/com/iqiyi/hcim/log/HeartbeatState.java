/*
 * Heartbeat scheduler modeled as an enum state machine whose constants share static counters,
 * periods and the current state. A caller pings through a constant: ping takes stateLock and runs
 * that state's pingImple. pingImple sends one packet via sendPingPacket, counts the success or
 * failure, and may call transitionTo, which resets the counters and notifies the listener. App and
 * network events are queued on a single-thread executor and applied under the same lock, so state
 * changes happen one at a time. getPeriodSeconds tells the caller how long to wait before the next
 * ping.
 */
package com.iqiyi.hcim.log;

import com.iqiyi.hcim.connector.ConnectionManager;
import com.iqiyi.hcim.core.im.ImSdk;
import com.iqiyi.hcim.core.im.LoginManager;
import com.iqiyi.hcim.service.connection.ConnectionState;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * HeartbeatState state machine.
 */

public enum HeartbeatState {
    /**
     * app in foreground.
     */
    ACTIVE {
        @Override
        public void pingImple() {
            sendPingPacket();
        }
    },

    /**
     * app in background.
     */
    SEC_ACTIVE {
        @Override
        public void pingImple() {
            // Only successful pings count, and failures do not clear the count; three successes,
            // not necessarily in a row, move to EXPLORE.
            if (sendPingPacket()) {
                secActiveCount++;
            }

            if (secActiveCount >= 3) {
                transitionTo(EXPLORE);
            }
        }
    },

    /**
     * app in background and there is no new message.
     */
    EXPLORE {
        @Override
        public void pingImple() {
            boolean shouldUpdate = false;
            boolean isSuccess = sendPingPacket();
            // Each success lengthens the period by 180 seconds; failures accumulate and later
            // successes do not reset them.
            if (isSuccess) {
                explorePeriod += exploreStep;
            } else {
                exploreFailCount++;
            }

            // Five failures settle on the period reached so far; with no successes that gives 180
            // - 10 = 170 seconds in STABLE.
            if (exploreFailCount >= 5) {
                shouldUpdate = true;
            }

            // Example: starting at 180, the sixth success makes 1260, above the 1200-second cap,
            // so the period becomes 1140 and STABLE then uses 1130.
            if (explorePeriod > TimeUnit.MINUTES.toSeconds(20)) {
                explorePeriod = TimeUnit.MINUTES.toSeconds(19);
                shouldUpdate = true;
            }

            if (shouldUpdate) {
                // stablePeriod must be set before transitionTo, because resetCounters puts
                // explorePeriod back to 180 but leaves stablePeriod alone.
                stablePeriod = explorePeriod - 10;
                transitionTo(STABLE);
            }
        }

        @Override
        public long getPeriodSeconds() {
            return explorePeriod;
        }
    },
    STABLE {
        @Override
        public void pingImple() {
            if (sendPingPacket()) {
                //reset stable fail count.
                stableFailCount = 0;
            } else {
                stableFailCount++;
            }

            // Only five consecutive failures return to EXPLORE, since any success clears the
            // count.
            if (stableFailCount >= 5) {
                transitionTo(EXPLORE);
            }
        }

        @Override
        public long getPeriodSeconds() {
            return stablePeriod;
        }
    },
    IDLE {
        @Override
        public void pingImple() {
            // IDLE still pings, so a failure can still trigger a reconnect or relogin in
            // handlePingFailure.
            sendPingPacket();
        }
    };


    /**
     * Called from transitionTo on the thread that changed the state, and only when the state
     * actually changes.
     */
    public interface StateListener {
        void onStateChanged(HeartbeatState channelState);
    }

    /**
     * 180 seconds; the period for ACTIVE, SEC_ACTIVE and IDLE, and the value EXPLORE restarts
     * from.
     */
    private static final long defaultPeriod = TimeUnit.MINUTES.toSeconds(3);

    /**
     * Equals 180 seconds; added to explorePeriod on each successful EXPLORE ping.
     */
    private static final long exploreStep = TimeUnit.SECONDS.toSeconds(180);
    private static long explorePeriod = defaultPeriod;
    private static long stablePeriod;

    private static int secActiveCount;
    private static int exploreFailCount;
    private static int stableFailCount;

    /**
     * Increments on every send attempt, success or not, and resetCounters never clears it.
     */
    private static int pingCount;

    private static StateListener listener;
    private static HeartbeatState state = ACTIVE;
    private static ExecutorService executor;
    private static final Object stateLock = new Object();

    /**
     * Runs the pingImple of the constant it is invoked on, serialized with the event handlers
     * through stateLock.
     */
    public void ping() {
        synchronized (stateLock) {
            pingImple();
        }
    }

    abstract void pingImple();

    public long getPeriodSeconds() {
        return defaultPeriod;
    }

    public static HeartbeatState getState() {
        return state;
    }

    public static void setOnStateChangedListener(StateListener listener) {
        HeartbeatState.listener = listener;
    }

    /**
     * Moves to IDLE once the network is disconnected.
     */
    public static void onNetworkDisconnected() {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (stateLock) {
                    Logger.d("HeartbeatState onNetworkDisconnected.");
                    transitionTo(IDLE);
                }
            }
        });
    }

    public static void onForegroundUnlock() {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (stateLock) {
                    Logger.d("HeartbeatState onForegroundUnlock.");
                    // Any state other than ACTIVE returns to ACTIVE.
                    switch (state) {
                        case SEC_ACTIVE:
                        case EXPLORE:
                        case STABLE:
                        case IDLE:
                            transitionTo(ACTIVE);
                            break;
                        case ACTIVE:
                            // fallthrough
                        default:
                            break;
                    }
                }
            }
        });
    }

    public static void onBackgroundUnlock() {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (stateLock) {
                    Logger.d("HeartbeatState onBackgroundUnlock.");
                    // From SEC_ACTIVE this goes up to ACTIVE, while the quieter states only come
                    // back to SEC_ACTIVE.
                    switch (state) {
                        case SEC_ACTIVE:
                            transitionTo(ACTIVE);
                            break;
                        case EXPLORE:
                        case STABLE:
                        case IDLE:
                            transitionTo(SEC_ACTIVE);
                            break;
                        case ACTIVE:
                            // fallthrough
                        default:
                            break;
                    }
                }
            }
        });
    }

    public static void onScreenOff() {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (stateLock) {
                    Logger.d("HeartbeatState onScreenOff.");
                    // Only ACTIVE drops to SEC_ACTIVE; the other states keep their counters and
                    // periods.
                    switch (state) {
                        case ACTIVE:
                            transitionTo(SEC_ACTIVE);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    public static void onMessageReceived() {
        // The unlocked check avoids queuing work in other states; the state is checked again under
        // the lock because it may change before the task runs.
        if (EXPLORE.equals(state) || STABLE.equals(state)) {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (stateLock) {
                        Logger.d("HeartbeatState onMessageReceived.");
                        switch (state) {
                            case EXPLORE:
                            case STABLE:
                                transitionTo(SEC_ACTIVE);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });

        }

    }

    public static void onLoginSuccess() {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (stateLock) {
                    Logger.d("HeartbeatState onLoginSuccess.");
                    // Only a login from IDLE picks a new state, based on whether the app is in the
                    // foreground; other states keep running.
                    switch (state) {
                        case IDLE:
                            chooseInitialState();
                            break;
                        default:
                            break;
                    }
                }
            }

            private void chooseInitialState() {
                if (NetworkUtils.isAppInForeground(ImSdk.INSTANCE.getSDKContext())) {
                    transitionTo(ACTIVE);
                } else {
                    transitionTo(SEC_ACTIVE);
                }
            }
        });

    }

    public static boolean sendPingPacket() {
        int connState = ConnectionState.getInstance().getState();
        String curThread = Thread.currentThread().getName();
        QuillHelper.log(String.format("Ping send, @%s, [%s][%s](%s)",
                curThread, ConnectionState.getStateContent(connState), state, ++pingCount));
        boolean res = false;
        // Connection state 6001 uses pingIm. 6000 pings only when always-keep-alive is set and
        // otherwise counts as a success. Any other state fails without sending.
        switch (connState) {
            case 6001:
                res = ConnectionManager.INSTANCE.pingIm();
                break;
            case 6000:
                if (ImSdk.INSTANCE.getConfig().isAlwaysKeepAlive()) {
                    res = ConnectionManager.INSTANCE.ping();
                } else {
                    res = true;
                }
                break;
            default:
                break;
        }

        // The result reaches ConnectionState before the calling state's pingImple sees it.
        if (res) {
            handlePingSuccess();
        } else {
            handlePingFailure();
        }
        return res;
    }

    private static void handlePingFailure() {
        ConnectionState.getInstance().onPingFailure();
        // Both checks run after the failure is recorded, so one failure may both reconnect the
        // socket and restart login.
        if (ConnectionState.getInstance().isInitState()) {
            ConnectionManager.INSTANCE.connectSocket();
        }

        if (ConnectionState.getInstance().isInvalidState()) {
            LoginManager.getInstance().asyncRestart();
        }
    }

    private static void handlePingSuccess() {
        ConnectionState.getInstance().onPingSuccess();
    }

    private static void resetCounters() {
        explorePeriod = defaultPeriod;
        secActiveCount = 0;
        exploreFailCount = 0;
        stableFailCount = 0;
    }

    private static void transitionTo(HeartbeatState newState) {
        // Moving to the current state is a no-op, so counters and the listener are left untouched.
        if (state != newState) {
            Logger.d("HeartbeatState updateState: " + newState);
            resetCounters();
            state = newState;
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }
    }

    private static ExecutorService getExecutor() {
        // Created lazily on the first event; its single thread runs queued events in submission
        // order.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public static int getPingCount() {
        return pingCount;
    }
}
