package com.velreren.qyreact;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.iqiyi.video.download.filedownload.api.TrafficParamsProvider;
import com.iqiyi.video.download.filedownload.callback.DownloadStateListener;
import com.velreren.qyreact.server.PatchServer;
import com.velreren.qyreact.utils.QYReactPatchManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.velreren.basecore.utils.PrefFileUtils;
import org.velreren.video.module.download.exbean.FileDownloadObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QYReactPatchTest {
    private static final String MIHO = "__BUNDLE_SPLITED__=1;__BUNDLE_VERSION__=3;var page=1;";

    private Application app;
    private String patchHost;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        patchHost = System.getProperty("ppq.rnpatch.host");
        System.setProperty("ppq.rnpatch.host", PatchServer.start());
        QYReactManager.init(app);
    }

    @After
    public void tearDown() {
        PatchServer.stop();
        System.setProperty("ppq.rnpatch.host", patchHost);
    }

    private static void await(Check check) throws Exception {
        for (int i = 0; i < 200 && !check.done(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", check.done());
    }

    interface Check {
        boolean done();
    }

    /** Downloads run one at a time in order, so one queued now ends after those queued before it. */
    private void awaitQueuedDownloads() throws Exception {
        final CountDownLatch ended = new CountDownLatch(1);
        String url = "http://" + PatchServer.host() + "/bundles/none";
        TrafficParamsProvider.addDownloadTask(app, new FileDownloadObject(url, "none", "none"), new DownloadStateListener() {
            public void onStart(FileDownloadObject o) {}
            public void onDownloading(FileDownloadObject o) {}
            public void onComplete(FileDownloadObject o) { ended.countDown(); }
            public void onError(FileDownloadObject o) { ended.countDown(); }
            public void onAbort(FileDownloadObject o) { ended.countDown(); }
        });
        assertTrue("timed out", ended.await(5, TimeUnit.SECONDS));
    }

    private void onWifi() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void publish(String id, int version, String body) {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        PatchServer.publish(id, version, bytes, String.valueOf(bytes.length));
    }

    private File bundle(String id) {
        return new File(QYReactManager.getFilePath(app, id));
    }

    @Test
    public void bundleCheckDownloadsPublishedPatchesOnWifiOnlyAndSkipsCurrentOnes() throws Exception {
        publish("rnmiho", 3, MIHO);
        QYReactManager.checkBundle(app, "qyid", "1017");
        // the check has the server's answer and queued the download, which the mobile network stops;
        // that download has ended (one that saw the network only after the switch to wifi would run,
        // and the wifi check's own download would then rewrite the bundle after its stamp is taken)
        await(() -> QYReactPatchManager.getInstance(app).getPendingPatchVersion("rnmiho") == 3);
        awaitQueuedDownloads();
        assertFalse(bundle("rnmiho").exists());

        onWifi();
        QYReactManager.checkBundle(app, "qyid", "1017");
        await(() -> bundle("rnmiho").exists() && PrefFileUtils.get(app, "rnmiho", 0, null) == 3);
        assertEquals(MIHO, new String(Files.readAllBytes(bundle("rnmiho").toPath()), StandardCharsets.UTF_8));

        long stamp = bundle("rnmiho").lastModified();
        bundle("rnmiho").setLastModified(stamp - 60_000);
        QYReactManager.checkBundle(app, "qyid", "1017");
        Thread.sleep(500);
        assertEquals(stamp - 60_000, bundle("rnmiho").lastModified());
    }

    @Test
    public void bundleFailingItsSignatureIsNotInstalled() throws Exception {
        publish("rncomic", 2, "var comic=1;");
        PatchServer.publish("rnmall", 2, "var mall=1;".getBytes(StandardCharsets.UTF_8), "999");
        onWifi();
        QYReactManager.checkBundle(app, "qyid", "1017");
        await(() -> bundle("rncomic").exists());
        Thread.sleep(300);
        assertFalse(bundle("rnmall").exists());
        assertEquals(0, PrefFileUtils.get(app, "rnmall", 0, null));
    }
}
