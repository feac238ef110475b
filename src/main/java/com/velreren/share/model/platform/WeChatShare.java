/*
 * Shares video, webpage, text, image and GIF content to WeChat chats or Moments through the WeChat
 * open SDK. checkArgs validates the params for each share type and, for web and video, writes a
 * per-channel URL, title and description back into ShareParams, which shareWebpage and shareVideo
 * later read. doShare runs startShare, which calls share. share builds wxApi, checks that the
 * client is installed and new enough, then hands off by share type to a builder that fills a
 * WXMediaMessage and ends in sendRequest. Web and video thumbnails arrive through an image-load
 * callback; image and GIF thumbnails are produced before sending, and failures report "failed"
 * through ShareResultTransfer.
 */
package com.velreren.share.model.platform;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.velreren.share.R;
import com.velreren.share.config.ShareAppConfig;
import com.velreren.share.config.ShareDefaults;
import com.velreren.share.helper.ShareHelper;
import com.velreren.share.toast.ToastUtils;
import com.velreren.share.image.ImageLoadCallback;
import com.velreren.share.image.ImageLoaderUtils;
import com.velreren.share.utils.ShareUtils;
import com.velreren.share.log.ShareLog;
import com.velreren.share.model.ShareResultTransfer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.velreren.share.bean.ShareParams;

public class WeChatShare extends AbsSharePlatform {
    private Context context;
    /**
     * Rebuilt on every share call by initWeChatApi; isWeChatInstalled, isWeChatSupportApi and
     * sendRequest dereference it, so they only work after initWeChatApi has run.
     */
    private IWXAPI wxApi;

    @Override
    protected void doShare(Context context, ShareParams params) {
        this.context = context;
        startShare(context, params);
    }

    @Override
    protected boolean checkArgs(Context context, ShareParams params) {
        boolean isValid = false;
        String shareType = params.getShareType();
        // A share type other than the five listed leaves isValid false, and a null share type
        // throws NullPointerException from the string switch.
        switch (shareType) {
            // Video and webpage share one preparation step because both need a link, a thumbnail
            // URL and channel texts.
            case "video":
            case "webpage":
                isValid = prepareWebShare(context, params);
                break;
            case "text":
                isValid = prepareTextShare(context, params);
                break;
            // Image and GIF only validate the image URL and set no channel fields, since their
            // builders read getImgUrl directly.
            case "image":
                isValid = isImageUrlValid(params.getImgUrl());
                break;
            case "gif":
                isValid = isImageUrlValid(params.getImgUrl());
                break;
        }
        return isValid;
    }

    /**
     * 准备分享文本
     */
    private boolean prepareTextShare(Context context, ShareParams params) {
        // The text path always passes; the chosen title becomes the channel title, which share
        // later sends as the text body.
        params.setChannelTitle(pickWeChatTitle(context, params));
        return true;
    }

    /**
     * 微信分享时，组装标题
     */
    private String pickWeChatTitle(Context context, ShareParams params) {
        // "wechat" prefers getWeChatTitle and "wechat_pyq" prefers getWeChatPYQTitle when
        // non-empty; any other channel keeps the general title. A 1500-character title is cut to
        // its first 1024 characters, and a null or empty result becomes a single space.
        String title = params.getTitle();
        if ("wechat".equals(params.getChannel()) && !TextUtils.isEmpty(params.getWeChatTitle())) {
            title = params.getWeChatTitle();
        } else if ("wechat_pyq".equals(params.getChannel()) && !TextUtils.isEmpty(params.getWeChatPYQTitle())) {
            title = params.getWeChatPYQTitle();
        }
        if (!TextUtils.isEmpty(title) && title.length() > 1024) {
            title = title.substring(0, 1024);
        }
        return TextUtils.isEmpty(title) ? " " : title;
    }

    /**
     * 图片分享参数校验
     */
    private boolean isImageUrlValid(String url) {
        // The whole check is delegated to ShareUtils.isValidUrl.
        boolean result = false;
        if (ShareUtils.isValidUrl(url)) {
            result = true;
        }
        return result;
    }

    /**
     * 准备网页/视频分享
     */
    private boolean prepareWebShare(Context context, ShareParams params) {
        boolean result = false;
        String url = params.getUrl();
        String imageUrl = params.getImgUrl();
        // Needs a non-empty link and an image URL accepted by ShareUtils.isValidImageUrl; if
        // either fails, nothing is written into params and the check returns false.
        if (!TextUtils.isEmpty(url) && ShareUtils.isValidImageUrl(imageUrl)) {
            params.setChannelUrl(buildChannelUrl(params));
            params.setChannelTitle(buildChannelTitle(context, params));
            params.setChannelDes(buildChannelDescription(context, params));
            result = true;
        }
        return result;
    }

    /**
     * 组装网页/视频链接
     */
    private String buildChannelUrl(ShareParams params) {
        String result = params.getUrl();
        // Only the two WeChat channels get a social_platform tag, joined by
        // ShareUtils.appendQuery; other channels keep the URL unchanged, and a null channel throws
        // NullPointerException from the switch.
        switch (params.getChannel()) {
            case "wechat":
                result = ShareUtils.appendQuery(result, "&social_platform=wechat_friend");
                break;
            case "wechat_pyq":
                result = ShareUtils.appendQuery(result, "&social_platform=wechat_circle");
                break;
        }
        return result;
    }

    /**
     * 组装网页/视频标题
     */
    private String buildChannelTitle(Context context, ShareParams params) {
        // Same per-channel override as pickWeChatTitle but with a 512-character cap: a
        // 600-character title keeps its first 512, and a blank title becomes a single space.
        String title = params.getTitle();
        if ("wechat".equals(params.getChannel()) && !TextUtils.isEmpty(params.getWeChatTitle())) {
            title = params.getWeChatTitle();
        } else if ("wechat_pyq".equals(params.getChannel()) && !TextUtils.isEmpty(params.getWeChatPYQTitle())) {
            title = params.getWeChatPYQTitle();
        }
        if (TextUtils.isEmpty(title)) {
            title = " ";
        } else if (title.length() > 512) {
            title = title.substring(0, 512);
        }
        return title;
    }

    /**
     * 组装网页/视频描述
     */
    private String buildChannelDescription(Context context, ShareParams params) {
        // Only the "wechat" channel has a description override, so Moments always uses the general
        // description; the cap is 1024 characters and blank becomes a single space.
        String weChatDes = params.getDescription();
        if ("wechat".equals(params.getChannel()) && !TextUtils.isEmpty(params.getWeChatDes())) {
            weChatDes = params.getWeChatDes();
        }
        if (TextUtils.isEmpty(weChatDes)) {
            weChatDes = " ";
        } else if (weChatDes.length() > 1024) {
            weChatDes = weChatDes.substring(0, 1024);
        }
        return weChatDes;
    }


    /**
     * 开始微信分享
     */
    private void startShare(final Context context, final ShareParams params) {
        // The params are stored in the static ShareHelper.currentParams before share runs.
        ShareHelper.currentParams = params;
        // The dismiss listener finishes the hosting activity through ShareHelper; share calls it
        // on every path where the context is non-null.
        share(context, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ShareHelper.finishActivity(context);
            }
        }, params);
    }

    private void initWeChatApi(Context context) {
        // The third argument is false, and the same configured app id is used for both creation
        // and registration.
        wxApi = WXAPIFactory.createWXAPI(context, ShareAppConfig.wechatAppId, false);
        wxApi.registerApp(ShareAppConfig.wechatAppId);
    }

    /**
     * 微信分享入口
     */
    public void share(final Context context, DialogInterface.OnDismissListener l, ShareParams params) {
        // A null context is reported as failed without touching the SDK.
        if (context == null) {
            doDismiss(l);
            ShareResultTransfer.getInstance().notifyResult("failed");
            return;
        }

        // Has to come before the install and support checks, because both query wxApi.
        initWeChatApi(context);
        // A missing or too-old client gets a toast, a dismiss and a "failed" result, and nothing
        // is sent.
        if (!isWeChatInstalled(context)) {
            ToastUtils.show(context.getString(R.string.weixin_dialog_msg_no_weixin_app));
            doDismiss(l);
            ShareResultTransfer.getInstance().notifyResult("failed");
            return;
        } else if (!isWeChatSupportApi(context)) {
            ToastUtils.show(context.getString(R.string.weixin_dialog_msg_weixin_not_support));
            doDismiss(l);
            ShareResultTransfer.getInstance().notifyResult("failed");
            return;
        }

        // The params reach ShareResultTransfer only after both client checks pass.
        ShareResultTransfer.getInstance().setShareParams(params);

        // An unmatched share type sends nothing but still falls through to the dismiss below.
        switch (params.getShareType()) {
            case "video":
                shareVideo(context, params);
                break;
            case "webpage":
                shareWebpage(context, params);
                break;
            case "text":
                // Text goes to Moments only when the channel is exactly "wechat_pyq"; every other
                // channel goes to a chat.
                shareText(context, params.getChannelTitle(), "wechat_pyq".equals(params.getChannel()));
                break;
            case "image":
                shareImage(context, params);
                break;
            case "gif":
                shareGif(context, params);
                break;
        }
        // Runs right after dispatch, so for webpage and video it can fire before the thumbnail
        // callback has sent the request.
        doDismiss(l);
    }

    private void doDismiss(DialogInterface.OnDismissListener l) {
        if (l != null) {
            // The listener receives a null dialog, so its handler must not use that argument.
            l.onDismiss(null);
        }
    }

    private void shareImage(Context context, ShareParams params) {
        String wxImgUrl = params.getImgUrl();
        WXImageObject imgObj = new WXImageObject();
        // The image URL string is passed to the SDK unchanged as the image path.
        imgObj.imagePath = wxImgUrl;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // 在单线程池中生成缩略图
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        UrlThumbTask task = new UrlThumbTask(wxImgUrl);
        // A fresh single-thread executor is made per call; shutdown right after submit lets the
        // queued task finish before its thread exits.
        FutureTask<byte[]> futureTask = new FutureTask<>(task);
        singleThreadExecutor.submit(futureTask);
        singleThreadExecutor.shutdown();

        try {
            // get blocks the calling thread until the thumbnail bytes are ready; any exception,
            // including interruption, falls back to a thumbnail built from the default logo with
            // no bitmap.
            msg.thumbData = futureTask.get();
        } catch (Exception e) {
            e.printStackTrace();
            msg.thumbData = ShareUtils.buildThumb(context, ShareDefaults.defaultLogo, null, 32.0, true);
        }
        ShareLog.log("ShareWeiXin---> ", "thumbData size is (max is 32768):" + msg.thumbData.length);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("img");
        req.message = msg;
        // Any channel other than "wechat", including an unknown one, goes to Moments; this differs
        // from shareText, which sends unknown channels to a chat.
        req.scene = "wechat".equals(params.getChannel()) ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        sendRequest(context, req, "image");
    }

    private void shareGif(Context context, ShareParams params) {
        // The emoji path comes from getImgUrl, the URL that checkArgs validated for gif.
        String gifUrl = params.getImgUrl();
        WXEmojiObject gifObj = new WXEmojiObject();
        // The GIF URL is passed as the emoji path; the thumbnail is built separately from the same
        // URL.
        gifObj.emojiPath = gifUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = gifObj;

        // 设置缩略图
        Bitmap bm = ShareUtils.loadBitmap(gifUrl, 150.0F, 150.0F);

        // The bitmap is loaded at 150 by 150 on the calling thread, then handed to buildThumb
        // together with the default logo.
        msg.thumbData = ShareUtils.buildThumb(context, ShareDefaults.defaultLogo, bm, 32.0, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "Gif" followed by the current milliseconds, from createTransaction.
        req.transaction = createTransaction("Gif");
        req.message = msg;
        req.scene = "wechat".equals(params.getChannel()) ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        sendRequest(context, req, "gif");
    }


    private void shareText(Context context, String text, boolean isSharePYQ) {
        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The same text fills both the text object and the message description.
        msg.description = text;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A plain millisecond transaction is used here rather than createTransaction, so it has no
        // type prefix.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = isSharePYQ ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        req.toBundle(new Bundle());
        sendRequest(context, req, "text");
    }

    /**
     * 检查是否安装了微信客户端
     */
    private boolean isWeChatInstalled(Context context) {
        boolean sign = false;
        try {
            if (context != null) {
                // An exception from the SDK is swallowed and reads as not installed, so share
                // shows the no-client toast.
                sign = wxApi.isWXAppInstalled();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * 检查微信客户端是否支持API
     */
    private boolean isWeChatSupportApi(Context context) {
        boolean sign = false;
        try {
            if (context != null) {
                int wechatSupportNumber = wxApi.getWXAppSupportAPI();
                // Below this fixed minimum, or on any SDK exception, share shows the not-supported
                // toast and stops.
                if (wechatSupportNumber >= 553779201) {
                    sign = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * 子线程中获取缩略图
     */
    private static class BitmapThumbTask implements Callable<byte[]> {
        /**
         * Compressed on the executor thread to a 150 by 150 thumbnail, with the 32.0 limit passed
         * to ShareUtils.compressBitmap.
         */
        private Bitmap bitmap;

        @Override
        public byte[] call() {
            return compressBitmap();
        }

        public BitmapThumbTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public byte[] compressBitmap() {
            return ShareUtils.compressBitmap(bitmap, 150d, 150d, 32.0);
        }
    }

    /**
     * 子线程中获取缩略图
     */
    private static class UrlThumbTask implements Callable<byte[]> {
        private String url;

        @Override
        public byte[] call() {
            return downloadThumb();
        }

        public UrlThumbTask(String url) {
            this.url = url;
        }

        public byte[] downloadThumb() {
            // Downloads and compresses in one ShareUtils call, with the same 150 by 150 size and
            // 32.0 limit as BitmapThumbTask.
            return ShareUtils.loadThumbBytes(url, 150.0F, 150.0F, 32.0);
        }
    }

    @SuppressLint("ResourceType")
    private void onImagePrepared(WXMediaMessage msg, final Bitmap bitmap, Context context, ShareParams params, String id) {
        // If any input is null, the method only logs: no request is sent and no failure is
        // reported.
        if (msg == null || bitmap == null || context == null || params == null) {
            ShareLog.log("ShareWeiXin---> ", "Param are not correct in onShareImagePrepared.");
            return;
        }
        // 在单线程池中生成缩略图
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        BitmapThumbTask task = new BitmapThumbTask(bitmap);
        FutureTask<byte[]> futureTask = new FutureTask<>(task);
        // This repeats the executor-and-blocking-get pattern of shareImage on whichever thread
        // invoked the image-load callback.
        singleThreadExecutor.submit(futureTask);
        singleThreadExecutor.shutdown();

        try {
            msg.thumbData = futureTask.get();
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback passes the already loaded bitmap along with the default logo, unlike
            // shareImage, which passes null.
            msg.thumbData = ShareUtils.buildThumb(context, ShareDefaults.defaultLogo, bitmap, 32.0, true);
        }


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction(id);
        req.message = msg;
        req.scene = "wechat".equals(params.getChannel()) ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        req.toBundle(new Bundle());
        // The id serves both as the transaction prefix, such as "webpage" followed by
        // milliseconds, and as the log label.
        sendRequest(context, req, id);
    }

    private void sendRequest(final Context context, SendMessageToWX.Req req, String id) {
        // Only sendReq's return value is checked; a false return logs, reports "failed" and shows
        // the share-failed toast.
        boolean sendRet = wxApi.sendReq(req);
        if (sendRet) {
            ShareLog.log("ShareWeiXin---> ", "send to weixin successful : " + id);
        } else {
            ShareLog.log("ShareWeiXin---> ", "send to weixin failed " + id);
            ShareResultTransfer.getInstance().notifyResult("failed");
            ToastUtils.show(context.getResources().getString(R.string.sns_share_fail));
        }
    }

    public static String createTransaction(String type) {
        // With "img" this gives "img" followed by the current milliseconds; with null it gives the
        // milliseconds alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    public void shareWebpage(Context context, ShareParams params) {
        // A null context returns silently, with no failure reported.
        if (context == null) {
            return;
        }
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpageObject = new WXWebpageObject();
        // Reads the channel URL written by prepareWebShare, so it relies on checkArgs having run
        // on the same params.
        webpageObject.webpageUrl = params.getChannelUrl();
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        final WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = params.getChannelTitle();
        msg.description = params.getChannelDes();
        shareWithThumb(context, msg, params, "webpage");
    }

    public void shareVideo(Context context, ShareParams params) {
        if (context == null) {
            return;
        }
        WXVideoObject videoObject = new WXVideoObject();
        // As in shareWebpage, the video URL is the channel URL that checkArgs wrote into params.
        videoObject.videoUrl = params.getChannelUrl();
        final WXMediaMessage msg = new WXMediaMessage(videoObject);
        msg.title = params.getChannelTitle();
        msg.description = params.getChannelDes();
        shareWithThumb(context, msg, params, "video");
    }


    private void shareWithThumb(final Context context, final WXMediaMessage msg, final ShareParams params, final String id) {
        String imgUrl = params.getImgUrl();
        // 设置缩略图
        if (TextUtils.isEmpty(imgUrl)) {
            onImagePrepared(msg, ShareUtils.drawableToBitmap(context.getResources()
                    .getDrawable(ShareDefaults.defaultLogo)), context, params, id);
        } else {
            ImageLoaderUtils.loadImage(context, imgUrl, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(String imgUrl, Bitmap bitmap) {
                    onImagePrepared(msg, bitmap, context, params, id);
                }

                @Override
                public void onLoadFailed(String imgUrl) {
                    // A failed load still sends the share, using the default logo as the thumbnail
                    // source.
                    onImagePrepared(msg, ShareUtils.drawableToBitmap(context.getResources()
                            .getDrawable(ShareDefaults.defaultLogo)), context, params, id);
                }
            });
        }
    }
}
