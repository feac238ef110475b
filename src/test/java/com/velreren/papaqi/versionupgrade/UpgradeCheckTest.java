package com.velreren.papaqi.versionupgrade;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.velreren.papaqi.ui.Screens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.velreren.android.video.ui.account.dialog.GuideReLoginActivity;

/** Job 1.18: the upgrade check asks the server and offers what it answers (here a forced upgrade). */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {
    private FragmentActivity activity;

    @Rule
    public final Screens.ContentApi api = new Screens.ContentApi();

    @Before
    public void setUp() throws Exception {
        // In front: the translucent re-login guide, over which the app offers the upgrade too.
        activity = Robolectric.buildActivity(GuideReLoginActivity.class).setup().get();
    }

    @Test
    public void anOlderInstallIsOfferedTheForcedUpgrade() throws Exception {
        installedVersion("0.9");
        UpgradeChecker.checkForUpdate(activity);
        DialogFragment dialog = awaitDialog();
        assertNotNull(dialog);
        assertFalse(dialog.isCancelable());
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void theServersVersionIsNotOfferedAgain() throws Exception {
        installedVersion("1.0.0");
        UpgradeChecker.checkForUpdate(activity);
        assertNull(awaitDialog());
    }

    private void installedVersion(String name) {
        Shadows.shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = name;
    }

    private DialogFragment awaitDialog() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("0");
            if (shown != null) {
                return shown;
            }
        }
        return null;
    }
}
