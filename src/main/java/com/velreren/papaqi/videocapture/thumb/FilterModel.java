/*
 * Keeps the selected filter index for the camera preview and turns slide gestures, taps and direct
 * index picks into calls on the camera view. Construction queues thumbnail rendering on the shared
 * background thread. The thumbnail manager then calls onThumbsCreated on that same thread, which
 * stores the list, sets the ready flag and forwards the list to the optional ThumbsListener.
 * Slides wrap around within filterNames, while thumbnails are built from the separate
 * thumbnailFilterNames list, so the two lists can differ in length.
 */
package com.velreren.papaqi.videocapture.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.iqiyi.video.ppq.camcorder.CameraFilter;
import com.velreren.papaqi.videocapture.preview.CameraContract;
import com.velreren.papaqi.videocapture.preview.SlideGestureHandler;
import com.velreren.papaqi.videocapture.util.Logger;
import com.velreren.papaqi.videocapture.util.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 将过滤器的处理 内聚到Model中去
 */

public class FilterModel implements FilterThumbManager.ThumbCallback, IndexListener, SlideGestureHandler.SlideListener{

    private CameraContract.CameraView listener;
    private FilterThumbManager thumbManager;
    /**
     * prevIndex and nextIndex hold the neighbours computed on the latest slide; currentIndex moves
     * only when a slide completes or an index is selected.
     */
    private int currentIndex = 0, prevIndex = 0, nextIndex = 0;
    // 滤镜缩略图
    private List<Bitmap> thumbs = new ArrayList<>();
    /**
     * Set on the background thread once thumbnails exist, and false until then.
     */
    private boolean thumbsReady = false;
    private List<String> filterNames;
    private List<String> thumbnailFilterNames;
    private Bitmap sourceBitmap;
    // 是否允许循环滑动
    private boolean loopEnabled = true;
    private ThumbsListener thumbCallback;

    public interface ThumbsListener{
        void onThumbsCreated(List<Bitmap> list);
    }

    public FilterModel(Context context, CameraContract.CameraView listener, @NonNull List<CameraFilter> filters,
                       List<String> filterFiles, List<String> thumbnailFilters, Bitmap sourceBitmap,
                       ThumbsListener thumbCallback){
        this.listener = listener;
        this.filterNames = filterFiles;
        this.thumbCallback = thumbCallback;
        this.thumbnailFilterNames = thumbnailFilters;
        this.sourceBitmap = sourceBitmap;
        this.thumbManager = new FilterThumbManager(context, this);

        // Rendering is queued at once, so thumbCallback may be invoked on the background thread
        // even before this constructor returns.
        createThumbsAsync();

    }

    public void createThumbsAsync(){
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                thumbManager.createCommonThumbs(thumbnailFilterNames, sourceBitmap);
            }
        });
    }

    public int getFilterCount(){
        return filterNames.size();
    }

    @Override
    public void onDirectionChanged(SlideGestureHandler.SlideDirection direction) {
        // no-op
    }

    @Override
    public void onSlideProgress(SlideGestureHandler.SlideDirection direction, float progress, boolean isCompleted) {

        // reverse the direction when looping is disabled
        if (!loopEnabled && direction!= SlideGestureHandler.SlideDirection.NONE){
            if (direction == SlideGestureHandler.SlideDirection.TOP) {
                direction = SlideGestureHandler.SlideDirection.BOTTOM;
            } else {
                direction = SlideGestureHandler.SlideDirection.TOP;
            }
        }

        // Example with 5 filters: at index 0 a TOP slide gives prevIndex 4 and, once completed,
        // currentIndex 4; at index 4 a BOTTOM slide gives nextIndex 0.
        switch (direction){
            case NONE:
                // NONE keeps the index and collapses both neighbours onto it.
                nextIndex = prevIndex = currentIndex;
                break;
            case TOP:
                prevIndex = currentIndex==0 ? getFilterCount()-1 : currentIndex-1;
                nextIndex = currentIndex;
                currentIndex = isCompleted ? prevIndex : currentIndex;
                break;
            case BOTTOM:
                nextIndex = currentIndex==getFilterCount()-1 ? 0 : currentIndex+1;
                prevIndex = currentIndex;
                currentIndex = isCompleted ? nextIndex : currentIndex;
                break;
            default:
                break;

        }
        // Called on every progress step, with the index already advanced if the slide completed.
        this.listener.animateSlide(progress, currentIndex, false);
    }

    @Override
    public void onTap(int xPixels, int yPixels) {
        this.listener.onSurfaceChanged(xPixels, yPixels);
    }

    @Override
    public void onIndexSelected(int selectedIndex) {
        // The valid range is 0 to filterNames.size()-1; anything else is logged and ignored, and
        // the index stays unchanged.
        if (selectedIndex<0 || selectedIndex>= filterNames.size()){
            Logger.logDebugWithTag("GLViewFilterModel", "wrong index"); // like out of bound
            return;
        }
        currentIndex = selectedIndex;
        listener.animateSlide(1.0f, selectedIndex,true);
    }

    public List<String> getFilterNames(){
        return filterNames;
    }

    public List<String> getThumbnailNames(){
        // A read-only view over the list passed in, unlike getFilterNames, which returns the list
        // itself.
        return Collections.unmodifiableList(thumbnailFilterNames);
    }

    @Override
    public void onThumbsCreated(List<Bitmap> list) {
        thumbsReady = true;
        // Keeps the manager's own list instance rather than a copy.
        thumbs = list;
        if (thumbCallback != null){
            thumbCallback.onThumbsCreated(thumbs);
        }
    }

    public int getCurrentIndex(){
        return currentIndex;
    }

    public boolean isThumbsReady(){
        return this.thumbsReady;
    }
}
