package com.velreren.papaqi.capture.reaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velreren.papaqi.R;
import com.velreren.papaqi.ui.activity.VideoFeedPublishActivity;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.videoeditor.Drafts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 5.1: a capture draft is resumed in capture; "next" leads on only past the 6 s minimum. */
@RunWith(RobolectricTestRunner.class)
public class ReactionCaptureJobTest {

    @After
    public void tearDown() {
        Drafts.deleteAll();
    }

    private static ReactionCaptureActivity resume(String filmId) {
        Activity box = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openReactionCaptureDraft(box, filmId);
        Intent open = Shadows.shadowOf(box).getNextStartedActivity();
        ReactionCaptureActivity capture = Robolectric.buildActivity(ReactionCaptureActivity.class, open).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return capture;
    }

    @Test
    public void nextLeadsToPublishingOnlyPastTheMinimum() throws Exception {
        Drafts.draft("film_short", 4000);
        ReactionCaptureActivity capture = resume("film_short");
        assertFalse(capture.isFinishing());
        capture.findViewById(R.id.ppq_next_button_text).performClick();
        assertNull(Shadows.shadowOf(capture).getNextStartedActivity());

        Drafts.draft("film_long", 4000, 3000);
        capture = resume("film_long");
        capture.findViewById(R.id.ppq_next_button_text).performClick();
        Intent next = Shadows.shadowOf(capture).getNextStartedActivity();
        assertEquals(VideoFeedPublishActivity.class.getName(), next.getComponent().getClassName());
    }
}
