package com.iqiyi.video.ppq.camcorder;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 video and AAC audio encoders that write into an mp4 file (MediaMuxer), or into raw
 * elementary streams when streams are given instead of a file. Video comes from the input
 * surface (or from input buffers when surfaceInput is false), audio as PCM blocks.
 */
public class VideoEncoderCore {
    private static final String TAG = "VideoEncoderCore";
    private static final String VIDEO_MIME = "video/avc";
    private static final String AUDIO_MIME = "audio/mp4a-latm";
    private static final int FRAME_RATE = 25;
    private static final int IFRAME_INTERVAL = 1;
    private static final long TIMEOUT_US = 10000;

    /** Told when encoded video and audio were written and when each stream has ended. */
    public interface EncFrameCallback {
        void postVideoEnc(long presentationTimeUsec);

        void postAudioEnc();

        void endOfVideoEnc();

        void endOfAudioEnc();
    }

    protected MediaCodec mVideoEncoder;
    protected MediaCodec mAudioEncoder;
    protected final int mColorFormat;
    private Surface mInputSurface;
    private MediaMuxer mMuxer;
    private final FileOutputStream mVideoStream;
    private final FileOutputStream mAudioStream;
    private final MediaCodec.BufferInfo mVideoInfo = new MediaCodec.BufferInfo();
    private final MediaCodec.BufferInfo mAudioInfo = new MediaCodec.BufferInfo();
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    private boolean mMuxerStarted;
    private boolean mVideoEnded;
    private boolean mAudioEnded;
    private final java.util.ArrayDeque<Long> mPtsQueue = new java.util.ArrayDeque<Long>();
    protected final EncFrameCallback mCallback;
    protected final AudioRecorder.AudioConfig mAudioConfig;

    public VideoEncoderCore(int width, int height, int bitRate, AudioRecorder.AudioConfig audioConfig, File outputFile,
                            FileOutputStream videoStream, FileOutputStream audioStream, EncFrameCallback callback)
            throws IOException {
        this(width, height, bitRate, audioConfig, outputFile, videoStream, audioStream, callback, true);
    }

    protected VideoEncoderCore(int width, int height, int bitRate, AudioRecorder.AudioConfig audioConfig, File outputFile,
                               FileOutputStream videoStream, FileOutputStream audioStream, EncFrameCallback callback,
                               boolean surfaceInput) throws IOException {
        mCallback = callback;
        mAudioConfig = audioConfig;
        mVideoStream = videoStream;
        mAudioStream = audioStream;
        mColorFormat = surfaceInput ? MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

        MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        mVideoEncoder = MediaCodec.createEncoderByType(VIDEO_MIME);
        mVideoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        if (surfaceInput) {
            mInputSurface = mVideoEncoder.createInputSurface();
        }
        mVideoEncoder.start();

        if (audioConfig != null) {
            int channels = audioConfig.getChannelCfg() == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
            MediaFormat audioFormat = MediaFormat.createAudioFormat(AUDIO_MIME, audioConfig.getSampleRate(), channels);
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000 * channels);
            audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, Math.max(audioConfig.getMinBufSize(), 8192));
            mAudioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME);
            mAudioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mAudioEncoder.start();
        } else {
            mAudioEnded = true;
        }
        if (outputFile != null) {
            mMuxer = new MediaMuxer(outputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    public void setOrientationHint(int degrees) {
        if (mMuxer != null && !mMuxerStarted) {
            mMuxer.setOrientationHint(degrees);
        }
    }

    /** The next encoded frames are written with these times, in the order given. */
    protected synchronized void queuePts(long presentationTimeUs) {
        mPtsQueue.add(presentationTimeUs);
    }

    /** Writes what the video encoder has ready; with endOfStream, until the encoder has ended. */
    public synchronized void drainVideo(boolean endOfStream) {
        if (mVideoEnded) {
            return;
        }
        if (endOfStream && mInputSurface != null) {
            mVideoEncoder.signalEndOfInputStream();
        }
        mVideoEnded = drain(mVideoEncoder, mVideoInfo, true, endOfStream);
        if (mVideoEnded && mCallback != null) {
            mCallback.endOfVideoEnc();
        }
    }

    /** Queues one PCM block into the audio encoder and writes what it has ready. */
    public synchronized void feedAudio(byte[] pcm, int size, long presentationTimeUs) {
        if (mAudioEncoder == null || mAudioEnded) {
            return;
        }
        int index = mAudioEncoder.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            ByteBuffer input = mAudioEncoder.getInputBuffer(index);
            input.clear();
            int length = Math.min(size, input.remaining());
            input.put(pcm, 0, length);
            mAudioEncoder.queueInputBuffer(index, 0, length, presentationTimeUs, 0);
        }
        drain(mAudioEncoder, mAudioInfo, false, false);
        if (mCallback != null) {
            mCallback.postAudioEnc();
        }
    }

    private synchronized void endAudio() {
        if (mAudioEncoder == null || mAudioEnded) {
            return;
        }
        int index = mAudioEncoder.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            mAudioEncoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        mAudioEnded = drain(mAudioEncoder, mAudioInfo, false, true);
        if (mCallback != null) {
            mCallback.endOfAudioEnc();
        }
    }

    /** Returns true once the end of stream came out of the encoder. */
    private boolean drain(MediaCodec codec, MediaCodec.BufferInfo info, boolean video, boolean untilEnd) {
        int tries = 0;
        while (true) {
            if (video && !untilEnd && mMuxer != null && mVideoTrack >= 0 && !mMuxerStarted) {
                return false;
            }
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd || ++tries > 100) {
                    return false;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                addTrack(codec.getOutputFormat(), video);
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && mMuxer != null) {
                    info.size = 0;
                }
                if (info.size > 0 && data != null) {
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    write(data, info, video);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            }
        }
    }

    private void addTrack(MediaFormat format, boolean video) {
        if (mMuxer == null || mMuxerStarted) {
            return;
        }
        if (video) {
            mVideoTrack = mMuxer.addTrack(format);
        } else {
            mAudioTrack = mMuxer.addTrack(format);
        }
        if (mVideoTrack >= 0 && (mAudioEncoder == null || mAudioTrack >= 0)) {
            mMuxer.start();
            mMuxerStarted = true;
        }
    }

    private void write(ByteBuffer data, MediaCodec.BufferInfo info, boolean video) {
        if (video && !mPtsQueue.isEmpty()) {
            info.presentationTimeUs = mPtsQueue.poll();
        }
        if (mMuxer != null) {
            if (mMuxerStarted) {
                mMuxer.writeSampleData(video ? mVideoTrack : mAudioTrack, data, info);
            }
        } else {
            FileOutputStream os = video ? mVideoStream : mAudioStream;
            if (os != null) {
                byte[] bytes = new byte[info.size];
                data.get(bytes);
                try {
                    os.write(bytes);
                } catch (IOException e) {
                    Log.e(TAG, "write stream: " + e);
                }
            }
        }
        if (video && mCallback != null) {
            mCallback.postVideoEnc(info.presentationTimeUs);
        }
    }

    /** Ends both streams, finishes the file and frees the encoders. */
    public void release() {
        drainVideo(true);
        endAudio();
        if (mVideoEncoder != null) {
            mVideoEncoder.stop();
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.stop();
            mAudioEncoder.release();
            mAudioEncoder = null;
        }
        if (mMuxer != null) {
            if (mMuxerStarted) {
                mMuxer.stop();
            }
            mMuxer.release();
            mMuxer = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
    }
}
