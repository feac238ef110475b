/*
 * Share sheet for a feed video. The platform row comes from the base class and the second row
 * holds a single copy-link entry. Every tap reports the key with the feed id as the material id.
 */
package com.velreren.papaqi.share.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.velreren.papaqi.R;
import com.velreren.papaqi.http.url.UrlBuilder;
import com.velreren.papaqi.share.ShareEntity;
import com.velreren.papaqi.share.dispatch.ShareDispatcher;
import com.velreren.papaqi.share.ui.adapter.ShareItemAdapter;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.share.anim.ChainAnimator;

public class FeedVideoShareDialog extends BaseShareDialog {
    public static final String TAG = FeedVideoShareDialog.class.getSimpleName();

    private long feedId;

    public FeedVideoShareDialog(Context context, long id, String title, String url, String thumbnail) {
        // These fields are set before show(), since show() builds both rows immediately and
        // shareInfo is read on every tap.
        this.context = context;
        this.feedId = id;
        // A share-source marker is appended to the URL before the payload is built.
        shareInfo = ShareEntity.createMaterialShare(this.context, title,
            UrlBuilder.appendShareSource(url), thumbnail);
        show();
    }

    @Override
    public void setupOther() {
        otherItems.add(new ShareItem("copylink",
            context.getResources().getString(R.string.ppq_share_login_copy_link), R.drawable.ppq_share_platform_link));
        otherAdapter = new ShareItemAdapter(context, otherItems, "webpage");
        otherListView.setAdapter(otherAdapter);
        otherExposure = new ChainAnimator(otherListView);
        // The second row's animation starts 300 ms after setup, so it trails the platform row's.
        otherListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                otherExposure.start();
            }
        }, 300L);

        otherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (otherItems.get(i).key) {
                    case "copylink":
                        ShareDispatcher.share(context, shareInfo, "copylink");
                        reportShare("copylink");
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    @Override
    public void setupPlatforms() {
        platformAdapter = new ShareItemAdapter(context, items, "webpage");
        // This row uses adapter mode 0, against mode 1 in the publish sheet and mode 2 in the
        // entry grid.
        platformAdapter.setMode(0);
    }

    @Override
    public void reportShare(String key) {
        // Sends the channel key unchanged, with feedId as the material id.
        PingbackV5Sender.getInstance().setBusiness("act").setType("20").setRseat("mat_share_chnl").setSocialPlatform(key).setMatId(String.valueOf(feedId)).report();
    }
}
