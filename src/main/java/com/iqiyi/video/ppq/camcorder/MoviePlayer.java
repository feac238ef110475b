/*
 * Plays a media file that holds both a video and an audio track, decoding each on its own thread
 * with MediaExtractor and MediaCodec. The constructor reads the video size and audio parameters
 * once. startPlay then launches a video thread, which renders frames to the output Surface, and an
 * audio thread, which writes PCM to an AudioTrack when rendering is on. The threads share an audio
 * clock and the last video PTS, and use them to hold back whichever stream runs ahead. In loop
 * mode two volatile flags make both threads finish a pass before either restarts.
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
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MoviePlayer {

	private static final String TAG = "MoviePlayer";
	private static final boolean VERBOSE = false;
	
    private File mSourceFile;
    private Surface mOutputSurface;
    private MediaExtractor mAudioExtractor;
    private MediaExtractor mVideoExtractor;
    private MediaCodec mAudioDecoder;
    private MediaCodec mVideoDecoder;
    /**
     * Reused for every dequeueOutputBuffer call on its decoder; each buffer info belongs to one
     * thread, so the two threads never share one.
     */
    private MediaCodec.BufferInfo mVideoBufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec.BufferInfo mAudioBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Output buffer array of the audio decoder, indexed by the value dequeueOutputBuffer returns;
     * it is fetched again on INFO_OUTPUT_BUFFERS_CHANGED so that new indices are not applied to an
     * old array.
     */
    private ByteBuffer[] mAudioOutputBuf;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Set from the container format in the constructor, then overwritten by the audio thread from
     * the decoder's output format when the first decoded buffer arrives.
     */
    private int mSampleRate;
    private int mChannelCount;
    
    private FrameCallback mFrameCallback;
    private boolean mLoop;
    /**
     * Polled at the top of both decode loops and inside every wait loop, so setting it ends each
     * thread at its next check; volatile so the threads see the write made by stopPlay.
     */
    private volatile boolean mIsStopRequested;
    /**
     * While set, both loops sleep 100 ms per check and neither queue nor dequeue buffers.
     */
    private volatile boolean mIsPaused;
    /**
     * Loop-restart handshake: the audio thread sets mAudioInitFinish after its last buffer of a
     * pass and the video thread clears it once seen; the video thread sets mVideoInitFinish when
     * it begins a later pass, and the audio thread clears it before seeking back to the start.
     */
    private volatile boolean mAudioInitFinish;
    private volatile boolean mVideoInitFinish;
    private playVideoThread mVideoThread;
    private playAudioThread mAudioThread;

    // 渲染声音缓存
    private byte[] mAudioDataBuf;
    
    /**
     * Each decoded audio output buffer is copied whole into mAudioDataBuf, so a buffer's size must
     * be at most 64000 bytes.
     */
    private final int mAudioDataBufSize = 64000;
    private AudioTrack mAudioPlayer;
    /**
     * False until the first decoded audio buffer configures playback; reset at each audio thread
     * start so a new AudioTrack is built, but kept across loop restarts so the same track is
     * reused.
     */
    private boolean mAudioPlayerStarted;
    private int mAudioformat;
    
    /**
     * Lock for the pair mAudioPtsUs and mPtsUpdateNsec, so getAudioPts never combines a new PTS
     * with an old timestamp.
     */
    private Object mPtsObj = new Object();
    // 当前播放的PTS，线程锁处理
    private long mAudioPtsUs;
    /**
     * Written only by the video thread and read without the lock by the audio thread; a value of 0
     * means no frame yet or the pass has finished.
     */
    private long mVideoPtsUs;
    private long audioDecodeCnt;
    /**
     * Number of video passes started; the first pass, with count 0, does not signal the audio
     * thread.
     */
    private long videoDecodeCnt; 
    /**
     * System.nanoTime of the last audio PTS change; getAudioPts adds the time elapsed since then
     * to mAudioPtsUs.
     */
    private long mPtsUpdateNsec;
    
    /**
     * Play-length cutoff in milliseconds; both threads compare microsecond PTS values against
     * mDurationMs * 1000, so 10000 ms ends a pass after PTS 10,000,000 µs.
     */
    private long mDurationMs;
    
    /**
     * When true, audio goes to an AudioTrack and video waits on the audio clock; when false, no
     * AudioTrack is made and audio waits on the video PTS instead.
     */
    private boolean mRenderOutput;
    
    // 仅用于小米2航线程可能停止的问题
    private boolean mAlwaysWaitingForVideo = false;
    /**
     * Total milliseconds the audio thread has slept in the device-specific wait; it is never
     * reset, so the 1500 ms allowance for a video PTS of 0 covers the player's whole life.
     */
    private long mWaitingTimeMs = 0;
    
    /**
     * True only for one device model on API levels below 18 (JELLY_BEAN_MR2); the result selects
     * the alternate audio wait.
     */
    private boolean needAlwaysWaitingForVideo() { 
    	return Build.MODEL.equalsIgnoreCase("MI 2S") && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    
    /**
     * Opens the file with a temporary extractor only to read the video width and height and the
     * audio channel count and sample rate. The finally block releases that extractor even when a
     * missing track throws RuntimeException, and an IOException from setDataSource propagates to
     * the caller. No decoding starts until startPlay.
     */
    public MoviePlayer(File sourceFile, Surface outputSurface, FrameCallback frameCallback, boolean render, long duration)
            throws IOException {
    	mSourceFile = sourceFile;
      mOutputSurface = outputSurface;
      mFrameCallback = frameCallback;
      mRenderOutput = render;
      mDurationMs = duration;
      mAudioDataBuf = new byte[mAudioDataBufSize];
      Log.i(TAG, String.format("MoviePlayer %s, duration %d ms\n", sourceFile.getAbsolutePath(), mDurationMs));
      
      // Pop the file open and pull out the video and audio characteristics.
      MediaExtractor extractor = null;
      try {
          extractor = new MediaExtractor();
          extractor.setDataSource(mSourceFile.toString());

          int trackIndex = selectTrack(extractor, "video/");
          if (trackIndex < 0) {
              throw new RuntimeException("No video track found in " + mSourceFile);
          }
          extractor.selectTrack(trackIndex);
          MediaFormat format = extractor.getTrackFormat(trackIndex);
          mVideoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
          mVideoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
          
          // The constructor requires both tracks, although the audio thread can also cope with a
          // file that has no audio track.
          trackIndex = selectTrack(extractor, "audio/");
          if (trackIndex < 0) {
              throw new RuntimeException("No audio track found in " + mSourceFile);
          }
          extractor.selectTrack(trackIndex);
          format = extractor.getTrackFormat(trackIndex);
          mChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
          mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
          
      } finally {
          if (extractor != null) {
              extractor.release();
          }
      }
      
      // No threads exist until startPlay; stopPlay checks these for null.
      mVideoThread = null;
      mAudioThread = null;
      mAudioPlayerStarted = false;
      mAlwaysWaitingForVideo = needAlwaysWaitingForVideo();
  }
    
    /**
     * Returns the width, in pixels, of the video.
     */
    public int getVideoWidth() {
        return mVideoWidth;
    }
    
    /**
     * Returns the height, in pixels, of the video.
     */
    public int getVideoHeight() {
        return mVideoHeight;
    }
    
    /**
     * Returns the audio channel of the Audio.
     */
    public int getAudioChannel() {
        return mChannelCount;
    }
    
    /**
     * Returns the audio sample rate of the Audio.
     */
    public int getAudioSampleRate() {
        return mSampleRate;
    }
    
    /**
     * Sets loop mode.  If true, playback will loop forever.
     */
    public void setLoopMode(boolean loopMode) {
        mLoop = loopMode;
    }
    
    /**
     * Sets output the playing movie surface
     */
    public void setSurface(Surface surface) {
    	mOutputSurface = surface;
    }
    
    /**
     * Resets the playback state and starts the video and audio decoding threads.
     */
    public void startPlay() {
    	// Clears both clocks and all flags so that a new start after stopPlay begins from PTS 0;
    	// mPtsUpdateNsec is stamped now so getAudioPts extrapolates from this moment.
    	mAudioPtsUs = 0;
    	mVideoPtsUs = 0;
    	mIsStopRequested = false;
    	mIsPaused = false;
    	mVideoInitFinish = false;
    	mAudioInitFinish = false;
    	videoDecodeCnt = 0;
    	mPtsUpdateNsec = System.nanoTime();
    	
    	// video thread
    	mVideoThread = new playVideoThread();
    	// Video is started first; each thread opens its own extractor and decoder, so neither
    	// depends on the other to begin.
    	mVideoThread.start();
    	
    	// audio thread
    	mAudioThread = new playAudioThread();
    	mAudioThread.start();
    }
    
    /**
     * Sets the stop flag and waits up to 1000 ms for each thread in turn, so it can return after
     * about 2 s while a thread is still running; each thread releases its own codec and extractor
     * on the way out. Exceptions from join are ignored.
     */
    public void stopPlay() {
    	mIsStopRequested = true;
    	if (mVideoThread != null) {
    		try {
    			mVideoThread.join(1000);
    		} catch (Exception e) {}
    	}
    	if (mAudioThread != null) {
    		try {
    			mAudioThread.join(1000);
    		} catch (Exception e) {}
    	}
    	Log.i(TAG, "stopPlay");
    }
    
    /**
     * 暂停播放
     */
    public void pausePlay() {
    	// Only raises a flag; the decoding loops notice it within one iteration and then sleep in
    	// 100 ms steps.
    	mIsPaused = true;
    }
    
    /**
     * 继续播放
     */
    public void resumePlay() {
    	mIsPaused = false;
    }
    
    
    /**
     * Runs videoDecode at least once and repeats it, one full open-decode-release pass each time,
     * while loop mode is on and no stop has been requested.
     */
    private class playVideoThread extends Thread {
    	
    	@Override
    	public void run() {
    		do {
    			videoDecode();
    		} while (mIsStopRequested == false && mLoop == true);
    	}
    }
    
    /**
     * Decodes the audio track once, or repeatedly in loop mode by seeking back and flushing rather
     * than reopening, and releases the decoder, extractor and AudioTrack when it leaves the loop.
     */
    private class playAudioThread extends Thread {
    	
    	@Override
    	public void run() {
    		mAudioExtractor = null;
        mAudioDecoder = null;
        
        mAudioExtractor = new MediaExtractor();
        try {
            mAudioExtractor.setDataSource(mSourceFile.toString());
        } catch (Exception e) {
      	  e.printStackTrace();
        }
        // If the file has no audio track, the thread reports endOfAudio and exits without
        // decoding.
        int audioTrackIndex = selectTrack(mAudioExtractor, "audio/");
        if (audioTrackIndex < 0) {
        	Log.i(TAG, "No audio track");
          mAudioExtractor.release();
          mAudioExtractor = null;
          if (mFrameCallback != null) {
              mFrameCallback.endOfAudio();
          }
          return;
        }
        mAudioExtractor.selectTrack(audioTrackIndex);
        MediaFormat audioFormat = mAudioExtractor.getTrackFormat(audioTrackIndex);
        String audioMime = audioFormat.getString(MediaFormat.KEY_MIME);
        
        try {
      	  mAudioDecoder = MediaCodec.createDecoderByType(audioMime);
        } catch (Exception e) {
      	  e.printStackTrace();
        }
                
        // Configured with no Surface, so this thread reads the decoded PCM from the output
        // buffers.
        mAudioDecoder.configure(audioFormat, null, null, 0);
        mAudioDecoder.start();
        mAudioOutputBuf = mAudioDecoder.getOutputBuffers();
    
        ByteBuffer[] decoderInputBuffers = mAudioDecoder.getInputBuffers();
        
        // Each dequeue waits at most 10 ms, so the stop and pause flags are rechecked at least
        // that often while the codec is busy.
        final long kTimeOutUs = 10000;
        // Stays -1 until the first input buffer is queued, and is set to 0 once the first output
        // is logged, so the lag is reported a single time.
        long renderStartNs = -1;
        int inputChunk = 0;
        boolean audioDecodeDone = false;
        boolean audioSawInputEOS = false;
        // Reconfigure the output on every start, the previous AudioTrack was released
        mAudioPlayerStarted = false;
        
        AudioRecorder.AudioConfig ac = new AudioRecorder.AudioConfig();
        
  	  	while (audioDecodeDone == false) {
            if (mIsStopRequested) {
            	Log.d(TAG, "Audio stop requested");
            	break;
            }

        	if (mIsPaused) {
        		// Sleep while paused
        		try {
        			Thread.sleep(100);
        		} catch (Exception e) {}
        		continue;
        	}
            
            // Feeds one compressed sample per iteration until the extractor runs out, then queues
            // an empty buffer flagged end of stream so the decoder drains what remains.
            if (!audioSawInputEOS) {
                int inputBufIndex = mAudioDecoder.dequeueInputBuffer(kTimeOutUs);
                if (inputBufIndex >= 0) {
                    if (renderStartNs == -1) {
                        renderStartNs = System.nanoTime();
                    }
                    ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
                    int chunkSize = mAudioExtractor.readSampleData(inputBuf, 0);
                    if (chunkSize < 0) {
                        mAudioDecoder.queueInputBuffer(inputBufIndex, 0, 0,
                                0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        audioSawInputEOS = true;
                    } else {
                        if (mAudioExtractor.getSampleTrackIndex() != audioTrackIndex) {
                            Log.w(TAG, "WEIRD: got sample from track " +
                            		mAudioExtractor.getSampleTrackIndex() + ", expected " + audioTrackIndex);
                        }
                        long presentationTimeUs = mAudioExtractor.getSampleTime();

                        mAudioDecoder.queueInputBuffer(inputBufIndex, 0, chunkSize,
                                presentationTimeUs, 0 /*flags*/);
                        mAudioExtractor.advance();
                        inputChunk++;
                    }
                }
            }
            
            if (audioDecodeDone == false) {
                int outputBufIndex = mAudioDecoder.dequeueOutputBuffer(mAudioBufferInfo,
                        kTimeOutUs);
                if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                      // no output available yet
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                  // not expected for an decoder
                	mAudioOutputBuf = mAudioDecoder.getOutputBuffers();
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                  // not expected for an decoder
                  	mAudioDecoder.getOutputFormat();
                } else if (outputBufIndex < 0) {
                  // Should not happen
                	throw new RuntimeException(
                        "unexpected result from decoder.dequeueOutputBuffer: " +
                                          outputBufIndex);
                } else {
                    if (!mAudioPlayerStarted) {
                    	
                    	// The AudioTrack and the clock config are built from the decoder's output
                    	// format, not the container's, and they overwrite mSampleRate and
                    	// mChannelCount. A channel count of 1 maps to mono; every other count maps
                    	// to stereo.
                    	MediaFormat format = mAudioDecoder.getOutputFormat();
                    	mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        mChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                        int channels = mChannelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                        ac.mSamplerRate = mSampleRate;
                        ac.mFormat = AudioFormat.ENCODING_PCM_16BIT;
                        ac.mChannelCfg = channels;
                        
                        Log.i(TAG, String.format("audio config: %d KHz, ch %d\n", mSampleRate, mChannelCount));
                        
                        if (mRenderOutput) {
                        // The AudioTrack buffer is the platform minimum for this rate and layout
                        // in streaming mode, and play starts before any data is written.
                        int bufSize = AudioTrack.getMinBufferSize(mSampleRate, channels, AudioFormat.ENCODING_PCM_16BIT);
                        mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, channels,
                                AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
                            mAudioPlayer.play(); 
                        }
                        
                        mAudioPlayerStarted = true;
                    }
                  
                    if (renderStartNs != 0) {
                        double delayMsec = (System.nanoTime() - renderStartNs) / 1E06;
                        Log.d(TAG, "startup lag " + delayMsec + " ms");
                        renderStartNs = 0;
                    }
                    
                    boolean doRender = false;
                    // A pass ends on the decoder's end-of-stream flag or once the audio clock
                    // passes the duration, and the clock is reset to 0 under the lock. In loop
                    // mode this last buffer is still played and the restart handshake follows;
                    // otherwise the thread stops without writing it.
                    if ((mAudioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 ||
                    		mAudioPtsUs > mDurationMs * 1000) {
                    	Log.i(TAG, "audio output EOS");
                    	synchronized (mPtsObj) {
                    	mAudioPtsUs = 0;
                    	mPtsUpdateNsec = System.nanoTime();
                    	}

                    	if (mLoop) {
                    		doRender = true;
                    	} else {
                    		audioDecodeDone = true;
                    	}

                    }
                    if (audioDecodeDone) {
                    	break;
                    }
                
                    // The decoded bytes are copied from the start of the output buffer into
                    // mAudioDataBuf, which is reused for every buffer.
                    ByteBuffer outBuf = mAudioOutputBuf[outputBufIndex];
                    final int bufferSize = mAudioBufferInfo.size;
                    outBuf.rewind();
                    outBuf.get(mAudioDataBuf, 0, bufferSize);
                    if (mRenderOutput) {
                    	// With an AudioTrack in streaming mode, write blocks until the data is
                    	// queued, so playback speed paces this thread and the audio clock.
                    	mAudioPlayer.write(mAudioDataBuf, 0, bufferSize);
                    } else {
                    	// sync problem here
                    	if (mAlwaysWaitingForVideo) {
                    		// Device-specific variant of the same 500 ms rule: while the video PTS
                    		// is 0, audio still waits until the total wait reaches 1500 ms. For
                    		// example, audio at 600,000 µs, video at 0 and 1490 ms already spent
                    		// gives one more 10 ms sleep, after which the loop moves on.
                    		while (!mIsStopRequested && (mVideoPtsUs != 0 || mWaitingTimeMs < 1500) && mAudioPtsUs > mVideoPtsUs + 500*1000) {
                    			// Audio is ahead of video, wait for it
                    			try {
                        			mWaitingTimeMs += 10;
                    				Thread.sleep(10);
                    			} catch (Exception e) {}
                    		}
                    	} else {
                        	// Without rendering, the audio clock only advances as fast as it is
                        	// decoded, so audio is held back while it runs more than 500 ms ahead
                        	// of the last video PTS. A video PTS of 0 means video has not produced
                        	// a frame yet (or has finished its pass), and no wait happens then.
                        	while (!mIsStopRequested && mVideoPtsUs != 0 && mAudioPtsUs > mVideoPtsUs + 500*1000) {
                        		// Audio is ahead of video, wait for it
                        		try {
                    				Thread.sleep(10);
                    			} catch (Exception e) {}
                        	}
                    	}
                    }
                    
                    synchronized(mPtsObj) {
                    	// Advances the audio clock by the value AudioRecorder.calcAudioFrameTimeUs
                    	// gives for this buffer's byte count under the output config, so the clock
                    	// counts decoded output rather than sample timestamps; the update stamp
                    	// lets getAudioPts extrapolate between buffers.
                    	mAudioPtsUs += (AudioRecorder.calcAudioFrameTimeUs(bufferSize, ac));
                    	mPtsUpdateNsec =  System.nanoTime();
                    }
                    
                    Log.i(TAG, "audio pts " + mAudioPtsUs);
                    
                    // The buffer is returned to the decoder only after its bytes have been copied,
                    // because its contents are no longer valid once released.
                    mAudioDecoder.releaseOutputBuffer(outputBufIndex, true);

                    if (mFrameCallback != null) {
                    	// The callback receives the shared mAudioDataBuf, which the next decoded
                    	// buffer overwrites, together with the clock value after this buffer.
                    	mFrameCallback.postAudioRender(mAudioDataBuf, bufferSize ,mAudioPtsUs);
                    }
                    
                    if (doRender) {
                    	
                    	// Loop restart: announce that audio reached its end, wait until the video
                    	// thread begins its next pass, and consume that signal. Then rewind the
                    	// extractor to the first sync sample and flush the decoder so queued
                    	// buffers from the old pass are dropped; clearing audioSawInputEOS lets
                    	// input feeding resume.
                    	mAudioInitFinish = true;
                    	while (mVideoInitFinish == false && mIsStopRequested == false) {
                    			Log.d(TAG, "Reached EOS, wait");
                    		// 视频解码没有结束，等待
                    		try {
                    			Thread.sleep(10);
                    		} catch (Exception e) {}
                    	}
                    	mVideoInitFinish = false;

                    	mAudioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        
                        doRender = false;
                        audioSawInputEOS = false;
                        mAudioDecoder.flush();    // reset decoder state
                    }
                }
            }
        }
  	  	
  	    Log.i(TAG, "audio decoder thread end");
        // Cleanup runs whether the loop ended by stop request or by end of stream, and endOfAudio
        // is reported in both cases.
        if (mAudioDecoder != null) {
        	mAudioDecoder.stop();
        	mAudioDecoder.release();
        	mAudioDecoder = null;
        }
        if (mAudioExtractor != null) {
        	mAudioExtractor.release();
        	mAudioExtractor = null;
        }
        
        if (mAudioPlayer != null) {
        	mAudioPlayer.stop();
        	mAudioPlayer.release();
        	mAudioPlayer = null;
        }
        if (mFrameCallback != null) {
            mFrameCallback.endOfAudio();
        }
  	  }
  	
    }
    
    
    /**
     * Performs one complete video pass. It opens a fresh extractor and a decoder bound to the
     * current mOutputSurface, so a surface given to setSurface applies from the next pass. It then
     * decodes and renders frames until end of stream or the duration, releases both, and reports
     * endOfVideo. A missing video track throws RuntimeException on the calling thread.
     */
    public void videoDecode() {

        mVideoExtractor = null;
        mVideoDecoder = null;
        
        mVideoExtractor = new MediaExtractor();
        try {
        	mVideoExtractor.setDataSource(mSourceFile.toString());
        } catch (Exception e) {
      	  e.printStackTrace();
        }

      int videoTrackIndex = selectTrack(mVideoExtractor, "video/");
        
        if (videoTrackIndex < 0) {
            throw new RuntimeException("No video track found in " + mSourceFile);
        }
        
        mVideoExtractor.selectTrack(videoTrackIndex);
        MediaFormat videoFormat = mVideoExtractor.getTrackFormat(videoTrackIndex);
        // Refreshed on every pass, so the getters reflect the format read by the most recent pass.
        mVideoWidth = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
        mVideoHeight = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
        String videoMime = videoFormat.getString(MediaFormat.KEY_MIME);
        
        try {
      	  mVideoDecoder = MediaCodec.createDecoderByType(videoMime);
        } catch (Exception e) {
      	  e.printStackTrace();
        }
  	  
        // Output goes straight to the Surface and frames are never read back, which is why output
        // buffer changes need no handling below.
        mVideoDecoder.configure(videoFormat, mOutputSurface, null, 0);
        mVideoDecoder.start();
  	  
        ByteBuffer[] decoderInputBuffers = mVideoDecoder.getInputBuffers();
  	  
        final long kTimeOutUs = 10000;
        long renderStartNs = -1;
        int inputChunk = 0;
        boolean videoDecodeDone = false;
        boolean videoSawInputEOS = false;
        
        // From the second pass on, this raises mVideoInitFinish so that an audio thread waiting at
        // its loop restart can seek and continue; the first pass skips it because audio has not
        // reached an end yet.
        if (videoDecodeCnt > 0 && mVideoInitFinish == false) {
          	// 视频开始新一轮解码，通知音频线程
          	mVideoInitFinish = true;
        }
        
        videoDecodeCnt++;
        
  	  	while (videoDecodeDone == false) {
            if (mIsStopRequested) {
                Log.d(TAG, "Video stop requested");
                break;
            }
          
        	if (mIsPaused) {
        		// Sleep while paused
        		try {
        			Thread.sleep(100);
        		} catch (Exception e) {}
        		continue;
        	}
          
            if (!videoSawInputEOS) {
                int inputBufIndex = mVideoDecoder.dequeueInputBuffer(kTimeOutUs);
                if (inputBufIndex >= 0) {
                    if (renderStartNs == -1) {
                        renderStartNs = System.nanoTime();
                    }
                    ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
                    int chunkSize = mVideoExtractor.readSampleData(inputBuf, 0);
                    if (chunkSize < 0) {
                        mVideoDecoder.queueInputBuffer(inputBufIndex, 0, 0,
                                  0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        videoSawInputEOS = true;
                    } else {
                        if (mVideoExtractor.getSampleTrackIndex() != videoTrackIndex) {
                            Log.w(TAG, "WEIRD: got sample from track " +
                                mVideoExtractor.getSampleTrackIndex() + ", expected " + videoTrackIndex);
                        }
                        long presentationTimeUs = mVideoExtractor.getSampleTime();
                        
                        mVideoDecoder.queueInputBuffer(inputBufIndex, 0, chunkSize,
                                presentationTimeUs, 0 /*flags*/);
                        mVideoExtractor.advance();
                        inputChunk++;
                    }
                }
            }
            
            if (videoDecodeDone == false) {
                int outputBufIndex = mVideoDecoder.dequeueOutputBuffer(mVideoBufferInfo,
                        kTimeOutUs);
                if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                  // no output available yet
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                  // not expected for a decoder
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                  // not expected for a decoder
                  mVideoDecoder.getOutputFormat();
              } else if (outputBufIndex < 0) {
                  // Should not happen
                  throw new RuntimeException(
                          "unexpected result from decoder.dequeueOutputBuffer: " +
                                            outputBufIndex);
              } else {
                  if (renderStartNs != 0) {
                      double delayMsec = (System.nanoTime() - renderStartNs) / 1E06;
                      Log.d(TAG, "startup lag " + delayMsec + " ms");
                      renderStartNs = 0;
                  }
                  
                    // The frame's presentation time becomes the shared video PTS that the audio
                    // thread compares against when output is not rendered.
                    mVideoPtsUs = mVideoBufferInfo.presentationTimeUs;

                    Log.i(TAG, "video pts " + mVideoPtsUs);
                    
                    // At end of stream or past the duration, the PTS is cleared to 0 so the audio
                    // thread stops waiting on video, and the break leaves the decode loop
                    // directly.
                    if ((mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || mVideoPtsUs > mDurationMs * 1000) {
                    	Log.i(TAG, "video output EOS");
                    	mVideoPtsUs = 0;
                    	videoDecodeDone = true;
                    	break;
                    }
					if (mRenderOutput) {
	                  	// Wait while video is ahead of the audio clock, at most about 100 ms
	                  	int waitCnt = 100;
	                  	// Holds the frame while its PTS is ahead of the extrapolated audio clock,
	                  	// sleeping 1 ms per check; waitCnt runs out after 101 sleeps. For example,
	                  	// a frame at 2,000,000 µs with the audio clock at 1,970,000 µs waits about
	                  	// 30 ms as the clock advances, then renders.
	                  	while (mVideoPtsUs > getAudioPts() && mIsStopRequested == false) {
	                            try {
	                        	    Thread.sleep(1);
	                        	    waitCnt -= 1;
	                            } catch (Exception e) {
	                            }
	                            if (waitCnt < 0) {
	                          	  break;
	                            }
	                    }
	               }
                    
                    // Passing true renders the frame to the Surface; postVideoRender follows, so
                    // the callback runs after the render call returns.
                    mVideoDecoder.releaseOutputBuffer(outputBufIndex, true /*render*/);
                    
                    if (mFrameCallback != null) {
                    	mFrameCallback.postVideoRender(mVideoPtsUs);
                    }
                    
                }
            }
             
        }
    	
     // 视频解码已经跑完，音频解码没有结束，等待
        while (mAudioInitFinish == false && mLoop == true && mIsStopRequested == false) {
        	try {
    			Thread.sleep(1);
    		} catch (Exception e) {}
        }
        // In loop mode a pass ends only after audio has announced its own end. The flag is cleared
        // so the next audio end is detected afresh, and the next videoDecode call then sets
        // mVideoInitFinish to release the audio thread.
        mAudioInitFinish = false;

        // The video decoder and extractor are recreated on each pass, unlike the audio side, which
        // seeks and flushes.
        if (mVideoDecoder != null) {
        	mVideoDecoder.stop();
        	mVideoDecoder.release();
        	mVideoDecoder = null;
        }
        if (mVideoExtractor != null) {
        	mVideoExtractor.release();
        	mVideoExtractor = null;
        }
        
        if (mFrameCallback != null) {
            mFrameCallback.endOfVideo();
        }
        Log.i(TAG, "video decoder thread end");
    }
    
    /**
     * Returns the audio clock, extrapolated from the last audio PTS update.
     */
    private long getAudioPts() {
    	synchronized (mPtsObj) {
    		// Example: an mAudioPtsUs of 1,000,000 last updated 20 ms ago yields 1,020,000 µs; the
    		// lock keeps the two fields consistent with the audio thread's writes.
    		return mAudioPtsUs + ((System.nanoTime() - mPtsUpdateNsec) / 1000);
    	}
    }
    
      /**
     * Selects the first track whose MIME type starts with the given prefix.
     * 
     * @return the track index, or -1 if no such track is found.
     */
    private int selectTrack(MediaExtractor extractor, String target) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // This is a prefix match, so "audio/" matches any audio MIME type, and the lowest
            // matching index is returned.
            if (mime.startsWith(target)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Interface to be implemented by class that manages playback UI.
     * <p>
     * Callback methods are invoked on the decoding threads.
     */
    public interface FrameCallback {
        /**
         * Called immediately before the frame is rendered.
         * @param presentationTimeUsec The desired presentation time, in microseconds.
         */
        void preRender(long presentationTimeUsec);
        
        /**
         * Called immediately after the frame render call returns.  The frame may not have
         * actually been rendered yet.
         */
        void postVideoRender(long presentationTimeUsec);
        
        /**
         * Called after a decoded audio buffer has been handled.
         */
        void postAudioRender(byte[] buf, int size, long presentationTimeUsec);
        
        /**
         * Called when the audio decoding thread finishes.
         */
        void endOfAudio();

        /**
         * Called when a video decoding pass finishes.
         */
        void endOfVideo();
    }
    
    /**
     *  播放结束后的反馈
     */
    public interface PlayerFeedback {
    	void playbackStopped();
    }
    
}
