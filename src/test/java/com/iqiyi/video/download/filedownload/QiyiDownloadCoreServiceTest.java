package com.iqiyi.video.download.filedownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.iqiyi.video.download.filedownload.bean.FileDownloadExBean;
import com.iqiyi.video.download.filedownload.ipc.aidl.IDownloadCoreAidl;
import com.iqiyi.video.download.filedownload.ipc.aidl.IDownloadCoreCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velreren.video.module.download.exbean.FileDownloadObject;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class QiyiDownloadCoreServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    private final byte[] patch = "patch bundle".getBytes(StandardCharsets.UTF_8);

    @Before
    public void setUp() throws Exception {
        // a file server on this machine
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/patch.bin", ex -> {
            ex.sendResponseHeaders(200, patch.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(patch);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private final Map<String, FileDownloadExBean> last = new ConcurrentHashMap<>();

    private FileDownloadExBean download(IDownloadCoreAidl core, String path, String md5) throws Exception {
        FileDownloadObject obj = new FileDownloadObject(base + path, "patch.bin", new File(tmp.getRoot(), md5 + ".bin").getPath());
        obj.getDownloadConfig().needVerify = true;
        obj.getDownloadConfig().verifyWay = 3;
        obj.getDownloadConfig().verifySign = md5;
        FileDownloadExBean bean = new FileDownloadExBean(1);
        bean.downloadObject = obj;
        core.submitTask(bean);
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            FileDownloadExBean state = last.get(obj.getId() + md5);
            if (state != null && state.status >= DownloadCoreManager.STATUS_FINISHED) {
                return state;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("download did not end");
    }

    @Test
    public void downloadsQueuedFilesAndVerifiesThem() throws Exception {
        QiyiDownloadCoreService service = Robolectric.buildService(QiyiDownloadCoreService.class).create().get();
        IDownloadCoreAidl core = IDownloadCoreAidl.Stub.asInterface(service.onBind(new Intent()));
        core.registerCallback(new IDownloadCoreCallback.Stub() {
            @Override
            public void onDownloadEvent(FileDownloadExBean bean) {
                last.put(bean.downloadObject.getId() + bean.downloadObject.getDownloadConfig().verifySign, bean);
            }

            @Override
            public FileDownloadExBean onDownloadQuery(FileDownloadExBean bean) {
                return null;
            }
        });

        String md5 = "51644ef4c88e851040419cfc02260356";
        FileDownloadExBean done = download(core, "/files/patch.bin", md5);
        assertEquals(DownloadCoreManager.STATUS_FINISHED, done.status);
        assertArrayEquals(patch, Files.readAllBytes(new File(done.downloadObject.getDownloadPath()).toPath()));

        // a file whose md5 does not match is dropped
        FileDownloadExBean bad = download(core, "/files/patch.bin", "00000000000000000000000000000000");
        assertEquals(DownloadCoreManager.STATUS_ERROR, bad.status);
        assertEquals(DownloadCoreManager.ERROR_VERIFY, bad.errorCode);
        assertFalse(new File(bad.downloadObject.getDownloadPath()).exists());

        // a file the server does not have fails
        FileDownloadExBean missing = download(core, "/files/none.bin", "11111111111111111111111111111111");
        assertEquals(DownloadCoreManager.ERROR_NETWORK, missing.errorCode);

        // files handed over together wait in the queue for their turn
        FileDownloadExBean many = new FileDownloadExBean(1);
        many.downloadObjects = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            many.downloadObjects.add(new FileDownloadObject(base + "/files/patch.bin?" + i, "p" + i, new File(tmp.getRoot(), "p" + i).getPath()));
        }
        core.submitTask(many);
        for (FileDownloadObject obj : many.downloadObjects) {
            for (int i = 0; i < 500 && !new File(obj.getDownloadPath()).isFile(); i++) {
                Thread.sleep(20);
            }
            assertArrayEquals(patch, Files.readAllBytes(new File(obj.getDownloadPath()).toPath()));
        }
        service.onDestroy();
    }
}
