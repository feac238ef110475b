package com.velreren.papaqi.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.capture.reaction.ReactionCaptureActivity;
import com.velreren.papaqi.feedpublish.VideoFeedPublishManager;
import com.velreren.papaqi.ui.Screens;
import com.velreren.papaqi.utils.prefs.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Job 1.22: a capture left unfinished is offered again, once, when the home page comes back; the
 * publishing tip shows at the personal tab.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeGuidesTest {

    @Test
    public void anUnfinishedCaptureIsOfferedOnceAndResumed() {
        AppPrefs.setCaptureProcessing(RuntimeEnvironment.getApplication(), "film-7");
        PPQHomeActivity home = Robolectric.buildActivity(PPQHomeActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("", AppPrefs.getCaptureProcessing(home));

        find(dialog.getWindow().getDecorView(), home.getString(R.string.ppq_capture_abnormal_exit_tip_continue)).performClick();
        Intent resume = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ReactionCaptureActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals("film-7", resume.getStringExtra("draft_film_id_key"));
    }

    @Test
    public void thePublishingTipShowsOnScreenAboveThePersonalTab() throws Exception {
        PPQHomeActivity home = Robolectric.buildActivity(PPQHomeActivity.class).setup().get();
        // the publish queue (re)starts: the home page says so once, at its personal tab
        VideoFeedPublishManager.resetTasks();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the bubble waits for the tab
        String publishing = home.getString(R.string.publishing);
        assertTrue(Screens.waitFor(() -> find(home.getWindow().getDecorView(), publishing) != null));
        View bubble = find(home.getWindow().getDecorView(), publishing);
        int[] tip = new int[2];
        int[] tab = new int[2];
        bubble.getLocationOnScreen(tip);
        home.findViewById(R.id.bottom_tab_personal).getLocationOnScreen(tab);
        assertTrue(bubble.getWidth() > 0 && tip[0] >= 0
                && tip[0] + bubble.getWidth() <= home.getResources().getDisplayMetrics().widthPixels);
        assertTrue(tip[1] >= 0 && tip[1] + bubble.getHeight() <= tab[1]);
    }

    @Test
    public void aTwoLineBubbleShowsWithItsArrowAtTheTarget() {
        PPQHomeActivity home = Robolectric.buildActivity(PPQHomeActivity.class).setup().get();
        new GuideUtils.GuideBubbleBuilder(home, 1).showDown().setText("Your works\nare here")
                .setRightOffset(40).setAnchor(home.findViewById(R.id.bottom_tab_personal)).build();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(find(home.getWindow().getDecorView(), "Your works\nare here").isShown());
        View arrow = home.findViewById(R.id.ppq_guide_arrow_down);
        assertEquals(40, ((ViewGroup.MarginLayoutParams) arrow.getLayoutParams()).rightMargin);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
