package com.iqiyi.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.huawei.android.pushagent.api.PushEventReceiver;
import com.iqiyi.pushsdk.device.DeviceRegisterParams;
import com.iqiyi.pushsdk.server.PushUploadServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private PushUploadServer upload;

    private static DeviceRegisterParams params(String miAppId) {
        // as the app sets them up at start
        DeviceRegisterParams params = new DeviceRegisterParams();
        params.setBizType(14);
        params.setDeviceId("device-1");
        params.setPlatform(3);
        params.setUid("1001");
        params.setVersion("2.3");
        params.setAppId(1);
        params.setPushType(1);
        params.setMiAppId(miAppId);
        params.setQuid("mi-app-key");
        params.setMiAppKey("oppo-app-key");
        params.setMiSecret("oppo-app-secret");
        params.setPushSecret("push-secret");
        return params;
    }

    /** Waits, running the main looper, until the vendor's token for appId is kept. */
    private static void awaitToken(Application app, String appId) throws InterruptedException {
        String expected = UUID.nameUUIDFromBytes((appId + "/" + app.getPackageName()).getBytes()).toString();
        long end = System.currentTimeMillis() + 10000;
        while (!expected.equals(PushPreferences.getString(app, "xiaoMiPushUserID", ""))) {
            assertTrue("no token from the vendor", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits, running the main looper, until the condition holds. */
    private static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The app's own registration at start keeps its token; it is cleared so each test sees only its own.
     * Uploads go to the push server stand-in.
     */
    @Before
    public void appStartRegistrationIsDone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        awaitToken(app, AppContext.getConfig().getPushAppId());
        PushPreferences.putString(app, "xiaoMiPushUserID", "");
        upload = new PushUploadServer().start();
        System.setProperty("pushsdk.upload.host", upload.host());
    }

    @After
    public void stopPushServer() {
        System.clearProperty("pushsdk.upload.host");
        upload.stop();
    }

    /** The vendor's token is uploaded for the device; the upload succeeds, so it is not retried. */
    private void awaitUpload(final Application app, final String vendor, String token) throws Exception {
        waitFor("token uploaded", () -> vendor.equals(upload.vendorOf("device-1"))
                && PushPreferences.getLong(app, "lastUploadTokenDate", 0) > 0);
        assertEquals(token, upload.tokenOf("device-1"));
    }

    /** At start the app registers with the vendor (Xiaomi here) and uploads the token it hands out. */
    @Test
    public void startRegistersWithTheVendorAndUploadsItsToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, params("mi-app-id"), false);
        AppContext.start();
        awaitToken(app, "mi-app-id");
        assertEquals("4", PushPreferences.getString(app, "PHONE_PUSH_SWITCH", ""));
        awaitUpload(app, "4", PushPreferences.getString(app, "xiaoMiPushUserID", ""));
    }

    /** On a Huawei phone its push service hands out the token, and its pushes are shown. */
    @Test
    public void huaweiPhoneUploadsItsTokenAndShowsItsPushes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_9.1.0");
        // as a fresh install: the app's start on this machine stored its choice against Huawei push
        PushPreferences.getPreferences(app).edit().clear().commit();
        AppContext.init(app, params("mi-app-id"), false);
        AppContext.start();
        String token = UUID.nameUUIDFromBytes(("huawei/" + app.getPackageName()).getBytes()).toString();
        awaitUpload(app, "5", token);

        String push = "{\"message\":{\"title\":\"New follower\",\"content\":\"Tom follows you\","
                + "\"exinfo\":\"iqiyi://router/passport/lite\"}}";
        app.sendBroadcast(new Intent(PushEventReceiver.ACTION_PUSH).setPackage(app.getPackageName())
                .putExtra(PushEventReceiver.EXTRA_MESSAGE, push.getBytes("UTF-8")));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New follower", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    /** On an Oppo phone its push service hands out the registration id, which is uploaded. */
    @Test
    public void oppoPhoneUploadsItsRegistrationId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("OPPO");
        ShadowBuild.setBrand("OPPO");
        AppContext.init(app, params("mi-app-id"), false);
        AppContext.start();
        awaitUpload(app, "6", UUID.nameUUIDFromBytes(("oppo-app-key/" + app.getPackageName()).getBytes()).toString());
    }

    /** A refused registration leaves no token, and a user who switched push off is not registered. */
    @Test
    public void refusedOrSwitchedOffRegistrationKeepsNoToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, params(""), false);
        AppContext.start();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", PushPreferences.getString(app, "xiaoMiPushUserID", ""));

        PushPreferences.putString(app, "KEY_SETTING_PUSH_MSG_OFF", "1");
        AppContext.init(app, params("mi-app-id"), false);
        AppContext.start();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", PushPreferences.getString(app, "xiaoMiPushUserID", ""));
    }
}
