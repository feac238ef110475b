/*
 * Routes image loads to the ImageLoader configured through ShareDelegate. Without one, the request
 * is only logged, and the callback is never invoked.
 */
package com.velreren.share.image;

import android.content.Context;

import com.velreren.share.delegate.ShareDelegate;
import com.velreren.share.log.ShareLog;

public class ImageLoaderUtils {
    public static void loadImage(Context context, String url, ImageLoadCallback imageLoadCallback) {
        ShareDelegate shareDelegate = ShareDelegate.getInstance();
        if(shareDelegate != null && shareDelegate.getImageLoader() != null) {
            shareDelegate.getImageLoader().loadImage(context,url,imageLoadCallback);
        } else {
            ShareLog.log("ImageLoaderUtils: ", "ShareDelegate is null or not init IImageLoader");
        }
    }

}
