package org.velreren.video.router;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.video.router.annotation.RouterMap;
import org.velreren.video.router.router.CenterRouterActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 7.6: a qycenter:// link opens the activity that the route table names for it. */
@RunWith(RobolectricTestRunner.class)
public class CenterRouterActivityTest {

    @RouterMap("iqiyi://router/feed/:i{feedId}")
    public static class FeedActivity extends Activity {
    }

    @Test
    public void linksOpenTheRoutedActivityWithThePathAndQueryValues() {
        ActivityInfo info = new ActivityInfo();
        info.name = FeedActivity.class.getName();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addOrUpdateActivity(info);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("qycenter://qiyi.video.center/router/feed/42?from=push"));
        CenterRouterActivity center = Robolectric.buildActivity(CenterRouterActivity.class, link).setup().get();

        Intent started = shadowOf(center).getNextStartedActivity();
        assertEquals(new ComponentName(info.packageName, FeedActivity.class.getName()), started.getComponent());
        assertEquals(42, started.getIntExtra("feedId", 0));
        assertEquals("push", started.getStringExtra("from"));
        assertEquals(true, center.isFinishing());
    }
}
