package com.iqiyi.video.ppq.camcorder;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.iqiyi.video.ppq.gles.EglCore;
import com.iqiyi.video.ppq.gles.FullFrameRect;
import com.iqiyi.video.ppq.gles.Texture2dProgram;
import com.iqiyi.video.ppq.gles.WindowSurface;

import org.cocos2dx.lib.ppq.encoder.EglObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the texture that the camera renderer draws, with the microphone audio, on its own
 * thread: the texture is drawn into the encoder's input surface with a GL context shared with the
 * renderer, and each frame gets the time of the camera frame less the time spent paused.
 */
public class TextureMovieEncoder {
    private static final String TAG = "TextureMovieEncoder";

    private static final int MSG_START_RECORDING = 0;
    private static final int MSG_STOP_RECORDING = 1;
    private static final int MSG_FRAME_AVAILABLE = 2;
    private static final int MSG_SET_TEXTURE_ID = 3;
    private static final int MSG_UPDATE_SHARED_CONTEXT = 4;
    private static final int MSG_AUDIO_AVAILABLE = 5;

    /** What to record into, at which size and bitrate, sharing which GL context. */
    public static class EncoderConfig {
        final File mOutputFile;
        final FileOutputStream mVideoStream;
        final FileOutputStream mAudioStream;
        final int mWidth;
        final int mHeight;
        final int mBitRate;
        final String mProfile;
        final EglObject mEglContext;

        public EncoderConfig(File outputFile, int width, int height, int bitRate, String profile, EglObject sharedContext) {
            this(outputFile, null, null, width, height, bitRate, profile, sharedContext);
        }

        public EncoderConfig(FileOutputStream videoStream, FileOutputStream audioStream, int width, int height,
                             int bitRate, String profile, EglObject sharedContext) {
            this(null, videoStream, audioStream, width, height, bitRate, profile, sharedContext);
        }

        private EncoderConfig(File outputFile, FileOutputStream videoStream, FileOutputStream audioStream, int width,
                              int height, int bitRate, String profile, EglObject sharedContext) {
            mOutputFile = outputFile;
            mVideoStream = videoStream;
            mAudioStream = audioStream;
            mWidth = width;
            mHeight = height;
            mBitRate = bitRate;
            mProfile = profile;
            mEglContext = sharedContext;
        }
    }

    private EncoderHandler mHandler;
    private final Object mReadyFence = new Object();
    private volatile boolean mReady;
    private volatile boolean mRunning;

    private EncoderConfig mConfig;
    private EglCore mEglCore;
    private WindowSurface mInputWindowSurface;
    private FullFrameRect mFullScreen;
    private VideoEncoderCore mEncoderCore;
    private int mTextureId;
    private final float[] mTransform = new float[16];

    private volatile boolean mPaused;
    private volatile boolean mNeedWaitPlayer;
    private boolean mAudioSilent;
    private long mPtsSub;
    private long mPauseStartUs = -1;
    private long mPausedUs;
    private long mFirstPtsUs = -1;
    private volatile long mVideoPts;
    private volatile long mRecordPts;
    private int mOrientationHint;
    private int mBitRate;

    private IEncoderStartStopListener mStartStopListener;
    private IEncoderResultsListener mResultsListener;
    private VideoEncoderCore.EncFrameCallback mEncodeCallback;

    public void setOnstartStopListener(IEncoderStartStopListener listener) {
        mStartStopListener = listener;
    }

    public void registerEncoderResultsListener(IEncoderResultsListener listener) {
        mResultsListener = listener;
    }

    public void setEncodeErrorListener(VideoEncoderCore.EncFrameCallback listener) {
        mEncodeCallback = listener;
    }

    public void ForcedStereoChannel(boolean on) {
        AudioRecorder.getInstance().ForcedStereChannel(on);
    }

    public void ForceRemoveZeroInput(boolean on) {
        AudioRecorder.getInstance().removeZeroInput(on);
    }

    public void setAudioRecorderSource(String source) {
        AudioRecorder.getInstance().setAudioRecorderSource(source);
    }

    /** While set, the recorded audio is replaced by silence. */
    public void ForcedAudioSilent(boolean on) {
        mAudioSilent = on;
    }

    public void setMuxerOrientationHint(int degrees) {
        mOrientationHint = degrees;
    }

    /** While set, camera frames are dropped until the material player has started. */
    public void setNeedWaitPlayer(boolean needWait) {
        mNeedWaitPlayer = needWait;
    }

    /** Microseconds taken off every frame time. */
    public void setPtsSub(long ptsSub) {
        mPtsSub = ptsSub;
    }

    public void updateBitrate(int bitRate) {
        mBitRate = bitRate;
        if (mRunning && mEncoderCore != null && mEncoderCore.mVideoEncoder != null) {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitRate);
            mEncoderCore.mVideoEncoder.setParameters(params);
        }
    }

    public void startRecording(EncoderConfig config) {
        synchronized (mReadyFence) {
            if (mRunning) {
                Log.w(TAG, "encoder thread already running");
                return;
            }
            mRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    synchronized (mReadyFence) {
                        mHandler = new EncoderHandler(Looper.myLooper());
                        mReady = true;
                        mReadyFence.notifyAll();
                    }
                    Looper.loop();
                    synchronized (mReadyFence) {
                        mReady = mRunning = false;
                        mHandler = null;
                    }
                }
            }, TAG).start();
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    // keep waiting for the thread
                }
            }
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_START_RECORDING, config));
    }

    public void stopRecording() {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_STOP_RECORDING));
        }
    }

    public void pauseRecording() {
        if (!mPaused) {
            mPaused = true;
            mPauseStartUs = System.nanoTime() / 1000;
        }
    }

    public void resumeRecording() {
        if (mPaused) {
            if (mPauseStartUs >= 0) {
                mPausedUs += System.nanoTime() / 1000 - mPauseStartUs;
            }
            mPauseStartUs = -1;
            mPaused = false;
        }
    }

    public boolean isRecording() {
        synchronized (mReadyFence) {
            return mRunning;
        }
    }

    public void updateSharedContext(EglObject sharedContext) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_UPDATE_SHARED_CONTEXT, sharedContext));
        }
    }

    public void setTextureId(int id) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_SET_TEXTURE_ID, id, 0));
        }
    }

    /** Called by the renderer for each camera frame; timestampNs is the camera frame time. */
    public void frameAvailable(SurfaceTexture st, long timestampNs) {
        Handler handler = mHandler;
        if (handler == null || mPaused || mNeedWaitPlayer || timestampNs == 0) {
            return;
        }
        float[] transform = new float[16];
        st.getTransformMatrix(transform);
        long ptsUs = timestampNs / 1000 - mPausedUs - mPtsSub;
        if (mFirstPtsUs < 0) {
            mFirstPtsUs = ptsUs;
        }
        if (ptsUs <= mVideoPts) {
            return;
        }
        mVideoPts = ptsUs;
        mRecordPts = ptsUs - mFirstPtsUs;
        handler.sendMessage(handler.obtainMessage(MSG_FRAME_AVAILABLE, new Object[]{transform, ptsUs}));
    }

    /** Called by the audio recorder with each PCM block. */
    public void handleAudioAvailable(byte[] data, int length, long timestampUs) {
        Handler handler = mHandler;
        if (handler == null || mPaused) {
            return;
        }
        byte[] copy = new byte[length];
        if (!mAudioSilent) {
            System.arraycopy(data, 0, copy, 0, length);
        }
        handler.sendMessage(handler.obtainMessage(MSG_AUDIO_AVAILABLE, length, 0, new Object[]{copy, timestampUs}));
    }

    public void onAudioRecorderFailed() {
        Log.e(TAG, "audio recorder failed");
        if (mResultsListener != null) {
            mResultsListener.onEncoderResults(-1);
        }
    }

    /** True when every frame and audio block handed in has been encoded. */
    public boolean dataIsDone() {
        Handler handler = mHandler;
        return handler == null
                || (!handler.hasMessages(MSG_FRAME_AVAILABLE) && !handler.hasMessages(MSG_AUDIO_AVAILABLE));
    }

    public long getFilledAudioLength() {
        return AudioRecorder.getInstance().getFilledAudioLength();
    }

    public void fillBatchAudioData() {
        AudioRecorder.getInstance().fillBatchAudioData();
    }

    /** Microseconds recorded so far, pauses left out. */
    public long getRecordPts() {
        return mRecordPts;
    }

    /** Time of the last frame handed to the encoder, in microseconds. */
    public long getVideoPts() {
        return mVideoPts;
    }

    public void clearRecordVideoPts() {
        mRecordPts = 0;
        mVideoPts = 0;
        mFirstPtsUs = -1;
        mPausedUs = 0;
    }

    private void handleStartRecording(EncoderConfig config) {
        mConfig = config;
        clearRecordVideoPts();
        int bitRate = mBitRate > 0 ? mBitRate : config.mBitRate;
        AudioRecorder recorder = AudioRecorder.getInstance();
        boolean audio = recorder.prepare();
        try {
            mEncoderCore = new VideoEncoderCore(config.mWidth, config.mHeight, bitRate,
                    audio ? recorder.getAudioConfig() : null, config.mOutputFile, config.mVideoStream,
                    config.mAudioStream, mEncodeCallback);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "encoder setup failed", e);
            mEncoderCore = null;
            if (mResultsListener != null) {
                mResultsListener.onEncoderResults(-2);
            }
            Looper.myLooper().quit();
            return;
        }
        mEncoderCore.setOrientationHint(mOrientationHint);
        prepareSurface(config.mEglContext);
        if (audio) {
            recorder.startRecord(this);
        }
        if (mStartStopListener != null) {
            mStartStopListener.onStartEncode();
        }
    }

    private void prepareSurface(EglObject sharedContext) {
        mEglCore = new EglCore(sharedContext != null ? sharedContext.getContext() : null, EglCore.FLAG_RECORDABLE);
        mInputWindowSurface = new WindowSurface(mEglCore, mEncoderCore.getInputSurface(), true);
        mInputWindowSurface.makeCurrent();
        mFullScreen = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
    }

    private void releaseSurface() {
        if (mFullScreen != null) {
            mFullScreen.release(false);
            mFullScreen = null;
        }
        if (mInputWindowSurface != null) {
            mInputWindowSurface.release();
            mInputWindowSurface = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
    }

    private void handleFrameAvailable(float[] transform, long ptsUs) {
        if (mEncoderCore == null) {
            return;
        }
        mEncoderCore.drainVideo(false);
        mFullScreen.drawFrame(mTextureId, transform, mConfig.mWidth, mConfig.mHeight);
        mInputWindowSurface.setPresentationTime(ptsUs * 1000);
        mInputWindowSurface.swapBuffers();
    }

    private void handleStopRecording() {
        AudioRecorder.getInstance().stopRecord();
        int result = 0;
        if (mEncoderCore != null) {
            try {
                mEncoderCore.release();
            } catch (RuntimeException e) {
                Log.e(TAG, "encoder release failed", e);
                result = -3;
            }
            mEncoderCore = null;
        }
        releaseSurface();
        if (mStartStopListener != null) {
            mStartStopListener.onFinishEncode();
        }
        if (mResultsListener != null) {
            mResultsListener.onEncoderResults(result);
        }
        Looper.myLooper().quit();
    }

    private class EncoderHandler extends Handler {
        EncoderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_RECORDING:
                    handleStartRecording((EncoderConfig) msg.obj);
                    break;
                case MSG_STOP_RECORDING:
                    handleStopRecording();
                    break;
                case MSG_FRAME_AVAILABLE: {
                    Object[] args = (Object[]) msg.obj;
                    handleFrameAvailable((float[]) args[0], (Long) args[1]);
                    break;
                }
                case MSG_SET_TEXTURE_ID:
                    mTextureId = msg.arg1;
                    break;
                case MSG_UPDATE_SHARED_CONTEXT:
                    if (mEncoderCore != null) {
                        releaseSurface();
                        prepareSurface((EglObject) msg.obj);
                    }
                    break;
                case MSG_AUDIO_AVAILABLE: {
                    Object[] args = (Object[]) msg.obj;
                    if (mEncoderCore != null) {
                        mEncoderCore.feedAudio((byte[]) args[0], msg.arg1, (Long) args[1]);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
