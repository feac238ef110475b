package com.velreren.papaqi.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.iqiyi.sdk.upload.server.UploadServer;
import com.velreren.papaqi.share.FeedDownloadManager;
import com.velreren.papaqi.utils.file.FileUtils;
import com.velreren.papaqi.utils.prefs.AppPrefs;
import com.velreren.papaqi.videoeditor.Drafts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

/** Job 5.11: the share panel's "save video" downloads the feed video into the gallery. */
@RunWith(RobolectricTestRunner.class)
public class FeedVideoSaveJobTest {
    private UploadServer videos;

    @After
    public void tearDown() {
        videos.stop();
    }

    @Test
    public void feedVideoIsSavedAndHandedToTheMediaScanner() throws Exception {
        // the feed's video where the upload server serves it
        File store = Files.createTempDirectory("videos").toFile();
        videos = new UploadServer(store, 0);
        String url = videos.start() + "/files/v1";
        byte[] video = new byte[150000];
        new Random(11).nextBytes(video);
        Files.write(new File(store, "v1").toPath(), video);
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000); // about 2 GB free
        String saved = FileUtils.getFeedVideoPath(4711L);
        Drafts.decodable(saved, 720, 1280, 9000);

        // what the share panel's download button does
        Application app = RuntimeEnvironment.getApplication();
        AppPrefs.setDownloadVideoFeedId(app, 4711L);
        AppPrefs.setDownloadVideoFeedUrl(app, url);
        FeedDownloadManager.getInstance().setVideoFeed(url, 4711L).startDownload();

        Intent scan = null;
        for (int i = 0; i < 500 && scan == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
            for (Intent intent : sent) {
                if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
                    scan = intent;
                }
            }
        }
        assertEquals(new File(saved).getPath(), scan.getData().getPath());
        assertArrayEquals(video, Files.readAllBytes(new File(saved).toPath()));
        // a finished download is no longer pending
        assertFalse(FeedDownloadManager.getInstance().hasPendingTask());
    }
}
