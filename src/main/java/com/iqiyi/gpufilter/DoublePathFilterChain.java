package com.iqiyi.gpufilter;

/**
 * Pipeline: input -> beauty -> (A and B in parallel) -> wipe muxer. The muxer's percentage chooses
 * how much of A versus B is shown.
 */
public class DoublePathFilterChain extends FilterChainWrapperBase {
    private static final String TAG = "DoublePathFilterChain";
    
    private String mFilterAName;
    private String mFilterBName;
    private FilterAdjuster.Adjuster mAdjusterA = null;
    private FilterAdjuster.Adjuster mAdjusterB = null;
    private GpuFilter mFilterA;
    private GpuFilter mFilterB;
    private GpuFilter mFilterMuxer;
    private GpuFilter inputFilter;

    private String switchToBeautyEffectName = "";
    private String mCurrentBeautyEffectName = "";

    public DoublePathFilterChain(String resourcePath, int width, int height, int inputTexture, int filterMode) {
        super(resourcePath, width, height, inputTexture, filterMode);

        // Must run before any addFilter call, since every addFilter passes filterChainPtr.
        filterChainPtr = GpuFilterManager.newfilterchain(mResourcePath);

        //inputFilter
        inputFilter = new GpuFilter("inputFilter", null);
        inputFilter.setInt("tex0", mInputTexture);
        inputFilter.setInt("input_width", mWidth);
        inputFilter.setInt("input_height", mHeight);
        // 3 matches GPU_FILTER_TYPE_TEXTURE.
        inputFilter.setInt("frame_type", 3);
        inputFilter.setInt("evaluator_enabled", 0);
        addFilter(inputFilter);

        // All slots start as pass-through dummy effects, so the graph is complete before the first
        // frame.
        mBeautyFilter = new GpuFilter(FilterChainWrapperBase.DEFAULT_DUMMY_EFFECT,
                null);
        addFilter(mBeautyFilter);

        mFilterAName = FilterChainWrapperBase.DEFAULT_DUMMY_EFFECT;
        mFilterA = new GpuFilter(mFilterAName, null);
        addFilter(mFilterA);

        mFilterBName = FilterChainWrapperBase.DEFAULT_DUMMY_EFFECT;
        mFilterB = new GpuFilter(mFilterBName, null);
        addFilter(mFilterB);

        mFilterMuxer = new GpuFilter("ImageWipeFilter", null);
        mFilterMuxer.setFloat("percentage", 1.0f);
        addFilter(mFilterMuxer);

        // 设置滤镜pipeline流程
        inputFilter.addTarget(mBeautyFilter);
        mBeautyFilter.addTarget(mFilterA);
        mBeautyFilter.addTarget(mFilterB);
        mFilterA.addTarget(mFilterMuxer);
        mFilterB.addTarget(mFilterMuxer);
    }

    @Override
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
                GpuFilter newFilter = new GpuFilter("MeanBeautyEffect", null);
                replaceFilter(mBeautyFilter.getPtr(), newFilter.getPtr());
                mBeautyFilter = newFilter;
                mCurrentBeautyEffectName = "MeanBeautyEffect";
                mBeautyFilterAdded = true;
            }

            // A pending switch requested through switchToBeautyFilter takes effect here, and only
            // while beauty is on. Comparisons ignore case.
            if(!switchToBeautyEffectName.equalsIgnoreCase("")
                    && !mCurrentBeautyEffectName.equalsIgnoreCase(switchToBeautyEffectName)  ){
                GpuFilter newFilter = new GpuFilter(switchToBeautyEffectName, null);
                replaceFilter(mBeautyFilter.getPtr(), newFilter.getPtr());
                mBeautyFilter = newFilter;
                mBeautyFilterAdded = true;
                mCurrentBeautyEffectName = switchToBeautyEffectName;
            }

            mBeautyFilter.setString("cubelut_png_path", mWhitenLutPath);
            mBeautyFilter.setInt("soften_level", level);
            mBeautyFilter.setInt("saturate_level", level);
            // Whitening is 60% of the level, truncated; level 5 gives 3.
            mBeautyFilter.setInt("whiten_level", (int) (level * 0.6));
        }
    }

    @Override
    protected void updateBeautyFilter(int softLevel,int whitenLevel) {
        if (softLevel == 0 && whitenLevel == 0) {
            if (mBeautyFilterAdded) {
                GpuFilter newFilter = new GpuFilter(
                        FilterChainWrapperBase.DEFAULT_DUMMY_EFFECT, null);
                replaceFilter(mBeautyFilter.getPtr(), newFilter.getPtr());
                mBeautyFilter = newFilter;
                mBeautyFilterAdded = false;
            }
        } else if (softLevel > 0 || whitenLevel > 0) {
            if (!mBeautyFilterAdded) {
                GpuFilter newFilter = new GpuFilter("MeanBeautyEffect", null);
                replaceFilter(mBeautyFilter.getPtr(), newFilter.getPtr());
                mBeautyFilter = newFilter;
                mCurrentBeautyEffectName = "MeanBeautyEffect";
                mBeautyFilterAdded = true;
            }

            if(!switchToBeautyEffectName.equalsIgnoreCase("")
                    && !mCurrentBeautyEffectName.equalsIgnoreCase(switchToBeautyEffectName)  ){
                GpuFilter newFilter = new GpuFilter(switchToBeautyEffectName, null);
                replaceFilter(mBeautyFilter.getPtr(), newFilter.getPtr());
                mBeautyFilter = newFilter;
                mBeautyFilterAdded = true;
                mCurrentBeautyEffectName = switchToBeautyEffectName;
            }

            mBeautyFilter.setString("cubelut_png_path", mWhitenLutPath);
            mBeautyFilter.setInt("soften_level", softLevel);
            mBeautyFilter.setInt("saturate_level", softLevel);
            mBeautyFilter.setInt("whiten_level", whitenLevel);
        }
    }

    @Override
    protected void setFilterAdjuster(FilterAdjuster.Adjuster adjusterA, FilterAdjuster.Adjuster adjusterB) {
        mAdjusterA = adjusterA;
        mAdjusterB = adjusterB;
    }

    @Override
    protected void changeFilters(String filterA, String filterB, float percentage, int softLevel, String duration) {
        updateBeautyFilter(softLevel);

        if (percentage != 0.0f && filterA != null && !filterA.equals(mFilterAName)) {
            GpuFilter newFilter = new GpuFilter(filterA, null);
            replaceFilter(mFilterA.getPtr(), newFilter.getPtr());
            mFilterA = newFilter;
            mFilterAName = filterA;
        }

        if (percentage != 1.0f && filterB != null && !filterB.equals(mFilterBName)) {
            GpuFilter newFilter = new GpuFilter(filterB, null);
            replaceFilter(mFilterB.getPtr(), newFilter.getPtr());
            mFilterB = newFilter;
            mFilterBName = filterB;
        }

        // Adjusters run on every frame, reapplying their parameters even when the filter was not
        // rebuilt.
        if (mAdjusterA != null && mFilterA != null) {
            mAdjusterA.adjust(mFilterA);
        }
        if (mAdjusterB != null && mFilterB != null) {
            mAdjusterB.adjust(mFilterB);
        }

        // Set last, after both paths are ready.
        mFilterMuxer.setFloat("percentage", percentage);
    }

    @Override
    protected void changeFilters(String filterA, String filterB, float percentage, int softLevel, int whitenLevel, String duration) {
        updateBeautyFilter(softLevel,whitenLevel);

        if (percentage != 0.0f && filterA != null && !filterA.equals(mFilterAName)) {
            GpuFilter newFilter = new GpuFilter(filterA, null);
            replaceFilter(mFilterA.getPtr(), newFilter.getPtr());
            mFilterA = newFilter;
            mFilterAName = filterA;
        }

        if (percentage != 1.0f && filterB != null && !filterB.equals(mFilterBName)) {
            GpuFilter newFilter = new GpuFilter(filterB, null);
            replaceFilter(mFilterB.getPtr(), newFilter.getPtr());
            mFilterB = newFilter;
            mFilterBName = filterB;
        }

        if (mAdjusterA != null && mFilterA != null) {
            mAdjusterA.adjust(mFilterA);
        }
        if (mAdjusterB != null && mFilterB != null) {
            mAdjusterB.adjust(mFilterB);
        }

        mFilterMuxer.setFloat("percentage", percentage);
    }


    @Override
    public float getFloat(String name) {
        if ("image_quality_variance".equals(name)) {
            return inputFilter.getFloat(name);
        } else {
            return super.getFloat(name);
        }
    }

    @Override
    public void setQualityEvaluator(boolean enabled) {
        inputFilter.setInt("evaluator_enabled", (enabled ? 1 : 0));
    }

    @Override
    public void switchToBeautyFilter(String filterName){
        switchToBeautyEffectName = filterName;
    }
}
