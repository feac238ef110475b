/*
 * Result callback for ImageLoader requests, keyed by the requested URL.
 */
package com.velreren.share.image;

import android.graphics.Bitmap;

public interface ImageLoadCallback {
    void onLoadSuccess(String url, Bitmap bitmap);

    void onLoadFailed(String url);
}
