package com.iqiyi.gpufilter;

public class FilterChainWrapperBase {
    private static final String TAG = "FilterChainWrapperBase";
    public static final int GPU_FILTER_TYPE_YUV420 = 0;
    public static final int GPU_FILTER_TYPE_RGBA = 1;
    public static final int GPU_FILTER_TYPE_RGB = 2;
    public static final int GPU_FILTER_TYPE_TEXTURE = 3;
    public static final int GPU_FILTER_TYPE_TEXTURE_EXTERNAL_OS = 4;

    protected static final String DEFAULT_DUMMY_EFFECT = "ImagePortraitNormalEffect";
    protected static final String DEFAULT_COLOR_EFFECT = "ImagePortraitNormalEffect";
    protected static final String DEFAULT_MOPI_EFFECT = "ImageSharpenDenoiseEffect";
    protected static final String VIRTUAL_DRESSER_EFFECT = "ImageVdFilter";


    protected long filterChainPtr = 0;
    protected int mFilterMode = 0;

    protected String mWhitenLutPath = "";
    protected String mResourcePath;
    protected int mWidth;
    protected int mHeight;
    protected int mInputTexture;

    protected boolean mBeautyFilterAdded;
    protected GpuFilter mBeautyFilter;

    /**
     * Modes are bit flags, and the live flag takes precedence over the virtual dresser flag.
     * Default and unknown modes get the double path chain.
     */
    public static FilterChainWrapperBase createFilterChainWrapper(String resourcePath, int width, int height, int inputTexture, int mode) {
        if (mode != GpuFilterManager.FILTER_MODE_DEFAULT) {
            if ((mode & GpuFilterManager.FILTER_MODE_VIDEOLIVE) != 0) {
                return new LiveFilterChain(resourcePath, width, height, inputTexture, mode);
            } else if ((mode & GpuFilterManager.FILTER_MODE_VITUALDRESSER) != 0) {
                return new SinglePathFilterChain(resourcePath, width, height, inputTexture, mode);
            }
        }

        return new DoublePathFilterChain(resourcePath, width, height, inputTexture, mode);
    }

    public FilterChainWrapperBase(String resourcePath, int width, int height, int inputTexture, int mode) {
        mResourcePath = resourcePath;
        mWidth = width;
        mHeight = height;
        mInputTexture = inputTexture;

        mBeautyFilterAdded = false;
        mBeautyFilter = null;
        mFilterMode = mode;
    }

    /**
     * Every chain call below uses filterChainPtr, which is 0 after release.
     */
    public void removeFilter(long filter) {
        GpuFilterManager.removefilter(filterChainPtr, filter);
    }

    public void insertFilter(long filter, long targetFilter,
                             long newFilter) {
        GpuFilterManager.insertfilter(filterChainPtr, filter, targetFilter,
                newFilter);
    }

    public void replaceFilter(long oldFilter, long newFilter) {
        GpuFilterManager.replacefilter(filterChainPtr, oldFilter, newFilter);
    }

    /**
     * Zeroes the pointer so that later native calls receive 0 rather than a freed chain.
     */
    public void release(boolean clearCache) {
        GpuFilterManager.close(filterChainPtr, clearCache);
        filterChainPtr = 0;
    }

    public void addFilter(GpuFilter filter) {
        GpuFilterManager.addfilter(filterChainPtr, filter.getPtr());
    }

    public int getFrame(String filterA, String filterB, float percentage,
                        int targetTexture, int softLevel, String lutpng) {
        changeFilters(filterA, filterB, percentage, softLevel, lutpng);

        return GpuFilterManager.getframe(filterChainPtr, targetTexture, mWidth, mHeight);
    }

    public int getFrame(String filterA, String filterB, float percentage,
                        int targetTexture, int softLevel, int whitenLevel, String lutpng) {
        changeFilters(filterA, filterB, percentage, softLevel,whitenLevel, lutpng);

        return GpuFilterManager.getframe(filterChainPtr, targetTexture, mWidth, mHeight);
    }

    public int getInt(String name) {
        return -1;
    }
    public float getFloat(String name) {
        return 0f;
    }

    public void setWhitenLut(String whitenLutPath) {
        mWhitenLutPath = whitenLutPath;
    }
    // please override the methods below
    public void setLightenLevel(int lightenLevel) {
    }
    public void setContrastLevel(int constrastLevel) {
    }
    public void setSlimmingFaceLevel(int slimmingFaceLevel) {
    }
    public void setSlimmingFaceDirection(int slimmingFaceDirection) {
    }
    public void setQualityEvaluator(boolean enabled) {
    }
    public void switchToBeautyFilter(String effectName){

    }

    /**
     * Default behaviour swaps between the dummy and the sharpen/denoise effect. It expects
     * mBeautyFilter to have been created by a subclass, because the constructor leaves it null.
     */
    protected void updateBeautyFilter(int level) {
        if (level == 0) {
            if (mBeautyFilterAdded) {
                GpuFilter newFilter = new GpuFilter(
                        FilterChainWrapperBase.DEFAULT_DUMMY_EFFECT, null);
                replaceFilter(mBeautyFilter.getPtr(), newFilter.getPtr());
                mBeautyFilter = newFilter;
                mBeautyFilterAdded = false;
            }
        } else if (level > 0) {
            if (!mBeautyFilterAdded) {
                GpuFilter newFilter = new GpuFilter(
                        FilterChainWrapperBase.DEFAULT_MOPI_EFFECT, null);
                newFilter.setInt("mopi_level", level);
                replaceFilter(mBeautyFilter.getPtr(), newFilter.getPtr());
                mBeautyFilter = newFilter;
                mBeautyFilterAdded = true;
            } else {
                mBeautyFilter.setInt("mopi_level", level);
            }
        }
    }

    /**
     * The whiten argument is ignored here.
     */
    protected void updateBeautyFilter(int level, int whiten){
        if (level == 0) {
            if (mBeautyFilterAdded) {
                GpuFilter newFilter = new GpuFilter(
                        FilterChainWrapperBase.DEFAULT_DUMMY_EFFECT, null);
                replaceFilter(mBeautyFilter.getPtr(), newFilter.getPtr());
                mBeautyFilter = newFilter;
                mBeautyFilterAdded = false;
            }
        } else if (level > 0) {
            if (!mBeautyFilterAdded) {
                GpuFilter newFilter = new GpuFilter(
                        FilterChainWrapperBase.DEFAULT_MOPI_EFFECT, null);
                newFilter.setInt("mopi_level", level);
                replaceFilter(mBeautyFilter.getPtr(), newFilter.getPtr());
                mBeautyFilter = newFilter;
                mBeautyFilterAdded = true;
            } else {
                mBeautyFilter.setInt("mopi_level", level);
            }
        }
    }

    protected void setFilterAdjuster(FilterAdjuster.Adjuster adjusterA, FilterAdjuster.Adjuster adjusterB) {
    }

    /**
     * Subclasses must override both changeFilters overloads, since getFrame calls them.
     */
    protected void changeFilters(String filterA, String filterB, float percentage, int level, String lutpng) {
        throw new RuntimeException("should not reach here!");
    }

    protected void changeFilters(String filterA, String filterB, float percentage, int softLevel, int whitenLevel, String lutpng) {
        throw new RuntimeException("should not reach here!");
    }
}
