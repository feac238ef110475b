package com.velreren.papaqi.userpage.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.feedpublish.VideoFeedPublishManager;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.userpage.ui.activity.DraftBoxActivity;
import com.velreren.papaqi.userpage.ui.activity.SettingActivity;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;
import com.velreren.papaqi.videoeditor.entity.VideoSection;
import com.velreren.papaqi.ui.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

import java.util.ArrayList;
import java.util.List;

/** Job 1.7: the "me" tab shows the signed-in user's header, works, likes and draft, and opens settings. */
@RunWith(RobolectricTestRunner.class)
public class UserPageOwnerFragmentTest {

    @Rule
    public final Screens.ContentApi api = new Screens.ContentApi();

    @Test
    public void meTabShowsWorksLikesDraftAndSettings() throws Exception {
        Screens.login(1001);
        // the tasks that earlier tests' films in this JVM gave the sign-in go, as on a new phone
        VideoFeedPublishManager.clearTasks();
        FilmEntity draft = new FilmEntity();
        draft.setFilmId("draft-1");
        draft.setUid("1001");
        draft.setStatus(FilmEntity.FilmStatus.DRAFT);
        EditorEngines.captureEngine.saveFilm(draft, false);
        VideoSection section = new VideoSection();
        section.setVideoSectionId(7);
        section.setUid("1001");
        section.setFilmId("draft-1");
        section.setVideoSectionPath("/drafts/draft-1.mp4");
        section.setThumbnailPath("/drafts/draft-1.jpg");
        section.setFramesPath("/drafts/draft-1");
        section.setReversedVideoSectionPath("");
        EditorEngines.editorEngine.save(section, false);
        // A work just published: the publish pipeline keeps its copy while it is reviewed.
        FeedDetailEntity published = new FeedDetailEntity();
        published.setFeedId(2001);
        published.setUid(1001);
        published.setSubmittedTime(String.valueOf(System.currentTimeMillis()));
        EditorEngines.filterEngine.saveFeed(published, false);

        PPQHomeActivity home = Robolectric.buildActivity(PPQHomeActivity.class).setup().get();
        home.findViewById(R.id.bottom_tab_personal).performClick();
        UserPageOwnerFragment page = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserPageOwnerFragment) {
                page = (UserPageOwnerFragment) f;
            }
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 40 && !texts.contains("Likes 2"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            texts.clear();
            collect(page.getView(), texts);
        }
        assertTrue(texts.toString(), texts.contains("Works 2"));
        assertTrue(texts.toString(), texts.contains("Likes 2"));
        assertTrue(texts.toString(), texts.contains("Dance covers and street food"));

        // works list: status header, the draft cell, the two works (the one just published once), the footer
        RecyclerView works = (RecyclerView) ((ViewGroup) page.pageAdapter.getFragments().get(0).getView()).findViewById(R.id.recycler_user_page);
        for (int i = 0; i < 40 && works.getAdapter().getItemCount() < 5; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        texts.clear();
        collect(works, texts);
        assertEquals(texts.toString(), 5, works.getAdapter().getItemCount());
        works.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_user_page_work_item).performClick();
        Intent drafts = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(DraftBoxActivity.class.getName(), drafts.getComponent().getClassName());

        page.getView().findViewById(R.id.iv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedOutMeTabOffersTheLoginPage() {
        PPQHomeActivity home = Robolectric.buildActivity(PPQHomeActivity.class).setup().get();
        Screens.tap(home.findViewById(R.id.bottom_tab_personal));
        ShadowLooper.idleMainLooper();
        Screens.tap(home.findViewById(R.id.user_page_login_button));
        assertEquals(PhoneAccountActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
