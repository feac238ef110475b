/*
 * Contract for loading an image by URL and reporting through ImageLoadCallback.
 */
package com.velreren.share.delegate;

import android.content.Context;

import com.velreren.share.image.ImageLoadCallback;

/**
 * 图片加载相关
 */
public interface ImageLoader {
    void loadImage(Context context, String url, ImageLoadCallback imageLoadCallback);
}
