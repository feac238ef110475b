package org.velreren.android.video.ui.account.mdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.mdevice.MdeviceManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.android.video.ui.account.PassportPages;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.basecore.widget.ptr.widget.PtrSimpleRecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Job 2.8: the login-protection page (actionid 31) of a signed-in user against the passport stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrustDevicePageTest {
    private static final String PHONE = "13712345678";
    @Rule
    public final PassportPages pages = new PassportPages();

    @After
    public void tearDown() {
        // The device data is kept for the process; the next test's page must load its own.
        MdeviceManager.getInstance().setMdeviceInfo(null);
        MdeviceManager.getInstance().setOnlineDeviceInfo(null);
        MdeviceManager.getInstance().setTrustDeviceInfo(null);
        MdeviceManager.getInstance().setProtectStatus(0);
    }

    private static void names(View view, List<String> out) {
        if (view.getId() == R.id.tv_device_name) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            names(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void turningProtectionOnShowsTheAccountsDevices() throws Exception {
        pages.login(PHONE);
        pages.login(PHONE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class).putExtra("actionid", 31);
        final PhoneAccountActivity page = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        final View list = page.findViewById(R.id.rcv_online_device);
        PassportPages.waitFor("devices loaded", () -> MdeviceManager.getInstance().getTrustDeviceInfo() != null);
        assertEquals(PhoneAccountActivity.PageType.TRUST_DEVICE.ordinal(), page.getCurrentPageId());
        assertFalse(list.isShown());

        page.findViewById(R.id.tv_login_protct).performClick();
        PassportPages.waitFor("protection on", () -> pages.server.protectOn("86", PHONE) && list.isShown());
        List<String> shown = new ArrayList<>();
        // The page's list is laid out inside a scroll view with no height of its own here.
        final View rows = ((PtrSimpleRecyclerView) list).getContentView();
        PassportPages.waitFor("rows", () -> {
            shown.clear();
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 480, 800);
            names(rows, shown);
            return shown.size() == 2;
        });
        assertEquals("[device 1, device 2]", shown.toString());
        assertTrue(page.getString(R.string.psdk_granted_device).contentEquals(
                ((TextView) page.findViewById(R.id.tv_online_device)).getText()));
    }
}
