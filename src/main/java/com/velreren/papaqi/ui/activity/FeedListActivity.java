package com.velreren.papaqi.ui.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.ui.fragment.PubSucSingleFeedFragment;
import com.velreren.papaqi.ui.fragment.SingleFeedFragment;
import com.velreren.papaqi.ui.fragment.TopicMaterialFeedListFragment;
import com.velreren.papaqi.ui.fragment.UserLikedFeedListFragment;
import com.velreren.papaqi.ui.fragment.UserPublishedFeedListFragment;
import com.velreren.papaqi.ui.view.RevealScrollView;
import com.velreren.papaqi.userpage.ui.fragment.UserPageVisitorFragment;
import com.velreren.papaqi.utils.FragmentUtils;
import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.utils.PermissionUtils;

/**
 * Plays a list of feeds full screen: one feed, a published one, a topic's or material's feeds, or
 * a user's works or likes, chosen by the extra "key_page_type"; the other extras go to the list
 * page. As on the home page, the author's page slides in from the right.
 */
public class FeedListActivity extends PPQBaseActivity {

    private RevealScrollView revealScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppq_feed_list_activity);
        revealScrollView = (RevealScrollView) findViewById(R.id.reveal_scroll_view);
        // Each page is one screen wide, so revealing the author's page is a one-screen scroll.
        for (int id : new int[]{R.id.feed_list_container, R.id.right_frag_container}) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(id).getLayoutParams();
            params.width = LayoutUtils.getScreenWidth();
        }
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            Fragment feeds = createFeedFragment(extras.getString("key_page_type"));
            feeds.setArguments(extras);
            FragmentUtils.addFragment(getSupportFragmentManager(), feeds, R.id.feed_list_container);
            FragmentUtils.addFragment(getSupportFragmentManager(),
                    UserPageVisitorFragment.newInstance(null, "from_source_player_page"), R.id.right_frag_container);
        }
        // As on the home page, the author's page loads when it is first revealed.
        revealScrollView.setListener(new RevealScrollView.RevealListener() {
            @Override
            public void onRevealStateChanged(int state, boolean manually) {
                Fragment page = getSupportFragmentManager().findFragmentById(R.id.right_frag_container);
                if (page instanceof UserPageVisitorFragment) {
                    UserPageVisitorFragment visitor = (UserPageVisitorFragment) page;
                    visitor.setUserVisibleHint(state == 1);
                    if (state == 1 && !visitor.isInfoLoaded()) {
                        visitor.prepareFetchData(true);
                        visitor.refreshFeedLists();
                    }
                }
            }
        });
    }

    private static Fragment createFeedFragment(String pageType) {
        if ("pub_suc_single_feed_page".equals(pageType)) {
            return PubSucSingleFeedFragment.newInstance();
        } else if ("material_tag_page".equals(pageType)) {
            return TopicMaterialFeedListFragment.stopAllVideos();
        } else if ("user_film_page".equals(pageType)) {
            return UserPublishedFeedListFragment.stopAllVideos();
        } else if ("user_like_page".equals(pageType)) {
            return UserLikedFeedListFragment.stopAllVideos();
        }
        return SingleFeedFragment.newInstance();
    }

    /** Shows the author's page. */
    public void openUserPage(boolean smooth) {
        revealScrollView.scrollToPage(1, smooth);
    }

    /** As PPQHomeActivity.toggleReveal: true shows the author's page, false goes back to the feeds. */
    public void handleScrollBack(boolean open) {
        revealScrollView.scrollToPage(open ? 1 : 0, open);
    }

    public void requestStoragePermission() {
        if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.requestPermissions(this, 1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /** The list plays in its own pages: the home page's play bar behind it stops. */
    public static void stopPlayInfo() {
        PPQHomeActivity.stopPlayInfoAnim();
    }
}
