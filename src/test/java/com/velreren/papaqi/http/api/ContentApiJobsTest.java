package com.velreren.papaqi.http.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.userpage.api.UserPageApi;
import com.velreren.papaqi.ui.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

/**
 * Requests of the app's pages against the content-API stand-in (the pages themselves are tested
 * from their screens): a follow needs a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentApiJobsTest {

    @Rule
    public final Screens.ContentApi api = new Screens.ContentApi();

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
    public void aFollowWithoutLoginIsRefused() throws Exception {
        Answer<ResponseEntity<Integer>> follow = new Answer<>();
        UserPageApi.follow("1002", "test", follow);
        assertFalse(follow.await().isSuccess());
    }
}
