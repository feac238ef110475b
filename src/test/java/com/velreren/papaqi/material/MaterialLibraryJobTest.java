package com.velreren.papaqi.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.material.ui.activity.MaterialCategoryActivity;
import com.velreren.papaqi.material.ui.activity.MaterialSelectActivity;
import com.velreren.papaqi.material.ui.activity.MaterialWorksLibraryActivity;
import com.velreren.papaqi.ui.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Job 1.14, the material library from the home page's plus tab: the categories and the hot
 * materials, one category's materials, and a material's works library with its works.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialLibraryJobTest {

    @Rule
    public final Screens.ContentApi api = new Screens.ContentApi();

    @Test
    public void plusTabListsCategoriesAndHotMaterialsThenACategoryAndAMaterialsWorks() throws Exception {
        PPQHomeActivity home = Robolectric.buildActivity(PPQHomeActivity.class).setup().get();
        home.findViewById(R.id.bottom_tab_plus).performClick();
        MaterialSelectActivity select = next(home, MaterialSelectActivity.class);
        assertTrue(shows(select, "Rooftop chase scene"));
        assertTrue(shows(select, "Music"));

        ViewGroup categories = (ViewGroup) ((ViewGroup) select.findViewById(R.id.ppq_viewpager)).getChildAt(0);
        // Both rows of the grid's page show whole (the fifth category opens the second row).
        assertTrue(Screens.waitFor(() -> categories.getChildCount() == 5));
        assertTrue(categories.getChildAt(4).getBottom() <= categories.getHeight());
        assertEquals("Music", ((TextView) categories.getChildAt(1).findViewById(R.id.item_name)).getText().toString());
        categories.getChildAt(1).performClick();
        MaterialCategoryActivity music = next(select, MaterialCategoryActivity.class);
        assertTrue(shows(music, "Piano solo in the rain"));
        assertFalse(Screens.text(music.getWindow().getDecorView()).contains("Rooftop chase scene"));

        music.getWindow().getDecorView().findViewById(R.id.ppq_go_material_works_library).performClick();
        MaterialWorksLibraryActivity works = next(music, MaterialWorksLibraryActivity.class);
        assertTrue(shows(works, "Mia Chen"));
        assertTrue(Screens.waitFor(() -> count(works.getWindow().getDecorView(), R.id.material_work_cover_item) == 2));
        // the follow tip shows once, above the follow button
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the bubble waits for its target
        assertTrue(shows(works, works.getString(R.string.ppq_follow_material_text)));
        int[] tip = new int[2];
        int[] follow = new int[2];
        works.findViewById(R.id.ppq_guide_text).getLocationOnScreen(tip);
        works.findViewById(R.id.ppq_material_works_follow_layout).getLocationOnScreen(follow);
        assertTrue(tip[1] < follow[1]);
    }

    private static <T extends Activity> T next(Activity from, Class<T> page) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static boolean shows(Activity page, String text) throws Exception {
        return Screens.waitFor(() -> Screens.text(page.getWindow().getDecorView()).contains(text));
    }

    private static int count(View view, int id) {
        int count = view.getId() == id && view.getVisibility() == View.VISIBLE ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += count(((ViewGroup) view).getChildAt(i), id);
        }
        return count;
    }
}
