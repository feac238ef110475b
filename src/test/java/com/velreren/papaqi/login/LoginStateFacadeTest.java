package com.velreren.papaqi.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;



import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportModuleProvider;
import com.iqiyi.passportsdk.api.request.HttpRequestBuilder;
import com.iqiyi.passportsdk.api.request.ResponseCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.icommunication.passport.PassportCommunication;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's login-state facade asks the passport module registered as PPQApplication registers
 * it; passport requests reach the host's HTTP client through the same module, pointed at the
 * server the "ppq.passport.host" setting names.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginStateFacadeTest {
    private final List<HttpRequestBuilder> sent = new ArrayList<>();

    @Before
    public void setUp() {
        com.iqiyi.passportsdk.a.f.a_2 config = new com.iqiyi.passportsdk.a.f.a_2();
        config.a(new com.iqiyi.passportsdk.api.request.RequestExecutor() {
            @Override
            public <T> void execute(HttpRequestBuilder request) {
                sent.add(request);
            }
        });
        PassportManager.init(RuntimeEnvironment.getApplication(), config.a());
        ModuleManager.getInstance().registerModule("passport", PassportModuleProvider.getInstance());
    }

    @After
    public void tearDown() {
        // ModuleManager outlives the test: hand back the default passport module.
        ModuleManager.getInstance().registerModule("passport", PassportCommunication.getInstance());
    }

    @Test
    public void nobodySignedInAnswersEmpty() {
        assertFalse(LoginManager.isLoggedIn());
        assertFalse(LoginManager.isLogin());
        assertEquals("", LoginManager.getUid());
        assertEquals("", LoginManager.getAuthCookie());
        assertEquals("", LoginManager.getUserIcon());
    }

    @Test
    public void logoutRequestGoesToTheConfiguredServer() {
        PassportManager.setServerHost("127.0.0.1:8099");
        try {
            HttpRequestBuilder<JSONObject> request = PassportManager.getApi().logout("cookie1");
            request.send(new ResponseCallback<JSONObject>() {
            });
            assertEquals(1, sent.size());
            assertEquals("http://127.0.0.1:8099/apis/user/logout.action", sent.get(0).getUrl());
            assertEquals("cookie1", sent.get(0).getParams().get("authcookie"));
            assertNotNull(sent.get(0).getCallback());
        } finally {
            PassportManager.setServerHost(null);
        }
    }
}
