/*
 * Builds a share sheet anchored to the bottom of the screen. Its upper row lists the available
 * social platforms and its lower row is filled by a subclass. show() inflates the layout once and
 * calls initViews(), which collects platform items from ShareChannels, asks the subclass for
 * platformAdapter through setupPlatforms(), wires taps to ShareDispatcher, and calls setupOther()
 * last. Subclasses must set context and shareInfo before show() runs. They also supply
 * reportShare() for the analytics ping sent on each platform tap.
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
import android.widget.TextView;

import com.velreren.papaqi.R;
import com.velreren.papaqi.config.VideoConfig;
import com.velreren.papaqi.share.ShareEntity;
import com.velreren.papaqi.share.dispatch.ShareDispatcher;
import com.velreren.papaqi.share.ui.adapter.ShareItemAdapter;
import com.velreren.share.anim.ChainAnimator;
import com.velreren.share.helper.ShareChannels;

import java.util.ArrayList;

import org.velreren.basecore.widget.HorizontalListView;

public abstract class BaseShareDialog implements View.OnClickListener {
    public static final String TAG = BaseShareDialog.class.getSimpleName();

    protected Context context;
    protected Dialog dialog;
    protected View contentView;
    protected TextView cancelView;
    /**
     * items backs the platform row and otherItems backs the subclass row. List positions match
     * adapter positions, which is how item clicks find their key.
     */
    protected ArrayList<ShareItem> items, otherItems;

    protected HorizontalListView platformListView, otherListView;
    protected ShareItemAdapter  platformAdapter,otherAdapter;
    protected View dividerView;
    /**
     * Animators for the two rows. platformExposure stays null when no platform is available, which
     * is why the dismiss listener checks it.
     */
    protected ChainAnimator platformExposure, otherExposure;
    /**
     * Payload handed to ShareDispatcher on every tap; the subclass sets it before show().
     */
    protected ShareEntity shareInfo;


    public void show() {
        // The layout is inflated only on the first call. initViews() runs before the cancel view
        // is looked up because it builds both rows from contentView.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.ppq_share_feed_video_dialog_layout, null);
            initViews();
            cancelView = (TextView) contentView.findViewById(R.id.ppq_dialog_cancel);
            cancelView.setOnClickListener(this);
        }

        if (dialog == null) {
            dialog = new Dialog(context, R.style.PPQAreaChooseDialog);
            dialog.setContentView(contentView);
            // The sheet is pinned to the bottom and matches the screen width. The transparent
            // window background leaves only the layout's own drawing visible.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialog.show();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Stops the platform animation when the sheet closes. The field is null if the
                    // platform row was hidden.
                    if(platformExposure != null) {
                        platformExposure.stop();
                    }
                }
            });

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {

                    // Returning false leaves every key, including Back, to the dialog's default
                    // handling.
                    return false;
                }
            });

        }
    }

    public void initViews() {
        // Clears the shared soft-encode flag on each build. It becomes true below only if the
        // moments channel is offered.
        VideoConfig.SOFT_ENCODE_ENABLED = false;

        platformListView = (HorizontalListView) contentView.findViewById(R.id.ppq_share_video_platform_view);
        otherListView = (HorizontalListView) contentView.findViewById(R.id.ppq_share_video_other_view);
        dividerView = contentView.findViewById(R.id.ppq_share_video_divide_line);

        items = new ArrayList<ShareItem>();
        otherItems = new ArrayList<ShareItem>();

        // Items keep the order ShareChannels returns, and keys not matched by a case are skipped.
        // For example, ["qq", "x", "wechat"] gives items [qq, wechat].
        ArrayList<String> result = ShareChannels.getAvailableChannels(context);
        for (String key : result) {
            switch (key) {
                case "wechat":
                    items.add(new ShareItem("wechat",
                        context.getResources().getString(R.string.ppq_share_login_wx), R.drawable.ppq_share_platform_wx));
                    break;
                case "wechat_pyq":
                    items.add(new ShareItem("wechat_pyq",
                        context.getResources().getString(R.string.ppq_share_login_pyq), R.drawable.ppq_share_platform_pyq));
                    VideoConfig.SOFT_ENCODE_ENABLED = true;
                    break;
                case "qq":
                    items.add(new ShareItem("qq",
                        context.getResources().getString(R.string.ppq_share_login_qq), R.drawable.ppq_share_platform_qq));
                    break;
                case "qqzone":
                    items.add(new ShareItem("qqzone",
                            context.getResources().getString(R.string.ppq_share_login_qzone), R.drawable.ppq_share_platform_qzone));
                    break;
                case "sina":
                    items.add(new ShareItem("sina",
                        context.getResources().getString(R.string.ppq_share_login_sina), R.drawable.ppq_share_platform_sina));
                    break;
            }
        }

        // With no platform, the row and divider are hidden and no animator is created.
        if (items.size() == 0) {
            platformListView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            platformListView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            // setupPlatforms() must assign platformAdapter before it is attached on the next line.
            setupPlatforms();
            platformListView.setAdapter(platformAdapter);
            platformExposure = new ChainAnimator(platformListView);
            platformExposure.start();
        }

        platformListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes items because the platform adapter is built from that list.
                // For example, tapping position 1 of [qq, wechat] shares to wechat.
                switch (items.get(i).key) {
                    case "wechat":
                        ShareDispatcher.share(context, shareInfo, "wechat");
                        reportShare("wechat");
                        // Each tap runs in this order: dispatch the share, send the ping with the
                        // same key, then close the sheet.
                        dialog.dismiss();
                        break;
                    case "wechat_pyq":
                        ShareDispatcher.share(context, shareInfo, "wechat_pyq");
                        reportShare("wechat_pyq");
                        dialog.dismiss();
                        break;
                    case "qq":
                        ShareDispatcher.share(context, shareInfo, "qq");
                        reportShare("qq");
                        dialog.dismiss();
                        break;
                    case "qqzone":
                        ShareDispatcher.share(context, shareInfo, "qqzone");
                        reportShare("qqzone");
                        dialog.dismiss();
                        break;
                    case "sina":
                        ShareDispatcher.share(context, shareInfo, "sina");
                        reportShare("sina");
                        dialog.dismiss();
                        break;
                }
            }
        });

        // Runs last, after the platform row is wired, so the subclass builds the second row from a
        // ready contentView.
        setupOther();
    }

    public abstract void setupOther();
    public abstract void setupPlatforms();
    public abstract void reportShare(String key);

    @Override
    public void onClick(View view) {
        // Only the cancel view is registered with this listener.
        switch (view.getId()) {
            case R.id.ppq_dialog_cancel:
                dialog.dismiss();
                break;
        }
    }
}
