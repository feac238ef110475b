/*
 * Drives one share session for a ShareController. shareFromActivity checks the network and an
 * optional confirmation step. doShare then validates params, fills the channel list and launches
 * the controller, while canShare and shareToChannel send the share through a platform built by
 * ShareModelFactory. Results reach ShareHelper as code 2 from shareFromContext, 3 from shareDirect
 * and 4 from openPanel. The shareSucceeded, shareCancelled and itemClicked flags are shared
 * between these callbacks, so openPanel reports code 4 only when none of them fired. The flags are
 * reset after each launch and after each openPanel.
 */
package com.velreren.share.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velreren.share.R;
import com.velreren.share.callback.ShareApi;
import com.velreren.share.helper.ShareHelper;
import com.velreren.share.toast.ToastUtils;
import com.velreren.share.utils.NetworkType;
import com.velreren.share.utils.NetworkUtils;
import com.velreren.share.utils.ShareUtils;
import com.velreren.share.log.ShareConfirm;
import com.velreren.share.log.ShareDebugListener;
import com.velreren.share.log.ShareLog;
import com.velreren.share.model.ShareResultTransfer;
import com.velreren.share.model.platform.AbsSharePlatform;
import com.velreren.share.model.platform.ShareModelFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.velreren.share.bean.ShareParams;

/**
 * 分享执行控制类
 */
public class SharePresenter implements ShareApi.ShareOperations {

    /**
     * Filled by doShare; getSupportedChannels iterates it, so doShare must have run first or this
     * is null.
     */
    private List<String> channels;
    /**
     * Holds the message from the first failed check in validateParams; only meaningful right after
     * isInvalid returned true.
     */
    private String errorMessage;
    /**
     * Set by canShare; when true, doShare skips dialog.start because a channel was already handled
     * directly.
     */
    private boolean hasItem;
    private boolean shareCancelled;
    private boolean shareSucceeded;
    private boolean itemClicked;


    private ShareApi.ShareController dialog;


    public SharePresenter(ShareApi.ShareController dialog) {
        this.dialog = dialog;
    }

    @Override
    public void shareFromActivity(final Activity activity, final ShareParams params) {
        // While the dismiss flag is set, new requests are ignored; openPanel clears it.
        if(ShareHelper.getDismissOnShare()) return;
        prepare(params);
        //无网络时提示并关闭页面
        if (NetworkUtils.getNetworkType(activity) == NetworkType.OFF) {
            ToastUtils.show(activity.getString(R.string.sns_net_error));
            ShareHelper.finishActivity(activity);
        } else {
            // When confirmation is enabled, sharing waits for onConfirm, which may carry different
            // params than were passed in.
            if (ShareConfirm.isEnabled) {
                ShareConfirm.confirm(activity, params, new ShareDebugListener() {
                    @Override
                    public void onConfirm(ShareParams params) {
                    	doShare(activity, params);
                    }
                });
            } else {
            	doShare(activity, params);
            }
        }
    }

    private void prepare(ShareParams params) {}

    private void doShare(final Activity activity, ShareParams params) {
        //检查分享参数是否合法
        if (ShareLog.isEnabled() && isInvalid(params)) {
            dialog.shareWithChannel(activity, params, errorMessage);
        } else {
            //获取支持的分享平台
            channels = params.getOrderPlatfroms();
            // An empty order list gets defaults: paopao first if requested, then the six standard
            // channels in fixed order.
            if (channels.size() == 0) {
                if (params.isShowPaopao()) {
                    channels.add("paopao");
                }
                addChannels("wechat",
                        "wechat_pyq",
                        "qq",
                        "qqzone",
                        "sina",
                        "copylink");
            }
            // launch runs before the hasItem check because the controller may call canShare during
            // launch, which sets hasItem.
            dialog.launch(activity, params);
            if (!hasItem) {
                dialog.start();
            }
            // Flags are reset after launch so a new session starts without stale results.
            shareSucceeded = false;
            shareCancelled = false;
            itemClicked = false;
        }
    }

    @Override
    public boolean canShare(Context context, ShareParams params, String channel) {
        // Returns false only for an empty channel. A channel whose app is missing still returns
        // true after a toast, because the request was handled. For example, "sina" without Weibo
        // shows the install toast, may finish the host and returns true.
        hasItem = !TextUtils.isEmpty(channel);
        if (!hasItem) return false;
        boolean isQQInstalled = isQQInstalled(context);
        boolean isSinaInstalled = isSinaInstalled(context);
        //检查是否安装了QQ
        if (("qq".equals(channel) || "qqzone".equals(channel)) && !isQQInstalled) {
            ToastUtils.show(context.getString(R.string.sns_need_install_qq));
            ShareHelper.finishActivity(context);
            return true;
        }
        //检查是否安装了新浪微博
        if ("sina".equals(channel) && !isSinaInstalled) {
            ToastUtils.show(context.getString(R.string.sns_need_install_weibo));
            ShareHelper.finishActivity(context);
            return true;
        }
        shareDirectly(context, params, channel);
        return hasItem;
    }

    // 直接分享
    private void shareDirectly(Context context, ShareParams params, String channel) {
        //通过配置的分享平台来识别当前的平台
        AbsSharePlatform sharePlatform = ShareModelFactory.create(context, params, channel);
        //未找到对应平台
        if (sharePlatform == null) {
            // The host is finished in both branches, whether or not a platform matched the
            // channel.
            ShareHelper.finishActivity(context);
        } else {
            sharePlatform.share(context, params);
            ShareHelper.finishActivity(context);
        }
    }

    @Override
    public void shareToChannel(final Context context, ShareParams params, final String channel) {
        // Set before anything else so that a later openPanel neither reports code 4 nor clears the
        // result listeners.
        itemClicked = true;
        //判别网络
        if (NetworkUtils.getNetworkType(context) == NetworkType.OFF) {
            ToastUtils.show(context.getString(R.string.sns_net_error));
            // The controller is stopped in both branches so the panel closes even when offline.
            dialog.stop();
        } else {
            shareDirectly(context, params, channel);
            dialog.stop();
            //点击分享
            notifyItemClick(channel);
        }
    }

    /**
     * 分享控件回调
     */
    private void notifyItemClick(String channel) {
        // The item click listener fires at most once; it is cleared right after use.
        ShareResultTransfer transfer = ShareResultTransfer.getInstance();
        if (transfer.getItemClickListener() != null) {
            transfer.getItemClickListener().onShareItemClick(channel);
            ShareResultTransfer.getInstance().setShareItemClickListener(null);
        }
    }

    @Override
    public void shareFromContext(Context context, ShareParams params) {
        // 记录分享成功，在onDismiss时如果没有回掉结果就回调
        shareSucceeded = true;
        // Code 2 reports success.
        ShareHelper.notifyResult(params, 2);
        dialog.stop();
        ShareHelper.finishActivity(context);
    }

    @Override
    public void openPanel(Context context, ShareParams params) {
        //只有在分享面板取消之后并且shareCancelled、shareSucceeded和itemClicked都没有执行过才执行
        if (!shareCancelled && !shareSucceeded && !itemClicked) {
            // Code 4 is the fallback result when the panel closes with no other outcome.
            ShareHelper.notifyResult(params, 4);
            ShareHelper.finishActivity(context);
        }
        ShareHelper.setDismissOnShare(false);
        // cleanup must run before the flags are reset because it reads itemClicked.
        cleanup();
        // 恢复标识
        shareSucceeded = false;
        shareCancelled = false;
        itemClicked = false;
    }

    /**
     * 清除回掉
     */
    private void cleanup() {
        ShareResultTransfer transfer = ShareResultTransfer.getInstance();
        if (transfer.getDismissListener() != null) {
            transfer.getDismissListener().onDismiss();
            transfer.setDimissListener(null);
        }
        // After an item click the result and item listeners are kept, so a result that arrives
        // later can still be delivered.
        if (!itemClicked) {
            transfer.setShareResultListener(null);
            transfer.setShareItemClickListener(null);
        }
    }

    @Override
    public void shareDirect(Context context, ShareParams params) {
        // 记录用户取消分享，在onDismiss时如果没有回掉结果就回调
        shareCancelled = true;
        // Code 3 is sent here and shareCancelled is recorded.
        ShareHelper.notifyResult(params, 3);
        ShareHelper.finishActivity(context);
    }

    @Override
    public void init(Context context) {
        // Only finishes the host, and only when finishOnShare is set.
        ShareHelper.finishActivity(context);
    }

    @Override
    public List<String> getSupportedChannels(Context context) {
        List<String> supportedChannels = new ArrayList<>();
        boolean isQQInstalled = isQQInstalled(context);
        boolean isSinaInstalled = isSinaInstalled(context);
        // Input order is kept and unknown names are dropped. WeChat entries pass without an
        // install check, while QQ, QQ Zone and Weibo need the app. For example, [paopao, wechat,
        // qq, sina] with QQ installed and no Weibo gives [paopao, wechat, qq].
        for (String channel : channels) {
            switch (channel) {
                case "paopao":
                    supportedChannels.add("paopao");
                    break;
                case "wechat":
                    supportedChannels.add("wechat");
                    break;
                case "wechat_pyq":
                    supportedChannels.add("wechat_pyq");
                    break;
                case "qq":
                    if (isQQInstalled) {
                        supportedChannels.add("qq");
                    }
                    break;
                case "qqzone":
                    if (isQQInstalled) {
                        supportedChannels.add("qqzone");
                    }
                    break;
                case "sina":
                    if (isSinaInstalled) {
                        supportedChannels.add("sina");
                    }
                    break;
                case "copylink":
                    supportedChannels.add("copylink");
                    break;

                default:
                    break;
            }
        }
        return supportedChannels;
    }

    /**
     * 判断新浪微博是否安装
     */
    private boolean isSinaInstalled(Context context) {
        return ShareUtils.isSinaInstalled(context);
    }

    /**
     * 判断QQ是否安装
     */
    private boolean isQQInstalled(Context context) {
        return ShareUtils.isQQInstalled(context);
    }

    /**
     * 设置分享的平台
     */
    private void addChannels(String... ids) {
        // Creates the list if doShare has not set one yet.
        if (channels == null) channels = new ArrayList<>();
        channels.addAll(Arrays.asList(ids));
    }

    /**
     * 根据不同类型的分享进行不同参数的校验
     */
    private boolean isInvalid(ShareParams params) {
        return !validateParams(params);
    }

    private boolean validateParams(ShareParams params) {
        // video and webpage need a url starting with http and an image URL accepted by
        // isNetworkUrl. image and gif need an existing local file, and any other type passes. The
        // http test is case-sensitive and ignores surrounding whitespace.
        if ("video".equals(params.getShareType())
                || "webpage".equals(params.getShareType())) {
            if (TextUtils.isEmpty(params.getUrl())) {
                errorMessage = "视频或网页分享，url字段不能为空";
                return false;
            } else if (!params.getUrl().trim().startsWith("http")) {
                errorMessage = "传入的url字段必须为网络地址";
                return false;
            } else if (!ShareUtils.isNetworkUrl(params.getImgUrl())) {
                errorMessage = "视频或网页分享，bitmapUrl字段必须为网络地址";
                return false;
            }
        } else if ("image".equals(params.getShareType())) {
            if (!checkFilePath(params.getImgUrl(), "截图分享", "imgUrl")) {
                return false;
            }
        } else if ("gif".equals(params.getShareType())) {
            if (!checkFilePath(params.getImgUrl(), "截GIF分享", "imgUrl")) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查分享的参数是否合法
     */
    private boolean checkFilePath(String filePath, String typeName, String paramName) {
        // Checks run in order: empty, then network address, then file existence. The message is
        // typeName, then paramName, then the reason; for example, a missing screenshot file gives
        // "截图分享imgUrl地址找不到文件".
        if (TextUtils.isEmpty(filePath)) {
            errorMessage = typeName + paramName + "字段不能为空";
        } else if (filePath.trim().startsWith("http")) {
            errorMessage = typeName + paramName + "地址必须为本地地址，不能为网络地址";
        } else if (!ShareUtils.fileExists(filePath)) {
            errorMessage = typeName + paramName + "地址找不到文件";
        } else {
            return true;
        }
        return false;
    }
}
