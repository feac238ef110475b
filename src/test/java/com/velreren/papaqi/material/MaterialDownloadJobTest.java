package com.velreren.papaqi.material;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iqiyi.sdk.upload.server.UploadServer;
import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.utils.file.FileUtils;
import com.velreren.papaqi.videoeditor.Drafts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import standin.ContentApiServer;

/** Job 5.2: before capture, the material's cover and its video (one mp4, or DASH parts) are downloaded. */
@RunWith(RobolectricTestRunner.class)
public class MaterialDownloadJobTest {
    private UploadServer videos;

    @After
    public void tearDown() {
        if (videos != null) {
            videos.stop();
        }
        ContentApiServer.stop();
    }

    @Test
    public void coverAndMp4VideoAreDownloaded() throws Exception {
        ContentApiServer.start();
        ApiUrls.setServerHost(ContentApiServer.host());
        // the material's video where the upload server serves it
        File store = Files.createTempDirectory("videos").toFile();
        videos = new UploadServer(store, 0);
        String videoUrl = videos.start() + "/files/m302";
        byte[] video = new byte[120000];
        new Random(302).nextBytes(video);
        Files.write(new File(store, "m302").toPath(), video);

        MaterialDownLoadManager manager = download(302L, 0L, videoUrl);
        assertTrue(manager.isVideoCompleted() && manager.isCoverCompleted());
        assertArrayEquals(video, Files.readAllBytes(new File(manager.getVideoPath()).toPath()));
        assertTrue(new File(manager.getCoverPath()).length() > 0);
    }

    @Test
    public void dashPartsAreDownloadedAndJoined() throws Exception {
        ContentApiServer.start();
        ApiUrls.setServerHost(ContentApiServer.host());

        // material 301 has the qipu id 9301: its video comes as DASH parts
        MaterialDownLoadManager manager = download(301L, 9301L, null);
        assertTrue(manager.isVideoCompleted());
        // the part list names one part: the joined file is that part's bytes
        byte[] part;
        try (java.io.InputStream in = new java.net.URL("http://" + ContentApiServer.host() + "/media/m301.mp4").openStream()) {
            part = in.readAllBytes();
        }
        assertArrayEquals(part, Files.readAllBytes(new File(manager.getVideoPath()).toPath()));
    }

    @Test
    public void measuringTheCacheLeavesNoFileOpen() throws Exception {
        File material = new File(FileUtils.ensureDir(FileUtils.materialDir), "m303");
        material.mkdirs();
        for (int i = 0; i < 20; i++) {
            Files.write(new File(material, "part" + i).toPath(), new byte[1024]);
        }
        assertTrue(FileUtils.getMaterialCacheSizeMb() > 0);
        int open = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            open += fd.getCanonicalPath().startsWith(material.getCanonicalPath()) ? 1 : 0;
        }
        assertEquals(0, open);
    }

    /** Downloads the material's cover and video as capture does and waits for both to complete. */
    private static MaterialDownLoadManager download(long materialId, long tvId, String videoUrl) throws Exception {
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000); // about 2 GB free
        Drafts.decodable(FileUtils.getMaterialVideoPath(materialId), 1280, 720, 30000);
        final List<String> events = new ArrayList<>();
        MaterialDownLoadManager manager = new MaterialDownLoadManager(new MaterialDownLoadManager.Listener() {
            @Override
            public void onVideoProgress(int progress) {
            }

            @Override
            public void onError(String error) {
                events.add("error " + error);
            }

            @Override
            public void onVideoCompleted() {
                events.add("video");
            }

            @Override
            public void onCoverCompleted() {
                events.add("cover");
            }
        });
        String coverUrl = "http://" + ContentApiServer.host() + "/media/m" + materialId + ".png";
        manager.setMaterialParamsWithTvId(materialId, tvId, videoUrl, coverUrl);
        manager.downloadCover();
        manager.downloadVideo();
        for (int i = 0; i < 500 && events.size() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(events.toString(), events.contains("video") && events.contains("cover"));
        assertEquals(2, events.size());
        return manager;
    }
}
