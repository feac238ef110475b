package com.velreren.papaqi.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.velreren.papaqi.userpage.ui.activity.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import standin.ContentApiServer;

/**
 * Job 1.19: a screen coming to the front starts the heartbeat service; when it stops it reports the
 * time since the last beat as a "bsc" pingback, which reaches the server the "ppq.stats.host"
 * setting names.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatServiceTest {
    private final String statsHost = System.getProperty("ppq.stats.host");

    @Before
    public void setUp() throws Exception {
        ContentApiServer.start();
        System.setProperty("ppq.stats.host", ContentApiServer.host());
    }

    @After
    public void tearDown() {
        System.setProperty("ppq.stats.host", statsHost);
        ContentApiServer.stop();
    }

    @Test
    public void aStartedScreenRunsTheHeartbeatAndItsStopIsReported() throws Exception {
        Robolectric.buildActivity(SettingActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        while (started != null && !HeartbeatService.class.getName().equals(started.getComponent().getClassName())) {
            started = Shadows.shadowOf(app).getNextStartedService();
        }
        assertEquals(HeartbeatService.class.getName(), started.getComponent().getClassName());

        ServiceController<HeartbeatService> service = Robolectric.buildService(HeartbeatService.class, started).create().startCommand(0, 1);
        assertTrue(HeartbeatService.isRunning());
        int before = ContentApiServer.pingbackCount("bsc");
        service.destroy();
        assertFalse(HeartbeatService.isRunning());
        for (int i = 0; i < 50 && ContentApiServer.pingbackCount("bsc") == before; i++) {
            Thread.sleep(100);
        }
        assertEquals(before + 1, ContentApiServer.pingbackCount("bsc"));
    }

    @Test
    public void turningTheScreenOffStopsTheHeartbeat() {
        ServiceController<HeartbeatService> service = Robolectric.buildService(HeartbeatService.class).create().startCommand(0, 1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertTrue(Shadows.shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }
}
