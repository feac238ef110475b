package com.velreren.papaqi.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.ui.Screens;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.velreren.android.commonphonepad.pushmessage.huawei.HWPushTransferActivity;
import org.velreren.android.commonphonepad.pushmessage.oppo.OppoPushTransferActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.video.router.router.ActivityRouter;

import java.lang.reflect.Field;
import java.util.List;

import standin.ContentApiServer;

/** A push from the vendor is shown as a notification (3.6); tapping it opens its page (3.7). */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private final String statsHost = System.getProperty("ppq.stats.host");

    private static final String PUSH = "{\"message\":{\"id\":\"m-1\",\"title\":\"New follower\",\"content\":\"Tom follows you\","
            + "\"exinfo\":\"iqiyi://router/passport/lite\"}}";

    /** The router keeps the Application it was first given; each test has its own, so it starts afresh. */
    @Before
    @After
    public void resetRouter() throws Exception {
        Field initialized = ActivityRouter.class.getDeclaredField("isInit");
        initialized.setAccessible(true);
        initialized.setBoolean(ActivityRouter.getInstance(), false);
    }

    @After
    public void tearDown() {
        PPQApplication.initialized = false;
        System.setProperty("ppq.stats.host", statsHost);
        ContentApiServer.stop();
    }

    /** The vendor hands the app a message, as its service does; answers what is shown. */
    private static List<Notification> vendorSends(Application app, String payload, String type) {
        Intent vendor = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage(payload))
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE_TYPE, type);
        app.sendBroadcast(vendor);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Notification receivePush(Application app) {
        List<Notification> shown = vendorSends(app, PUSH, PushMessageReceiver.TYPE_PASS_THROUGH);
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    @Test
    public void pushedMessageIsShownAsNotification() throws Exception {
        ContentApiServer.start();
        System.setProperty("ppq.stats.host", ContentApiServer.host());
        Notification notification = receivePush(RuntimeEnvironment.getApplication());
        assertEquals("New follower", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tom follows you", notification.extras.getString(Notification.EXTRA_TEXT));
        // its arrival is reported to the pingback server
        assertTrue(Screens.waitFor(() -> ContentApiServer.pingbackCount("push") == 1));
    }

    /**
     * A push with a picture is shown once the picture is fetched and decoded, with it as its large
     * icon (pictures are decoded by Robolectric's native graphics).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pushWithPictureIsShownWithThePicture() throws Exception {
        ContentApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        String picture = "http://" + ContentApiServer.host() + "/media/p1.png";
        vendorSends(app, PUSH.replace("\"exinfo\"", "\"imageUrl\":\"" + picture + "\",\"exinfo\""),
                PushMessageReceiver.TYPE_PASS_THROUGH);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Screens.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1));
        Bitmap largeIcon = shadowOf(notifications).getAllNotifications().get(0).getLargeIcon().getBitmap();
        assertEquals(Screens.servedColour(picture), largeIcon.getPixel(largeIcon.getWidth() / 2, largeIcon.getHeight() / 2));
    }

    /** A payload without its message part is not shown. */
    @Test
    public void pushWithoutMessageIsNotShown() {
        assertTrue(vendorSends(RuntimeEnvironment.getApplication(), "{\"title\":\"New follower\"}",
                PushMessageReceiver.TYPE_PASS_THROUGH).isEmpty());
    }

    /** A tap on the vendor's own notification after the home page was closed opens home, then the page. */
    @Test
    public void vendorNotificationTapAfterHomeClosedOpensHomeThenThePage() {
        Application app = RuntimeEnvironment.getApplication();
        // what the home page's onDestroy leaves
        PPQApplication.initialized = true;
        vendorSends(app, PUSH, PushMessageReceiver.TYPE_CLICKED);
        // the latest comes first
        assertEquals(LiteAccountActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PPQHomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A second Huawei notification tap that reaches the relay page still there hands on the second push. */
    @Test
    public void secondHuaweiTapOnTheSameRelayPageHandsOnTheSecondPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String second = PUSH.replace("m-1", "m-2");
        ActivityController<HWPushTransferActivity> relay = Robolectric.buildActivity(HWPushTransferActivity.class,
                new Intent().putExtra("PUSH_MSG_EXTRA", new JSONArray().put(new JSONObject().put("content", PUSH)).toString())).create();
        relay.newIntent(new Intent().putExtra("PUSH_MSG_EXTRA", new JSONArray().put(new JSONObject().put("content", second)).toString()));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(second, sent.get(sent.size() - 1).getStringExtra("msg"));
    }

    /** So does a second Oppo notification tap, whose extra is the push itself. */
    @Test
    public void secondOppoTapOnTheSameRelayPageHandsOnTheSecondPush() {
        Application app = RuntimeEnvironment.getApplication();
        String second = PUSH.replace("m-1", "m-2");
        Robolectric.buildActivity(OppoPushTransferActivity.class, new Intent().putExtra("PUSH_MSG_EXTRA", PUSH)).create()
                .newIntent(new Intent().putExtra("PUSH_MSG_EXTRA", second));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(second, sent.get(sent.size() - 1).getStringExtra("msg"));
    }

    @Test
    public void tappingTheNotificationOpensItsPage() throws Exception {
        ContentApiServer.start();
        ApiUrls.setServerHost(ContentApiServer.host());
        Application app = RuntimeEnvironment.getApplication();
        // the home page listens for notification taps while it is there
        ActivityController<PPQHomeActivity> home = Robolectric.buildActivity(PPQHomeActivity.class).setup();
        Notification notification = receivePush(app);
        shadowOf(app).clearNextStartedActivities();

        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(LiteAccountActivity.class.getName(), opened.getComponent().getClassName());
        home.pause().stop().destroy();
    }
}
