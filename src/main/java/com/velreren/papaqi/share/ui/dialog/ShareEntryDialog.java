/*
 * Presents a grid share sheet for a web page tied to a numeric id and a share source. The
 * constructor parses the id, builds a webpage share payload and calls show() at once. show()
 * inflates the layout, fills the grid from ShareChannels in initGrid(), and opens a dialog
 * anchored to the bottom. Each grid tap hands the payload to ShareDispatcher with the channel key,
 * sends a ping under a translated channel name and dismisses the sheet. Dismissing also stops the
 * grid's entrance animation.
 */
package com.velreren.papaqi.share.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.velreren.papaqi.R;
import com.velreren.papaqi.config.VideoConfig;
import com.velreren.papaqi.http.url.UrlBuilder;
import com.velreren.papaqi.share.ShareEntity;
import com.velreren.papaqi.share.dispatch.ShareDispatcher;
import com.velreren.papaqi.share.ui.adapter.ShareItemAdapter;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.share.anim.ChainAnimator;
import com.velreren.share.helper.ShareChannels;

import java.util.ArrayList;

public class ShareEntryDialog implements View.OnClickListener {
    private static final String TAG = ShareEntryDialog.class.getSimpleName();

    private Context context;
    /**
     * Parsed from the string id. It is passed into the share payload and reported as the tag id in
     * every ping.
     */
    private long feedId;
    private View contentView;
    private Dialog dialog;
    private RelativeLayout cancelLayout;
    private ArrayList<ShareItem> items;

    private GridView gridView;
    private ShareItemAdapter adapter;
    private ChainAnimator exposure;
    private ShareEntity shareInfo;
    /**
     * Passed into the payload and reported as the tag name.
     */
    private String shareSource;

    public ShareEntryDialog(Context context, String feedId, String shareSource, String title,
                            String description, String imgUrl, String url, String picUrl) {
        this.context = context;
        // Long.parseLong throws NumberFormatException for a null or non-numeric id, so
        // construction fails before any view exists.
        this.feedId = Long.parseLong(feedId);
        this.shareSource = shareSource;

        // From-parameters are appended to the target URL before the payload is built.
        shareInfo = ShareEntity.createWebpageShare(context, shareSource, title, description, imgUrl,
                                                   UrlBuilder.appendFromParams(url), picUrl, this.feedId);

        show();
    }

    public void show() {
        // Inflation and grid setup happen once. initGrid() runs before the cancel area is wired,
        // and both read contentView.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.ppq_share_main_entry, null);
            initGrid();
            cancelLayout = (RelativeLayout) contentView.findViewById(R.id.ppq_dialog_cancel_layout);
            cancelLayout.setOnClickListener(this);
        }

        if (dialog == null) {
            dialog = new Dialog(context, R.style.PPQAreaChooseDialog);
            dialog.setContentView(contentView);
            // The dialog is full width, pinned to the bottom, with a transparent window
            // background.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            // The listeners below are attached after show() and still apply to later dismissals
            // and key presses.
            dialog.show();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // initGrid() creates exposure before the dialog exists, so it is normally set
                    // here; the null check still guards the stop.
                    if (exposure != null) {
                        exposure.stop();
                    }
                }
            });

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {

                    // Returning false leaves every key to the dialog's default handling.
                    return false;
                }
            });
        }
    }

    public void initGrid() {
        // Clears the shared soft-encode flag first; it becomes true only when the moments channel
        // is in the list.
        VideoConfig.SOFT_ENCODE_ENABLED = false;
        gridView = (GridView) contentView.findViewById(R.id.ppq_gv_share);

        items = new ArrayList<ShareItem>();
        ArrayList<String> result = ShareChannels.getAvailableChannels(context);

        // Order follows ShareChannels and keys not matched by a case are skipped. For example,
        // ["sina", "foo", "copylink"] yields two cells.
        for (String key : result) {
            switch (key) {
                case "wechat":
                    items.add(new ShareItem("wechat",
                        context.getResources().getString(R.string.ppq_share_login_wx),
                        R.drawable.ppq_share_platform_wx));
                    break;

                case "wechat_pyq":
                    items.add(new ShareItem("wechat_pyq",
                        context.getResources().getString(R.string.ppq_share_login_pyq),
                        R.drawable.ppq_share_platform_pyq));
                    VideoConfig.SOFT_ENCODE_ENABLED = true;
                    break;

                case "qq":
                    items.add(new ShareItem("qq", context.getResources().getString(R.string.ppq_share_login_qq),
                        R.drawable.ppq_share_platform_qq));
                    break;

                case "qqzone":
                    items.add(new ShareItem("qqzone", context.getResources().getString(R.string.ppq_share_login_qzone),
                        R.drawable.ppq_share_platform_qzone));
                    break;

                case "sina":
                    items.add(new ShareItem("sina", context.getResources().getString(R.string.ppq_share_login_sina),
                        R.drawable.ppq_share_platform_sina));
                    break;

                case "copylink":
                    items.add(new ShareItem("copylink",
                        context.getResources().getString(R.string.ppq_share_login_copy_link),
                        R.drawable.ppq_share_platform_link));
                    break;
            }
        }

        adapter = new ShareItemAdapter(context, items, "webpage");
        // The grid uses adapter mode 2 with the webpage content type.
        adapter.setMode(2);
        gridView.setAdapter(adapter);

        exposure = new ChainAnimator(gridView);
        // The entrance animation starts as soon as the grid is filled, and the dismiss listener
        // stops it.
        exposure.start();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps into items, the adapter's list. The dispatch key and the ping
                // name differ: wechat is dispatched as wechat but reported as wechat_friend, and
                // sina is reported as weibo.
                switch (items.get(i).key) {
                    case "wechat":
                        ShareDispatcher.share(context, shareInfo, "wechat");
                        reportShare("wechat_friend");
                        dialog.dismiss();
                        break;
                    case "wechat_pyq":
                        ShareDispatcher.share(context, shareInfo, "wechat_pyq");
                        reportShare("wechat_circle");
                        dialog.dismiss();
                        break;
                    case "qq":
                        ShareDispatcher.share(context, shareInfo, "qq");
                        reportShare("qq_friend");
                        dialog.dismiss();
                        break;
                    case "qqzone":
                        ShareDispatcher.share(context, shareInfo, "qqzone");
                        reportShare("qq_zone");
                        dialog.dismiss();
                        break;
                    case "sina":
                        ShareDispatcher.share(context, shareInfo, "sina");
                        reportShare("weibo");
                        dialog.dismiss();
                        break;
                    case "copylink":
                        ShareDispatcher.share(context, shareInfo, "copylink");
                        reportShare("link");
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the cancel area is registered with this listener.
        switch (view.getId()) {
            case R.id.ppq_dialog_cancel_layout:
                dialog.dismiss();
                break;
        }
    }

    private void reportShare(String key) {
        // Reports the translated channel name, with feedId as the tag id and shareSource as the
        // tag name.
        PingbackV5Sender.getInstance().setBusiness("act").setType("20").setRseat("tag_share_chnl").setSocialPlatform(key).setTagId(String.valueOf(feedId)).setTagName(shareSource).report();
    }
}
