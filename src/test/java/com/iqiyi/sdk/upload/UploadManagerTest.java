package com.iqiyi.sdk.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iqiyi.sdk.upload.callback.UploadCallback;
import com.iqiyi.sdk.upload.model.UploadData;
import com.iqiyi.sdk.upload.model.UploadResult;
import com.iqiyi.sdk.upload.server.UploadServer;
import com.velreren.papaqi.feedpublish.VideoFeedPublishManager;
import com.velreren.papaqi.http.api.AuthApi;
import com.velreren.papaqi.http.api.ContentApiJobsTest;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.entity.UploadAccessTokenEntity;
import com.velreren.papaqi.ui.Screens;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public final Screens.ContentApi api = new Screens.ContentApi();
    // the upload server takes the access tokens the content API hands out
    private String token;

    // the upload urls are fixed when the sdk loads, so one server serves all tests
    private static UploadServer server;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new UploadServer(Files.createTempDirectory("uploadstore").toFile(), 0);
            System.setProperty("papaqi.upload.host", server.start());
        }
        server.setMaxFileSize(4 * 1024 * 1024);
        UploadManager.setSizeLimit(2097152L);
        Screens.login(1001);
        ContentApiJobsTest.Answer<ResponseEntity<UploadAccessTokenEntity>> answer = new ContentApiJobsTest.Answer<>();
        AuthApi.fetchAuthToken(VideoFeedPublishManager.UploadType.COMPOSED_VIDEO, answer);
        token = answer.await().getData().getAccessToken();
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
        server = null;
    }

    private static class Outcome implements UploadCallback {
        UploadResult result;
        int errorCode;
        int lastProgress = -1;
        boolean done;

        @Override
        public void onProgress(int progress) {
            lastProgress = progress;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            done = true;
        }

        @Override
        public void onComplete(UploadData data, UploadResult uploadResult) {
            result = uploadResult;
            done = true;
        }
    }

    private File file(String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File f = tmp.newFile(name);
        Files.write(f.toPath(), data);
        return f;
    }

    private Outcome upload(File f, long declaredSize, String accessToken) throws Exception {
        UploadData data = new UploadData();
        data.setAccessToken(accessToken);
        data.setAuthToken("auth");
        data.setFileType("mp4");
        data.setBusiType("video");
        data.setShareType("public");
        data.setLocalfilePath(f.getPath());
        data.setFileSize(declaredSize);
        Outcome outcome = new Outcome();
        UploadManager.getInstance().upload(RuntimeEnvironment.getApplication(), data, outcome);
        long deadline = System.currentTimeMillis() + 30000;
        while (!outcome.done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("upload finished", outcome.done);
        return outcome;
    }

    @Test
    public void largeFileGoesUpInPiecesAndIsJoinedOnFinish() throws Exception {
        File f = file("big.mp4", 2500000);
        int pieces = server.callCount("/upload_piece");
        Outcome outcome = upload(f, f.length(), token);
        assertNotNull(outcome.result);
        assertEquals(100, outcome.lastProgress);
        assertEquals(9, server.callCount("/upload_piece") - pieces);
        // publishing plays the file from the url the finish answer gives
        try (InputStream in = new URL(outcome.result.getShareURL()).openStream()) {
            assertArrayEquals(Files.readAllBytes(f.toPath()), in.readAllBytes());
        }
        // a file whose last piece is its last byte alone: seven full pieces, then that byte
        f = file("edge.mp4", 7 * (300 * 1024 + 1) + 1);
        outcome = upload(f, f.length(), token);
        try (InputStream in = new URL(outcome.result.getShareURL()).openStream()) {
            assertArrayEquals(Files.readAllBytes(f.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void smallFileGoesUpInOneRequest() throws Exception {
        File f = file("cover.jpg", 50000);
        int pieces = server.callCount("/upload_piece");
        Outcome outcome = upload(f, f.length(), token);
        assertNotNull(outcome.result.getShareURL());
        assertEquals(pieces, server.callCount("/upload_piece"));
        File stored = server.storedFile(outcome.result.getFileID());
        assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void smallFileAnswered500TwiceIsSentWholeAgain() throws Exception {
        File f = file("retried.jpg", 50000);
        int calls = server.callCount("/common_upload");
        server.failNext("/common_upload");
        server.failNext("/common_upload");
        Outcome outcome = upload(f, f.length(), token);
        // the client's retries send the file again, and the server stores it whole
        assertEquals(calls + 3, server.callCount("/common_upload"));
        File stored = server.storedFile(outcome.result.getFileID());
        assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void uploadErrors() throws Exception {
        // a token the content API did not issue is retried once, then reported as 207
        int calls = server.callCount("/common_upload");
        assertEquals(207, upload(file("a.mp4", 1000), 1000, "made-up").errorCode);
        assertEquals(calls + 2, server.callCount("/common_upload"));
        // the upload limit (205) is final at once
        server.setMaxFileSize(500);
        assertEquals(205, upload(file("b.mp4", 1000), 1000, token).errorCode);
        assertEquals(calls + 3, server.callCount("/common_upload"));
        // a large file over the limit is refused when it asks for its file id
        assertEquals(205, upload(file("c.mp4", 2200000), 2200000, token).errorCode);
        // a missing file fails before any request
        File gone = new File(tmp.getRoot(), "gone.mp4");
        assertEquals(104, upload(gone, 3000000, token).errorCode);
    }
}
