package com.velreren.security.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.basecore.utils.PreferenceUtils;
import org.velreren.context.ContextHolder;
import org.velreren.video.module.fingerprint.exbean.ExBeanCallback;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.ModuleManager;

import java.util.ArrayList;
import java.util.List;

import standin.DfpServer;

@RunWith(RobolectricTestRunner.class)
public class FingerPrintModuleTest {
    private Context context;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ContextHolder.appContext = context;
        DfpServer.start();
        System.setProperty("papaqi.dfp.url", DfpServer.url());
        // as PPQApplication registers it
        ModuleManager.getInstance().registerModule("fingerprint", FingerPrintModule.getInstance());
    }

    @After
    public void tearDown() {
        System.clearProperty("papaqi.dfp.url");
        DfpServer.stop();
    }

    private Object send(int action) {
        FingerPrintExBean bean = new FingerPrintExBean(action);
        bean.callback = new ExBeanCallback() {
            @Override
            public void onSuccess(String result) {
                events.add("ok:" + result);
            }

            @Override
            public void onFailure(String error) {
                events.add("fail:" + error);
            }
        };
        return ModuleManager.getInstance().getFingerprintModule().getMessage(bean);
    }

    private void awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 200 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void requestsFingerprintOnceThenServesItFromCache() throws Exception {
        assertEquals("", send(104));
        awaitEvents(2);
        assertEquals("fail:local dfp is null", events.get(0));
        String dfp = events.get(1).substring("ok:".length());
        assertTrue(dfp, dfp.startsWith("dfp"));

        // read again: from the cache, no new request
        assertEquals(dfp, send(101));
        assertEquals(dfp, send(104));
        assertEquals("ok:" + dfp, events.get(2));
        assertEquals(1, DfpServer.requests());

        JSONObject signed = (JSONObject) send(105);
        assertEquals(dfp, signed.getString("dfp"));
        assertEquals(40, signed.getString("sig").length());
    }

    @Test
    public void expiredFingerprintIsNotServed() throws Exception {
        send(104);
        awaitEvents(2);
        // fetched two hours ago with a one hour ttl
        PreferenceUtils.putLong(context, "DFP_LAST_GET_TIME", System.currentTimeMillis() - 2 * 3600 * 1000L);
        new java.io.File(context.getFilesDir(), "finger/fingerprint").delete();
        assertEquals("", send(101));
    }
}
