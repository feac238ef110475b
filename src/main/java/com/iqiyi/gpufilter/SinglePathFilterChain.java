package com.iqiyi.gpufilter;

/**
 * Pipeline for the virtual dresser: input -> beauty -> virtual dresser -> one colour filter. With
 * a single path there is no wipe: the colour filter is A while percentage is at least one half,
 * else B.
 */
public class SinglePathFilterChain extends FilterChainWrapperBase {
    private String mFilterName;
    private GpuFilter mFilter;
    private GpuFilter mDresserFilter;
    private GpuFilter inputFilter;
    private FilterAdjuster.Adjuster mAdjusterA = null;
    private FilterAdjuster.Adjuster mAdjusterB = null;

    public SinglePathFilterChain(String resourcePath, int width, int height, int inputTexture, int filterMode) {
        super(resourcePath, width, height, inputTexture, filterMode);

        filterChainPtr = GpuFilterManager.newfilterchain(mResourcePath);

        inputFilter = new GpuFilter("inputFilter", null);
        inputFilter.setInt("tex0", mInputTexture);
        inputFilter.setInt("input_width", mWidth);
        inputFilter.setInt("input_height", mHeight);
        inputFilter.setInt("frame_type", GPU_FILTER_TYPE_TEXTURE);
        inputFilter.setInt("evaluator_enabled", 0);
        addFilter(inputFilter);

        mBeautyFilter = new GpuFilter(FilterChainWrapperBase.DEFAULT_DUMMY_EFFECT, null);
        addFilter(mBeautyFilter);

        mDresserFilter = new GpuFilter(FilterChainWrapperBase.VIRTUAL_DRESSER_EFFECT, null);
        addFilter(mDresserFilter);

        mFilterName = FilterChainWrapperBase.DEFAULT_DUMMY_EFFECT;
        mFilter = new GpuFilter(mFilterName, null);
        addFilter(mFilter);

        inputFilter.addTarget(mBeautyFilter);
        mBeautyFilter.addTarget(mDresserFilter);
        mDresserFilter.addTarget(mFilter);
    }

    @Override
    protected void setFilterAdjuster(FilterAdjuster.Adjuster adjusterA, FilterAdjuster.Adjuster adjusterB) {
        mAdjusterA = adjusterA;
        mAdjusterB = adjusterB;
    }

    private void changeFilter(String filterA, String filterB, float percentage) {
        boolean showA = percentage >= 0.5f;
        String name = showA ? filterA : filterB;
        if (name != null && !name.equals(mFilterName)) {
            GpuFilter newFilter = new GpuFilter(name, null);
            replaceFilter(mFilter.getPtr(), newFilter.getPtr());
            mFilter = newFilter;
            mFilterName = name;
        }
        FilterAdjuster.Adjuster adjuster = showA ? mAdjusterA : mAdjusterB;
        if (adjuster != null) {
            adjuster.adjust(mFilter);
        }
    }

    @Override
    protected void changeFilters(String filterA, String filterB, float percentage, int softLevel, String lutpng) {
        updateBeautyFilter(softLevel);
        changeFilter(filterA, filterB, percentage);
    }

    @Override
    protected void changeFilters(String filterA, String filterB, float percentage, int softLevel, int whitenLevel, String lutpng) {
        updateBeautyFilter(softLevel, whitenLevel);
        changeFilter(filterA, filterB, percentage);
    }

    @Override
    public void setQualityEvaluator(boolean enabled) {
        inputFilter.setInt("evaluator_enabled", (enabled ? 1 : 0));
    }
}
