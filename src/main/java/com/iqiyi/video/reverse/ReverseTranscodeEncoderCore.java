package com.iqiyi.video.reverse;

import android.media.AudioFormat;
import android.media.MediaCodec;

import com.iqiyi.video.ppq.camcorder.AudioRecorder;
import com.iqiyi.video.ppq.camcorder.VideoEncoderCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The encoder of the reverse transcoder: the caller queues the reversed YUV frames into the
 * video encoder's input buffers itself and hands in their times and the audio.
 */
public class ReverseTranscodeEncoderCore extends VideoEncoderCore {

    public interface EncoderListener {
        void onComplete();

        void onError(int errorCode);

        void onFrameWritten();

        void onProgress(double progress);

        void onTimestamp(long presentationTimeUs);
    }

    private final EncoderListener mListener;

    public ReverseTranscodeEncoderCore(int width, int height, int bitRate, AudioRecorder.AudioConfig audioConfig,
                                       File outputFile, FileOutputStream videoStream, FileOutputStream audioStream,
                                       final EncoderListener listener) throws IOException {
        super(width, height, bitRate, audioConfig, outputFile, videoStream, audioStream, new EncFrameCallback() {
            @Override
            public void postVideoEnc(long presentationTimeUsec) {
                listener.onFrameWritten();
                listener.onTimestamp(presentationTimeUsec);
            }

            @Override
            public void postAudioEnc() {
            }

            @Override
            public void endOfVideoEnc() {
            }

            @Override
            public void endOfAudioEnc() {
            }
        }, false);
        mListener = listener;
    }

    public MediaCodec getVideoEncoder() {
        return mVideoEncoder;
    }

    public int getColorFormat() {
        return mColorFormat;
    }

    public void setOrientation(int degrees) {
        setOrientationHint(degrees);
    }

    public void addPts(long presentationTimeUs) {
        queuePts(presentationTimeUs);
        drain();
    }

    public void feedAudioData(byte[] pcm, int size, long presentationTimeUs) {
        try {
            feedAudio(pcm, size, presentationTimeUs);
        } catch (IllegalStateException e) {
            mListener.onError(-3);
        }
    }

    private void drain() {
        try {
            drainVideo(false);
        } catch (IllegalStateException e) {
            mListener.onError(-3);
        }
    }

    /** Duration in microseconds of this many bytes of 16-bit PCM in the audio config. */
    public long samplesToTimeUs(int bytes) {
        int channels = mAudioConfig.getChannelCfg() == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        return 1000000L * bytes / (2L * channels * mAudioConfig.getSampleRate());
    }

    public void stop() {
        try {
            release();
            mListener.onComplete();
        } catch (IllegalStateException e) {
            mListener.onError(-3);
        }
    }
}
