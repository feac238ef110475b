package com.norvabex.player.mctoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PumaPlayerTest {
    private final List<String> events = new ArrayList<>();

    private IMctoPlayerHandler recordingHandler() {
        return (IMctoPlayerHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IMctoPlayerHandler.class}, (proxy, method, args) -> {
                    events.add(method.getName() + (method.getName().equals("OnPlayerStateChanged") ? args[0] : ""));
                    return null;
                });
    }

    private PumaPlayer initializedPlayer(int platform) throws Exception {
        MctoPlayerParams params = new MctoPlayerParams();
        params.platform = platform;
        PumaPlayer.InitializeMctoPlayer(params, RuntimeEnvironment.getApplication());
        PumaPlayer player = new PumaPlayer();
        MctoPlayerAppInfo appInfo = new MctoPlayerAppInfo();
        appInfo.handler = recordingHandler();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(player.Initialize(appInfo, context));
        return player;
    }

    @Test
    public void playsAMovieThroughTheNativePlayer() throws Exception {
        PumaPlayer player = initializedPlayer(6);
        MctoPlayerMovieParams movie = new MctoPlayerMovieParams();
        movie.tvid = "1001";
        movie.filename = "http://127.0.0.1/feed.mp4";
        player.PrepareMovie(movie);
        player.Start();
        assertEquals(16, player.GetState() & 0xFFFF);
        player.Pause();
        assertEquals(131088, player.GetState()); // paused, as VideoPlayerHolder reads it
        player.Stop();
        assertEquals(128, player.GetState());
        assertTrue(events.contains("OnPrepared"));
        assertTrue(events.indexOf("OnPlayerStateChanged16") > events.indexOf("OnPrepared"));
        assertTrue(events.contains("OnStart"));
    }

    @Test
    public void playerRules() throws Exception {
        // a released player refuses every call
        PumaPlayer player = initializedPlayer(6);
        player.Release();
        try {
            player.Start();
            fail();
        } catch (MctoPlayerInvalidException expected) {
        }
        // TV platforms may create players only on the white list
        MctoPlayerParams params = new MctoPlayerParams();
        params.platform = 3;
        PumaPlayer.InitializeMctoPlayer(params, RuntimeEnvironment.getApplication());
        try {
            new PumaPlayer();
            fail();
        } catch (CreatePumaPlayerException expected) {
        } finally {
            params.platform = 6;
            PumaPlayer.InitializeMctoPlayer(params, RuntimeEnvironment.getApplication());
        }
    }
}
