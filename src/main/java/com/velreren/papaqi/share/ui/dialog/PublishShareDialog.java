/*
 * Shows a share sheet after a video is published. It holds the new feed's thumbnail, a close
 * button, and a horizontal row of share channels ending with an entry that opens a share-picture
 * page. The constructor builds a video share payload, every view and the dialog, but shows
 * nothing; callers use show(), isShown() and dismiss(). Each tap dispatches through
 * ShareDispatcher or PageNavigator, sends one analytics ping and closes the sheet. A touch scroll
 * of the row posts a cancel_timer event carrying sourcePage.
 */
package com.velreren.papaqi.share.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velreren.papaqi.R;
import com.velreren.papaqi.config.VideoConfig;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.url.UrlBuilder;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.share.ShareEntity;
import com.velreren.papaqi.share.dispatch.ShareDispatcher;
import com.velreren.papaqi.share.ui.adapter.ShareItemAdapter;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FrescoLoader;
import com.velreren.papaqi.utils.NumberUtils;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.share.helper.ShareChannels;

import java.util.ArrayList;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.velreren.basecore.widget.HorizontalListView;

public class PublishShareDialog implements View.OnClickListener {

    private static final String TAG = "PPQPublishShareDialog";
    /**
     * Copied from the feed entity and reported in every share ping.
     */
    private long feedId;
    private Context context;
    private Dialog dialog;
    private ShareEntity shareInfo;
    private FeedDetailEntity feedEntity;
    /**
     * Carried in the cancel_timer event so its receiver can tell which page opened the sheet.
     */
    private int sourcePage;
    private SimpleDraweeView thumbnailView;
    private ImageView closeButton;
    private HorizontalListView listView;
    private ShareItemAdapter shareAdapter;
    private ArrayList<ShareItem> platforms;
    private View contentView;

    public PublishShareDialog(Context context, FeedDetailEntity feedDetailEntity, int sourcePage) {
        this.context = context;
        this.feedEntity = feedDetailEntity;
        // feedDetailEntity is dereferenced at once, so it must not be null.
        this.feedId = feedDetailEntity.getFeedId();
        this.sourcePage = sourcePage;

        // The first argument marks whether the viewer owns the feed, by comparing the feed's uid
        // with the logged-in user id parsed to a long. Feed-specific parameters are appended to
        // the share URL.
        shareInfo = ShareEntity.createVideoShare(context, feedDetailEntity.getUid() == NumberUtils.parseLong(LoginManager.getUserId())
                , feedDetailEntity.getUserName(), feedDetailEntity.getFeedTitle(), feedDetailEntity.getDescription()
                , LoginManager.getUserName(), UrlBuilder.appendShareParams(feedDetailEntity.getShareUrl(), feedDetailEntity.getFeedId())
                , "video", feedId, this.feedEntity.getRecommendIndex());

        // Builds the views and the dialog; nothing is displayed until show().
        initViews();
    }

    private void initViews() {
        // The null guard means the layout is inflated at most once per instance.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.ppq_publish_share_layout, null);
            listView = (HorizontalListView) contentView.findViewById(R.id.ppq_publish_share_horizontal_listView);
            thumbnailView = (SimpleDraweeView) contentView.findViewById(R.id.ppq_publish_success_view);
            // The thumbnail loads from the feed's image URL; tapping it opens the feed list in
            // onClick().
            FrescoLoader.loadImage((DraweeView) thumbnailView, feedEntity.getThumbnail());
            AppLogger.logDebug(TAG, "Thumbnail URL", feedEntity.getThumbnail());
            closeButton = (ImageView) contentView.findViewById(R.id.ppq_close_dialog);
            closeButton.setOnClickListener(this);
            thumbnailView.setOnClickListener(this);
        }

        // The dialog is pinned to the bottom at full width, with a transparent window background
        // so only the layout draws.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.PPQAreaChooseDialog);
            dialog.setContentView(contentView);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {

                    // Returning false leaves Back and other keys to the dialog's default handling.
                    return false;
                }
            });

        }

        initPlatforms();
    }

    private void initPlatforms() {
        // The list is rebuilt on each call, and its positions match the adapter's, which the click
        // handler relies on.
        platforms = new ArrayList<ShareItem>();
        ArrayList<String> result = ShareChannels.getAvailableChannels(context);

        // Uses the same channel filter as the other dialogs plus copylink. Keys not matched by a
        // case are dropped, and order follows ShareChannels.
        for (String key : result) {
            switch (key) {
                case "wechat":
                    platforms.add(new ShareItem("wechat",
                        context.getResources().getString(R.string.ppq_share_login_wx), R.drawable.ppq_share_platform_wx));
                    break;
                case "wechat_pyq":
                    platforms.add(new ShareItem("wechat_pyq",
                        context.getResources().getString(R.string.ppq_share_login_pyq), R.drawable.ppq_share_platform_pyq));
                    // Turns on the shared soft-encode flag when moments sharing is offered.
                    VideoConfig.SOFT_ENCODE_ENABLED = true;
                    break;
                case "qq":
                    platforms.add(new ShareItem("qq",
                        context.getResources().getString(R.string.ppq_share_login_qq), R.drawable.ppq_share_platform_qq));
                    break;
                case "qqzone":
                    platforms.add(new ShareItem("qqzone",
                        context.getResources().getString(R.string.ppq_share_login_qzone), R.drawable.ppq_share_platform_qzone));
                    break;
                case "sina":
                    platforms.add(new ShareItem("sina",
                        context.getResources().getString(R.string.ppq_share_login_sina), R.drawable.ppq_share_platform_sina));
                    break;
                case "copylink":
                    platforms.add(new ShareItem("copylink",
                        context.getResources().getString(R.string.ppq_share_login_copy_link), R.drawable.ppq_share_platform_link));
                    break;
            }
        }

	    // 添加生成分享图图标
	    platforms.add(new ShareItem("generate_picture",
			    context.getResources().getString(R.string.ppq_share_generate_pic),
			    R.drawable.ppq_share_generate_pic_bg));

        // The picture entry is always appended last, so the row is never empty. For example,
        // channels [wechat, qq] show three entries.
        shareAdapter = new ShareItemAdapter(context, platforms, "video");
        // Mode 1 with content type video configures the adapter for this row.
        shareAdapter.setMode(1);
        listView.setAdapter(shareAdapter);

        listView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(ScrollState scrollState) {
                // Only a finger-driven scroll posts the event; the default branch ignores every
                // other state.
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        DataReactEvent event = new DataReactEvent("cancel_timer");
                        event.setData(sourcePage);
                        DataEventBus.post(event);
                        AppLogger.logDebug(TAG, "onScrollStateChanged");
                        break;
                    default:
                        break;
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes platforms, the list given to the adapter.
                switch (platforms.get(i).key) {
                    case "wechat":
                        ShareDispatcher.share(context, shareInfo, "wechat");
                        // The ping does not carry the chosen channel, so every tap reports the
                        // same fields.
                        reportShare();
                        dialog.dismiss();
                        break;
                    case "wechat_pyq":
                        ShareDispatcher.share(context, shareInfo, "wechat_pyq");
                        reportShare();
                        dialog.dismiss();
                        break;
                    case "qq":
                        ShareDispatcher.share(context, shareInfo, "qq");
                        reportShare();
                        dialog.dismiss();
                        break;
                    case "qqzone":
                        ShareDispatcher.share(context, shareInfo, "qqzone");
                        reportShare();
                        dialog.dismiss();
                        break;
                    case "sina":
                        ShareDispatcher.share(context, shareInfo, "sina");
                        reportShare();
                        dialog.dismiss();
                        break;
                    case "copylink":
                        ShareDispatcher.share(context, shareInfo, "copylink");
                        reportShare();
                        dialog.dismiss();
                        break;
	                case "generate_picture":
		                // The context is cast to Activity, so this entry requires the dialog to be
		                // created with an Activity context.
		                PageNavigator.openSharePicture((Activity) context, feedEntity);
		                reportShare();
		                dialog.dismiss();
		                break;

                }
            }
        });
    }

    private void reportShare() {
        // Sends social platform "video", the feed id and share type "1", whichever channel was
        // tapped.
        PingbackV5Sender.getInstance().setBusiness("act").setType("20").setRseat("share_chnl").setSocialPlatform("video").setFeedId(String.valueOf(feedId)).setShareType("1").report();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ppq_close_dialog:
                dialog.dismiss();
                break;
            case R.id.ppq_publish_success_view:
                // Opens the feed list with a one-item list holding this feed and the single-feed
                // page type, then closes the sheet.
                ArrayList<FeedDetailEntity> feedEntities = new ArrayList<>();
                feedEntities.add(feedEntity);

                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("key_feed_entities", feedEntities);
                bundle.putString("key_page_type", "pub_suc_single_feed_page");
                PageNavigator.openFeedList(context, bundle);
                dialog.dismiss();
                break;
        }
    }

    public void show() {
        // The constructor always creates dialog, so these wrappers never see it null.
        dialog.show();
    }

    public boolean isShown() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
