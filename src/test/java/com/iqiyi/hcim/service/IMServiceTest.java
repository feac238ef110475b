package com.iqiyi.hcim.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.iqiyi.hcim.callback.ResultCallback;
import com.iqiyi.hcim.connector.ConnectionManager;
import com.iqiyi.hcim.core.im.HttpActions;
import com.iqiyi.hcim.core.im.ImSdk;
import com.iqiyi.hcim.core.im.LoginConfig;
import com.iqiyi.hcim.core.im.LoginManager;
import com.iqiyi.hcim.core.im.MessageSender;
import com.iqiyi.hcim.entity.ApiResponse;
import com.iqiyi.hcim.entity.AuthInfo;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.entity.DeviceInfo;
import com.iqiyi.hcim.entity.LoginCredential;
import com.iqiyi.hcim.log.HeartbeatState;
import com.iqiyi.hcim.server.ImServer;
import com.iqiyi.hcim.service.connection.ConnectionState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class IMServiceTest {

    private ImServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Login through IMService, a delivered notice and message, heartbeat, and relogin after a drop. */
    @Test
    public void loginReceiveHeartbeatAndReconnect() throws Exception {
        server = new ImServer();
        server.registerUser("1001", "im-token-1001");
        System.setProperty("hcim.im.host", "127.0.0.1");
        System.setProperty("hcim.im.port", String.valueOf(server.getPort()));
        System.setProperty("hcim.api.host", "127.0.0.1:" + server.getHttpPort());
        Context context = RuntimeEnvironment.getApplication();

        LoginConfig config = new LoginConfig().setServiceName("paopao").setBusiness("paopao")
                .setResource("phone").setClientVersion("1.0").setUniqueId("device-1").setDebuggerEnable(false)
                .setAuthType(ConnectionManager.QimAuthType.PASSPORT);
        ImSdk.init(context, config);
        final List<BaseNotice> notices = Collections.synchronizedList(new ArrayList<BaseNotice>());
        final List<BaseMessage> messages = Collections.synchronizedList(new ArrayList<BaseMessage>());
        IMService.getBinder().setResultCallback(new IMBinder.ResultCallback() {
            @Override
            public boolean onCommand(BaseCommand cmd) {
                return true;
            }

            @Override
            public boolean onNotice(BaseNotice notice) {
                notices.add(notice);
                return true;
            }

            @Override
            public void onError(BaseError error) {
            }
        });
        IMService.getBinder().setMessageListener(new IMBinder.MessageListener() {
            @Override
            public boolean handleMessage(BaseMessage message) {
                messages.add(message);
                return true;
            }

            @Override
            public void onMessageSent(BaseMessage message) {
            }

            @Override
            public List<BaseMessage> getPendingMessages() {
                return new ArrayList<>();
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the sdk starts IMService as the last step of its init
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
            }
        });
        Robolectric.buildService(IMService.class).create().startCommand(0, 1);

        // a wrong token is refused and leaves the user offline
        final List<Object> results = new ArrayList<>();
        login("wrong-token", results);
        assertEquals(LoginManager.LoginStatus.AUTH_FAILED, results.get(0));
        assertFalse(server.isOnline("1001"));

        results.clear();
        login("im-token-1001", results);
        assertEquals("ok", results.get(0));
        assertTrue(server.isOnline("1001"));
        assertTrue(ConnectionState.INSTANCE.isValidState());

        assertTrue(server.deliverNotice("paopao", "2002", "1001", "n-1", "follow", "{\"uid\":2002}"));
        assertTrue(server.deliverMessage("paopao", "2002", "1001", "m-1", "hello"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notices.size() == 1 && messages.size() == 1 && server.getAckedIds().contains("m-1");
            }
        });
        assertEquals("follow", notices.get(0).getCustomType());
        assertEquals("{\"uid\":2002}", notices.get(0).getBody());
        assertEquals("2002", notices.get(0).getFrom());
        assertEquals("hello", messages.get(0).getBody());

        // a notice with a plain-text body keeps that body
        assertTrue(server.deliverNotice("paopao", "2002", "1001", "n-2", "tip", "welcome back"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notices.size() == 2;
            }
        });
        assertEquals("welcome back", notices.get(1).getBody());

        // a message longer than one socket read is put together from its pieces
        StringBuilder longBody = new StringBuilder();
        for (int i = 0; i < 6000; i++) {
            longBody.append(i % 10);
        }
        assertTrue(server.deliverMessage("paopao", "2002", "1001", "m-2", longBody.toString()));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages.size() == 2;
            }
        });
        assertEquals(longBody.toString(), messages.get(1).getBody());

        // a red-bag message the user sends (here to themself) arrives as a red-bag message
        ConnectionManager.INSTANCE.sendBaseMessage(new BaseMessage("{}").setType(BaseMessage.MessageType.REDBAG)
                .setMessageId("r-1").setFrom("1001").setTo("1001"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages.size() == 3;
            }
        });
        assertEquals(BaseMessage.MessageType.REDBAG, messages.get(2).getType());

        // a text message sent after one was received (as "text") still names its type "txt"
        MessageSender.getInstance().sendMessage(new BaseMessage("{}").setType(BaseMessage.MessageType.TEXT)
                .setMessageId("t-1").setFrom("1001").setTo("1001"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages.size() == 4;
            }
        });
        assertEquals("txt", new JSONObject(messages.get(3).getBody()).getString("itype"));

        // the IM API lists the devices the user is logged in on
        final List<List<DeviceInfo>> devices = new ArrayList<>();
        HttpActions.INSTANCE.onlineList(new ResultCallback<List<DeviceInfo>>() {
            @Override
            public void onSuccess(List<DeviceInfo> result) {
                devices.add(result);
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onComplete() {
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !devices.isEmpty();
            }
        });
        assertEquals(1, devices.get(0).size());
        assertEquals("device-1", devices.get(0).get(0).getDeviceId());

        assertTrue(HeartbeatState.sendPingPacket());

        // the connection drops: the state turns invalid and a relogin logs in again
        server.dropConnections();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConnectionState.INSTANCE.isInvalidState();
            }
        });
        // the failed heartbeat starts the relogin loop, which logs in again with the stored token
        assertFalse(HeartbeatState.sendPingPacket());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getLoginCount() >= 2 && server.isOnline("1001")
                        && ConnectionState.INSTANCE.isValidState();
            }
        });
        assertTrue(HeartbeatState.sendPingPacket());
    }

    /** An IM API answer is a success only when its code is the success marker. */
    @Test
    public void answerWithoutTheMarkedCodeIsNoSuccess() throws Exception {
        assertFalse(ApiResponse.fromJson(new JSONObject("{\"msg\":\"busy\"}")).setSuccessMarker("0").isSuccess());
        assertFalse(ApiResponse.fromJson(new JSONObject("{\"code\":\"\"}")).setSuccessMarker("0").isSuccess());
        assertTrue(ApiResponse.fromJson(new JSONObject("{\"code\":\"0\"}")).setSuccessMarker("0").isSuccess());
    }

    private void login(String token, final List<Object> results) throws Exception {
        LoginManager.getInstance().login(new LoginCredential("1001", token, LoginCredential.LoginType.manual),
                new AuthInfo(), new LoginManager.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        results.add("ok");
                    }

                    @Override
                    public void onFailure(LoginManager.LoginStatus status) {
                        results.add(status);
                    }
                });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return !results.isEmpty();
            }
        });
        assertNotNull(results.get(0));
    }

    /** A listed device that came without an id can still be kept in a set. */
    @Test
    public void deviceWithoutIdCanBeHashed() throws Exception {
        DeviceInfo device = DeviceInfo.fill(new JSONObject("{\"deviceName\":\"pad\"}"));
        assertTrue(new HashSet<>(Collections.singletonList(device)).contains(device));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
