/*
 * Plays a media file on two worker threads: one decodes the video track with MediaCodec onto a
 * Surface, the other decodes the audio track to 16-bit PCM and writes it to an AudioTrack when
 * rendering, or hands it only to the callback otherwise. mAudioPtsUs, advanced by the byte length
 * of each decoded chunk and read through getAudioPts, acts as the master clock, and each video
 * frame waits until it is no longer ahead of that clock. When output is not rendered, the audio
 * thread instead waits until video is within 0.5 s of it. In loop mode the video thread builds a
 * fresh decoder for each pass, while the audio thread seeks and flushes its decoder in place, and
 * the two meet at the end of the stream through the mVideoInitFinish and mAudioInitFinish flags.
 * The expected call order is the constructor, which probes sizes and rates, then startPlay, then
 * stopPlay, which waits up to one second for each thread.
 */
package com.iqiyi.video.ppq.camcorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MovieCamPlayer {
    private static final String TAG = "MovieCamPlayer";
    private static final boolean VERBOSE = false;
    public interface PlayerFeedback {
        void playbackStopped();
    }

    // playback stop-request flag; play thread will stop on next iteration if set
    private volatile boolean mIsStopRequested;
    /**
     * Polled by both threads; while it is set, each sleeps in 100 ms steps without touching its
     * decoder or the AudioTrack.
     */
    private volatile boolean mIsPaused;

    private File mSourceFile;
    private Surface mOutputSurface;
    private MediaCodec mVideoDecoder;
    private MediaCodec mAudioDecoder;
    private MediaExtractor mVideoExtractor;
    private MediaExtractor mAudioExtractor;
    private MediaCodec.BufferInfo mVideoBufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec.BufferInfo mAudioBufferInfo = new MediaCodec.BufferInfo();
    private int mAudioformat;
    private AudioTrack mAudioPlayer;
    private ByteBuffer[] mAudioOutputBuf;
    /**
     * Set together by restart(); each thread seeks its own extractor to the start, clears its own
     * flag under mPtsObj, then waits up to about 100 ms for the other thread to clear its flag as
     * well.
     */
    private boolean mVideoRestart, mAudioRestart;
    /**
     * mAudioPtsUs is built from decoded byte counts rather than from extractor timestamps,
     * mPtsUpdateNsec is the System.nanoTime of its last change, and mVideoPtsUs is the pts of the
     * last video output buffer.
     */
    private long mAudioPtsUs, mVideoPtsUs, mPtsUpdateNsec;
    /**
     * Each decoded audio output buffer is copied into mAudioDataBuf, whose size is this value, so
     * a buffer larger than 64000 bytes would overflow the copy.
     */
    private final int mAudioDataBufSize = 64000;
    private byte[] mAudioDataBuf;
    private boolean mLoop;

    private int mVideoWidth;
    private int mVideoHeight;
    private int mChannelCount;
    private int mSampleRate;
    /**
     * Playback cut-off; both threads compare microsecond values against mDurationMs*1000, so 5000
     * ms ends a pass at any pts above 5,000,000 us.
     */
    private long mDurationMs;
    /**
     * videoDecodeCnt counts videoDecode passes since startPlay and decides when the loop handshake
     * flag is raised.
     */
    private long videoDecodeCnt, audioDecodeCnt;
    private playVideoThread mVideoThread;

    private playAudioThread mAudioThread;
    /**
     * Loop handshake: the audio thread sets mAudioInitFinish at its end of stream, and the video
     * thread sets mVideoInitFinish when a later pass starts; each side clears the other's flag
     * after seeing it.
     */
    private volatile boolean mVideoInitFinish, mAudioInitFinish;

    /**
     * When true, audio goes to an AudioTrack and video waits for the audio clock; when false, no
     * AudioTrack is created and audio waits for video instead.
     */
    private boolean mRenderOutput;
    private FrameCallback mFrameCallback;
    /**
     * Cleared by startPlay and set on the first decoded audio buffer; it stays set across loop
     * passes, so the AudioTrack is created only once per run.
     */
    private boolean mAudioPlayerStarted;
    /**
     * Lock that guards updates of the restart flags and of the audio clock pair mAudioPtsUs and
     * mPtsUpdateNsec.
     */
    private Object mPtsObj = new Object();

    private boolean mAlwaysWaitingForVideo = false;
    /**
     * Total time the audio thread has slept in the device-specific wait; startPlay does not reset
     * it, so the 1500 ms allowance for a not-yet-started video is shared across the whole object's
     * life.
     */
    private long mWaitingTimeMs = 0;
    /**
     * Set by the audio thread when the file has no audio track, so the video thread does not wait
     * for an audio handshake that will never come.
     */
    private boolean mNoAudioTrack = false;

    /**
     * Opens a temporary extractor only to read the video size and, if present, the audio channel
     * count and sample rate; no codec is created here. A missing video track throws
     * RuntimeException, and IOException from setDataSource propagates, with the extractor released
     * in the finally block in both cases.
     */
    public MovieCamPlayer(File sourceFile, Surface outputSurface, FrameCallback frameCallback, boolean renderToDisplay, long durationMs) throws IOException {
        mSourceFile = sourceFile;
        mOutputSurface = outputSurface;
        mFrameCallback = frameCallback;
        mRenderOutput = renderToDisplay;
        mDurationMs = durationMs;
        mAudioDataBuf = new byte[mAudioDataBufSize];
        Log.i(TAG, String.format("MovieCamPlayer %s, duration %d ms\n",sourceFile.getAbsolutePath(), mDurationMs));

        MediaExtractor extractor = null;

        try {
            // Create a MediaExtractor, which is used to pull the encoded frames from the
            // source file.  We can extract info about the file (size, frame rate, etc).
            extractor = new MediaExtractor();

            // Set the source file.
            extractor.setDataSource(sourceFile.toString());
            // Takes the first track whose MIME type starts with "video/".
            int trackIndex = selectTrack(extractor, "video/");
            if (trackIndex < 0) {
                throw new RuntimeException("No video track found in " + mSourceFile);
            }
            extractor.selectTrack(trackIndex);
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            mVideoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            mVideoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);

            Log.d(TAG, "Video size is " + mVideoWidth + "x" + mVideoHeight);

            trackIndex = selectTrack(extractor, "audio/");
            if (trackIndex >= 0) {
                extractor.selectTrack(trackIndex);

                format = extractor.getTrackFormat(trackIndex);
                // These are container values; the audio thread later overwrites them with the
                // decoder's actual output format.
                mChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            } else {
                Log.d(TAG, "No audio track found in " + mSourceFile);
            }
        } finally {
            // release everything we grabbed
            if (extractor != null) {
                extractor.release();
            }
        }

        mVideoThread = null;
        mAudioThread = null;
        mAudioPlayerStarted = false;

        // Decided once per player from the device model and SDK level; it only affects the
        // non-rendering audio wait.
        mAlwaysWaitingForVideo = needAlwaysWaitingForVideo();
    }

    // Xiaomi MI 2S below API 18 has audio/video out of sync: the audio frames come too slow,
    // so there audio waits for video instead of video waiting for audio.
    private boolean needAlwaysWaitingForVideo() {
        if (Build.MODEL.equalsIgnoreCase("MI 2S") && Build.VERSION.SDK_INT<18) {
          return true;
        }

        return false;
   }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight(){
        return mVideoHeight;
    }

    public int getAudioChannel(){
        return mChannelCount;
    }

    public int getAudioSampleRate(){
        return mSampleRate;
    }

    public void setLoopMode(boolean loopMode){
        mLoop = loopMode;
    }

    /**
     * Ignores the request near or past the end. For example, with a duration of 10000 ms and a
     * video pts of 9,700,000 us, only 300,000 us remain, which is under 500,000, so nothing
     * happens. Otherwise, under the lock, it raises both restart flags, zeroes both clocks and
     * turns loop mode off, so after a restart the file plays to its end once.
     */
    public void restart() {
        if (mVideoPtsUs<mDurationMs*1000 && mDurationMs*1000-mVideoPtsUs < 500000) //0.5s
            return;

        if (mVideoPtsUs>mDurationMs*1000) return;

        synchronized( mPtsObj ) {
            mVideoRestart = true;
            mAudioRestart = true;
            mAudioPtsUs = 0;
            mVideoPtsUs = 0;
            mPtsUpdateNsec = System.nanoTime();
            setLoopMode(false);
        }
    }

    /**
     * Only stores the surface; it takes effect when videoDecode next configures a decoder, either
     * on the next loop pass or on the next startPlay.
     */
    public void setSurface(Surface s) {
        mOutputSurface = s;
    }

    /**
     * Resets the clocks, flags and pass counter, then starts one video thread and one audio
     * thread. The restamp of mPtsUpdateNsec makes getAudioPts count from zero at this moment.
     */
    public void startPlay() {
        mAudioPtsUs = 0;
        mVideoPtsUs = 0;

        mIsStopRequested = false;
        mIsPaused = false;
        mVideoInitFinish = false;
        mAudioInitFinish = false;
        videoDecodeCnt = 0;
        mAudioPlayerStarted = false;
        mPtsUpdateNsec = System.nanoTime();

        mVideoThread = new playVideoThread();
        mVideoThread.start();
        mAudioThread = new playAudioThread();
        mAudioThread.start();
    }

    /**
     * Raises the stop flag, which every loop and wait in both threads checks, then joins each
     * thread for at most 1000 ms; on timeout it returns while the thread may still be releasing
     * its codecs.
     */
    public void stopPlay() {
        mIsStopRequested = true;
        if (mVideoThread != null) try {
            mVideoThread.join(1000);
        } catch (Exception ie) {/*don't care*/}
        if (mAudioThread != null) try {
            mAudioThread.join(1000);
        } catch (Exception ie) {/*don't care*/}
        Log.i(TAG, "stopPlay");
    }

    /**
     * Only sets the flag; decoders, extractors and the AudioTrack are left as they are, and the
     * threads notice within about 100 ms.
     */
    public void pausePlay()
    {
        mIsPaused = true;
    }

    public void resumePlay()
    {
        mIsPaused = false;
    }

    public boolean isPaused()
    {
        return mIsPaused;
    }

    /**
     * Runs videoDecode at least once and repeats it while loop mode is on and no stop has been
     * requested.
     */
    private class playVideoThread extends Thread {
        @Override
        public void run() {
            do{
                videoDecode();
            } while(!mIsStopRequested && mLoop);

        }
    }

    /**
     * Performs one full video pass: a new extractor and decoder are created and configured onto
     * mOutputSurface, samples are fed in and output frames rendered in step with the audio clock
     * until end of stream, the duration cut-off, or a stop request. In loop mode it then waits for
     * the audio thread's end-of-stream signal before releasing everything.
     */
    public void videoDecode(){
        boolean videoOutputDone = false;
        boolean videoInputDone = false;

        mVideoExtractor = null;
        mVideoDecoder = null;
        mVideoExtractor = new MediaExtractor();
        // A setDataSource failure is only printed, and execution continues to the track lookup.
        try {
            mVideoExtractor.setDataSource(mSourceFile.toString());
        }catch (Exception e){
            e.printStackTrace();
        }

        int trackIndex = selectTrack(mVideoExtractor, "video/");
        if (trackIndex < 0) {
            throw new RuntimeException("No video track found in " + mSourceFile);
        }
        mVideoExtractor.selectTrack(trackIndex);
        MediaFormat format = mVideoExtractor.getTrackFormat(trackIndex);
        // Re-read on every pass so the getters reflect the file as it is decoded.
        mVideoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
        mVideoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);

        String mime = format.getString(MediaFormat.KEY_MIME);
        try {
            mVideoDecoder = MediaCodec.createDecoderByType(mime);
        }catch (Exception e){
            e.printStackTrace();
        }
        mVideoDecoder.configure(format, mOutputSurface, null, 0);
        mVideoDecoder.start();

        // Fetched once per pass; the indices returned by dequeueInputBuffer index into this array.
        ByteBuffer[] videoDecoderInputBuffers = mVideoDecoder.getInputBuffers();

        // Raised only from the second pass onward. On the first pass the count is 0, so nothing is
        // set and the count becomes 1; the next pass sees 1 and signals the waiting audio thread
        // that video has started again.
        if(videoDecodeCnt > 0 && !mVideoInitFinish){
            mVideoInitFinish = true;
        }
        videoDecodeCnt ++;
        // -1 means no input has been queued yet, a System.nanoTime stamp means input was queued,
        // and 0 means the startup lag has already been logged.
        long _t_startDecodingUsec = -1;
        int frameCount = 0;

        while (true) {
            if (mIsStopRequested) {
                Log.d(TAG, "Video stop requested");
                break;
            }

            if (mIsPaused) {
                try {
                    Thread.sleep(100);
                } catch (Exception ie) {/*don't care*/}
                continue;
            }

            // Seeks to the sync frame at or before 0, zeroes the video clock, and flushes the
            // decoder so frames already queued from the old position are dropped.
            if(mVideoRestart){
                mVideoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                mVideoPtsUs = 0;
                mVideoDecoder.flush();
            }

            // Bounds the wait below to 100 iterations of 1 ms sleep, about 100 ms, so a stalled
            // audio thread cannot block video.
            int timeout = 100;

            synchronized( mPtsObj ) {
                mVideoRestart = false;
            }
            while( mAudioRestart ) { //wait for audio flush to clear audio track
                try {
                    Thread.sleep(1);
                    if(--timeout<0)break;
                } catch (Exception ie) {/*don't care*/}
            }

            if (!videoInputDone) {
                // Waits up to 10000 us for a free input buffer; if none is free, this iteration
                // goes straight to draining output.
                int inputBufIndex = mVideoDecoder.dequeueInputBuffer(10000);
                if (inputBufIndex >= 0) {
                    if (_t_startDecodingUsec == -1)
                        _t_startDecodingUsec = System.nanoTime();

                    ByteBuffer inputBuf = videoDecoderInputBuffers[inputBufIndex];

                    // Read the sample data into the ByteBuffer.  This neither respects nor
                    // updates inputBuf's position, limit, etc.
                    int chunkSize = mVideoExtractor.readSampleData(inputBuf, 0);
                    if (chunkSize < 0) {
                        // End of stream -- send empty frame with EOS flag set.
                        mVideoDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0L,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        videoInputDone = true;
                    } else {
                        // A sample from an unexpected track is logged but still queued.
                        if (mVideoExtractor.getSampleTrackIndex() != trackIndex) {
                            Log.w(TAG, "WEIRD: got sample from track " +
                                    mVideoExtractor.getSampleTrackIndex() + ", expected " + trackIndex);
                        }
                        // The extractor timestamp is queued with the sample so that the decoder
                        // output carries it back in mVideoBufferInfo.
                        long presentationTimeUs = mVideoExtractor.getSampleTime();

                        mVideoDecoder.queueInputBuffer(inputBufIndex, 0, chunkSize,
                                presentationTimeUs, 0 /*flags*/);
                        mVideoExtractor.advance();
                        frameCount++;
                    }
                }
            }

            if (!videoOutputDone) {
                // Waits up to 10000 us for decoded output; the status codes handled below cause no
                // action for video.
                int decoderStatus = mVideoDecoder.dequeueOutputBuffer(mVideoBufferInfo, 10000);
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // nothing changes anyway
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // output goes to the surface, buffers not needed
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mVideoDecoder.getOutputFormat();
                } else if (decoderStatus < 0) {
                    throw new RuntimeException(
                            "unexpected result from decoder.dequeueOutputBuffer: " +
                                    decoderStatus);
                } else { // decoderStatus >= 0
                    if (_t_startDecodingUsec != 0) {
                        // Log the delay from the first buffer of input to the first buffer
                        // of output.
                        long _t_nowUsec = System.nanoTime();
                        // Dividing the nanosecond difference by 1,000,000 gives milliseconds.
                        Log.d(TAG, "startup lag " + ((_t_nowUsec - _t_startDecodingUsec) / 1000000.0) + " ms");
                        _t_startDecodingUsec = 0;   // just once
                    }

                    mVideoPtsUs = mVideoBufferInfo.presentationTimeUs;
                    Log.i(TAG, "video pts " + mVideoPtsUs);
                    // end of stream, or pts beyond the requested duration
                    if ((mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || mVideoPtsUs > mDurationMs*1000) {
                        videoOutputDone = true;
                        Log.i(TAG, "video output EOS");
                        break;
                    }


                    //start rendering at the same time as audio start
                    //need to sync audio pts here
                    if (mRenderOutput) {

                        {
                            // timeout, since the audio clock may stop advancing (e.g. audio finished first)
                            int audioWaitTimeout = 100;
                            // Sleeps in 1 ms steps while this frame is ahead of the extrapolated
                            // audio clock. With a frame at 1,000,000 us and the clock at 950,000
                            // us, it waits about 50 ms.
                            while(mVideoPtsUs>getAudioPts()){
                                if (mIsStopRequested) {
                                    break;
                                }
                                try{
                                    Thread.sleep(1);
                                    if(--audioWaitTimeout<0)
                                        break;
                                } catch (Exception e) {

                                }
                            }
                        }

                    }

                    // The frame is always rendered to the surface, including when mRenderOutput is
                    // false.
                    mVideoDecoder.releaseOutputBuffer(decoderStatus, true);

                    // postVideoRender and notifyFirstFrame are both called after every rendered
                    // frame, on this thread.
                    if (mFrameCallback != null) {
                        mFrameCallback.postVideoRender(mVideoPtsUs);
                    }
                    if (mFrameCallback != null) {
                         mFrameCallback.notifyFirstFrame();
                    }

                }
            }

        }

        // wait audio thread init to end (because audio reset won't work while audio thread is starting)
        while(!mNoAudioTrack && !mAudioInitFinish && mLoop  && !mIsStopRequested  ) {
            try {

                Thread.sleep(1);
            } catch (Exception ie) {
            }
        }

        // Consumes the audio signal so the next pass waits for a fresh one.
        mAudioInitFinish = false;

        // clear everything up
        if (mVideoDecoder != null) {
            mVideoDecoder.stop();
            mVideoDecoder.release();
            mVideoDecoder = null;
        }

        if (mVideoExtractor != null) {
            mVideoExtractor.release();
            mVideoExtractor = null;
        }

        // endOfVideo is called only when the pass ended by end of stream or the duration cut-off,
        // not by a stop; in loop mode that happens once per pass.
        if( mFrameCallback != null  && videoOutputDone ) {
            mFrameCallback.endOfVideo();
        }

        Log.i(TAG,"video decoder thread end");

    }

    /**
     * Decodes audio for the whole run on a single decoder; looping is done by seeking and flushing
     * that decoder rather than by recreating it.
     */
    private class playAudioThread extends Thread {
        @Override
        public void run() {

            mAudioExtractor = null;
            mAudioDecoder = null;
            mAudioExtractor = new MediaExtractor();
            try {
                mAudioExtractor.setDataSource(mSourceFile.toString());
            }catch (Exception e){
                e.printStackTrace();
            }

            // Without an audio track, the thread returns before any AudioTrack exists, leaving
            // mAudioPtsUs at 0 and mPtsUpdateNsec at its startPlay stamp. getAudioPts then returns
            // the time elapsed since startPlay, so video is paced by the wall clock.
            int audioTrack = selectTrack(mAudioExtractor, "audio/");
            if (audioTrack >= 0) {
                mAudioExtractor.selectTrack(audioTrack);

                MediaFormat audioFormat = mAudioExtractor.getTrackFormat(audioTrack);
                String amime = audioFormat.getString(MediaFormat.KEY_MIME);
                try {
                    mAudioDecoder = MediaCodec.createDecoderByType(amime);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // No surface is given, so decoded PCM comes back in the output buffers cached
                // below.
                mAudioDecoder.configure(audioFormat, null, null, 0);
                mAudioDecoder.start();

                mAudioOutputBuf = mAudioDecoder.getOutputBuffers();

            }else{
                Log.i(TAG,"No audio track");
                mAudioExtractor.release();
                mAudioExtractor = null;
                mNoAudioTrack = true;
                if( mFrameCallback != null ) {
                    mFrameCallback.endOfAudio();
                }
                return;
            }

            long _t_startDecodingUsec = -1;

            boolean audioOutputEOS = false;
            boolean audioInputEOS = false;

            ByteBuffer[] audioDecoderInputBuffers = mAudioDecoder.getInputBuffers();
            int audioInputBufIndex = 0;
            int audioChunkSize = 0;

            int audioFrameCounter = 0;
            // Filled from the decoder output format on the first output buffer; it supplies the
            // clock increments and the AudioBufferManager configuration.
            AudioRecorder.AudioConfig _audioConfig = new AudioRecorder.AudioConfig();
            while (!audioOutputEOS) {
                if (mIsStopRequested) {
                    Log.d(TAG, "Audio stop requested");
                    break;
                }

                if (mIsPaused) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception ie) {/*don't care*/}
                    continue;
                }

                // Seeks to the start and resets the clock; unlike the video path, the decoder is
                // not flushed here.
                if(mAudioRestart){
                    mAudioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    mAudioPtsUs = 0;
                    mPtsUpdateNsec = System.nanoTime();
                }

                // Bounds the wait for the video thread's flush to about 100 ms, mirroring the
                // video side.
                int timeout = 100;
                synchronized( mPtsObj ) {
                    mAudioRestart = false;
                }
                while( mVideoRestart ) { //wait for video flush
                    try {
                        Thread.sleep(1);
                        if(--timeout<0)break;
                    } catch (Exception ie) {/*don't care*/}
                }

                //audio decode
                if (!audioInputEOS) {
                    // Waits up to 10000 us for a free input buffer.
                    audioInputBufIndex = mAudioDecoder.dequeueInputBuffer(10000);
                    if (audioInputBufIndex >= 0) {
                        if (_t_startDecodingUsec == -1)
                            _t_startDecodingUsec = System.nanoTime();

                        ByteBuffer inputBuf = audioDecoderInputBuffers[audioInputBufIndex];
                        // Read the sample data into the ByteBuffer.  This neither respects nor
                        // updates inputBuf's position, limit, etc.

                        audioChunkSize = mAudioExtractor.readSampleData(inputBuf, 0);

                        // A negative size means the extractor has no more samples for this track.
                        if (audioChunkSize < 0) {
                            // End of stream -- send empty frame with EOS flag set.
                            mAudioDecoder.queueInputBuffer(audioInputBufIndex, 0, 0, 0L,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            audioInputEOS = true;
                        } else {
                            // A sample from an unexpected track is logged but still queued.
                            if (mAudioExtractor.getSampleTrackIndex() != audioTrack) {
                                Log.w(TAG, "WEIRD: got sample from track " +
                                        mAudioExtractor.getSampleTrackIndex() + ", expected " +
                                        audioTrack);
                            }
                            long presentationTimeUs = mAudioExtractor.getSampleTime();

                            mAudioDecoder.queueInputBuffer(audioInputBufIndex, 0, audioChunkSize,
                                    presentationTimeUs, 0 /*flags*/);

                            mAudioExtractor.advance();
                            audioFrameCounter++;
                        }
                    }
                }

                if (!audioOutputEOS) {
                    // Check for audio
                    MediaCodec.BufferInfo audioInfo = mAudioBufferInfo;
                    // Every non-data status goes back to the top of the loop, so stop, pause and
                    // restart are rechecked before more input is fed.
                    final int audioInfoDecoderStatus = mAudioDecoder.dequeueOutputBuffer(audioInfo, 10000);
                    if (audioInfoDecoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // no output available yet
                        continue;  //nothing changed
                    } else if (audioInfoDecoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // Refreshes the cached array, since indices refer to the new buffer set.
                        mAudioOutputBuf = mAudioDecoder.getOutputBuffers();
                        continue;
                    } else if (audioInfoDecoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        mAudioDecoder.getOutputFormat();
                        continue;
                    } else if (audioInfoDecoderStatus < 0) {
                        throw new RuntimeException(
                                "unexpected result from decoder.dequeueOutputBuffer: " +
                                        audioInfoDecoderStatus);
                    } else { // audioInfoDecoderStatus >= 0
                        // On the first real output buffer, the rate and channel count are taken
                        // from the decoder's output format; any count other than 1 is treated as
                        // stereo.
                        if(!mAudioPlayerStarted) {
                            MediaFormat audioInfoFormat = mAudioDecoder.getOutputFormat();
                            mSampleRate = audioInfoFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                            mChannelCount = audioInfoFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                            int ch = AudioFormat.CHANNEL_OUT_MONO;
                            if(mChannelCount == 1) ch = AudioFormat.CHANNEL_OUT_MONO;
                            else ch = AudioFormat.CHANNEL_OUT_STEREO;

                            _audioConfig.mSamplerRate = mSampleRate;
                            // Decoded output is assumed to be 16-bit PCM for both the AudioTrack
                            // and the clock arithmetic.
                            _audioConfig.mFormat = AudioFormat.ENCODING_PCM_16BIT;
                            _audioConfig.mChannelCfg = ch;

                            Log.i(TAG,String.format("audio config: %d KHz, ch %d\n",mSampleRate,mChannelCount));

                            if(mRenderOutput) {
                                // The AudioTrack is created only when rendering, using the minimum
                                // streaming buffer for this rate and channel layout.
                                int bufferSize = AudioTrack.getMinBufferSize(mSampleRate,
                                        ch,
                                        AudioFormat.ENCODING_PCM_16BIT);

                                mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate,
                                        ch, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);

                                // Playback starts before the first write; a streaming write blocks
                                // until its data fits, which keeps this thread running at the
                                // playback rate.
                                mAudioPlayer.play();
                            }
                            mAudioPlayerStarted = true;
                        }

                        if( _t_startDecodingUsec!=0 ) {
                            // Log the delay from the first buffer of input to the first buffer
                            // of output.
                            long _t_nowUsec = System.nanoTime();
                            Log.d(TAG, "startup lag " + ((_t_nowUsec - _t_startDecodingUsec) / 1000000.0) + " ms");
                            _t_startDecodingUsec = 0;   // just once
                        }

                        int outputBufIndex = audioInfoDecoderStatus;

                        // Byte count of decoded PCM in this output buffer.
                        int audioSize = mAudioBufferInfo.size;

                        boolean needRestart = false;
                        // End of stream is detected from the decoder flag or when the byte-derived
                        // clock passes the duration. The clock is zeroed either way; loop mode
                        // then schedules a restart, and otherwise the loop ends.
                        if ((mAudioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                                || mAudioPtsUs > mDurationMs*1000) {
                            Log.i(TAG, "audio output EOS");
                            synchronized( mPtsObj ) {
                                mAudioPtsUs = 0;
                                mPtsUpdateNsec = System.nanoTime();
                            }
                            if(mLoop)
                            {
                                //do flush
                                needRestart = true;
                            } else {
                                audioOutputEOS = true;
                            }
                        }

                        // On the final end of stream the thread leaves before copying or reporting
                        // this buffer.
                        if( audioOutputEOS )
                            break;

                        ByteBuffer audioBuf = mAudioOutputBuf[outputBufIndex];
                        // Rewinding reads from the start of the buffer, copying audioSize bytes
                        // regardless of the buffer's offset.
                        audioBuf.rewind();
                        audioBuf.get(mAudioDataBuf, 0, audioSize);

                        // when rendering, the audio track drives the clock
                        if(mRenderOutput) {
                            mAudioPlayer.write(mAudioDataBuf, 0, audioSize);

                            // Decoded PCM is also fed to the AudioBufferManager singleton,
                            // configured once with _audioConfig, while that feature is enabled and
                            // recording is active; this happens only when rendering.
                            AudioBufferManager audioManager = AudioBufferManager.getInstance();

                            if (AudioBufferManager.isEnabledAudioLoop()) {
                                if(audioManager.getConfigAudio() == null)
                                    audioManager.configAudio(_audioConfig);
                                if (audioManager.getRecordStatus()) {
                                    AudioBufferManager.addAudioBuffer(mAudioDataBuf, audioSize);
                                }
                            }
                        }else{
                           if(mAlwaysWaitingForVideo){
                                // This variant also waits while video has not produced a frame,
                                // until 1500 ms of sleep have accumulated.
                                while( !mIsStopRequested && (mVideoPtsUs!=0 || mWaitingTimeMs<1500 ) && mAudioPtsUs > mVideoPtsUs + 500000 ) { //0.5 second
                                    try {
                                        mWaitingTimeMs += 10;
                                        Thread.sleep(10);

                                    } catch (Exception ie) {/*don't care*/}
                                }
                            } else {
                                // Sleeps in 10 ms steps while audio is more than 0.5 s ahead of
                                // video. With audio at 1,800,000 us and video at 1,200,000 us,
                                // 1,800,000 exceeds 1,700,000, so it waits; it does not wait
                                // before the first video frame, while the video pts is still 0.
                                while( !mIsStopRequested && mVideoPtsUs!=0 && mAudioPtsUs > mVideoPtsUs + 500000 ) { //0.5 second
                                    try {
                                        Thread.sleep(10);
                                    } catch (Exception ie) {/*don't care*/}
                                }
                            }

                        }
                        synchronized( mPtsObj ) {
                            // The clock advances by the duration
                            // AudioRecorder.calcAudioFrameTimeUs gives for audioSize bytes under
                            // _audioConfig, restamped under the lock so getAudioPts extrapolates
                            // from now.
                            mAudioPtsUs += AudioRecorder.calcAudioFrameTimeUs(audioSize,_audioConfig);
                            mPtsUpdateNsec = System.nanoTime();
                        }
                        Log.i(TAG, "audio pts " + mAudioPtsUs);

                        // Returns the buffer to the decoder; there is no surface to render to.
                        mAudioDecoder.releaseOutputBuffer(outputBufIndex, true);

                        if (mFrameCallback != null) {
                            // The data array is the shared mAudioDataBuf, which is overwritten by
                            // the next chunk; the pts is the clock after adding this chunk.
                            mFrameCallback.postAudioRender(
                                    mAudioDataBuf, audioSize,
                                    mAudioPtsUs);
                        }

                        if( needRestart )
                        {
                            // Signals the video thread that audio reached its end, then sleeps
                            // until the video thread starts its next pass and raises
                            // mVideoInitFinish. It consumes that flag, seeks to the start,
                            // re-enables input and flushes the decoder, so both streams begin the
                            // new pass together.
                            mAudioInitFinish = true;
                            //wait for video done , otherwise this thread jumps to the end and
                            // other threads still want to continue from start based on audio time
                            while( !mVideoInitFinish && !mIsStopRequested ){
                                Log.d(TAG,"Reached EOS, wait");
                                try {
                                    Thread.sleep(10);
                                } catch (Exception ie) {/*don't care*/}
                            }
                            mVideoInitFinish = false;

                            mAudioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            audioInputEOS = false;
                            mAudioDecoder.flush();
                        }
                    }
                }
            }

            Log.i(TAG,"audio decoder thread end");

            // Decoder, extractor and AudioTrack are each stopped and released, then nulled.
            if (mAudioDecoder != null) {
                mAudioDecoder.stop();
                mAudioDecoder.release();
                mAudioDecoder = null;
            }

            if (mAudioExtractor != null) {
                mAudioExtractor.release();
                mAudioExtractor = null;
            }

            if(mAudioPlayer != null) {
                mAudioPlayer.stop();
                mAudioPlayer.release();
                mAudioPlayer = null;
            }

            // endOfAudio is sent only on a non-loop end of stream, not on a stop; the no-audio
            // path sends it earlier.
            if( mFrameCallback != null && audioOutputEOS ) {
                mFrameCallback.endOfAudio();
            }
        }
    }

    /**
     * Extrapolates the clock from the last update. For example, mAudioPtsUs of 2,000,000 us
     * updated 30 ms ago gives 2,030,000 us.
     */
    private long getAudioPts(){
        synchronized( mPtsObj ) {
            return mAudioPtsUs+ (System.nanoTime()-mPtsUpdateNsec)/1000;
        }
    }
    /**
     * Returns the index of the first track whose MIME type starts with the prefix, or -1 if none
     * matches.
     */
    private int selectTrack(MediaExtractor extractor, String mimePrefix) {
        int numTracks = extractor.getTrackCount();

        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);

            if (mime.startsWith(mimePrefix)) {
                return i;
            }
        }

        return -1;
    }
    /**
     * The video methods are called on the video thread and the audio methods on the audio thread,
     * so a slow callback delays that stream and, through the clock, the other.
     */
    public interface FrameCallback{
        /**
         * Called immediately before the frame is rendered.
         * @param presentationTimeUsec The desired presentation time, in microseconds.
         */
        void preRender(long presentationTimeUsec);

        /**
         * Called immediately after the frame render call returns.  The frame may not have
         * actually been rendered yet.
         * @param presentationTimeUsec The desired presentation time, in microseconds.
         */
        void postVideoRender(long presentationTimeUsec);

        /**
         * Called after the video decoder and extractor are released, once per pass that reached
         * the end or the duration cut-off.
         */
        void endOfVideo();

        /**
         * data holds dataLen valid bytes of 16-bit PCM.
         */
        void postAudioRender(byte[] data, int dataLen, long presentationTimeUsec);

        /**
         * Called when the file has no audio track, or when audio ends with loop mode off.
         */
        void endOfAudio();

         /**
          * Called after every rendered video frame, not only the first.
          */
         void notifyFirstFrame();
    }
}
