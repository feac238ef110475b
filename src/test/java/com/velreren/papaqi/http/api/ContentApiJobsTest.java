package com.velreren.papaqi.http.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.http.entity.CommentEntity;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.entity.PlazaEntity;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.entity.ResponseListEntity;
import com.velreren.papaqi.search.http.api.SearchApi;
import com.velreren.papaqi.search.http.entity.SearchFeedResultEntity;
import com.velreren.papaqi.userpage.api.UserPageApi;
import com.velreren.papaqi.userpage.entity.UserFullInfoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

import standin.ContentApiServer;

/**
 * The content the app's pages load, through the request classes they use, from the content-API
 * stand-in: the home feed, the plaza, a user's page and following, comments, search.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentApiJobsTest {

    @Before
    public void startServer() throws Exception {
        ContentApiServer.start();
        ApiUrls.setServerHost(ContentApiServer.host());
    }

    @After
    public void stopServer() {
        ContentApiServer.stop();
    }

    /** Answer of one request, waited for while the main looper runs the delivery. */
    public static class Answer<T> extends ResponseCallback<T> {
        T response;
        NetworkFailure failure;
        boolean done;

        @Override
        public void onResponse(T response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onErrorResponse(NetworkFailure error) {
            failure = error;
            done = true;
        }

        public T await() throws InterruptedException {
            for (int i = 0; i < 200 && !done; i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            assertTrue("no answer", done);
            return response;
        }
    }

    @Test
    public void homeFeedRecommendsFeeds() throws Exception {
        Answer<ResponseEntity<ResponseListEntity<FeedDetailEntity>>> answer = new Answer<>();
        FeedApi.getRecommendFeeds(RuntimeEnvironment.getApplication(), 0, "test", answer);
        ResponseEntity<ResponseListEntity<FeedDetailEntity>> response = answer.await();
        assertTrue(response.isSuccess());
        assertFalse(response.getData().getDataList().isEmpty());
        assertTrue(response.getData().getDataList().get(0).getFeedId() > 0);
    }

    @Test
    public void plazaListsSectionsWithTheirFeeds() throws Exception {
        Answer<Object> answer = new Answer<>();
        PlazaApi.fetchPlazaList(RuntimeEnvironment.getApplication(), 1, 10, answer);
        PlazaEntity plaza = (PlazaEntity) ((ResponseEntity) answer.await()).getData();
        assertNotNull(plaza);
        assertFalse(plaza.getItems().isEmpty());
    }

    @Test
    public void userPageShowsTheUserAndRefusesAFollowWithoutLogin() throws Exception {
        Answer<ResponseEntity<UserFullInfoEntity>> info = new Answer<>();
        UserPageApi.requestUserInfo("1002", "test", info);
        UserFullInfoEntity user = info.await().getData();
        assertEquals(1002, user.getUser().getUid());
        assertEquals("Tom Berg", user.getUser().getNickName());

        Answer<ResponseEntity<Integer>> follow = new Answer<>();
        UserPageApi.follow("1002", "test", follow);
        assertFalse(follow.await().isSuccess());
    }

    @Test
    public void commentsOfAFeedAreListed() throws Exception {
        Answer<ResponseEntity<ResponseListEntity<FeedDetailEntity>>> feeds = new Answer<>();
        FeedApi.getRecommendFeeds(RuntimeEnvironment.getApplication(), 0, "test", feeds);
        long feedId = feeds.await().getData().getDataList().get(0).getFeedId();

        Answer<ResponseEntity<ResponseListEntity<CommentEntity>>> comments = new Answer<>();
        CommentApi.getComments(feedId, 0, comments);
        assertTrue(comments.await().isSuccess());
        assertNotNull(comments.response.getData().getDataList());
    }

    @Test
    public void searchFindsFeedsByKeyword() throws Exception {
        Answer<ResponseEntity<SearchFeedResultEntity>> answer = new Answer<>();
        SearchApi.searchFeed("dance", 1, "test", answer);
        SearchFeedResultEntity result = answer.await().getData();
        assertFalse(result.getItems().isEmpty());
    }
}
