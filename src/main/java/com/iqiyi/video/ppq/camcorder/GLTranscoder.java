/*
 * Transcodes a video file by decoding it through MoviePlayer, processing each frame with OpenGL ES
 * on a dedicated looper thread, and passing pixels and audio samples to the native
 * H264MediaRecoder encoder. startTranscode spawns TranscodeThread, which creates the handler,
 * builds an offscreen EGL context and a chain of framebuffers, then starts the player. For each
 * decoded frame the player thread calls postVideoRender, which posts a message and blocks until
 * handleVideoFrame has rotated, cropped, overlaid the logo, filtered, read back, converted and
 * encoded it. Audio is converted and encoded directly on the player thread. End of either stream,
 * or stopTranscode, ends the loop, and GL resources are then released on the same thread.
 */
package com.iqiyi.video.ppq.camcorder;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.android.share.opengles.ffmpeg.H264MediaRecoder;
import com.iqiyi.gpufilter.FilterAdjuster;
import com.iqiyi.gpufilter.GpuFilterManager;
import com.iqiyi.video.ppq.gles.EglCore;
import com.iqiyi.video.ppq.gles.FullFrameRect;
import com.iqiyi.video.ppq.gles.GlUtil;
import com.iqiyi.video.ppq.gles.OffscreenSurface;
import com.iqiyi.video.ppq.gles.Texture2dProgram;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.cocos2dx.lib.ppq.encoder.EncoderUtils;

public class GLTranscoder implements SurfaceTexture.OnFrameAvailableListener, MoviePlayer.FrameCallback {
    private static final String TAG = "GLTranscoder";
    
    /**
     * When true, startTranscode opens a raw PCM dump and postAudioRender writes each buffer to
     * mDumpOs as 16-bit little-endian samples.
     */
    private static boolean mDumpAudio = false;
    private FileOutputStream mDumpOs;
    
    // Handler running on the transcode thread's looper.
    
    private TranscodeHandler mHandler;
    
    /**
     * Runs on TranscodeThread's looper, which owns the EGL context, so every GL call for a frame
     * happens here and messages are handled one at a time in posting order.
     */
    private class TranscodeHandler extends Handler {
        public static final int MSG_VIDEO_FRAME_AVAILABLE = 0;
        public static final int MSG_AUDIO_FRAME_AVAILABLE = 1;
        public static final int MSG_VIDEO_EOF = 2;
        public static final int MSG_AUDIO_EOF = 3;
        public static final int MSG_QUIT = 4;
        
        private TranscodeHandler() {
        }
        
        /**
         * Takes the frame's microsecond pts and pushes the frame through four passes: decoded
         * texture to the blit texture, blit plus logo to the scaled texture, filters into the
         * filtered texture, then the filtered texture to the offscreen surface for readback and
         * encoding.
         */
        private void handleVideoFrame(long pts) {
            // Latches the newest decoded frame into mDecTextureId; this has to run on this thread
            // because the texture belongs to the current EGL context.
            mDecST.updateTexImage();
            
            // Reset each frame because the rotation and crop below are multiplied onto whatever
            // the matrix already holds.
            Matrix.setIdentityM(mCropMatrix, 0);
             
            // Render decoded frame to blit frame buffer
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mBlitFrameBuffer);

            // Rotates texture coordinates by -mAngle about the centre (0.5, 0.5) by translating
            // there, rotating, and translating back.
            Matrix.translateM(mCropMatrix, 0, 0.5f, 0.5f, 0);
            Matrix.rotateM(mCropMatrix, 0, -mAngle, 0.0f, 0.0f, 1.0f);
            Matrix.translateM(mCropMatrix, 0, -0.5f, -0.5f, 0);
            
            // Adds the aspect-ratio crop to the same matrix, so a single draw both rotates and
            // crops.
            setInputCrop(mCropMatrix);
            mDecRect.drawFrame(mDecTextureId, mCropMatrix, mOutputWidth, mOutputHeight);
            
            // Render blit texture with logo overlay to scaled frame buffer
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mScaledFrameBuffer);
            
            // When the logo is disabled, its texture coordinates are shifted down by one full
            // unit, out of the 0..1 range; when enabled, the identity maps the logo as is.
            Matrix.setIdentityM(mLogoSTMatrix, 0);
            if (!mLogoEnable) {
                Matrix.translateM(mLogoSTMatrix, 0, 0, -1, 0);
            }
            
            mBlitRect.drawFrame(mBlitTextureId, mLogoTextureId, GlUtil.IDENTITY_MATRIX,
                    mLogoSTMatrix, mOutputWidth, mOutputHeight);
            
            // Render to Filted Frame buffer
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFiltedFrameBuffer);
            // Blend filter A and filter B by mFilterAPercent
            mFilterManager.setFilterAdjuster(mFilterAPercent == 0.0f ? mAdjusterB :mAdjusterA ,
                    (mFilterAPercent != 0.0f && mFilterAPercent != 1.0f ) ? mAdjusterB : null);
            // Percent 0.0 runs filter B alone at strength 1.0 with adjuster B; 1.0 runs filter A
            // alone with no second filter or adjuster; any other value, e.g. 0.3, passes A, B,
            // both adjusters and 0.3. The manager reads mScaledTextureId, given at construction.
            mFilterManager.getFrame(
                    mFilterAPercent == 0.0f ? mFilterB : mFilterA,
                    (mFilterAPercent != 0.0f && mFilterAPercent != 1.0f ) ? mFilterB : "", 
                    mFilterAPercent == 0.0f ? 1.0f : mFilterAPercent, 
                    mFiltedFrameBuffer, mBeautyFilterLevel,"");
                    
            // Render to Output Surface
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            
            // The default framebuffer is the offscreen surface made current in initGL, so
            // glReadPixels below reads this final image.
            mFilterRect.drawFrame(mFiltedTextureId, GlUtil.IDENTITY_MATRIX, mOutputWidth, mOutputHeight);
            
            GLES20.glReadPixels(0, 0, mOutputWidth, mOutputHeight, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, mVideoRgbaBuf);
            GlUtil.checkGlError("glReadPixels");
            
            // Rewinds so the converter reads the pixels from the start.
            mVideoRgbaBuf.rewind();
            EncoderUtils.convertRGBA(19, mVideoRgbaBuf, null, mVideoYuvBuf, 
                    mOutputWidth, mOutputHeight);
            
            // Converts microseconds to milliseconds and passes the previous encoder pts, which is
            // -1 before the first frame.
            long ffmpegPts = FilterUtil.getFfmpegPts(pts / 1000, mLastFfmpegPts, 30);
            
            H264MediaRecoder.realtimeVideoEnc(mVideoYuvBuf.array(), ffmpegPts);
            mLastFfmpegPts = ffmpegPts;
            
            // Wakes the player thread blocked in postVideoRender only after encoding, so the next
            // decode cannot overwrite mDecST earlier.
            synchronized (mVideoSync) {
                mVideoSync.notify();
            }
            
            // pts is in microseconds and mTotalDuration in milliseconds, so 5,000,000 us of a
            // 10,000 ms clip gives 0.5. Values reaching 1.0 are held at 0.99, so that only
            // handleQuit reports completion.
            double progress = (double)pts / (mTotalDuration * 1000);
            if (progress >= 1.0) {
                progress = 0.99;
            }
            if (mProgressListener != null) {
                mProgressListener.onVideoProgress(progress);
            }
            Log.i(TAG, "handleVideoFrame " + progress);
        }
        
        /**
         * Turns little-endian 16-bit PCM bytes into shorts: the low byte is masked to 0..255 and
         * the signed high byte is shifted up, so bytes 0x34, 0x12 give 0x1234.
         */
        private void handleAudioFrame(byte[] bufByte, int size) {
            for (int i = 0 ; i < size / 2; i++) {
                mAudioShortBuf[i] = (short) (bufByte[i * 2] & 0xff);
                mAudioShortBuf[i] = (short) ((mAudioShortBuf[i]) + (bufByte[i * 2 + 1] << 8));
            }
            
            H264MediaRecoder.realtimeAudioEnc(mAudioShortBuf, size / 2);
        }
        
        /**
         * Either stream ending quits the whole transcode; the flags record which one ended.
         */
        private void handleVideoEof() {
            mEofVideo = true;
            handleQuit();
        }
        
        private void handleAudioEof() {
            mEofAudio = true;
            handleQuit();
        }
        
        /**
         * Teardown runs once, guarded by mRunning; later calls only report progress again. The
         * waiting player thread is released before the player is stopped, and quitting the looper
         * last lets TranscodeThread.run continue to releaseGL.
         */
        private void handleQuit() {
            if (mRunning) {
                mRunning = false;
                synchronized (mVideoSync) {
                    if (mVideoProcessing) {
                        mVideoSync.notify();
                    }
                }
                mPlayer.stopPlay();
                H264MediaRecoder.realtimeEncExit();
                if (mFilterManager != null) {
                    mFilterManager.release(true);
                    // Nulled so that releaseGL skips a second release.
                    mFilterManager = null;
                }
                Looper.myLooper().quit();
            }
            if (mProgressListener != null) {
                mProgressListener.onVideoProgress(1.0);
            }
            Log.i(TAG, "handleQuit");
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_VIDEO_FRAME_AVAILABLE:
                    // Rebuilds the 64-bit pts from the two ints that postVideoRender packed;
                    // masking stops the low half from sign-extending, e.g. arg1 0 and arg2 -1 give
                    // 4,294,967,295.
                    handleVideoFrame((msg.arg1 & 0xFFFFFFFFL) << 32 | (msg.arg2 & 0xFFFFFFFFL));
                    break;
                case MSG_AUDIO_FRAME_AVAILABLE:
                    handleAudioFrame((byte[]) msg.obj, msg.arg1);
                    break;
                case MSG_VIDEO_EOF:
                    handleVideoEof();
                    break;
                case MSG_AUDIO_EOF:
                    handleAudioEof();
                    break;
                case MSG_QUIT:
                    handleQuit();
                    break;
                default:
                    break;
            }
        };
    }
    
    private class TranscodeThread extends Thread {

        @Override
        public void run() {
            // Must come before the handler is created, because the handler binds to this thread's
            // looper.
            Looper.prepare();
            // Publishes the handler under the lock and wakes stopTranscode, which may be waiting
            // for it.
            synchronized (mTranscodeLock) {
                mHandler = new TranscodeHandler();
                mTranscodeLock.notifyAll();
            }
            // On failure, the objects initGL already created are released and the thread ends
            // without entering the loop.
            if (!initGL()) {
                mDecST.release();
                mSurface.release();
                mEglCore.release();
                return;
            }
            // The player starts only after mHandler is set, so its callbacks find a handler.
            mPlayer.startPlay();
            // Dispatches messages until handleQuit quits the looper; releaseGL then runs on this
            // thread, where the context is current.
            Looper.loop();
            releaseGL();
        }
        
    }
    
    private String mInFilename;
    private String mOutFilename;
    private int mOutputWidth;
    private int mOutputHeight;
    private int mBitrate;
    /**
     * Rotation in degrees; 90 and 270 swap the input width and height in initGL.
     */
    private int mAngle;
    
    /**
     * Clip length in milliseconds, used for progress and passed to MoviePlayer.
     */
    private long mTotalDuration;
    
    private long mLastFfmpegPts;
    
    private int mInputSampleRate, mInputAudioChannels;
    
    private MoviePlayer mPlayer;
    
    private TranscodeThread mTranscodeThread;
    private EglCore mEglCore;
    private OffscreenSurface mSurface;
    private FullFrameRect mDecRect;
    private FullFrameRect mScaleRect;
    private int mDecTextureId;
    private int mScaledTextureId;
    private int mDecFrameBuffer;
    private int mScaledFrameBuffer;
    private FullFrameRect mFilterRect;
    private int mFiltedTextureId;
    private int mFiltedFrameBuffer;
    private SurfaceTexture mDecST;
    private GpuFilterManager mFilterManager;
    private String mAppFilesPath;
    
    /**
     * Texture matrix rebuilt for every frame in handleVideoFrame.
     */
    private float[] mCropMatrix = new float[16];
    
    /**
     * True from startTranscode until the first handleQuit; gates stopTranscode, postVideoRender
     * and teardown.
     */
    private boolean mRunning;
    
    private boolean mEofVideo;
    private boolean mEofAudio;
    
    private ByteBuffer mVideoRgbaBuf;
    private ByteBuffer mVideoYuvBuf;
    private int mInputWidth, mInputHeight;
    
    private FullFrameRect mBlitRect;
    private int mBlitTextureId;
    private int mBlitFrameBuffer;
    private final float[] mLogoSTMatrix = new float[16];
    private int mLogoTextureId;
    
    /**
     * Holds 655360/10 = 65536 samples, so one audio buffer may carry at most 131072 bytes mono or
     * 262144 bytes stereo.
     */
    private short[] mAudioShortBuf;
    
    /**
     * The player thread waits on this in postVideoRender; handleVideoFrame and handleQuit notify
     * it.
     */
    private Object mVideoSync = new Object();
    private Object mAudioSync = new Object();
    
    /**
     * Set while the player thread waits for a frame, so that handleQuit knows to wake it.
     */
    private boolean mVideoProcessing;
    
    /**
     * Guards mHandler, which is written on the transcode thread and read by stopTranscode.
     */
    private Object mTranscodeLock = new Object();
    
    private IVideoProgressListener mProgressListener;
    
    private float mFilterAPercent;
    private boolean mLogoEnable;
    private String mFilterA;
    private String mFilterB;
    
    private int mBeautyFilterLevel;
    
    private FilterAdjuster.Adjuster mAdjusterA, mAdjusterB;

    
    public GLTranscoder() {
        mFilterManager = null;
    }
    
    /**
     * Needs to be called before startTranscode: the path locates logo.png and is passed to
     * GpuFilterManager. Both filter slots default to normal portrait with percent 1.0, so filter A
     * runs alone, and the logo starts off.
     */
    public void init(String appFilesPath) {
        mAppFilesPath = appFilesPath;
        mFilterA = FilterUtil.getFilterName(CameraFilter.FILTER_PORTRAIT_NORMAL);
        mFilterB = FilterUtil.getFilterName(CameraFilter.FILTER_PORTRAIT_NORMAL);
        mFilterAPercent = 1.0f;
        mAudioShortBuf = new short[655360 / 10];
        mLogoEnable = false;
    }
   
    /**
     * Records the parameters, sizes the per-frame buffers and starts the transcode thread, where
     * all GL and encoder setup happens. The buffers take 4 and 1.5 bytes per pixel, e.g. 720x1280
     * gives 3,686,400 RGBA and 1,382,400 YUV bytes.
     */
    public void startTranscode(String inFilename, String outFilename, int outputWidth, int outputHeight,
            int outputBitrate, long durationMs, int angle) {
        Log.i(TAG, "startTranscode duration " + durationMs);
        mInFilename = inFilename;
        mOutFilename = outFilename;
        mOutputWidth = outputWidth;
        mOutputHeight = outputHeight;
        mBitrate = outputBitrate;
        mAngle = angle;
        mTotalDuration = durationMs;
        
        mVideoRgbaBuf = ByteBuffer.allocateDirect(mOutputWidth * mOutputHeight * 4);
        mVideoYuvBuf = ByteBuffer.allocateDirect(mOutputWidth * mOutputHeight * 3 / 2);
        
        mLastFfmpegPts = -1;
        
        mEofVideo = false;
        mEofAudio = false;
        
        mVideoProcessing = false;
        
        // Cleared before the new thread starts, so that stopTranscode waits for this run's handler
        // and not an earlier one.
        synchronized (mTranscodeLock) {
            mHandler = null;
        }
        mTranscodeThread = new TranscodeThread();
        mTranscodeThread.start();
        
        if(mDumpAudio) {        
            mDumpOs = GlUtil.dumpFileInit("/sdcard/tcdumpAudio.pcm");
        }
        
        mRunning = true;
    }
    
    public void stopTranscode() {
        if (!mRunning) {
            return;
        }
        // mHandler is assigned on the transcode thread, so this waits for it if stop is called
        // right after start.
        synchronized (mTranscodeLock) {
            while (mHandler == null) {
                try {
                    mTranscodeLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        mHandler.sendMessage(mHandler.obtainMessage(TranscodeHandler.MSG_QUIT));
        if (mTranscodeThread != null) {
            try {
                // Bounded join: it returns after 1000 ms even if releaseGL has not finished.
                mTranscodeThread.join(1000);
            } catch (Exception e) {
            }
        }
        if(mDumpAudio) 
            GlUtil.dumpFileClose(mDumpOs);
    }
    
    /**
     * handleVideoFrame reads these for each frame, so changes apply from the next frame; the
     * adjusters keep their earlier values.
     */
    public void setCameraFilter(CameraFilter filterA, CameraFilter filterB, float percent) {
        mFilterA = FilterUtil.getFilterName(filterA);
        mFilterB = FilterUtil.getFilterName(filterB);
        mFilterAPercent = percent;
    }
    
    public void setCameraFilterWithAdjuster(CameraFilter filterA, CameraFilter filterB, float percent,
           FilterAdjuster.Adjuster adjusterA, FilterAdjuster.Adjuster adjusterB) {
        mFilterA = FilterUtil.getFilterName(filterA);
        mFilterB = FilterUtil.getFilterName(filterB);
        mFilterAPercent = percent;
        mAdjusterA = adjusterA;
        mAdjusterB = adjusterB;
    }
    
    public void setOnVideoProgressListener(IVideoProgressListener listener) {
        mProgressListener = listener;
    }
    
    public void setLogo(boolean enable) {
        mLogoEnable = enable;
    }
    
    public void setBeautyFilterLevel(int level) {
        mBeautyFilterLevel = level;
    }
    
    /**
     * Runs on the transcode thread and builds everything handleVideoFrame uses; it returns false
     * only when MoviePlayer cannot open the input.
     */
    private boolean initGL() {
        boolean ret = true;
        mEglCore = new EglCore(null, 0);
        mSurface = new OffscreenSurface(mEglCore, mOutputWidth, mOutputHeight);
        // Makes the offscreen surface current, so later GL objects belong to this context and
        // framebuffer 0 is this surface.
        mSurface.makeCurrent();

        // Uses an external-texture program because the SurfaceTexture fills an external OES
        // texture.
        mDecRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
        mDecTextureId = mDecRect.createTextureObject();
        
        mDecST = new SurfaceTexture(mDecTextureId);
        mDecST.setOnFrameAvailableListener(this);
        
        mLogoTextureId = GlUtil.genTexture2D(mAppFilesPath + "/logo.png");
        
        Surface surface = new Surface(mDecST);
        mPlayer = null;
        try {
            // The decoder renders into this Surface, which feeds mDecST, and reports back through
            // this object's FrameCallback methods.
            mPlayer = new MoviePlayer(new File(mInFilename), surface, this, false, mTotalDuration);
        } catch (IOException ioe) {
            Log.e(TAG, "Unable to play movie", ioe);
            surface.release();
            return false;
        }
        
        // Swaps the decoded size for 90 or 270 degrees, so a 1280x720 stream with angle 90 becomes
        // 720x1280 for the crop.
        if (mAngle == 90 || mAngle == 270) {
            mInputHeight = mPlayer.getVideoWidth();
            mInputWidth = mPlayer.getVideoHeight();
        } else {
            mInputWidth = mPlayer.getVideoWidth();
            mInputHeight = mPlayer.getVideoHeight();
        }
        
        mInputAudioChannels = mPlayer.getAudioChannel();
        mInputSampleRate = mPlayer.getAudioSampleRate();
        
        mBlitRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_OVERLAY));
        mBlitTextureId = GlUtil.genTexture2D(mOutputWidth, mOutputHeight);
        mBlitFrameBuffer = GlUtil.genFrameBuffer(mBlitTextureId);
        
        mScaleRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
        mScaledTextureId = GlUtil.genTexture2D(mOutputWidth, mOutputHeight);
        mScaledFrameBuffer = GlUtil.genFrameBuffer(mScaledTextureId);
        
        // The filter input is mScaledTextureId, which the logo pass renders into.
        mFilterManager = new GpuFilterManager(mAppFilesPath, mOutputWidth, mOutputHeight, mScaledTextureId, 0);
        mFilterRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
        mFiltedTextureId = GlUtil.genTexture2D(mOutputWidth, mOutputHeight);
        mFiltedFrameBuffer = GlUtil.genFrameBuffer(mFiltedTextureId);
        // Opens the native encoder for mOutFilename with the output size, bitrate and input sample
        // rate; this comes last, after all GL setup.
        H264MediaRecoder.realtimeInit(30.0, mOutputWidth, mOutputHeight, mBitrate, 0, 0, 2, 0, 0, 0, 1, 
                mInputSampleRate, mOutFilename);
        return ret;
    }

    /**
     * Deletes textures and framebuffers while the context is still current, then releases the
     * SurfaceTexture, the surface and the EGL core in that order.
     */
    private void releaseGL() {
        GlUtil.deleteTexture2D(mLogoTextureId);
        
        mFilterRect.release(true);
        GlUtil.deleteTexture2D(mFiltedTextureId);
        GlUtil.deleteFrameBuffer(mFiltedFrameBuffer);
        
        mScaleRect.release(true);
        GlUtil.deleteTexture2D(mScaledTextureId);
        GlUtil.deleteFrameBuffer(mScaledFrameBuffer);
        
        mBlitRect.release(true);
        GlUtil.deleteTexture2D(mBlitTextureId);
        GlUtil.deleteFrameBuffer(mBlitFrameBuffer);
        
        mDecRect.release(true);
        GlUtil.deleteTexture2D(mDecTextureId);
        
        mDecST.release();
        mSurface.release();
        mEglCore.release();
        
        // Usually already released and nulled by handleQuit.
        if (mFilterManager != null) {
            mFilterManager.release(true);
            mFilterManager = null;
        }
    }
    
    // Crops the input so its aspect ratio matches the output
    private void setInputCrop(float[] mtx) {
        float inRatio = (float)mInputWidth / (float)mInputHeight;
        float outRatio = (float)mOutputWidth / (float)mOutputHeight;
        GlUtil.setVideoCropMatrix(mtx, mInputWidth, mInputHeight, mAngle);
        if (inRatio != outRatio) {
            // Input relatively taller than output: y is scaled about 0.5, so 720x1280 input
            // (0.5625) into 720x720 output (1.0) samples the middle 56.25% of the height.
            if (inRatio < outRatio) {
                Matrix.translateM(mtx, 0, 0, 0.5f, 0);
                Matrix.scaleM(mtx, 0, 1, inRatio / outRatio, 1);
                Matrix.translateM(mtx, 0, 0, -0.5f, 0);
            } else {
                // Input relatively wider: x is scaled by outRatio/inRatio, so 1280x720 into
                // 720x720 keeps the middle 56.25% of the width.
                Matrix.translateM(mtx, 0, 0.5f, 0, 0);
                Matrix.scaleM(mtx, 0, outRatio / inRatio, 1, 1);
                Matrix.translateM(mtx, 0, -0.5f, 0, 0);
            }
        }
    }

    /**
     * Left empty; handleVideoFrame latches the frame instead, after postVideoRender triggers it.
     */
    @Override  // SurfaceTexture callback
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void preRender(long presentationTimeUsec) {
    }

    @Override
    public void postVideoRender(long presentationTimeUsec) {
        // Once handleQuit clears mRunning, no more frames are posted or waited on.
        if (mRunning) {

            // Splits the microsecond timestamp into high and low 32-bit halves because Message
            // only carries two ints; handleMessage reassembles them.
            // Blocks the player thread until handleVideoFrame has encoded this frame and notified,
            // so decoding never runs ahead of the GL pipeline. handleQuit also notifies while
            // mVideoProcessing is set, so a stop does not leave this thread waiting forever.
            synchronized (mVideoSync) {
                try {
                    mVideoProcessing = true;
                    mHandler.sendMessage(mHandler.obtainMessage(TranscodeHandler.MSG_VIDEO_FRAME_AVAILABLE, (int)(presentationTimeUsec >> 32),
                            (int)presentationTimeUsec));
                    mVideoSync.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mVideoProcessing = false;
        }
    }

    /**
     * Runs on the player's thread and hands end of stream to the transcode thread, which quits.
     */
    @Override
    public void endOfVideo() {
        mHandler.sendMessage(mHandler.obtainMessage(TranscodeHandler.MSG_VIDEO_EOF));
    }

    /**
     * Runs on the player's thread without the handler, encoding each PCM buffer directly; the
     * channel count is read again for every buffer.
     */
    @Override
    public void postAudioRender(byte[] buffer, int size, long presentationTimeUsec) {

        mInputAudioChannels = mPlayer.getAudioChannel();
        if(mInputAudioChannels == 1) {
            for(int i = 0; i < size / 2; i++) {
                mAudioShortBuf[i] = (short) (buffer[i * 2] & 0xff);
                mAudioShortBuf[i] = (short) ((mAudioShortBuf[i]) + (buffer[i * 2 + 1] << 8));
            }
            if (mDumpAudio) {
                GlUtil.dumpFileFrame(mDumpOs, buffer, size);
            }
            
            H264MediaRecoder.realtimeAudioEnc(mAudioShortBuf, size / 2);
        } else {
           // Stereo frames are 4 bytes; only the first channel's two bytes are kept, so 4096 bytes
           // in give 1024 samples out.
           for(int i = 0; i < size/4; i ++) {
               mAudioShortBuf[i] = (short) (buffer[i*4] & 0xff);
               mAudioShortBuf[i] = (short) ((mAudioShortBuf[i]) + (buffer[i * 4 + 1] << 8));
           }
           if (mDumpAudio) {
            // Writes the kept samples back out little-endian, so the dump holds the same mono data
            // that is encoded.
            byte[] converted = new byte[size / 2];
            for(int i = 0; i < size / 4; i++) 
                {
                converted[i * 2] = (byte) (mAudioShortBuf[i]&0xff);
                converted[i * 2 + 1] =  (byte) ((mAudioShortBuf[i] >> 8)& 0xff);
            }
            GlUtil.dumpFileFrame(mDumpOs, converted, size /2);
        }
           H264MediaRecoder.realtimeAudioEnc(mAudioShortBuf, size/4);
       }
    }

    /**
     * Same hand-off as endOfVideo: whichever stream ends first stops the transcode.
     */
    @Override
    public void endOfAudio() {
        mHandler.sendMessage(mHandler.obtainMessage(TranscodeHandler.MSG_AUDIO_EOF));
    }
}
