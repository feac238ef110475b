/*
 * Sends periodic heartbeat pingbacks from the moment the service is started until the screen turns
 * off or the service is destroyed. onStartCommand opens a session keyed by its start time and runs
 * a background loop that sleeps through an escalating interval before each beat. reportDuration,
 * run from onDestroy, sends the time since the last beat and marks the session ended so a loop
 * still sleeping exits without beating again. The static running flag is shared with that loop and
 * exposed through isRunning().
 */
package com.velreren.papaqi.statistics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.ScreenStateRegistry;

import java.util.ArrayList;
import java.util.List;

import org.velreren.basecore.thread.ThreadUtils;

public class HeartbeatService extends Service {
    private static final String TAG = HeartbeatService.class.getSimpleName();
    private static boolean isRunning = false;
    // start times of ended sessions; a loop still sleeping for such a session exits when it finds its own here
    private List<Long> ackedSessionIds = new ArrayList<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * Beats fall 15, 45, 105 and 225 seconds after start, then every 120 seconds, because the
     * index stops at the last entry.
     */
    private static final int[] INTERVALS_SECONDS = {15, 30, 60, 2 * 60};
    private int intervalIndex = 0;
    /**
     * reportDuration measures the final partial interval from this time.
     */
    private long lastBeatTime = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.logDebug(TAG, "onStartCommand");
        // Screen off calls stopSelf, which leads to onDestroy and the final duration beat.
        ScreenStateRegistry.register(this, screenListener);
        isRunning = true;
        intervalIndex = 0;
        lastBeatTime = System.currentTimeMillis();
        sessionStartTime = lastBeatTime;
        // Captured so the loop can tell whether its own session is still the current one.
        final long session = sessionStartTime;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (isRunning) {
                        int tm = INTERVALS_SECONDS[intervalIndex];
                        // Seconds to milliseconds; the largest value, 120000, fits easily in an
                        // int.
                        Thread.sleep(tm * 1000);
                        if (ackedSessionIds.contains(session)) {
                            // session is a long, so it is boxed and remove(Object) is chosen
                            // rather than removal by index.
                            ackedSessionIds.remove(session);
                            return;
                        }
                        // A loop replaced by a newer start exits too.
                        if (!isRunning || session != sessionStartTime) {
                            return;
                        }
                        AppLogger.logDebug(TAG, "send heartbeat tm = ", tm);
                        PingbackV5Sender.getInstance()
                                .setBusiness("bsc")
                                .setType("30")
                                .setTm(String.valueOf(tm))
                                .report();
                        // The next duration is measured from this beat.
                        lastBeatTime = System.currentTimeMillis();
                        if (intervalIndex < INTERVALS_SECONDS.length - 1) {
                            ++intervalIndex;
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }

    private long sessionStartTime = 0;

    private void reportDuration() {
        if (isRunning) {
            // A loop still sleeping for this session finds its start time here after waking and
            // exits.
            ackedSessionIds.add(sessionStartTime);
            isRunning = false;
            // Whole seconds, truncated: 74.9 seconds since the last beat reports 74.
            long tm = (System.currentTimeMillis() - lastBeatTime) / 1000;
            AppLogger.logDebug(TAG, "send heartbeat tm = ", tm);
            PingbackV5Sender.getInstance()
                    .setBusiness("bsc")
                    .setType("30")
                    .setTm(String.valueOf(tm))
                    .report();

            intervalIndex = 0;
            lastBeatTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onDestroy() {
        AppLogger.logDebug(TAG, "onDestroy");
        reportDuration();
        ScreenStateRegistry.unregister(this, screenListener);
        super.onDestroy();
    }

    private ScreenStateRegistry.ScreenStateListener screenListener = new ScreenStateRegistry.ScreenStateListener() {
        @Override
        public void onScreenOn() {

        }

        @Override
        public void onScreenOff() {
            stopSelf();
        }
    };

    public static boolean isRunning() {
        return isRunning;
    }
}
