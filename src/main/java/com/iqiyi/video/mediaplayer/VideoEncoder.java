package com.iqiyi.video.mediaplayer;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import com.iqiyi.video.ppq.camcorder.VideoEncoderCore;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Hardware encoder of the editor's compose: the engine draws the composed frames into the input
 * surface. When no frame has come for a second after the first one, the video is ended, joined
 * with the audio file into the output file, and the listener is told.
 */
public class VideoEncoder implements VideoEncoderCore.EncFrameCallback {
    private static final String TAG = "VideoEncoder";
    private static final long IDLE_END_MS = 1000;

    private final String mOutputPath;
    private final String mAudioPath;
    private final File mVideoFile;
    private VideoEncoderCore mCore;
    private IOutputFinishListener mListener;
    private volatile long mLastFrameMs;
    private volatile boolean mStopped;

    public VideoEncoder(int width, int height, int bitRate, String outputPath, String audioPath, int frameRate) throws IOException {
        mOutputPath = outputPath;
        mAudioPath = audioPath;
        mVideoFile = new File(outputPath + ".video.mp4");
        mCore = new VideoEncoderCore(width, height, bitRate, null, mVideoFile, null, null, this);
    }

    public static boolean deviceSupportHwEncoder() {
        MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        for (MediaCodecInfo info : list.getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if ("video/avc".equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setOnOutputFinishListener(IOutputFinishListener listener) {
        mListener = listener;
    }

    public Surface getInputSurface() {
        return mCore.getInputSurface();
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mStopped && (mLastFrameMs == 0 || System.currentTimeMillis() - mLastFrameMs < IDLE_END_MS)) {
                    mCore.drainVideo(false);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                mCore.release();
                if (mStopped) {
                    return;
                }
                joinAudio();
                if (mListener != null) {
                    mListener.OnOutputFinish();
                }
            }
        }, TAG).start();
    }

    /** Ends the encoding at once: the codec is released, no output is joined and the listener is not told. */
    public void stop() {
        mStopped = true;
    }

    private void joinAudio() {
        File output = new File(mOutputPath);
        if (mAudioPath == null || !new File(mAudioPath).isFile()) {
            mVideoFile.renameTo(output);
            return;
        }
        MediaMuxer muxer = null;
        try {
            muxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaExtractor video = track(mVideoFile.getPath(), "video/");
            MediaExtractor audio = track(mAudioPath, "audio/");
            int videoTrack = muxer.addTrack(video.getTrackFormat(video.getSampleTrackIndex()));
            int audioTrack = audio != null ? muxer.addTrack(audio.getTrackFormat(audio.getSampleTrackIndex())) : -1;
            muxer.start();
            long videoEndUs = copy(video, muxer, videoTrack, Long.MAX_VALUE);
            if (audio != null) {
                copy(audio, muxer, audioTrack, videoEndUs);
                audio.release();
            }
            video.release();
            muxer.stop();
            mVideoFile.delete();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "join audio failed", e);
            mVideoFile.renameTo(output);
        } finally {
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    private static MediaExtractor track(String path, String mimePrefix) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return extractor;
            }
        }
        extractor.release();
        return null;
    }

    /** Copies samples up to endUs; returns the time of the last one. */
    private static long copy(MediaExtractor extractor, MediaMuxer muxer, int track, long endUs) {
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long last = 0;
        while (true) {
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0 || extractor.getSampleTime() > endUs) {
                return last;
            }
            info.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags());
            muxer.writeSampleData(track, buffer, info);
            last = info.presentationTimeUs;
            extractor.advance();
        }
    }

    @Override
    public void postVideoEnc(long presentationTimeUsec) {
        mLastFrameMs = System.currentTimeMillis();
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
}
