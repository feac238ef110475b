package com.velreren.papaqi.capture.reaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velreren.papaqi.ui.presenter.PreviewCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReactionTimeCounterTest {
    private final List<String> events = new ArrayList<>();

    private ReactionTimeCounter counter() {
        PreviewCallbacks.PreviewStateListener state = new PreviewCallbacks.PreviewStateListener() {
            @Override
            public void onProgress(int secondsLeft) {
                events.add("left " + secondsLeft);
            }

            @Override
            public void onResult(boolean maxReached) {
                events.add("max " + maxReached);
            }

            @Override
            public void onVisibilityChanged(boolean minReached) {
                events.add("min " + minReached);
            }
        };
        return new ReactionTimeCounter(() -> events.add("reset"), state, ReactionTimeCounter.firstThreshold);
    }

    @Test
    public void recordingNeedsSixSecondsAndStopsAtThreeHundred() {
        ReactionTimeCounter counter = counter();
        counter.addTime(5000);
        assertFalse(counter.isMinDurationReached());
        assertTrue(events.isEmpty());
        counter.addTime(1000);
        assertTrue(counter.isMinDurationReached());
        counter.addTime(294000);
        assertEquals(3, counter.getSectionCount());
        // a draft is resumed from its sections' cumulative end times
        counter.restore(Arrays.asList(3000));
        assertFalse(counter.isMinDurationReached());
        assertEquals(1, counter.getSectionCount());
        assertEquals(Arrays.asList("min true", "max true", "reset", "max false"), events);
    }

    @Test
    public void sectionsOfASecondOrLessAreTooShort() {
        ReactionTimeCounter counter = counter();
        counter.addTime(4000);
        counter.addTime(800);
        assertFalse(counter.isLastSectionLongEnough());
        counter.addTime(2000);
        assertTrue(counter.isLastSectionLongEnough());
    }
}
