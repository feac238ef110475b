package com.velreren.papaqi.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.graphics.ColorUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvabex.player.mctoplayer.IMctoPlayer;
import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.http.api.ContentApiJobsTest;
import com.velreren.papaqi.http.api.FeedApi;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.entity.ResponseListEntity;
import com.velreren.papaqi.playerpool.PlayerManager;
import com.velreren.papaqi.statistics.HttpPingbackSender;
import com.velreren.papaqi.statistics.StatisticAgent;
import com.velreren.papaqi.ui.Screens;
import com.velreren.papaqi.ui.view.PtrSimpleViewPager;
import com.velreren.papaqi.utils.file.FileUtils;
import com.velreren.papaqi.videoeditor.Drafts;
import com.velreren.papaqi.videoeditor.dao.FeedDao;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.ContentApiServer;

/**
 * The home feed (job 1.2) and what its overlay does (job 1.3): like, follow, the author's page;
 * reporting the feed (job 1.11).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @Rule
    public final Screens.ContentApi server = new Screens.ContentApi();

    /** A like keeps the feed in the local feed table, whose engine outlives the test. */
    @After
    public void forgetLocalFeeds() {
        FeedDao.getInstance().deleteFeed(2001, false);
    }

    private PPQHomeActivity home() throws Exception {
        final PPQHomeActivity home = Robolectric.buildActivity(PPQHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PPQHomeActivity.class)).setup().get();
        assertTrue(Screens.waitFor(() -> Screens.text(home.getWindow().getDecorView()).contains("@Lina Park")));
        return home;
    }

    @Test
    public void homeShowsTheRecommendedFeedsAndPlaysTheFirst() throws Exception {
        PPQHomeActivity home = home();
        assertTrue(Screens.text(home.getWindow().getDecorView()).contains("My take on the rooftop chase #dance"));
        assertTrue(Screens.text(home.findViewById(R.id.material_title_ll)).contains("Rooftop chase scene")); // its material
        // At the first video start the save-video guide's words show on the screen, left of the Share button.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the guide waits for the button
        View guide = home.findViewById(R.id.ppq_guide_text);
        int[] tip = new int[2], share = new int[2];
        guide.getLocationOnScreen(tip);
        home.findViewById(R.id.share_image).getLocationOnScreen(share);
        assertTrue(tip[0] >= 0 && tip[0] + guide.getWidth() <= share[0] && tip[1] >= 0
                && tip[1] + guide.getHeight() <= home.getResources().getDisplayMetrics().heightPixels);
        assertTrue(ColorUtils.calculateContrast(((TextView) guide).getCurrentTextColor(),
                ((BitmapDrawable) guide.getBackground()).getBitmap().getPixel(12, 12)) >= 4.5); // its words read on the bubble
        // The window hands the first page its video surface, as the system does once it is drawn:
        // the first feed's video goes to the player.
        TextureView video = (TextureView) home.findViewById(R.id.sv_video_player);
        SurfaceTexture surface = new SurfaceTexture(0);
        video.setSurfaceTexture(surface);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 720, 1280);
        IMctoPlayer player = PlayerManager.getInstance().getPlayerWrapper(0).getPlayer();
        assertEquals(2, player.GetState() & 0xFFFF);
        List<String> playSources = new CopyOnWriteArrayList<>(); // the "ve" of each play pingback
        HttpPingbackSender sender = StatisticAgent.INSTANCE.httpSender;
        StatisticAgent.INSTANCE.httpSender = new HttpPingbackSender() {
            @Override
            public void sendGet(Context context, String url, LinkedHashMap<String, String> params, boolean table) {
                if ("1".equals(params.get("t"))) playSources.add(String.valueOf(params.get("ve")));
                sender.sendGet(context, url, params, table);
            }
        };
        // On Wi-Fi the system tells the app so, and the prepared video plays for three seconds.
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(65552, player.GetState()); // playing
        StatisticAgent.INSTANCE.httpSender = sender;
        assertEquals(Arrays.asList(RecommendFeedListFragment.TAG), playSources); // the play names its feed list
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The user swipes to the next video: the one that played stops.
        ((PtrSimpleViewPager) home.findViewById(R.id.feedList_viewpager)).getContentView().setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(128, player.GetState());
    }

    /** The author's avatar is drawn from the picture the server serves (Robolectric's native graphics decode it). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAuthorsAvatarIsDrawnFromTheServersPicture() throws Exception {
        PPQHomeActivity home = home();
        View avatar = home.findViewById(R.id.head_icon);
        int served = Screens.servedColour(feed("2001").getUserIcon());
        assertTrue(Screens.waitFor(() -> {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the picture fades in
            Bitmap drawn = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
            avatar.draw(new Canvas(drawn));
            return drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2) == served;
        }));
    }

    private static FeedDetailEntity feed(String feedId) throws Exception {
        ContentApiJobsTest.Answer<ResponseEntity<ResponseListEntity<FeedDetailEntity>>> answer = new ContentApiJobsTest.Answer<>();
        FeedApi.getFeedDetail(RuntimeEnvironment.getApplication(), feedId, "test", answer);
        return answer.await().getData().getDataList().get(0);
    }

    @Test
    public void likeFromTheFeedReachesTheServer() throws Exception {
        Screens.login(1004);
        PPQHomeActivity home = home();
        assertFalse(feed("2001").isLike());
        Screens.tap(home.findViewById(R.id.like_status));
        // The like leaves 500 ms after the last tap.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(Screens.waitFor(() -> feed("2001").isLike()));
        assertEquals(3, feed("2001").getLikeCount());
    }

    @Test
    public void followFromTheFeedFollowsTheAuthor() throws Exception {
        Screens.login(1003);
        PPQHomeActivity home = home();
        Screens.tap(home.findViewById(R.id.follow_status));
        // 1003 and the author now follow each other.
        assertTrue(Screens.waitFor(() -> feed("2001").getFollow() == 2));
    }

    @Test
    public void theAuthorsAvatarOpensTheAuthorsPage() throws Exception {
        final PPQHomeActivity home = home();
        Screens.tap(home.findViewById(R.id.head_icon));
        assertTrue(Screens.waitFor(() -> Screens.text(home.findViewById(R.id.right_frag_container))
                .contains("Dance covers and street food")));
        // A push then opens the discover tab, which closes the author's page: back twice leaves.
        home.onNewIntent(new Intent().putExtra(PPQHomeActivity.itemExtraKey, 1));
        home.onBackPressed();
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theFeedVideoIsSavedFromItsShareMenu() throws Exception {
        PPQHomeActivity home = home();
        // The user has allowed storage, which has room; the phone's decoder reads the saved copy.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
        String saved = FileUtils.getFeedVideoPath(2001L);
        Drafts.decodable(saved, 720, 1280, 12000);
        Screens.tap(home.findViewById(R.id.share_image));
        ViewGroup others = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ppq_share_video_other_view);
        Screens.tap(others.getChildAt(2)); // picture, copy link, download, report
        assertTrue(Screens.waitFor(() -> shadowOf(home.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && saved.equals(i.getData().getPath()))));
        assertTrue(new File(saved).length() > 0);
    }

    @Test
    public void theFeedIsReportedFromItsShareMenu() throws Exception {
        Screens.login(1004);
        PPQHomeActivity home = home();
        Screens.tap(home.findViewById(R.id.share_image));
        ViewGroup others = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ppq_share_video_other_view);
        Screens.tap(others.getChildAt(others.getChildCount() - 1)); // picture, copy link, download, report
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.feed_video_report_abuse));
        assertTrue(Screens.waitFor(() -> ContentApiServer.reportCount("feed", 2001) == 1));
    }
}
