package com.iqiyi.video.download.filedownload.verify;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VerifyFactoryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadedFilesAreCheckedTheWayTheirConfigAsks() throws Exception {
        File file = tmp.newFile("patch.bin");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        String path = file.getPath();
        // 1 plain: the length
        assertTrue(VerifyFactory.verifyByWay(1, path, "5"));
        assertFalse(VerifyFactory.verifyByWay(1, path, "6"));
        // 2 sign: the SHA-1 digest
        assertTrue(VerifyFactory.verifyByWay(2, path, "aaf4c61ddcc5e8a2dabede0f3b482cd9aea9434d"));
        assertFalse(VerifyFactory.verifyByWay(2, path, "00"));
        // 3 md5
        assertTrue(VerifyFactory.verifyByWay(3, path, "5d41402abc4b2a76b9719d911017c592"));
        assertFalse(VerifyFactory.verifyByWay(3, path, "5d41402abc4b2a76b9719d911017c593"));
        // any other way fails
        assertFalse(VerifyFactory.verifyByWay(0, path, "5"));
    }
}
