package org.velreren.context.device;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.basecore.storage.StorageUtils;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/** Job 7.7: device ids, worked out once and then kept in memory, preferences and files. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdUtilsTest {

    @Test
    public void idsAreBuiltFromTheDeviceAndKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // The app built the id at start: no IMEI on API 23+, the placeholder MAC counts as none,
        // and no Android id was set.
        assertEquals("0_0_0", DeviceIdUtils.getDeviceId(app));

        String md5 = DeviceIdUtils.md5("0_0_0");
        assertEquals(md5.toUpperCase(), DeviceIdUtils.getQyId(app));
        assertEquals(md5, app.getSharedPreferences("webview_log_prefs", Context.MODE_PRIVATE)
                .getString("md5_qyid", null));
        File saved = new File(StorageUtils.getStorageDir(app, Environment.DIRECTORY_DOWNLOADS), ".ids/md5_qyid.txt");
        assertEquals(md5, new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

        // Later changes to the device change neither the kept device id nor the qyid.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "gh:12");
        assertEquals("0_0_0", DeviceIdUtils.getDeviceId(app));
        assertEquals(md5.toUpperCase(), DeviceIdUtils.getQyId(app));
    }

    @Test
    public void theQiyiIdOfTheOldPreferencesIsTakenOver() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("default_sharePreference", Context.MODE_PRIVATE).edit()
                .putString("QIYI_QIYIID", "old-id").commit();
        assertEquals("old-id", DeviceIdUtils.getQiyiId(app));
    }
}
