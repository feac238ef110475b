package org.velreren.basecore.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 通过 Fresco 的图片管线取得解码后的 Bitmap，结果在主线程回调
 */
public class ImageFetcher {

    /**
     * @param cacheOnDisk false keeps the image out of the disk cache
     */
    public static void fetch(Context context, final String url, boolean cacheOnDisk,
                             final AbstractImageLoader.ImageListener listener) {
        try {
            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
            if (!cacheOnDisk) {
                requestBuilder.disableDiskCache();
            }
            DataSource<CloseableReference<CloseableImage>> source =
                    Fresco.getImagePipeline().fetchDecodedImage(requestBuilder.build(), context);
            source.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    if (bitmap != null) {
                        listener.onSuccessResponse(bitmap.copy(Bitmap.Config.ARGB_8888, false), url);
                    } else {
                        listener.onErrorResponse(-1);
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    listener.onErrorResponse(-1);
                }
            }, UiThreadImmediateExecutorService.getInstance());
        } catch (Exception e) {
            listener.onErrorResponse(-1);
        }
    }
}
