package com.iqiyi.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.iqiyi.pushsdk.device.DeviceRegisterParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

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
        while (!expected.equals(PushPreferences.getString2(app, "xiaoMiPushUserID", ""))) {
            assertTrue("no token from the vendor", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The app's own registration at start keeps its token; it is cleared so each test sees only its own. */
    @Before
    public void appStartRegistrationIsDone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        awaitToken(app, AppContext.getConfig().getPushAppId());
        PushPreferences.putString2(app, "xiaoMiPushUserID", "");
    }

    /** At start the app registers with the vendor (Xiaomi here) and keeps the token it hands out for upload. */
    @Test
    public void startRegistersWithTheVendorAndKeepsItsToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, params("mi-app-id"), false);
        AppContext.start();
        awaitToken(app, "mi-app-id");
        assertEquals("4", PushPreferences.getString2(app, "PHONE_PUSH_SWITCH", ""));
    }

    /** A refused registration leaves no token, and a user who switched push off is not registered. */
    @Test
    public void refusedOrSwitchedOffRegistrationKeepsNoToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, params(""), false);
        AppContext.start();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", PushPreferences.getString2(app, "xiaoMiPushUserID", ""));

        PushPreferences.putString2(app, "KEY_SETTING_PUSH_MSG_OFF", "1");
        AppContext.init(app, params("mi-app-id"), false);
        AppContext.start();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", PushPreferences.getString2(app, "xiaoMiPushUserID", ""));
    }
}
