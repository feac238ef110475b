package org.velreren.basecore.imageloader;

import android.graphics.Bitmap;

/**
 * 图片加载的回调定义
 */
public abstract class AbstractImageLoader {

    public static abstract class ImageListener {
        public abstract void onSuccessResponse(Bitmap bitmap, String url);

        public abstract void onErrorResponse(int errorCode);
    }
}
