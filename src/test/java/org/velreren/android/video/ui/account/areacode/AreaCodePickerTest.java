package org.velreren.android.video.ui.account.areacode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportModuleProvider;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.server.PassportServer;
import com.velreren.papaqi.login.BlockingPassportClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.icommunication.passport.PassportCommunication;

import static org.robolectric.Shadows.shadowOf;

/** The area code picker lists the server's areas, mainland China first, and hands the pick back. */
@RunWith(RobolectricTestRunner.class)
public class AreaCodePickerTest {
    private PassportServer server;

    @Before
    public void setUp() throws Exception {
        server = new PassportServer().start();
        PassportManager.init(RuntimeEnvironment.getApplication(),
                new com.iqiyi.passportsdk.a.f.a_2().a(new BlockingPassportClient()).a());
        ModuleManager.getInstance().registerModule("passport", PassportModuleProvider.getInstance());
        PassportManager.setServerHost(server.host());
    }

    @After
    public void tearDown() {
        PassportManager.setServerHost(null);
        server.stop();
        // ModuleManager outlives the test: hand back the default passport module.
        ModuleManager.getInstance().registerModule("passport", PassportCommunication.getInstance());
    }

    @Test
    public void picksAnAreaFromTheServersList() {
        ActivityController<AreaCodeListActivity> controller = Robolectric.buildActivity(AreaCodeListActivity.class).setup();
        AreaCodeListActivity activity = controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv);
        assertEquals(View.VISIBLE, list.getVisibility());
        // 86 on top, then the six other areas (a name with "/" gives one row per part).
        assertEquals(7, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Region picked = shadow.getResultIntent().getParcelableExtra("region");
        assertEquals("86", picked.code);
        assertTrue(activity.isFinishing());
    }
}
