/*
 * Static helpers for the filter pipeline: they map CameraFilter values to effect names for the GPU
 * filter manager, compute increasing frame timestamps for FFmpeg, and run a one-off
 * FilterThumbnail on a bitmap. Each getFilteredImage overload builds a FilterThumbnail sized to
 * the input bitmap, with an empty files path and no shared context, renders once and releases it.
 * Each call therefore creates and destroys its own EGL context on the calling thread.
 */
package com.iqiyi.video.ppq.camcorder;

import android.graphics.Bitmap;

/**
 * 滤镜工具类
 *
 */
public class FilterUtil {

    private static long lastPts = 0;

    /**
     * 根据高层定义的滤镜常量返回Gpufilter中对应滤镜名称
     *
     * @param filter 以CameraFilter枚举类型定义的滤镜名称
     *
     * @return String类型的滤镜名称
     */
    public static String getFilterName(CameraFilter filter) {

        String name = null;

        // A null filter throws NullPointerException at the switch. A constant with no case here
        // returns null.
        switch (filter) {
            case FILTER_PORTRAIT_NORMAL:
                name = "ImagePortraitNormalEffect";
                break;
            case FILTER_PORTRAIT_COOL:
                name = "ImagePortraitCoolEffect";
                break;
            case FILTER_PORTRAIT_JAPAN:
                name = "ImagePortraitJapanEffect";
                break;
            case FILTER_PORTRAIT_LIGHT:
                name = "ImagePortraitLightEffect";
                break;
            case FILTER_PORTRAIT_SWEET:
                name = "ImagePortraitSweetEffect";
                break;
            case FILTER_PORTRAIT_WHITEN:
                name = "ImagePortraitWhitenEffect";
                break;
            case FILTER_PORTRAIT_BEAUTY:
                name = "ImagePortraitBeautyEffect";
                break;
            case FILTER_PORTRAIT_FILM:
                name = "ImagePortraitFilmEffect";
                break;
            case FILTER_PORTRAIT_LOMO:
                name = "ImagePortraitLomoEffect";
                break;
            case FILTER_PORTRAIT_CLASSIC_LOMO:
                name = "ImagePortraitClassicLomoEffect";
                break;
            case FILTER_PORTRAIT_80S:
                name = "ImagePortrait80sEffect";
                break;
            case FILTER_PORTRAIT_NATURE:
                name = "ImagePortraitNatureEffect";
                break;
            case FILTER_PORTRAIT_LIGHT_71: // 人像-7-1-阳光
                name = "ImagePortraitLight7_1Effect";
                break;
            case FILTER_PORTRAIT_71_01:  // 人像-7-1-01
                name = "ImagePortrait7_1__01Effect";
                break;
            case FILTER_PORTRAIT_FLEET_TIME:    // 人像-7-1-似水流年
                name = "ImagePortraitFleetTimeEffect";
                break;
            case FILTER_PORTRAIT_FRESH_71: // 人像-7-1-青藏高原
                name = "ImagePortraitFresh7_1Effect";
                break;
            case FILTER_PORTRAIT_SWEET_71: // 人像-7-1-草莓
                name = "ImagePortraitSweet7_1Effect";
                break;
            case FILTER_PORTRAIT_BEAUTY_71: // 人像-7-1-心动
                name = "ImagePortraitBeauty7_1Effect";
                break;
            case FILTER_PORTRAIT_JAPAN_71: // 人像-7-1-横滨
                name = "ImagePortraitJapan7_1Effect";
                break;
            case FILTER_PORTRAIT_BLACK_WHITE_71: // 人像-7-1-CEO
                name = "ImagePortraitCEO7_1Effect";
                break;
            case FILTER_PORTRAIT_DEFAULT_COLOR: // default color
                name = "ImageDefaultColorEffect";
                break;
            /**
             * 人像-新增滤镜
             */
            case FILTER_PORTRAIT_MENGPAI_VALENCIA: // 人像-梦派-瓦伦西亚
                name = "ImageMengpaiValenciaEffect";
                break;
            case FILTER_PORTRAIT_HOPE_FOR_FLOWER: // 人像-花季
                name = "ImageHopeForFlowersEffect";
                break;
            case FILTER_PORTRAIT_SOFT_LIGHT: // 人像-依人
                name = "ImageSoftLightEffect";
                break;
            case FILTER_PORTRAIT_PS_CAMERARAW: // 人像-CameraRaw
                name = "ImagePsCameraRawEffect";
                break;
            case FILTER_PORTRAIT_ACV_CURVE: // 人像-禅意
                name = "ImageAcvCurveEffect";
                break;
        }

        return name;
    }

    /**
     * 计算FFMPEG需要的pts
     *
     * @param pts 时间戳（毫秒）
     * @param lastPts2 上一个pts
     * @param fps 帧率
     * @return long
     */
    public static long getFfmpegPts(long pts, long lastPts2, int fps){

        // Converts milliseconds to a frame index using a whole-millisecond frame duration. When
        // that index would not advance past lastPts2, it returns lastPts2 + 1 instead, so results
        // strictly increase. At 30 fps the duration is 33 ms: pts 100 gives 3, and with lastPts2 =
        // 3 it returns 4. An fps of 0 or above 1000 makes the divisor 0 and throws
        // ArithmeticException.
        return lastPts2 >= (pts / (1000 / fps)) ? lastPts2 + 1 : (pts / (1000 / fps));
    }

    /**
     * 对图片使用指定滤镜进行处理
     *
     * @param bitmap 原始图片
     * @param type 滤镜类型
     * @param level 美颜强度， 0 ~ 100
     *
     * @return 滤镜作用后的图片
     */
    public static Bitmap getFilteredImage(Bitmap bitmap, CameraFilter type, int level) {

        // Smart beauty mode: level is clamped to 0–100, and getThumbnail derives lightening and
        // contrast from it.
        FilterThumbnail filterThumbnail = new FilterThumbnail("", bitmap.getWidth(), bitmap.getHeight(), null);
        filterThumbnail.setCameraFilter(type);
        filterThumbnail.setBeautyFilterLevel(level);
        Bitmap result = filterThumbnail.getThumbnail(bitmap);
        filterThumbnail.release();

        return result;
    }

    /**
     * 对图片使用指定滤镜进行处理
     *
     * @param bitmap 原始图片
     * @param type 滤镜类型
     * @param level 磨皮强度， 0 ~ 100
     * @param lightenLevel 亮度， 0 ~ 100
     * @param contrastLevel 对比度， 0 ~ 100
     *
     * @return 滤镜作用后的图片
     */
    public static Bitmap getFilteredImage(Bitmap bitmap, CameraFilter type, int level,
                                   int lightenLevel, int contrastLevel) {

        FilterThumbnail filterThumbnail = new FilterThumbnail("", bitmap.getWidth(), bitmap.getHeight(), null);
        filterThumbnail.setCameraFilter(type);
        // The live setters switch the thumbnail to live mode, so these three levels are used
        // directly, each clamped to 0–100.
        filterThumbnail.setLiveMopiLevel(level);
        filterThumbnail.setLiveLightenLevel(lightenLevel);
        filterThumbnail.setLiveContrastLevel(contrastLevel);
        Bitmap result = filterThumbnail.getThumbnail(bitmap);
        filterThumbnail.release();

        return result;
    }

    /**
     * 对图片使用滤镜参数进行处理
     *
     * @param bitmap 原始图片
     * @param filterParams 滤镜参数
     *
     * @return 滤镜作用后的图片
     */
    public static Bitmap getFilteredImage(Bitmap bitmap, FilterParams filterParams) {

        FilterThumbnail filterThumbnail = new FilterThumbnail("", bitmap.getWidth(), bitmap.getHeight(), null);
        // Every setting comes from filterParams, unclamped and including slimming; the thumbnail's
        // own setters are not used.
        filterThumbnail.setFilterParams(filterParams);
        Bitmap result = filterThumbnail.getThumbnail(bitmap);
        filterThumbnail.release();

        return result;
    }
}
