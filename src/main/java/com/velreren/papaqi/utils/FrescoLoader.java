/*
 * Wraps Fresco's image pipeline to show images in DraweeViews and to fetch decoded bitmaps ahead
 * of display. The loadImage overloads all lead to one method that tags the view with its URL,
 * builds a request and attaches a controller. On failure it evicts the cached entry and, 300 ms
 * later on the main thread, retries once if the view's tag still equals the URL. The view is held
 * through a WeakReference, and its tag is the shared state that tells each listener whether the
 * view still wants this URL. preloadImage decodes an image into memory and reports a static bitmap
 * or a failure through PreloadCallback on a two-thread pool.
 */
package com.velreren.papaqi.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FrescoLoader {
    /**
     * preloadImage delivers its subscriber callbacks on this pool, so PreloadCallback methods run
     * on one of these two threads rather than on the main thread.
     */
    private static final ExecutorService PRELOAD_EXECUTOR = Executors.newFixedThreadPool(2);

     public static void setResImage(DraweeView draweeView,int res){
        if(draweeView != null){
            ImageRequest request =
                ImageRequestBuilder
                    .newBuilderWithSource(
                        Uri.parse("res://" + draweeView.getContext().getClass().getPackage().getName() + "/" + res))
                    .setResizeOptions(new ResizeOptions(4096, 4096)).build();

            draweeView.setController(
                Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .build());
        }
    }

    public static void loadImage(final DraweeView draweeView, final String url){
        loadImage(draweeView,url,false);
    }

    /**
     * Same as loadImage except that autoplay is on, so an animated image starts playing once it is
     * set.
     */
    public static void loadAnimatedImage(final DraweeView draweeView, final String url){
        loadImage(draweeView,url,true);
    }

    public static void loadImage(final DraweeView draweeView, final String url,boolean autoplay){
        loadImage(draweeView,url,autoplay,null,null);
    }

    /**
     * Returns without any callback when url or view is null. The postprocessor, when given, is
     * applied to both the first attempt and the retry. fanalimage gets onFinalImageSet from either
     * attempt, but onFailure only from the retry.
     */
    public static void loadImage(final DraweeView draweeView, final String url,boolean autoplay,final ControllerListener fanalimage,Postprocessor postprocessor) {
        if (url == null || draweeView == null) {
            return;
        }
        // The tag records which URL the view currently wants. Failure handling compares against
        // it, so a view that was since asked for another URL is not reloaded with a stale one.
        draweeView.setTag(url);
        // Held weakly so that the listeners and the delayed retry do not keep a detached view
        // alive; every later access goes through the helpers below, which tolerate a cleared
        // reference.
        final WeakReference<DraweeView> draweeViewWr = new WeakReference<>(draweeView);

        AppLogger.logDebug("loadFrescoImg  url " + url);

        BaseControllerListener baseControllerListener= new BaseControllerListener(){
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                notifyFinalImageSet(id, (ImageInfo)imageInfo, animatable);
            }

            // Logs the size when imageInfo is present, then forwards to the caller's listener.
            public void notifyFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                AppLogger.logDebug("onFinalImageSet  url " + url);
                if(imageInfo != null) {
                    AppLogger.logDebug("fresco url:" + url + " width:" + imageInfo.getWidth() + " height:" + imageInfo.getHeight());
                }
                if(fanalimage != null){
                    fanalimage.onFinalImageSet(id,imageInfo,anim);
                }
            }


            @Override
            public void onFailure(String id, Throwable throwable) {

                // Retries only while the view still wants this URL; a collected view or a missing
                // tag makes getViewTag return "", which does not match a non-empty url. The first
                // failure is not passed to fanalimage.
                if(url.equals(getViewTag(draweeViewWr))){
                    AppLogger.logDebug("onFailure " + throwable);
                    AppLogger.logDebug("onFailure reload url " + url);
                    // 磁盘和内存清掉url对应的缓存
                    Fresco.getImagePipeline().evictFromCache(Uri.parse(url));
                    if (throwable != null) throwable.printStackTrace();
                    // 300ms后重新加载一次
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again after the delay because the view may have been given
                            // another URL, or collected, during the 300 ms.
                            if(url.equals(getViewTag(draweeViewWr))) {
                                // The retry listener makes no further attempt. On failure it
                                // evicts the entry again, reports to fanalimage, and clears the
                                // tag if it still holds this URL, so the view no longer counts as
                                // wanting it.
                                ControllerListener controllerListener = new BaseControllerListener() {
                                    @Override
                                    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                                        notifyFinalImageSet(id,(ImageInfo) imageInfo , animatable);
                                    }

                                    public void notifyFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                                        if (fanalimage != null) {
                                            fanalimage.onFinalImageSet(id, imageInfo, anim);
                                        }
                                    }

                                    @Override
                                    public void onFailure(String id, Throwable throwable) {
                                        // 磁盘和内存清掉url对应的缓存
                                        Fresco.getImagePipeline().evictFromCache(Uri.parse(url));
                                        AppLogger.logDebug(" ninegrid onFailure second url "+url);
                                        if (fanalimage != null) {
                                            fanalimage.onFailure(id, throwable);
                                        }
                                        if(url.equals(getViewTag(draweeViewWr))){
                                            setViewTag(draweeViewWr, null);
                                        }
                                    }

                                };

                                // Rebuilds the same request as the first attempt, with the same
                                // URI rule, size cap, decode options and postprocessor.
                                ImageRequestBuilder retryBuilder = ImageRequestBuilder
                                        .newBuilderWithSource(url.startsWith("http") ? Uri.parse(url) : Uri.parse("file://" + url))
                                        .setResizeOptions(new ResizeOptions(4096, 4096))
                                        .setImageDecodeOptions(ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).build());
                                if(postprocessor != null){
                                    retryBuilder.setPostprocessor(postprocessor);
                                }
                                ImageRequest imageRequest = retryBuilder.build();
                                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(imageRequest)
                                        .setAutoPlayAnimations(autoplay)
                                        .setControllerListener(controllerListener)
                                        .build();
                                setController(draweeViewWr, controller);
                            }
                        }
                    }, 300);
                }

            }
        };



        ImageRequestBuilder builder = ImageRequestBuilder
                .newBuilderWithSource(url.startsWith("http") ? Uri.parse(url) : Uri.parse("file://" + url))
                .setResizeOptions(new ResizeOptions(4096, 4096))
                .setImageDecodeOptions(ImageDecodeOptions.newBuilder()
                        .setDecodePreviewFrame(true)
                        .build());
        if(postprocessor != null){
            builder.setPostprocessor(postprocessor);
        }
        ImageRequest imageRequest = builder.build();


        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(autoplay)
                .setControllerListener(baseControllerListener)
                .build();
        // Goes through the weak reference, so nothing is set if the view is already gone.
        setController(draweeViewWr, controller);
    }


    /**
     * Returns "" instead of null for a cleared reference or a missing tag, so callers can call
     * url.equals on the result directly. A non-String tag is compared through String.valueOf.
     */
    private static String getViewTag(WeakReference<DraweeView> draweeViewWR) {
        return draweeViewWR != null && draweeViewWR.get() != null && draweeViewWR.get().getTag() != null ?
                String.valueOf(draweeViewWR.get().getTag()) : "";
    }

    /**
     * Does nothing if the view has been collected.
     */
    private static void setViewTag(WeakReference<DraweeView> draweeViewWR, String tag) {
        if (draweeViewWR != null && draweeViewWR.get() != null) {
            draweeViewWR.get().setTag(tag);
        }
    }

    private static void setController(WeakReference<DraweeView> draweeViewWR, DraweeController controller) {
        if (draweeViewWR != null) {
            DraweeView draweeView = draweeViewWR.get();
            if (draweeView != null) {
                draweeView.setController(controller);
            }
        }
    }

    /**
     * Both failure paths in this class pass 0 to onFailure.
     */
    public interface PreloadCallback{
        void onFailure(int progress);
        void onSuccess(Bitmap bitmap, String url);
    }

    /**
     * 预加载，下载并解码成bitmap
     * @param url
     */
    public static void preloadImage(final String url, final PreloadCallback callback){
        // A null or empty URL does nothing, and no callback fires.
        if(!TextUtils.isEmpty(url)){
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url))
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .build();

            // Start time used only to log how long the decode took.
            final long startTime = SystemClock.uptimeMillis();
            AppLogger.logDebug("PPQFrescoImageLoader","preload preLoadImg "+url);

            //会下载并解码图片，存到内存中
            DataSource<CloseableReference<CloseableImage>> dataSource  = imagePipeline.fetchDecodedImage(imageRequest, null);
            // The bitmap handed to onSuccess belongs to imageRef, which is closed once the callback
            // returns; a callback needing it past this call must copy it.
            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                    AppLogger.logDebug("PPQFrescoImageLoader","preload onNewResultImpl ",SystemClock.uptimeMillis() - startTime);
                    // getResult can be null, and that case falls through to onFailure below.
                    CloseableReference<CloseableImage> imageRef = dataSource.getResult();

                    try {
                        if (imageRef != null){

                            CloseableImage image = imageRef.get();

                            // Only static bitmaps count as success; an animated or other image type
                            // reports onFailure just like an empty result.
                            if ((image != null) && (image instanceof CloseableStaticBitmap)) {
                                CloseableStaticBitmap bf = ((CloseableStaticBitmap)image);
                                Bitmap bitmap = bf.getUnderlyingBitmap();
                                if (bitmap != null) {
                                    if(callback != null){
                                        callback.onSuccess(bitmap,url);
                                    }
                                    // The finally block still runs on this return, so the
                                    // reference is closed after onSuccess returns and the failure
                                    // callback below is skipped.
                                    return;
                                }
                            }
                        }
                    } finally {
                        // closeSafely accepts null, so this runs on every path, including an empty
                        // result.
                        CloseableReference.closeSafely(imageRef);
                    }

                    // Reached when the result is null, is not a static bitmap, or has no
                    // underlying bitmap.
                    if(callback != null){
                        callback.onFailure(0);
                    }

                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    // The pipeline reported an error, such as a failed download or decode.
                    AppLogger.logDebug("PPQFrescoImageLoader","preload onFailureImpl ",SystemClock.uptimeMillis() - startTime);
                    if(callback != null){
                        callback.onFailure(0);
                    }
                }                }, PRELOAD_EXECUTOR);
        }
    }

    /**
     * Evicts the file's URI from the memory cache first, so a file rewritten at the same path is
     * decoded again instead of being served from memory; the disk cache is left as it is. An empty
     * path or a null view does nothing.
     */
    public static void loadLocalImage(SimpleDraweeView imageView, String imagePath){
        if(!TextUtils.isEmpty(imagePath) && imageView != null){
            Uri uri = Uri.fromFile(new File(imagePath));
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
            Fresco.getImagePipeline().evictFromMemoryCache(uri);
            DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).build();
            imageView.setController(controller);
        }
    }
}
