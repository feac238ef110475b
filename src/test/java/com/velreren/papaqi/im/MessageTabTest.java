package com.velreren.papaqi.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.iqiyi.hcim.server.ImServer;
import com.iqiyi.hcim.service.IMService;
import com.iqiyi.x_imsdk.core.service.PPMessageService;
import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.im.ui.CommentMessagesActivity;
import com.velreren.papaqi.im.ui.MessageAdapter;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.ui.Screens;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The message tab of a signed-in user: opening it logs the app's IM client in (3.1), and what the
 * IM server then delivers is listed there, with the unread count of the likes row (1.5); its
 * comments row opens the comment notices (1.6).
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

    @Test
    public void messageTabLogsInToImAndListsWhatArrives() throws Exception {
        server = new ImServer();
        System.setProperty("hcim.im.host", "127.0.0.1");
        System.setProperty("hcim.im.port", String.valueOf(server.getPort()));
        ImManager.connected = false;

        home = Robolectric.buildActivity(PPQHomeActivity.class).setup();
        Screens.login(1001);
        server.registerUser("1001", LoginManager.getAuthCookie());
        // what the system does with the services the app's IM start asked for
        Robolectric.buildService(PPMessageService.class).create();
        Robolectric.buildService(IMService.class).create().startCommand(0, 1);
        home.get().findViewById(R.id.bottom_tab_notification).performClick();
        waitFor(new Check() {
            public boolean ok() {
                return server.isOnline("1001") && ImManager.connected;
            }
        });

        String like = "{\"itype\":\"txt\",\"msg\":\"liked your video\",\"nickname\":\"bob\"}";
        assertTrue(server.deliverMessage("miho", "990020333", "1001", "l-1", like));
        assertTrue(server.deliverMessage("miho", "990020333", "1001", "l-2", like));
        String hello = "{\"itype\":\"txt\",\"msg\":\"welcome to the app\",\"nickname\":\"team\"}";
        assertTrue(server.deliverMessage("miho", "2002", "1001", "m-1", hello));
        waitFor(new Check() {
            public boolean ok() {
                String shown = Screens.text(home.get().findViewById(R.id.rv_message_list));
                // the message, and the count on the likes row
                return shown.contains("welcome to the app\n") && shown.contains("\n2\n");
            }
        });
        // the listed session is read once shown; the likes keep their count until opened
        assertEquals(0, new SessionDao().findSession(2002L, 0).getUnreadCount());
        assertEquals(2, new SessionDao().findSession(990020333L, 0).getUnreadCount());
    }

    /** The comments row opens the comment notices, which list the comments on the user's works. */
    @Test
    public void commentRowOpensTheCommentNotices() throws Exception {
        Screens.login(1001);
        Activity tab = Robolectric.setupActivity(Activity.class);
        MessageAdapter adapter = new MessageAdapter(tab);
        RecyclerView list = new RecyclerView(tab);
        list.setLayoutManager(new LinearLayoutManager(tab));
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(2));
        adapter.bindViewHolder(row, 2);
        row.itemView.performClick();

        Intent opened = shadowOf(tab).getNextStartedActivity();
        final CommentMessagesActivity notices = Robolectric.buildActivity(CommentMessagesActivity.class, opened)
                .setup().get();
        waitFor(new Check() {
            public boolean ok() {
                return Screens.text(notices.findViewById(R.id.rv_comment_message_list)).contains("Great moves!\n");
            }
        });
        assertTrue(Screens.text(notices.findViewById(R.id.rv_comment_message_list)).contains("Tom Berg\n"));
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
