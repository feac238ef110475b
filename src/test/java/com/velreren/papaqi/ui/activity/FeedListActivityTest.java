package com.velreren.papaqi.ui.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.ui.Screens;
import com.velreren.papaqi.utils.PageNavigator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The feed list screen (job 1.9): one feed by its id, and the author's page beside it. */
@RunWith(RobolectricTestRunner.class)
public class FeedListActivityTest {

    @Rule
    public final Screens.ContentApi server = new Screens.ContentApi();

    private static FeedListActivity openSingleFeed(String feedId) throws Exception {
        // The list opens over the home page, as from the plaza, a message or a search result.
        Activity from = Robolectric.buildActivity(PPQHomeActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("key_page_type", "single_feed_page");
        bundle.putString("key_feed_id", feedId);
        PageNavigator.openFeedList(from, bundle);
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        final FeedListActivity page = Robolectric.buildActivity(FeedListActivity.class, next).setup().get();
        assertTrue(Screens.waitFor(() -> Screens.text(page.findViewById(R.id.feed_list_container))
                .contains("Lip sync to the rain piano")));
        return page;
    }

    @Test
    public void aSingleFeedIsLoadedByItsId() throws Exception {
        openSingleFeed("2003");
    }

    @Test
    public void theAuthorsNameOpensTheAuthorsPage() throws Exception {
        final FeedListActivity page = openSingleFeed("2003");
        page.findViewById(R.id.tv_user_name).performClick();
        assertTrue(Screens.waitFor(() -> Screens.text(page.findViewById(R.id.right_frag_container))
                .contains("Lip sync every day")));
    }
}
