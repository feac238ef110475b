package com.velreren.papaqi.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iqiyi.passportsdk.PassportManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.video.ui.account.PassportPages;

import standin.DfpServer;

/**
 * Job 6.7 at sign-in: the passport's first request finds no device fingerprint, so the SDK asks
 * the app's delegate, which fetches one from the fingerprint server for the requests after it.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportFingerprintTest {
    @Rule
    public final PassportPages pages = new PassportPages();

    @Before
    public void setUp() throws Exception {
        DfpServer.start();
        System.setProperty("papaqi.dfp.url", DfpServer.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("papaqi.dfp.url");
        DfpServer.stop();
    }

    @Test
    public void signInFetchesTheFingerprintThatLaterRequestsCarry() throws Exception {
        pages.login("13912340050");
        PassportPages.waitFor("fingerprint", () -> !PassportManager.getConfig().getDfp().isEmpty());
        String dfp = PassportManager.getConfig().getDfp();
        // the server's fingerprint, asked for once by the sign-in's burst of requests
        assertTrue(dfp, dfp.startsWith("dfp"));
        assertEquals(1, DfpServer.requests());
    }
}
