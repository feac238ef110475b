package com.iqiyi.daemonservice.guard;

import android.content.Context;

import com.iqiyi.daemonservice.strategy.DefaultDaemonStrategy;

/**
 * Strategy that starts one of the two configured roles, chosen by the calling process.
 */
public interface DaemonStrategy {
    boolean isSupported(Context context);

    void startPrimary(Context context, DaemonConfig config);

    void startSecondary(Context context, DaemonConfig config);

    /**
     * Lazily created single instance. The check is unsynchronized, so concurrent first calls may
     * each build one.
     */
    class StrategyHolder {
        private static DaemonStrategy instance;

        public static DaemonStrategy getInstance() {
            if (instance == null) {
                instance = new DefaultDaemonStrategy();
            }
            return instance;
        }
    }
}
