package com.iqiyi.gpufilter;

import android.text.TextUtils;

public class FilterAdjuster {

    /**
     * Pushes extra parameters into a filter on each frame.
     */
    public static abstract class Adjuster {
        public abstract void adjust(GpuFilter filter);
    }

    /**
     * 实现在PS Camera Raw中的调色滤镜
     */
    public static class PsCameraRawFilterAdjuster extends Adjuster {
        private static final String PARAM_PATH = "cubelut_png_path";
        private static final String PARAM_WHITEN_LEVEN = "whitenLevel";
        private String mLutPngPath = "";

        public PsCameraRawFilterAdjuster(String lutPngPath) {
            mLutPngPath = lutPngPath;
        }

        @Override
        public void adjust(GpuFilter filter) {
            if (!TextUtils.isEmpty(mLutPngPath) && filter != null) {
                filter.setString(PARAM_PATH, mLutPngPath);
                filter.setFloat(PARAM_WHITEN_LEVEN, 1.0f);
            }
        }
    }

    /*
    * 实现ACV调色滤镜
    * */
    public static class AcvCurveFilterAdjuster extends Adjuster {
        private static final String PARAM_PATH = "acv_png_path";
        private String mAcvPngPath;

        public AcvCurveFilterAdjuster(String acvpng) {
            mAcvPngPath = acvpng;
        }

        @Override
        public void adjust(GpuFilter filter) {
            if (!TextUtils.isEmpty(mAcvPngPath) && filter != null) {
                filter.setString(PARAM_PATH, mAcvPngPath);
            }
        }
    }
}
