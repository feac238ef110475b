/*
 * Adapts the app's ImageFetcher to the share library's ImageLoader, so share covers are fetched as
 * Bitmaps. On success the callback gets the url first and the bitmap second. On error it gets the
 * numeric error code turned into a string. Each result is logged after the callback has run.
 */
package com.velreren.papaqi.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.velreren.papaqi.utils.AppLogger;
import com.velreren.share.delegate.ImageLoader;
import com.velreren.share.image.ImageLoadCallback;

import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.imageloader.ImageFetcher;

/**
 * 分享模块使用的封面图片加载
 *
 */
public class ShareImageLoader implements ImageLoader {
    @Override
    public void loadImage(Context context, String imageUrl, final ImageLoadCallback callback) {
        ImageFetcher.fetch(context, imageUrl, true, new AbstractImageLoader.ImageListener() {
            @Override
            public void onSuccessResponse(Bitmap response, String url) {
                callback.onLoadSuccess(url, response);
                AppLogger.logDebug("ShareNeedImageLoader  onSuccessResponse", url, response);
            }

            @Override
            public void onErrorResponse(int errorCode) {
                callback.onLoadFailed(String.valueOf(errorCode));
                AppLogger.logDebug("ShareNeedImageLoader  onErrorResponse", errorCode);
            }
        });
    }
}
