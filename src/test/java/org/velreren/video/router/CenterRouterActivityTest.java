package org.velreren.video.router;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.video.router.router.CenterRouterActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 7.6: a qycenter:// link opens the activity that the route table names for it. */
@RunWith(RobolectricTestRunner.class)
public class CenterRouterActivityTest {

    @Test
    public void linksOpenTheRoutedActivityWithTheQueryValues() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("qycenter://qiyi.video.center/router/passport?rpage=push"));
        CenterRouterActivity center = Robolectric.buildActivity(CenterRouterActivity.class, link).setup().get();

        Intent started = shadowOf(center).getNextStartedActivity();
        assertEquals(PhoneAccountActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("push", started.getStringExtra("rpage"));
        assertEquals(true, center.isFinishing());
    }
}
