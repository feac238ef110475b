package org.velreren.android.video.ui.account.mdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.passportsdk.mdevice.MdeviceManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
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
        MdeviceManager.getInstance().setDeviceDetail(null);
        MdeviceManager.getInstance().setProtectStatus(0);
    }

    /** The texts with this id under the view, in order. */
    private static List<String> texts(View view, int id, List<String> out) {
        if (view.getId() == id && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), id, out);
        }
        return out;
    }

    private static View row(RecyclerView rows, int position) {
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void protectionOnThenATrustedDeviceRemovedAndAddedBack() throws Exception {
        ShadowBuild.setModel("Pixel 7");
        pages.login(PHONE);
        ShadowBuild.setModel("Mi 11");
        pages.login(PHONE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class).putExtra("actionid", 31);
        final PhoneAccountActivity page = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        final RecyclerView rows = (RecyclerView) ((PtrSimpleRecyclerView) page.findViewById(R.id.rcv_online_device)).getContentView();
        PassportPages.waitFor("devices loaded", () -> MdeviceManager.getInstance().getTrustDeviceInfo() != null);
        assertEquals(PhoneAccountActivity.PageType.TRUST_DEVICE.ordinal(), page.getCurrentPageId());
        assertFalse(rows.isShown());

        page.findViewById(R.id.tv_login_protct).performClick();
        // this phone first, then the account's other trusted phone with its delete button
        PassportPages.waitFor("protection on", () -> pages.server.protectOn("86", PHONE)
                && texts(rows, R.id.tv_device_name, new ArrayList<>()).toString().equals("[Mi 11, Pixel 7]"));
        assertEquals("[This device, Delete]", texts(rows, R.id.tv_offline, new ArrayList<>()).toString());

        row(rows, 1).findViewById(R.id.tv_offline).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PassportPages.waitFor("removed", () -> pages.server.trustedOf("86", PHONE).toString().equals("[Mi 11]")
                && PassportPages.toasts().contains(page.getString(R.string.psdk_delete_device_success)));

        // the footer adds a device: the dialog offers the account's signed-in phones that are not trusted
        TextView add = (TextView) ((ViewGroup) row(rows, rows.getAdapter().getItemCount() - 1)).getChildAt(0);
        assertEquals(page.getString(R.string.psdk_add_trust_device), add.getText().toString());
        add.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("addTrustDevice")).getDialog();
        View offered = dialog.getWindow().getDecorView();
        PassportPages.waitFor("offered", () -> texts(offered, R.id.tv_device_name, new ArrayList<>()).toString().equals("[Pixel 7]"));
        offered.findViewById(R.id.rl_item_root).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PassportPages.waitFor("added back", () -> pages.server.trustedOf("86", PHONE).toString().equals("[Pixel 7, Mi 11]")
                && !dialog.isShowing());
    }

    @Test
    public void openedAgainWithProtectionOffThePageIsNotLeftUnderTheLoadingBar() throws Exception {
        pages.login(PHONE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class).putExtra("actionid", 31);
        PhoneAccountActivity first = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        PassportPages.waitFor("devices loaded", () -> MdeviceManager.getInstance().getTrustDeviceInfo() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        first.finish();

        // the second time the page draws from what the first one loaded
        PhoneAccountActivity page = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(page.findViewById(R.id.tv_login_protct).isShown());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
