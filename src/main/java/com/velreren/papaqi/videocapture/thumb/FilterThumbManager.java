/*
 * Builds one thumbnail bitmap per filter name. It reuses a PNG cached in the app files directory
 * when one decodes, and otherwise renders the thumbnail from the source bitmap with a filter
 * renderer and writes the result to that cache. The empty name stands for the unfiltered look and
 * is answered with the source bitmap itself. When the loop ends, the renderer is released and the
 * whole list goes to the callback on the calling thread.
 */
package com.velreren.papaqi.videocapture.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.iqiyi.gpufilter.FilterAdjuster;
import com.iqiyi.video.ppq.camcorder.CameraFilter;
import com.iqiyi.video.ppq.camcorder.FilterThumbnail;
import com.velreren.papaqi.videocapture.util.FileUtils;
import com.velreren.papaqi.videocapture.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜缩略图的生成及缓存的读取
 */

public class FilterThumbManager {
    private static final String TAG = FilterThumbManager.class.getSimpleName();

    private Context context;
    private ThumbCallback callback;
    /**
     * Shared with the callback receiver and not cleared between calls, so each call appends after
     * earlier results.
     */
    private List<Bitmap> thumbs = new ArrayList<>();

    public FilterThumbManager(Context context, ThumbCallback callback){
        this.context = context;
        this.callback = callback;
    }

    public interface ThumbCallback{
        void onThumbsCreated(List<Bitmap> list);
    }

    public void createCommonThumbs(List<String> list, Bitmap bitmap){
        Logger.logDebugWithTag("CameraSDK", "[FilterThumbManager]-createCommonThumbs()-BEGIN");

        context.getResources();
        FilterThumbnail thumbnail = new FilterThumbnail(
                context.getApplicationContext().getFilesDir().getAbsolutePath(),
                192,
                192, null);

        for (String filter : list) {
            Bitmap thumb = getThumbBitmap(filter, bitmap);;
            // Reached on a cache miss (decode returned null), or for the empty name when the
            // source bitmap itself is null.
            if (thumb == null) {
                if (TextUtils.isEmpty(filter)) {
                    thumbnail.setCameraFilterWithAdjuster(CameraFilter.FILTER_PORTRAIT_NORMAL, null);
                } else {
                    thumbnail.setCameraFilterWithAdjuster(
                            CameraFilter.FILTER_PORTRAIT_PS_CAMERARAW,
                            new FilterAdjuster.PsCameraRawFilterAdjuster(
                                    context.getFilesDir().getPath() + filter));
                }
                Logger.logDebugWithTag("CameraSDK", "[FilterThumbManager]-createCommonThumbs()-filter:" + filter + "to start ...");
                thumb  = thumbnail.getThumbnail(bitmap);;
                // Caches the rendered image so later runs decode it instead of rendering it again.
                FileUtils.saveBitmap(thumb, getThumbPath(filter));
                Logger.logDebugWithTag("CameraSDK", "[FilterThumbManager]-createCommonThumbs()-filter:" + filter + "finish");
            }
            thumbs.add(thumb);
        }

        thumbnail.release();
        callback.onThumbsCreated(thumbs);

        Logger.logDebugWithTag("CameraSDK", "[FilterThumbManager]-createCommonThumbs()-FINISH");
    }

    private Bitmap getThumbBitmap(String filter, Bitmap bitmap) {
        return !TextUtils.isEmpty(filter) ? BitmapFactory.decodeFile(getThumbPath(filter)) : bitmap;
    }

    /**
     * Example: filter "/x/warm.ini" maps to <files dir>/thumb_warm.ini. Only the base name is
     * kept, so two filters with the same base name share one cache file.
     */
    private String getThumbPath(String filter) {
        if (TextUtils.isEmpty(filter)) {
            return this.context.getFilesDir().getPath() + "/" + "thumb_normal.png";
        } else {
            File filterFile = new File(filter);
            return this.context.getFilesDir().getPath() + "/" + "thumb_" + filterFile.getName();
        }
    }
}
