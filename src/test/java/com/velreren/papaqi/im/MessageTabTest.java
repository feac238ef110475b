package com.velreren.papaqi.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.protobuf.nano.MessageNano;
import com.iqiyi.hcim.connector.PacketHeader;
import com.iqiyi.hcim.entity.SyncPacket;
import com.iqiyi.hcim.message.ChatMessages;
import com.iqiyi.hcim.server.ImServer;
import com.iqiyi.hcim.service.IMService;
import com.iqiyi.hcim.utils.AccountStore;
import com.iqiyi.hcim.utils.crypto.Md5Utils;
import com.iqiyi.x_imsdk.core.chat.ChatHandler;
import com.iqiyi.x_imsdk.core.service.PPMessageService;
import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.im.ui.CommentMessagesActivity;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.ui.Screens;
import com.velreren.papaqi.ui.view.CommonPtrRecyclerView;
import com.velreren.papaqi.userpage.ui.activity.SettingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.velreren.context.device.DeviceIdUtils;

import java.net.Socket;
import java.time.Duration;
import java.util.Collections;

/**
 * The message tab of a user signed in through the passport: opening it logs the app's IM client in
 * with the passport cookie (3.1), what the IM server then delivers is listed there with the unread
 * counts of the fans and likes rows (1.5); the comments row opens the comment notices (1.6).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    @Rule
    public final Screens.ContentApi api = new Screens.ContentApi();
    private ImServer server;
    private ActivityController<PPQHomeActivity> home;

    @After
    public void tearDown() {
        if (home != null) {
            home.pause().stop().destroy();
        }
        // as the app's logout does
        com.iqiyi.x_imsdk.core.client.ImManager.stopLogging();
        if (server != null) {
            server.stop();
        }
    }

    private ViewGroup openMessageTab() throws Exception {
        Screens.login(1005); // a new user: no notices yet
        home = Robolectric.buildActivity(PPQHomeActivity.class).setup();
        home.get().findViewById(R.id.bottom_tab_notification).performClick();
        return ((CommonPtrRecyclerView) home.get().findViewById(R.id.rv_message_list)).getContentView();
    }

    private void startImServer() throws Exception {
        server = new ImServer();
        System.setProperty("hcim.im.host", "127.0.0.1");
        System.setProperty("hcim.im.port", String.valueOf(server.getPort()));
        System.setProperty("hcim.api.host", "127.0.0.1:" + server.getHttpPort());
        // the IM server asks the passport (ppq.passport.host, set by the rule) who a cookie belongs to
        ImManager.connected = false;
        // what the system does with the services the app's IM start asked for
        Robolectric.buildService(PPMessageService.class).create();
        Robolectric.buildService(IMService.class).create().startCommand(0, 1);
    }

    /** The device registers for push under its own id. */
    private void waitForPushDevice(String uid) throws Exception {
        waitFor(() -> server.getPushDevices(uid).equals(Collections.singletonList(
                DeviceIdUtils.getDeviceId(RuntimeEnvironment.getApplication()))));
    }

    @Test
    public void messageTabLogsInToImAndListsWhatArrives() throws Exception {
        startImServer();
        final ViewGroup list = openMessageTab();
        final String uid = LoginManager.getUserId();
        waitFor(() -> server.isOnline(uid) && ImManager.connected);
        waitForPushDevice(uid);

        String like = "{\"itype\":\"txt\",\"msg\":\"liked your video\",\"nickname\":\"bob\"}";
        assertTrue(server.deliverMessage("miho", "990020334", uid, "l-1", like));
        assertTrue(server.deliverMessage("miho", "990020334", uid, "l-2", like));
        // a repeated delivery is stored once
        assertTrue(server.deliverMessage("miho", "990020334", uid, "l-2", like));
        String fan = "{\"itype\":\"txt\",\"msg\":\"follows you\",\"nickname\":\"tom\"}";
        assertTrue(server.deliverMessage("miho", "990020333", uid, "f-1", fan));
        String hello = "{\"itype\":\"txt\",\"msg\":\"welcome to the app\",\"nickname\":\"team\"}";
        assertTrue(server.deliverMessage("miho", "2002", uid, "m-1", hello));
        waitFor(() -> Screens.text(list).contains("welcome to the app\n"));
        // the message row wraps its content: it and its sender's name are within the list
        View row = list.getChildAt(3);
        assertTrue(row.getBottom() <= list.getHeight()
                && row.findViewById(R.id.tv_message_sender_name).getBottom() <= row.getHeight());
        assertTrue(Screens.text(list.getChildAt(0)).endsWith("\n1\n"));
        assertTrue(Screens.text(list.getChildAt(1)).endsWith("\n2\n"));

        // the likes row clears the likes' count, and only that
        list.getChildAt(1).performClick();
        assertEquals(0, new SessionDao().findSession(990020334L, 0).getUnreadCount());
        assertEquals(1, new SessionDao().findSession(990020333L, 0).getUnreadCount());

        // the user logs in on another device: this one is told and logs out
        loginElsewhere(server.getPort(), uid, LoginManager.getAuthCookie());
        waitFor(() -> "".equals(AccountStore.getToken(RuntimeEnvironment.getApplication())));
    }

    /**
     * Signed in from the login that the message tab asks for, the user logs out in the settings of
     * the "me" tab: the IM logout takes the device off the user's push devices.
     */
    @Test
    public void logoutRemovesThePushDevice() throws Exception {
        startImServer();
        home = Robolectric.buildActivity(PPQHomeActivity.class).setup();
        home.get().findViewById(R.id.bottom_tab_notification).performClick();
        Screens.login(1005);
        String uid = LoginManager.getUserId();
        waitForPushDevice(uid);

        home.get().findViewById(R.id.bottom_tab_personal).performClick();
        Screens.tap(home.get().findViewById(R.id.iv_setting));
        Activity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        Screens.tap(settings.getWindow().getDecorView().findViewWithTag(R.string.ppq_setting_logout));
        waitFor(() -> server.getPushDevices(uid).isEmpty());
    }

    /** The comments row opens the comment notices of the user, who has none yet. */
    @Test
    public void commentRowOpensTheCommentNotices() throws Exception {
        ViewGroup list = openMessageTab();
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(2).performClick();

        Intent opened = shadowOf(home.get()).getNextStartedActivity();
        final CommentMessagesActivity notices = Robolectric.buildActivity(CommentMessagesActivity.class, opened)
                .setup().get();
        String none = notices.getString(R.string.miho_empty_comment_message);
        waitFor(() -> Screens.text(notices.findViewById(R.id.empty_comment_message_rl)).contains(none));
    }

    /** The offline sync passes over a private chat that holds commands but no messages. */
    @Test
    public void offlineSyncSkipsAPrivateChatWithoutMessages() throws Exception {
        ChatHandler.processPrivateOfflineMessages(SyncPacket.fromJson(new JSONObject("{\"protocol\":\"miho\","
                + "\"privateMessages\":[{\"uid\":2002,\"command\":[]},{\"uid\":2003,\"message\":[]}]}")), "miho");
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

    private interface Check {
        boolean ok();
    }

    private static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!check.ok()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }
}
