package com.iqiyi.gpufilter;

/**
 * Pipeline for live video: input -> beauty (the sharpen/denoise effect of the base class) -> one
 * colour filter, with lighten, contrast and face slimming set on the colour filter. The colour
 * filter is A while percentage is at least one half, else B.
 */
public class LiveFilterChain extends FilterChainWrapperBase {
    private String mFilterName;
    private GpuFilter mFilter;
    private GpuFilter inputFilter;
    private int mLightenLevel;
    private int mContrastLevel;
    private int mSlimmingFaceLevel;
    private int mSlimmingFaceDirection;

    public LiveFilterChain(String resourcePath, int width, int height, int inputTexture, int filterMode) {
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

        mFilterName = FilterChainWrapperBase.DEFAULT_COLOR_EFFECT;
        mFilter = new GpuFilter(mFilterName, null);
        addFilter(mFilter);

        inputFilter.addTarget(mBeautyFilter);
        mBeautyFilter.addTarget(mFilter);
    }

    private void changeFilter(String filterA, String filterB, float percentage) {
        String name = percentage >= 0.5f ? filterA : filterB;
        if (name != null && !name.equals(mFilterName)) {
            GpuFilter newFilter = new GpuFilter(name, null);
            replaceFilter(mFilter.getPtr(), newFilter.getPtr());
            mFilter = newFilter;
            mFilterName = name;
        }
        mFilter.setInt("lighten_level", mLightenLevel);
        mFilter.setInt("contrast_level", mContrastLevel);
        mFilter.setInt("slimming_face_level", mSlimmingFaceLevel);
        mFilter.setInt("slimming_face_direction", mSlimmingFaceDirection);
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
    public void setLightenLevel(int lightenLevel) {
        mLightenLevel = lightenLevel;
    }

    @Override
    public void setContrastLevel(int constrastLevel) {
        mContrastLevel = constrastLevel;
    }

    @Override
    public void setSlimmingFaceLevel(int slimmingFaceLevel) {
        mSlimmingFaceLevel = slimmingFaceLevel;
    }

    @Override
    public void setSlimmingFaceDirection(int slimmingFaceDirection) {
        mSlimmingFaceDirection = slimmingFaceDirection;
    }

    @Override
    public void setQualityEvaluator(boolean enabled) {
        inputFilter.setInt("evaluator_enabled", (enabled ? 1 : 0));
    }
}
