package com.iqiyi.gpufilter;

public class GpuFilterManager {
    private static final String TAG = "GpuFilterManager";
    private static final int GPU_FILTER_VERSION = 1;

    /**
     * Modes are bit flags tested with & in createFilterChainWrapper.
     */
    public static final int FILTER_MODE_DEFAULT          = 0; // 双通道逻辑
    public static final int FILTER_MODE_VIDEOLIVE        = 1; // 直播滤镜
    public static final int FILTER_MODE_VITUALDRESSER    = 2; // 虚拟试妆滤镜，单通道

    private FilterChainWrapperBase mFilterChain = null;

    private FilterAdjuster.Adjuster mAdjusterA = null;
    private FilterAdjuster.Adjuster mAdjusterB = null;

    public GpuFilterManager(String resourcePath, int width, int height, int inputTexture, int mode) {
        // 根据FILTER_MODE 选择合适的filterchain
        mFilterChain = FilterChainWrapperBase
                .createFilterChainWrapper(resourcePath, width, height, inputTexture, mode);
    }

    public void removeFilter(long filter) {
        mFilterChain.removeFilter(filter);
    }

    public void insertFilter(long filter, long targetFilter, long newFilter) {
        mFilterChain.insertFilter(filter, targetFilter, newFilter);
    }

    public void replaceFilter(long oldFilter, long newFilter) {
        mFilterChain.replaceFilter(oldFilter, newFilter);
    }

    public void release(boolean clearCache) {
        mFilterChain.release(clearCache);
    }

    public void addFilter(GpuFilter filter) {
        mFilterChain.addFilter(filter);
    }
    
    public void setFilterAdjuster(FilterAdjuster.Adjuster adjusterA, FilterAdjuster.Adjuster adjusterB) {
        mAdjusterA = adjusterA;
        mAdjusterB = adjusterB;
    }

    public int getFrame(String filterA, String filterB, float percentage,
                        int targetTexture, int softLevel, String lutpng) {
        // The adjusters are passed on every frame, so setFilterAdjuster takes effect on the next
        // getFrame.
        mFilterChain.setFilterAdjuster(mAdjusterA, mAdjusterB);
        return mFilterChain.getFrame(filterA, filterB, percentage, targetTexture, softLevel, lutpng);
    }

    public int getFrame(String filterA, String filterB, float percentage,
                        int targetTexture, int softLevel,int whitenLevel, String lutpng) {
        mFilterChain.setFilterAdjuster(mAdjusterA, mAdjusterB);
        return mFilterChain.getFrame(filterA, filterB, percentage, targetTexture, softLevel,whitenLevel, lutpng);
    }

    public int getInt(String name) {
        return mFilterChain.getInt(name);
    }

    public float getFloat(String name) {
        return mFilterChain.getFloat(name);
    }

    public void setLightenLevel(int lightenLevel) {
        mFilterChain.setLightenLevel(lightenLevel);
    }
    public void setContrastLevel(int constrastLevel) {
        mFilterChain.setContrastLevel(constrastLevel);
    }

    public void setSlimmingFaceLevel(int slimmingFaceLevel) {
        mFilterChain.setSlimmingFaceLevel(slimmingFaceLevel);
    }

    public void setSlimmingFaceDirection(int slimmingFaceDirection) {
        mFilterChain.setSlimmingFaceDirection(slimmingFaceDirection);
    }

    public void setWhitenLut(final String whitenLutPath) {
        mFilterChain.setWhitenLut(whitenLutPath);
    }

    public void setQualityEvaluator(boolean enabled) {
        mFilterChain.setQualityEvaluator(enabled);
    }

    public void switchToBeautyFilter(String effectName) {
        mFilterChain.switchToBeautyFilter(effectName);
    }

    /*
     * filterchain management
     */
    public static native long newfilterchain(String resourcePath);
    public static native void addfilter(long filterChain, long filter);
    public static native void insertfilter(long filterChain, long filter, long now,
                                           long targetFilter);
    public static native void replacefilter(long filterChain, long filter,
                                            long targetFilter);
    public static native void removefilter(long filterChain, long filter);
    public static native void close(long chain, boolean clearCache);
    public static native int getframe(long chain, int outFrame, int width, int height);

    private native void getFilterFrame(String filterId, int outFrame, int width,
      int height, String timelineParam, String jsonparam, float percent, int time);
    
    private native void initFilter();
    private native void releaseFilter();
}
