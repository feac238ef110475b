/*
 * Counts recorded time in milliseconds and tells a listener when the count crosses 6000 ms,
 * reaches 300000 ms or enters the last ten seconds before that. Ticks from a Ticker measure real
 * time between calls with System.nanoTime, while addTime and restore add or set time directly.
 * pauseStack keeps the elapsed value at every section boundary, and the section checks and counts
 * read it. start must run before ticks, so the first delta counts from the start call.
 */
package com.velreren.papaqi.capture.reaction;

import com.velreren.papaqi.ui.presenter.PreviewCallbacks.PreviewFinishListener;
import com.velreren.papaqi.ui.presenter.PreviewCallbacks.PreviewStateListener;
import com.velreren.papaqi.utils.OnTickListener;
import com.velreren.papaqi.utils.Ticker;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ReactionTimeCounter implements OnTickListener {

    private long startNanos;

    private Ticker frameTimer = new Ticker(this);
    private int elapsedMs = 0;

    private int currentLevel = 0;

    /**
     * Shared by every instance and filled once in the static block with the values the two public
     * thresholds had at that point. Later changes to those fields do not reach the list.
     */
    private static List<Integer> thresholds = new ArrayList<Integer>();

    public static int firstThreshold = 30000;

    public static int secondThreshold = 60000;

    private static double ratio = 0.95;

    private boolean longReached = false;

    private boolean minutesReached = false;

    private Stack<Integer> pauseStack = new Stack<Integer>();

    private Stack<Integer> markerStack = new Stack<Integer>();

    private PreviewFinishListener recorder;

    private PreviewStateListener listener;

    private boolean enabled = true;


    /**
     * 累计时长,毫秒为单位
     */
    public long getElapsedMs() {
        return elapsedMs;
    }

    /**
     * Returns the index of the first threshold above time. For example, 45000 gives 1, and
     * anything from 300000 up falls out of the loop and gets the last index, 2.
     */
    private int levelOf(long time) {
        int level = 0;
        long lastTh = 0;
        while (level < thresholds.size()) {
            if (time >= lastTh && time < thresholds.get(level))
                return level;

            lastTh = thresholds.get(level);
            level++;
        }
        return thresholds.size() - 1;
    }

    public ReactionTimeCounter(PreviewFinishListener recorder, PreviewStateListener listener, int timeScale) {
        this.recorder = recorder;
        this.listener = listener;
    }

    static {
        thresholds.add(firstThreshold);
        thresholds.add(secondThreshold);
        thresholds.add(300000);
    }

    private void onTimeAdded() {
        checkMinDuration();
        checkMaxDuration();
        // The new total from addTime is pushed as a section boundary after the threshold checks.
        pauseStack.push(elapsedMs);
        updateLevel();
    }

    /**
     * Pausing records the current total as a boundary, and getSectionCount counts these.
     */
    public void pause() {
        frameTimer.stop();
        pauseStack.push(elapsedMs);
    }

    public void start() {
        startNanos = System.nanoTime();
        frameTimer.start();
    }

    /**
     * Also tells the recorder it has finished and zeroes startNanos, so start must be called again
     * before ticks.
     */
    public void reset() {
        frameTimer.stop();
        elapsedMs = 0;
        currentLevel = 0;
        recorder.onFinished();
        minutesReached = false;
        longReached = false;
        startNanos = 0;

        pauseStack.clear();
        markerStack.clear();
    }

    public boolean isMinDurationReached() {
        return elapsedMs >= 6000;
    }

    /**
     * The passed lapsedMs is not used. Elapsed time comes from the nanoTime difference since the
     * last tick or start call, cut to whole milliseconds each time.
     */
    @Override
    public void onTick(int lapsedMs) {

        long nowNanos = System.nanoTime();
        elapsedMs += ((nowNanos - startNanos) / 1000000L);
        startNanos = nowNanos;

        checkMinDuration();
        checkMaxDuration();
        checkCountdown();
        updateLevel();

    }

    private void updateLevel() {
        currentLevel = levelOf(elapsedMs);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void addTime(long timeMs) {
        elapsedMs += timeMs;
        onTimeAdded();
    }

    /**
     * Notifies only on a change, in either direction across 6000 ms.
     */
    private void checkMinDuration() {
        if (longReached && elapsedMs < 6000) {
            longReached = false;
            listener.onVisibilityChanged(false);

        } else if (!longReached && elapsedMs >= 6000) {
            longReached = true;
            listener.onVisibilityChanged(true);
        }
    }

    private void checkMaxDuration() {
        if (minutesReached && elapsedMs < 300000) {
            minutesReached = false;
            listener.onResult(false);
        } else if (!minutesReached && elapsedMs >= 300000) {
            minutesReached = true;
            listener.onResult(true);
        }
    }

    private void checkCountdown() {
        // Integer division truncates toward zero. Reports begin at elapsed 290000 with 10, elapsed
        // 291500 reports 8, and anything up to 300999 still reports 0. From 301000 on the value is
        // negative and reports stop.
        final int timeLeft = (300000 - elapsedMs) / 1000;
        if (timeLeft < 0 || timeLeft > 10)
            return;
        listener.onProgress(timeLeft);
    }

    public int getSectionCount() {
        return pauseStack.size();
    }

    /**
     * Length of the newest section; it needs at least one boundary, since peek on an empty stack
     * throws. For example, boundaries 3000 and 3800 give 800, which is not long enough.
     */
    public boolean isLastSectionLongEnough() {
        int len = pauseStack.size();
        int prev = len > 1 ? pauseStack.get(pauseStack.size() - 2) : 0;
        long delta = pauseStack.peek() - prev;
        return delta > 1000;
    }

    /**
     * Time since the last boundary, or since zero when there is none; more than 1000 ms counts as
     * long enough.
     */
    public boolean isCurrentSectionLongEnough() {
        int i = pauseStack.size() > 0 ? pauseStack.peek() : 0;
        return (elapsedMs - i) > 1000;
    }

    /**
     * Replays cumulative section ends, each becoming a boundary, and the last one sets the elapsed
     * time. Only the 300000 flag is re-evaluated, and exactly 300000 counts as not reached here.
     * The 6000 ms flag stays false after reset, so the next tick or addTime at or above 6000
     * reports visibility true.
     */
    public void restore(List<Integer> timeList) {
        reset();
        if (timeList == null || timeList.size() <= 0) {
            listener.onVisibilityChanged(false);
            return;
        }

        for (Integer time : timeList) {
            elapsedMs = time;
            pauseStack.push(time);
            updateLevel();
        }

        if (elapsedMs > 300000) {
            minutesReached = true;
            listener.onResult(true);
        } else {
            minutesReached = false;
            listener.onResult(false);
        }

    }
}
