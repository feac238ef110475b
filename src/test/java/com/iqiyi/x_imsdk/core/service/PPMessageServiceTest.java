package com.iqiyi.x_imsdk.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.protobuf.nano.MessageNano;
import com.iqiyi.hcim.connector.PacketHeader;
import com.iqiyi.hcim.message.ChatMessages;
import com.iqiyi.hcim.server.ImServer;
import com.iqiyi.hcim.service.IMService;
import com.iqiyi.hcim.service.connection.ConnectionState;
import com.iqiyi.hcim.utils.AccountStore;
import com.iqiyi.hcim.utils.crypto.Md5Utils;
import com.iqiyi.x_imsdk.core.client.ClientConfig;
import com.iqiyi.x_imsdk.core.client.ImManager;
import com.iqiyi.x_imsdk.core.client.callback.LifecycleListener;
import com.iqiyi.x_imsdk.core.client.callback.MessageListener;
import com.iqiyi.x_imsdk.core.client.callback.SessionListener;
import com.iqiyi.x_imsdk.core.client.service.CommonService;
import com.iqiyi.x_imsdk.core.db.dao.common.CommonMessageDao;
import com.iqiyi.x_imsdk.core.db.dao.common.CommonSessionDao;
import com.iqiyi.x_imsdk.core.entity.common.CommonMessageEntity;
import com.iqiyi.x_imsdk.core.entity.common.CommonSessionEntity;
import com.iqiyi.x_imsdk.core.login.ImSdkClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PPMessageServiceTest {

    private ImServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The IM client logs the user in with the passport cookie, and messages the server delivers
     * are stored with their session's unread count, which the message tab reads and clears. A
     * login of the same user elsewhere logs this device out.
     */
    @Test
    public void deliveredMessagesAreStoredWithUnreadCounts() throws Exception {
        server = new ImServer();
        server.registerUser("1001", "cookie-1001");
        System.setProperty("hcim.im.host", "127.0.0.1");
        System.setProperty("hcim.im.port", String.valueOf(server.getPort()));
        Application app = RuntimeEnvironment.getApplication();

        final List<CommonMessageEntity> received = Collections.synchronizedList(new ArrayList<CommonMessageEntity>());
        final List<CommonSessionEntity> sessions = Collections.synchronizedList(new ArrayList<CommonSessionEntity>());
        CommonService client = ImManager.openSession("miho");
        client.setMessageListener(new MessageListener<CommonMessageEntity>() {
            @Override
            public void onMessage(CommonMessageEntity msg) {
            }

            @Override
            public void onMessages(List<CommonMessageEntity> msgs) {
                received.addAll(msgs);
            }
        });
        client.setSessionListener(new SessionListener<CommonSessionEntity>() {
            @Override
            public void onSessions(List<CommonSessionEntity> list) {
                sessions.addAll(list);
            }
        });
        final List<String> lifecycle = Collections.synchronizedList(new ArrayList<String>());
        client.setLifecycleListener(new LifecycleListener() {
            @Override
            public void onStart() {
                lifecycle.add("conflict");
            }

            @Override
            public void onStop() {
                lifecycle.add("connected");
            }

            @Override
            public void onReset() {
                lifecycle.add("error");
            }
        });
        ImManager.init(app, new ClientConfig().setAppId("2.3").setToken("miho").setDeviceId("miho")
                .setServerUrl("device-1").setUserId("http://127.0.0.1"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
            }
        });
        // what the system does with the started and bound services
        Robolectric.buildService(PPMessageService.class).create();
        Robolectric.buildService(IMService.class).create().startCommand(0, 1);

        ImSdkClient.login("1001", "im-token-1001", "cookie-1001");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return server.isOnline("1001") && lifecycle.contains("connected");
            }
        });

        String like = "{\"itype\":\"txt\",\"msg\":\"liked your video\",\"nickname\":\"bob\"}";
        assertTrue(server.deliverMessage("miho", "2002", "1001", "m-1", like));
        assertTrue(server.deliverMessage("miho", "2002", "1001", "m-2", like));
        // a repeated delivery is stored once
        assertTrue(server.deliverMessage("miho", "2002", "1001", "m-2", like));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the receive thread stores what arrived within a second at once
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return received.size() >= 2 && !sessions.isEmpty();
            }
        });
        for (int i = 0; i < 5; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(2, received.size());

        CommonMessageDao messages = new CommonMessageDao();
        assertTrue(messages.hasMessage("m-1"));
        assertEquals("liked your video", received.get(0).getContent());
        assertEquals("bob", received.get(0).getSenderNick());
        assertFalse(received.get(0).isFromMe());

        CommonSessionDao sessionDao = new CommonSessionDao();
        CommonSessionEntity session = sessionDao.findSession(2002L, 0);
        assertNotNull(session);
        assertEquals(2, session.getUnreadCount());
        assertEquals(1, sessionDao.loadSessions().size());

        // what the message tab reads, newest first, and clears when opened
        com.velreren.papaqi.im.SessionDao tabSessions = new com.velreren.papaqi.im.SessionDao();
        assertTrue(tabSessions.hasUnreadSessions());
        List<CommonMessageEntity> page = new com.velreren.papaqi.im.MessageDao()
                .loadMessages(Collections.singletonList(2002L), 0, Long.MAX_VALUE);
        assertEquals(2, page.size());
        assertEquals("m-2", page.get(0).getMessageId());
        tabSessions.clearUnreadCount(Collections.singletonList(2002L), 0);
        assertFalse(tabSessions.hasUnreadSessions());
        assertEquals(0, sessionDao.findSession(2002L, 0).getUnreadCount());

        // the user logs in on another device: this one is told and logs out
        loginElsewhere(server.getPort(), "1001", "cookie-1001");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return lifecycle.contains("conflict") && ConnectionState.INSTANCE.isInitState();
            }
        });
        assertEquals("", AccountStore.getToken(app));
    }

    /** Another device of the user, logging in with the same IM token. */
    private static void loginElsewhere(int port, String uid, String token) throws Exception {
        ChatMessages.Message2 login = new ChatMessages.Message2();
        login.messageId = "other-device-login";
        login.toUser = uid;
        login.body = token;
        byte[] body = MessageNano.toByteArray(new ChatMessages.Packet().setMessage(login));
        Socket socket = new Socket("127.0.0.1", port);
        socket.getOutputStream().write(PacketHeader.createBinary(3, body.length, Md5Utils.digest(body)).encode());
        socket.getOutputStream().write(body);
        socket.getOutputStream().flush();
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
