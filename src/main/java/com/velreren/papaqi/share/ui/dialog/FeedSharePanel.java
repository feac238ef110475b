/*
 * Builds the video share panel for one feed. The constructor prepares a ShareEntity and shows the
 * panel, setupPlatforms supplies the platform adapter, and setupOther fills the second row with
 * picture, link, download, delete or report actions and dispatches taps on them. The picture, link
 * and download actions send a share pingback through reportShare, keyed by the feed id captured at
 * construction. Deleting goes through a confirmation dialog whose first button posts a delete
 * event on the data bus, tagged with the page that opened the panel.
 */
package com.velreren.papaqi.share.ui.dialog;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.cloudcontrol.CloudControlHolder;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.url.UrlBuilder;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.share.FeedDownloadManager;
import com.velreren.papaqi.share.ShareEntity;
import com.velreren.papaqi.share.dispatch.ShareDispatcher;
import com.velreren.papaqi.share.ui.adapter.ShareItemAdapter;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.ui.activity.FeedListActivity;
import com.velreren.papaqi.ui.view.FeedVideoReportDialog;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.ConfirmDialog;
import com.velreren.papaqi.utils.FragmentUtils;
import com.velreren.papaqi.utils.NumberUtils;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.PermissionUtils;
import com.velreren.papaqi.utils.ToastUtils;
import com.velreren.papaqi.utils.prefs.AppPrefs;
import com.velreren.share.anim.ChainAnimator;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;

public class FeedSharePanel extends BaseShareDialog {
    public static final String TAG = FeedSharePanel.class.getSimpleName();
    /**
     * Kept for the click handlers; fromPage decides whether delete is offered and tags the delete
     * event.
     */
    private FeedDetailEntity feed;
    private String fromPage;
    /**
     * Copied once so reportShare and the report dialog use the id without going back to feed.
     */
    private long feedId;
    private FeedVideoReportDialog reportDialog;

    public FeedSharePanel(Context context, FeedDetailEntity feedEntity, String fromPage) {
        this.context = context;
        this.feed = feedEntity;
        this.fromPage = fromPage;
        feedId = feedEntity.getFeedId();
        // The second argument marks the video as the viewer's own by comparing the feed owner's
        // uid with the parsed logged-in user id, and the share URL gets share parameters appended
        // for this feed id.
        shareInfo = ShareEntity.createVideoShare(this.context, feedEntity.getUid() == NumberUtils.parseLong(LoginManager.getUserId()), feedEntity.getUserName(), feedEntity.getFeedTitle(), feedEntity.getDescription(), feedEntity.getThumbnail300x300(), UrlBuilder.appendShareParams(feedEntity.getShareUrl(), feedEntity.getFeedId()), "video", feedEntity.getFeedId(), feedEntity.getRecommendIndex());
        // The panel shows itself, so callers only construct it.
        show();
    }

    @Override
    public void setupOther() {
        otherItems.add(new ShareItem("generate_picture", context.getResources().getString(R.string.ppq_share_generate_pic), R.drawable.ppq_share_generate_pic_bg));
        otherItems.add(new ShareItem("copylink", context.getResources().getString(R.string.ppq_share_login_copy_link), R.drawable.ppq_share_platform_link));
        // With cloud control on, the download entry depends on its video-download flag; with it
        // off, download is always offered.
        if (CloudControlHolder.getEnabled()) {
            if (CloudControlHolder.entity.isVideoDownloadEnabled()) {
                otherItems.add(new ShareItem("download_video", context.getResources().getString(R.string.ppq_share_download_video), R.drawable.ppq_share_platform_download));
            }
        } else {
            otherItems.add(new ShareItem("download_video", context.getResources().getString(R.string.ppq_share_download_video), R.drawable.ppq_share_platform_download));
        }

        // The owner sees delete only outside the follow and recommend feed lists. An owner opening
        // the panel from "RecommendFeedListFragment" fails this test and also fails the else-if
        // below, so gets neither delete nor report, while any non-owner gets report.
        if (LoginManager.isLogin() && feed.getUid() == NumberUtils.parseLong(LoginManager.getUserId()) && !fromPage.equals("FollowFeedListFragment")
                && !fromPage.equals("RecommendFeedListFragment")) {
            otherItems.add(new ShareItem("delete_video", context.getResources().getString(R.string.ppq_share_delete_video), R.drawable.ppq_share_delete_video));
        } else if (feed.getUid() != NumberUtils.parseLong(LoginManager.getUserId())) {
            otherItems.add(new ShareItem("report_video", context.getResources().getString(R.string.ppq_share_report_video), R.drawable.ppq_share_report_video));
        }
        otherAdapter = new ShareItemAdapter(context, otherItems, "video");
        otherListView.setAdapter(otherAdapter);
        otherExposure = new ChainAnimator(otherListView);
        // The exposure animation starts 300 ms after the adapter is attached.
        otherListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                otherExposure.start();
            }
        }, 300L);
        otherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built from otherItems, so position indexes that list directly
                // and the keys match the ones added above.
                switch (otherItems.get(position).key) {
                    case "generate_picture":
                        PageNavigator.openSharePicture(FragmentUtils.getActivity((Object) FeedSharePanel.this.context), feed);
                        reportShare("pic");
                        dialog.dismiss();
                        break;
                    case "copylink":
                        ShareDispatcher.share(context, shareInfo, "copylink");
                        reportShare("copylink");
                        dialog.dismiss();
                        break;
                    case "download_video":
                        // Empty extraData means there is nothing to download: show a toast and
                        // close without a pingback.
                        if (TextUtils.isEmpty(feed.getExtraData())) {
                            ToastUtils.showToastById(context, R.string.feed_video_can_not_download_tip, 0);
                        } else {
                            String necessaryPermissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            // Without storage permission, ask the host activity (only the two
                            // known activity types can ask) and close; the download does not
                            // start, so the user has to tap again after granting.
                            if (!PermissionUtils.hasPermissions(context, necessaryPermissions)) {
                                if (FragmentUtils.getActivity((Object) FeedSharePanel.this.context) instanceof PPQHomeActivity) {
                                    ((PPQHomeActivity) FragmentUtils.getActivity((Object) FeedSharePanel.this.context)).requestStoragePermission();
                                } else if (FragmentUtils.getActivity((Object) FeedSharePanel.this.context) instanceof FeedListActivity) {
                                    ((FeedListActivity) FragmentUtils.getActivity((Object) FeedSharePanel.this.context)).requestStoragePermission();
                                } else {
                                    AppLogger.logError(TAG, "download permisson can't request");
                                    ToastUtils.showToastById(context, R.string.ppq_request_permission_tips, 0);
                                }
                                dialog.dismiss();
                                // Leaves the switch here so the dismiss at the end of this case is
                                // not reached as well.
                                break;
                            }

                            // When restoreSavedFeed returns true, only the downloading toast is
                            // shown; otherwise the feed id and URL are stored in prefs and then
                            // the download starts.
                            if (FeedDownloadManager.getInstance().restoreSavedFeed()) {
                                ToastUtils.showToastById(context, R.string.feed_video_downloading_tip, 0);
                            } else {
                                AppPrefs.setDownloadVideoFeedId(context, feed.getFeedId());
                                AppPrefs.setDownloadVideoFeedUrl(context, feed.getExtraData());
                                FeedDownloadManager.getInstance().setVideoFeed(feed.getExtraData(), feed.getFeedId()).startDownload();
                            }
                            reportShare("download_video");
                        }
                        dialog.dismiss();
                        break;
                    case "delete_video":
                        ConfirmDialog.DialogBuilder builder = new ConfirmDialog.DialogBuilder();
                        builder.setCancelable(false)
                                .setDismissOnClick(true)
                                .setMessage(context.getResources().getString(R.string.ppq_confirm_delete_feed))
                                .setDescription(context.getResources().getString(R.string.ppq_dialog_description))
                                .setButtonTexts(new String[]{context.getResources().getString(R.string.ppq_delete_feed), context.getResources().getString(R.string.ppq_cancel)})
                                .setButtonColors(new int[]{context.getResources().getColor(R.color.ppq_confirm_dialog_left_color_666666),
                                        context.getResources().getColor(R.color.ppq_color_FFD924)}
                                )
                                .setButtonBold(new boolean[]{false, true}
                                )
                                .setClickListener(new ConfirmDialog.DialogClickListener() {
                                       @Override
                                       public void onClick(Context context, int position) {
                                           // Position 0 is the first button, delete; cancel falls
                                           // to default, and setDismissOnClick closes the dialog
                                           // either way.
                                           switch (position) {
                                               case 0:
                                                   DataReactEvent<FeedDetailEntity> event = new DataReactEvent<>("delete_feed_in_share_dialog");
                                                   event.setData(feed);
                                                   // Using fromPage as the event id lets subscribers
                                                   // tell which page asked for the delete.
                                                   event.setId(fromPage);
                                                   DataEventBus.post(event);
                                                   break;
                                               default:
                                                   break;
                                           }
                                       }
                                    }
                                );
                        builder.show(context);
                        // The share panel closes at once while the confirmation dialog stays open.
                        FeedSharePanel.this.dialog.dismiss();
                        break;
                    case "report_video":
                        reportDialog = new FeedVideoReportDialog(context, feedId);
                        reportDialog.show();
                        dialog.dismiss();
                        break;
                }
            }
        });
        // The adapter is told download is unavailable whenever extraData is empty, matching the
        // toast in the click handler.
        if (TextUtils.isEmpty(feed.getExtraData())) {
            otherAdapter.setDownloadEnabled(false);
        } else {
            otherAdapter.setDownloadEnabled(true);
        }
    }


    @Override
    public void setupPlatforms() {
        // Only the adapter is created here, over the inherited items list.
        platformAdapter = new ShareItemAdapter(context, items, "video");
    }

    @Override
    public void reportShare(String platform) {
        // A new sender per call; the platform key is a value such as "pic", "copylink" or
        // "download_video".
        PingbackV5Sender.getInstance().setBusiness("act").setType("20").setRseat("share_chnl").setSocialPlatform(platform).setFeedId(String.valueOf(feedId)).report();
    }
}
