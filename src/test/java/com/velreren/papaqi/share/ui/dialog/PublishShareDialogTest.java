package com.velreren.papaqi.share.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.velreren.papaqi.R;
import com.velreren.share.helper.SharePanelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.basecore.widget.HorizontalListView;

@RunWith(RobolectricTestRunner.class)
public class PublishShareDialogTest {

    @Test
    public void copyLinkFromPublishDoneDialogGoesThroughTheSharePanel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PublishShareDialog dialog = new PublishShareDialog(activity, FeedSharePanelTest.feed(), 1);
        dialog.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        HorizontalListView row = (HorizontalListView) shown.findViewById(R.id.ppq_publish_share_horizontal_listView);
        // no share app installed: copy link, then the picture entry
        assertEquals(2, row.getChildCount());
        row.getChildAt(0).performClick();
        assertTrue(!dialog.isShown());

        Intent panel = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharePanelActivity.class.getName(), panel.getComponent().getClassName());
        Robolectric.buildActivity(SharePanelActivity.class, panel).create();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("http://127.0.0.1/share/42?"));
    }
}
