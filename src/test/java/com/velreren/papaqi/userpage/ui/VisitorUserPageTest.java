package com.velreren.papaqi.userpage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;

import com.velreren.papaqi.R;
import com.velreren.papaqi.http.api.ContentApiJobsTest;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.ui.Screens;
import com.velreren.papaqi.userpage.api.UserPageApi;
import com.velreren.papaqi.userpage.entity.UserFullInfoEntity;
import com.velreren.papaqi.userpage.ui.activity.UserPageActivity;
import com.velreren.papaqi.utils.PageNavigator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Another user's page and following them (job 1.8). */
@RunWith(RobolectricTestRunner.class)
public class VisitorUserPageTest {

    @Rule
    public final Screens.ContentApi server = new Screens.ContentApi();

    @Test
    public void anotherUsersPageShowsThemAndFollowsThem() throws Exception {
        Screens.login(1003);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openUserPage(from, false, "1002", "from_source_search_user_page");
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        final UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class, next).setup().get();
        assertTrue(Screens.waitFor(() -> Screens.text(page.getWindow().getDecorView()).contains("Cats, mostly")));
        // The follow button leaves the avatar free.
        Rect avatar = new Rect();
        Rect follow = new Rect();
        Screens.shown(page.findViewById(R.id.sdv_avatar)).getGlobalVisibleRect(avatar);
        Screens.shown(page.findViewById(R.id.user_page_follow_button)).getGlobalVisibleRect(follow);
        assertFalse(Rect.intersects(avatar, follow));
        // The followers and following areas, which open their lists, can be tapped and hold their
        // numbers with words.
        assertEquals("1\nFollowers\n", Screens.text(Screens.shown(page.findViewById(R.id.ll_follower))));
        assertEquals("1\nFollowing\n", Screens.text(Screens.shown(page.findViewById(R.id.ll_following_count))));

        Screens.tap(page.findViewById(R.id.user_page_follow_button));
        assertTrue(Screens.waitFor(() -> followType("1002") == 2));
    }

    private static int followType(String uid) throws Exception {
        ContentApiJobsTest.Answer<ResponseEntity<UserFullInfoEntity>> info = new ContentApiJobsTest.Answer<>();
        UserPageApi.requestUserInfo(uid, "test", info);
        return info.await().getData().getFollowType();
    }
}
