/*
 * Holds one set of filter choices that FilterThumbnail reads instead of its own setters: the
 * filter, an optional adjuster, either one smart-beauty level or three live-mode levels, and
 * face-slimming settings. Nothing here clamps or checks values. They pass through exactly as set,
 * unlike FilterThumbnail's own setters, which clamp to 0–100.
 */
package com.iqiyi.video.ppq.camcorder;

import com.iqiyi.gpufilter.FilterAdjuster;

/**
 * 滤镜参数描述类
 * 用于传入FilterThumbnail实例中，获取滤镜预览效果
 * 支持滤镜选择、滤镜调整、智能美化、直播模式美颜及美型调整
 *
 */
public class FilterParams {

    private CameraFilter mFilter = CameraFilter.FILTER_PORTRAIT_NORMAL;     //当前滤镜效果
    /**
     * Null by default and handed to the filter manager as it is.
     */
    private FilterAdjuster.Adjuster mAdjuster;                              //当前滤镜调整参数
    /**
     * Selects which levels FilterThumbnail uses. When true, only the beauty level counts and
     * lightening and contrast are derived from it (level 50 gives 40 and 20). When false, the
     * three live levels are used as they are.
     */
    private boolean mIsSmartBeauty = true;
    private int mBeautyLevel = 0;                                           // 传递美颜参数
    private int mLiveMopiLevel = 0;                                         // 直播美型磨皮级别
    private int mLiveLightenLevel = 0;                                      // 直播美型亮度
    private int mLiveContrastLevel = 0;                                     // 直播美型对比度

    /**
     * Slimming level and direction are passed to the filter manager in both beauty modes.
     */
    private int mSlimmingLevel = 0;                                         // 美型：瘦脸程度
    private int mSlimmingDirection = 0;                                     // 美型：瘦脸部位

    public void setIsSmartBeauty(boolean on) {
        mIsSmartBeauty = on;
    }

    public boolean getIsSmartBeauty() {
        return mIsSmartBeauty;
    }

    public void setCameraFilter(CameraFilter filter) {
        mFilter = filter;
    }

    public void setFilterAdjuster(FilterAdjuster.Adjuster adjuster) {
        mAdjuster = adjuster;
    }

    public FilterAdjuster.Adjuster getFilterAdjust() {
        return mAdjuster;
    }

    public CameraFilter getCameraFilter() {
        return mFilter;
    }

    public void setBeautyFilterLevel(int level) {
        mBeautyLevel = level;
    }

    public int getBeautyFilterLevel() {
        return mBeautyLevel;
    }

    public void setLiveMopiLevel(int level) {
        mLiveMopiLevel = level;
    }

    public int getLiveMopiLevel() {
        return mLiveMopiLevel;
    }

    public void setLiveLightenLevel(int level) {
        mLiveLightenLevel = level;
    }

    public int getLiveLightenLevel() {
        return mLiveLightenLevel;
    }

    public void setLiveContrastLevel(int level) {
        mLiveContrastLevel = level;
    }

    public int getLiveContrastLevel() {
        return mLiveContrastLevel;
    }

    public void setSlimmingFaceLevel(int level) {
        mSlimmingLevel = level;
    }

    public int getSlimmingFaceLevel() {
        return mSlimmingLevel;
    }

    public void setSlimmingFaceDirection(int direction) {
        mSlimmingDirection = direction;
    }

    public int getSlimmingFaceDirection() {
        return mSlimmingDirection;
    }

}
