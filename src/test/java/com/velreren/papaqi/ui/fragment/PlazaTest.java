package com.velreren.papaqi.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.search.ui.activity.PPQSearchActivity;
import com.velreren.papaqi.ui.Screens;
import com.velreren.papaqi.ui.activity.FeedListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The discover tab (job 1.4): sections with their feed strips; a feed opens the section's feeds. */
@RunWith(RobolectricTestRunner.class)
public class PlazaTest {

    @Rule
    public final Screens.ContentApi server = new Screens.ContentApi();

    /** The feed strip of the first section, once it shows feeds. */
    private static RecyclerView strip(PPQHomeActivity home) {
        ViewGroup strip = (ViewGroup) home.findViewById(R.id.item_recycleview);
        for (int i = 0; strip != null && i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i) instanceof RecyclerView && ((RecyclerView) strip.getChildAt(i)).getChildCount() > 0) {
                return (RecyclerView) strip.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void discoverShowsSectionsAndAFeedOpensItsSectionsFeeds() throws Exception {
        final PPQHomeActivity home = Robolectric.buildActivity(PPQHomeActivity.class).setup().get();
        Screens.tap(home.findViewById(R.id.bottom_tab_plaza));
        assertTrue(Screens.waitFor(() -> strip(home) != null));
        // The sections fill the page under the search entry.
        View list = home.findViewById(R.id.plaza_list);
        assertTrue(Screens.text(list).contains("dance"));
        // The first section (the most feeds) gives its feed count.
        assertEquals("3", ((TextView) list.findViewById(R.id.item_count)).getText().toString());
        assertEquals(((View) list.getParent()).getHeight(), list.getBottom());

        RecyclerView strip = strip(home);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i).isClickable()) { // the first feed, after the strip's leading space
                Screens.tap(strip.getChildAt(i));
                break;
            }
        }
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(FeedListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("material_tag_page", next.getStringExtra("key_page_type"));
        assertNotNull(next.getParcelableArrayListExtra("key_feed_entities"));
        assertFalse(next.getParcelableArrayListExtra("key_feed_entities").isEmpty());

        // The search entry says what it is and opens the search page.
        View search = ((View) list.getParent()).findViewById(R.id.search_icon);
        assertEquals("Search", Screens.text(search).trim());
        Screens.tap(search);
        assertEquals(PPQSearchActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
