package com.velreren.papaqi.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.velreren.papaqi.R;
import com.velreren.papaqi.search.ui.activity.PPQSearchActivity;
import com.velreren.papaqi.search.ui.activity.PPQSearchMaterialActivity;
import com.velreren.papaqi.search.ui.view.SearchBarView;
import com.velreren.papaqi.ui.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Search of feeds and users with its history (job 1.12) and the material search (job 1.13). */
@RunWith(RobolectricTestRunner.class)
public class SearchPagesTest {

    @Rule
    public final Screens.ContentApi server = new Screens.ContentApi();

    private static boolean shows(final Activity page, final String text) throws Exception {
        return Screens.waitFor(() -> Screens.text(page.getWindow().getDecorView()).contains(text));
    }

    @Test
    public void searchShowsMatchingFeedsAndKeepsTheKeyword() throws Exception {
        ActivityController<PPQSearchActivity> first = Robolectric.buildActivity(PPQSearchActivity.class).setup();
        PPQSearchActivity page = first.get();
        SearchBarView bar = (SearchBarView) page.findViewById(R.id.search_bar);
        // The field and the tabs on top at their own height, the results fill the rest.
        View tabs = page.findViewById(R.id.page_tab);
        View results = page.findViewById(R.id.result_view_pager);
        Screens.shown(bar.getEditText());
        assertEquals(0, bar.getTop());
        assertEquals(bar.getBottom(), tabs.getTop());
        assertEquals(page.findViewById(android.R.id.content).getHeight(), tabs.getBottom() + results.getHeight());
        bar.getEditText().setText("rooftop");
        bar.getEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        bar.getEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(shows(page, "Rooftop lip sync"));

        bar.getEditText().requestFocus();
        bar.getEditText().setText("lina");
        bar.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.ly_user).performClick();
        assertTrue(shows(page, "Lina Park"));
        assertTrue(shows(page, "Dance covers and street food"));

        first.pause().stop().destroy();
        PPQSearchActivity again = Robolectric.buildActivity(PPQSearchActivity.class).setup().get();
        String history = Screens.text(again.findViewById(R.id.history_view));
        assertTrue(history, history.endsWith("lina\nrooftop\n"));
    }

    @Test
    public void materialSearchListsMatchingMaterialsAsTheUserTypes() throws Exception {
        PPQSearchMaterialActivity page = Robolectric.buildActivity(PPQSearchMaterialActivity.class).setup().get();
        ((SearchBarView) page.findViewById(R.id.ppq_material_search_bar)).getEditText().setText("piano");
        assertTrue(shows(page, "Piano solo in the rain"));
    }
}
