package org.velreren.basecore.imageloader;

import android.graphics.Bitmap;

/** Loading a picture by url (ImageFetcher) for the account pages, with their names for the outcome. */
public class ImageLoader extends AbstractImageLoader {

    /** onSuccessResponse reaches onLoaded, then onBitmapLoaded; onErrorResponse onFailed, then onLoadFailed. */
    public abstract static class ImageListener extends AbstractImageLoader.ImageListener {
        @Override
        public void onSuccessResponse(Bitmap bitmap, String url) {
            onLoaded(bitmap, url);
        }

        @Override
        public void onErrorResponse(int errorCode) {
            onFailed(errorCode);
        }

        public void onLoaded(Bitmap bitmap, String url) {
            onBitmapLoaded(bitmap, url);
        }

        public void onBitmapLoaded(Bitmap bitmap, String url) {
        }

        public void onFailed(int errorCode) {
            onLoadFailed(errorCode);
        }

        public void onLoadFailed(int errorCode) {
        }
    }
}
