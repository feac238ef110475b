/*
 * Renders a bitmap through the GPU filter chain into an offscreen EGL surface and reads it back as
 * a new ARGB bitmap of the output size. The constructor creates the EGL context, surface and
 * texture/framebuffer pairs and makes the surface current, so later calls belong on the same
 * thread, with release() once at the end. Filter and beauty values come from the setters here or,
 * when a FilterParams is set, entirely from it. Each getThumbnail call uploads the input, builds a
 * filter manager for it, renders into the filter framebuffer, draws that onto the surface, reads
 * the pixels back and frees the per-call objects.
 */
package com.iqiyi.video.ppq.camcorder;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.iqiyi.gpufilter.FilterAdjuster;
import com.iqiyi.gpufilter.GpuFilterManager;
import com.iqiyi.video.ppq.gles.EglCore;
import com.iqiyi.video.ppq.gles.FullFrameRect;
import com.iqiyi.video.ppq.gles.GlUtil;
import com.iqiyi.video.ppq.gles.OffscreenSurface;
import com.iqiyi.video.ppq.gles.Texture2dProgram;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.cocos2dx.lib.ppq.encoder.EglObject;

/**
 * 滤镜缩略图生成类
 * 输入图片和相关参数，输出滤镜处理后的缩略图
 *
 */
public class FilterThumbnail {

    private static final String TAG = "FilterThumbnail";

    private String mAppFilesPath;
    private int mOutputWidth = 0;                       //输出宽度
    private int mOutputHeight = 0;                      //输出高度

    private GpuFilterManager mFilterManager = null;     //滤镜编译链
    private EglCore mEglCore;                           //EGL管理器
    private OffscreenSurface mSurface;                  //离线Surface
    private EglObject mSharedContext = null;            //共享EGL上下文

    private FullFrameRect mBlitRect;                    //内置纹理绘制矩形
    private int mBlitTextureId;                         //内置纹理ID
    private int mBlitFrameBuffer;                       //内置帧缓冲区

    private FullFrameRect mFilterRect;                  //滤镜绘制矩形
    private int mFilterTextureId;                       //滤镜渲染结果纹理ID
    private int mFilterFrameBuffer;                     //滤镜帧缓冲区

    /**
     *  滤镜相关参数
     *
     */
    private String mFilter;                             //当前滤镜效果
    private FilterAdjuster.Adjuster mAdjuster;          //当前滤镜调整参数
    private int mBeautyLevel = 0;                       // 传递美颜参数,取值范围0-100
    /**
     * Whichever beauty setter ran last picks the mode: setBeautyFilterLevel turns smart mode on
     * and each live setter turns it off. The mode is ignored once a FilterParams is set.
     */
    private boolean mSmartBeautyMode = true;            // 是否使用智能美颜
    private int mLiveMopiLevel = 0;                     // 直播美型磨皮级别
    private int mLiveLightenLevel = 0;                  // 直播美型亮度
    private int mLiveContrastLevel = 0;                 // 直播美型对比度
    private FilterParams mFilterParams = null;

    private Bitmap mThumbnail;                          //缩略图
    /**
     * Both buffers are reused by every getThumbnail call, so they are sized once from the
     * constructor's output size. The byte buffer holds 4 bytes per pixel as read back; the int
     * array holds one packed ARGB value per pixel.
     */
    private ByteBuffer mVideoRgbaBuf;
    private int[] mRgbaIntBuf;
    private int mThumbTextureId;

    public FilterThumbnail(String path, int outputWidth, int outputHeight, EglObject sharedContext) {

        mAppFilesPath = path;
        mOutputWidth = outputWidth;
        mOutputHeight = outputHeight;

        // Direct buffer so glReadPixels can write into it; for example, a 320x240 output needs
        // 307200 bytes.
        mVideoRgbaBuf = ByteBuffer.allocateDirect(mOutputWidth * mOutputHeight * 4);
        mRgbaIntBuf = new int[mOutputWidth * mOutputHeight];

        mSharedContext = sharedContext;
        initGL();
    }

    public void release() {

        releaseGL();
    }

    /**
     * 设置滤镜效果
     *
     * @param filter 滤镜效果
     */
    public void setCameraFilter(CameraFilter filter) {

        mFilter = FilterUtil.getFilterName(filter);
    }

    /**
     * 设置滤镜效果和调整参数
     *
     * @param filter 滤镜效果
     * @param adjuster 滤镜调整参数
     **/
    public void setCameraFilterWithAdjuster(CameraFilter filter, FilterAdjuster.Adjuster adjuster) {
        mFilter = FilterUtil.getFilterName(filter);
        mAdjuster = adjuster;
    }

    /**
     * 智能美颜模式下的美颜强度
     *
     * @param level  0 ~ 100
     */
    public void setBeautyFilterLevel(int level) {

        // Clamped to 0–100, so 150 becomes 100 and -5 becomes 0; the live setters below clamp the
        // same way.
        mBeautyLevel = Math.min(100, Math.max(0, level));
        mSmartBeautyMode = true;
    }

    /**
     * 直播美颜模式下的磨皮强度
     *
     * @param level  0 ~ 100
     */
    public void setLiveMopiLevel(int level) {

        // Switches to live mode even if the other two live levels are still at their default of 0.
        mLiveMopiLevel = Math.min(100, Math.max(0, level));
        mSmartBeautyMode = false;
    }

    /**
     * 直播美颜模式下的美白强度
     *
     * @param level  0 ~ 100
     */
    public void setLiveLightenLevel(int level) {

        mLiveLightenLevel = Math.min(100, Math.max(0, level));
        mSmartBeautyMode = false;
    }

    /**
     * 直播美颜模式下的对比度强度
     *
     * @param level  0 ~ 100
     */
    public void setLiveContrastLevel(int level) {

        mLiveContrastLevel = Math.min(100, Math.max(0, level));
        mSmartBeautyMode = false;
    }

    /**
     * Once this is non-null, getThumbnail takes every filter and beauty value from this object and
     * ignores the values set through this class's setters.
     */
    public void setFilterParams(FilterParams filterParams) {
        mFilterParams = filterParams;
    }

    private boolean initGL() {

        Log.i(TAG, "initGL");
        // The offscreen surface matches the output size. Making it current here means every later
        // GL call, including those in getThumbnail, uses this context.
        mEglCore = new EglCore(null, 0);
        mSurface = new OffscreenSurface(mEglCore, mOutputWidth, mOutputHeight);
        mSurface.makeCurrent();

        //生成内置纹理及帧缓冲区
        mBlitRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_OVERLAY));
        mBlitTextureId = GlUtil.genTexture2D(mOutputWidth, mOutputHeight);
        mBlitFrameBuffer = GlUtil.genFrameBuffer(mBlitTextureId);

        //生成滤镜渲染结果纹理及帧缓冲区
        mFilterRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
        // The filter chain renders into this texture through mFilterFrameBuffer, and getThumbnail
        // then draws the texture onto the surface with mFilterRect.
        mFilterTextureId = GlUtil.genTexture2D(mOutputWidth, mOutputHeight);
        mFilterFrameBuffer = GlUtil.genFrameBuffer(mFilterTextureId);

        return true;
    }

    private boolean releaseGL() {

        // GL objects are deleted while the context is still current, before the surface and EGL
        // core are released.
        mFilterRect.release(true);
        GlUtil.deleteTexture2D(mFilterTextureId);
        GlUtil.deleteFrameBuffer(mFilterFrameBuffer);

        mBlitRect.release(true);
        GlUtil.deleteTexture2D(mBlitTextureId);
        GlUtil.deleteFrameBuffer(mBlitFrameBuffer);

        mSurface.release();
        mEglCore.release();

        Log.i(TAG, "releaseGL");
        return true;
    }

    /**
     * Called only from getThumbnail while mFilterFrameBuffer is bound. It works like the setter
     * path but reads values unclamped from FilterParams, and it also passes the slimming settings.
     */
    private void getFrame() {
        if (mFilterParams != null) {
            int beautyLevel, lightenLevel, contrastLevel;
            if (mFilterParams.getIsSmartBeauty()) {
                beautyLevel = mFilterParams.getBeautyFilterLevel();
                // Smart mode derives two levels from one value: beauty 60 gives lightening 48 and
                // contrast 24, with the int casts truncating.
                lightenLevel = (int) (mFilterParams.getBeautyFilterLevel() * 0.8);
                contrastLevel = (int) (mFilterParams.getBeautyFilterLevel() * 0.4);
            } else {
                beautyLevel = mFilterParams.getLiveMopiLevel();
                lightenLevel = mFilterParams.getLiveLightenLevel();
                contrastLevel = mFilterParams.getLiveContrastLevel();
            }
            mFilterManager.setLightenLevel(lightenLevel); // 美白级别
            mFilterManager.setContrastLevel(contrastLevel); // 对比度级别
            // 美型
            mFilterManager.setSlimmingFaceDirection(mFilterParams.getSlimmingFaceDirection());
            mFilterManager.setSlimmingFaceLevel(mFilterParams.getSlimmingFaceLevel());
            mFilterManager.setFilterAdjuster(mFilterParams.getFilterAdjust(), null);
            // The filter name is looked up from FilterParams on every call, not taken from
            // mFilter.
            mFilterManager.getFrame(FilterUtil.getFilterName(mFilterParams.getCameraFilter()), "ImagePortraitNormalEffect", 1.0f,
                    mFilterFrameBuffer, beautyLevel, "");
        }
    }

    /**
     * 获取滤镜效果缩略图
     *
     * @param bitmap 未经滤镜处理的原始图片
     *
     * @return 滤镜处理后的缩略图
     */
    public Bitmap getThumbnail(Bitmap bitmap) {

        Log.i(TAG, String.format("getThumbnail %s start", mFilter));
        //生成内置纹理，存储bitmap数据
        mThumbTextureId = GlUtil.genTexture2D(bitmap);

        mFilterManager = new GpuFilterManager(mAppFilesPath,
                mOutputWidth, mOutputHeight, mThumbTextureId, 0);

        //将滤镜输出纹理绑定至帧缓冲区
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFilterFrameBuffer);
        if (mFilterParams == null) {
            int beautyLevel, lightenLevel, contrastLevel;
            if (mSmartBeautyMode) {
                beautyLevel = mBeautyLevel;
                lightenLevel = (int) (mBeautyLevel * 0.8);
                contrastLevel = (int) (mBeautyLevel * 0.4);
            } else {
                beautyLevel = mLiveMopiLevel;
                lightenLevel = mLiveLightenLevel;
                contrastLevel = mLiveContrastLevel;
            }
            mFilterManager.setLightenLevel(lightenLevel); // 美白级别
            mFilterManager.setContrastLevel(contrastLevel); // 对比度级别
            mFilterManager.setFilterAdjuster(mAdjuster, null);
            mFilterManager.getFrame(mFilter, "ImagePortraitNormalEffect", 1.0f,
                    mFilterFrameBuffer, beautyLevel, "");
        } else {
            getFrame();
        }
        //解除所绑定的帧缓冲区
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        //将滤镜渲染结果纹理绘制至离线Surface
        mFilterRect.drawFrame(mFilterTextureId, GlUtil.IDENTITY_MATRIX, mOutputWidth, mOutputHeight);

        //读取帧缓冲区数据生成缩略图
        //    RGBA参数，每一项取值范围为0~255
        GLES20.glReadPixels(0, 0, mOutputWidth, mOutputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mVideoRgbaBuf);
        // glReadPixels read from the surface that drawFrame just drew to, because the default
        // framebuffer was bound again before drawing.
        GlUtil.checkGlError("glReadPixels");

        ((Buffer) mVideoRgbaBuf).rewind();
        // Converts each RGBA byte group to one ARGB int for Bitmap, and & 0xFF removes the sign
        // extension of Java bytes. For example, bytes 12 34 56 FF (hex) pack to 0xFF123456. The
        // reads use absolute indices, so they don't depend on the buffer position.
        int iLen = mOutputWidth * mOutputHeight;
        for (int i = 0; i < iLen; ++i){
            int nRed = mVideoRgbaBuf.get(i * 4) & 0xFF;
            int nGreen = mVideoRgbaBuf.get(i * 4 + 1) & 0xFF;
            int nBule = mVideoRgbaBuf.get(i * 4 + 2) & 0xFF;
            int nAlpha = mVideoRgbaBuf.get(i * 4 + 3) & 0xFF;

            // The shifted fields don't overlap, so + gives the same result as |. Alpha at bit 24
            // makes opaque pixels negative ints, which is the normal ARGB form.
            int nPixelValue = (nAlpha << 24) + (nRed << 16) + (nGreen << 8)+ (nBule);

            mRgbaIntBuf[i] = nPixelValue;
        }

        // Built at the constructor's output size, not the input bitmap's size.
        mThumbnail = Bitmap.createBitmap(mRgbaIntBuf, mOutputWidth, mOutputHeight, Bitmap.Config.ARGB_8888);

        // The manager is released and the input texture deleted only after readback, since
        // rendering needed both.
        if (mFilterManager != null) {
            mFilterManager.release(true);
        }

        GlUtil.deleteTexture2D(mThumbTextureId);

        Log.i(TAG, "getThumbnail end");
        return mThumbnail;
    }
}
