/*
 * Decodes one media file with Android's MediaExtractor and MediaCodec: video frames are rendered
 * into a SurfaceTexture built on a caller-supplied GL texture id, and audio is played through an
 * AudioTrack in realtime mode or appended to a byte buffer the caller drains otherwise. The caller
 * constructs the decoder, calls setVideoInfo, then prepare or prepareAsync, then startPlay in
 * realtime mode, and calls updateST repeatedly to decode up to a target time and latch the newest
 * frame. Video and audio read the same file through two separate extractors. A video seek is
 * handed to audio through mReqVideoPos, mAccuVideoPos and mReqAudioPos, and realtime video is
 * paced against the audio clock kept in mAudioPts and mAudioPtsRefTime. Every instance registers
 * itself in MediaCodecStorage, and when only one codec is allowed, preparing one decoder freezes
 * the others.
 */
package com.iqiyi.video.mediaplayer;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.android.share.opengles.ffmpeg.H264MediaRecoder;
import org.velreren.android.corejar.debug.DebugLog;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Implements the frame-available listener so the decoder's surface can report rendered frames back
 * to updateST through mFrameAvailable.
 */
@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class MediaCodecDecoder implements SurfaceTexture.OnFrameAvailableListener {
	private static final String TAG = "MD";
	/**
	 * Playback states held in mCurrentState. isRunning treats both PLAYING and SEEKING as running,
	 * so the audio thread keeps looping during a video seek.
	 */
	private final int STATE_ERROR = -1;
	private final int STATE_IDLE = 0;
	private final int STATE_PREPARING = 1;
	private final int STATE_PREPARED = 2;
	private final int STATE_PLAYING = 3;
	private final int STATE_PAUSED = 4;
	private final int STATE_PLAYBACK_COMPLETED = 5;
	private final int STATE_SEEKING = 6;

	private final boolean mDumpData = false;

	private MediaCodec mVideoDecoder, mAudioDecoder;
	private MediaExtractor mVideoExtractor, mAudioExtractor;
	private Surface mSurface;
	private SurfaceTexture mSurfaceTexture;

	private AudioTrack mAudioPlayer;
	private boolean mEofVideo, mEofAudio;
	/**
	 * True only when the current decodeVideoFrame call has released at least one frame to the
	 * surface. updateST waits for a frame callback only in that case.
	 */
	private boolean mDecNewFrame;
	private boolean mRealTime;
	private Thread audioThread;
	/**
	 * Volatile because the prepare thread, the audio thread and the caller's render thread all
	 * read and write it without a lock.
	 */
	private volatile int mCurrentState = STATE_IDLE;
	/**
	 * Set last in prepareCodec, so threads polling it only proceed once the codecs are built.
	 */
	private volatile boolean mPrepared = false;
	/**
	 * Holds 1 or 0 rather than a boolean. It is reset to 0 at the start of prepareCodec and set to
	 * 1 once an audio track is configured.
	 */
	private int mHasAudio = 0;

	private int mTexId;
	/**
	 * Set by onFrameAvailable and cleared by updateST before it latches a frame with
	 * updateTexImage.
	 */
	private boolean mFrameAvailable;
	/**
	 * Counts frames released to the surface since a sample with time 0 was queued. After more than
	 * five frames, a reported pts of 0 is treated as missing.
	 */
	private int mDecVideoFrameCnt;

	private Thread mPrepareThread;
	/**
	 * Static, so setOnlyOneCodecAllowed on any instance changes the policy for every decoder.
	 */
	private static boolean mOnlyOneCodecAllowed = true;

	/**
	 * Frame counter and window start used for the once-per-second frames-per-second log in
	 * updateST.
	 */
	private int numUpdateFrames = 0;
	private long fpsUpdateStartTime = 0;
	private long updateTexTime = 0;

	private String mFileName;

	/**
	 * Length of the longest track in microseconds, taken from each track's KEY_DURATION.
	 */
	private long mDuration;
	private int mWidth, mHeight;
	/**
	 * Rows or columns of the decoded buffer outside the crop rectangle, filled in on
	 * INFO_OUTPUT_FORMAT_CHANGED.
	 */
	private int mCropWidth, mCropHeight;
	private int mSampleRate, mChannelCount;
	private int mVideoLength;
	private int mVideoRotation;
	private int mVideoTrackId, mAudioTrackId;
	private int mAudioformat;
	/**
	 * Non-realtime audio sink. Decoded PCM is appended at audioDataLen, and a chunk that would
	 * pass audioDataBufSize bytes is dropped.
	 */
	private byte[] audioDataBuf;
	private int audioDataLen = 0;
	private int audioDataBufSize = 64000;
	private String buildModel;

	private ByteBuffer[] mVideoInputBuf, mVideoOutputBuf;
	private ByteBuffer[] mAudioInputBuf, mAudioOutputBuf;
	private long mPlayStartTime;

	/**
	 * Positions in milliseconds, where -1 means nothing is pending. mReqVideoPos is set by seek.
	 * mAccuVideoPos is the target the current seek must decode up to. mReqAudioPos is where the
	 * audio extractor must seek next.
	 */
	private long mReqVideoPos;
	private long mAccuVideoPos;
	private long mReqAudioPos;

	/**
	 * All in milliseconds. mAudioPtsRefTime is the wall-clock time at which mAudioPts was last
	 * set, so the audio clock can be extrapolated. mAudioResumePts is the position at which the
	 * synthetic clock restarts.
	 */
	private long mVideoPts, mAudioPts, mAudioPtsRefTime, mAudioResumePts;
	private boolean mGotVideoFrame;
	private boolean mIsPaused;
	private boolean mAudioPlayerStarted;
	/**
	 * Set when decodeVideoFrame stops on its 500 ms budget. It suppresses the target-based seek on
	 * the next call, so decoding resumes where it left off instead of seeking again.
	 */
	private boolean mSeeking;

	private boolean mCodecCreated;

	private BufferedOutputStream dumpStream;

	/**
	 * Registry entry. index is the number of entries already in MediaCodecStorage.decoderInfo when
	 * this decoder was constructed.
	 */
	public class MediaCodecDecInfo {
		public int index;
		public MediaCodecDecoder decoder;
	}

	/**
	 * Per-file metadata cached in MediaCodecStorage.fileInfo by filename, so later decoders for
	 * the same file reuse it.
	 */
	public static class MediaFileInfo {
		public int duration;
		public int width;
		public int height;
		public int rotation;
	}

	public int getaudioDataBufSize()
	{
		return audioDataBufSize;
	}
	/**
	 * decodeAudioAndPlay appends at this length, so it only grows until the caller lowers it
	 * through setaudioDataLen.
	 */
	public int getaudioDataLen()
	{
		return audioDataLen;
	}
	public byte[] getaudioDataBuf()
	{
		return audioDataBuf;
	}
	public int IsAudioExist(){
		return mHasAudio;
	}

	public void setaudioDataLen(int len)
	{
		audioDataLen = len;
	}

	public void setOnlyOneCodecAllowed(boolean only) {
		mOnlyOneCodecAllowed = only;
	}

	/**
	 * Init video information
	 *
	 * @param filename
	 * 		A video file path
	 */
	public MediaCodecDecoder(boolean realtime, String filename) {
		// Registers this instance, then fills width, height, rotation and length, either from the
		// per-file cache or from H264MediaRecoder.getVideoParameter.
		writeLogToFile("MDecoder constructed realtime = " + realtime + ", filename " + filename);
		mRealTime = realtime;
		mAudioTrackId = -1;
		mVideoTrackId = -1;
		mDuration = 0;
		mCodecCreated = false;
		buildModel = Build.MODEL;

		// The index is taken before add, so the first decoder registered gets 0, the second gets
		// 1, and so on.
		int index = MediaCodecStorage.decoderInfo.size();
		MediaCodecDecInfo info = new MediaCodecDecInfo();
		info.index = index;
		info.decoder = this;
		MediaCodecStorage.decoderInfo.add(info);

		MediaFileInfo finfo = new MediaFileInfo();

		if (MediaCodecStorage.fileInfo.containsKey(filename)) {
			finfo = MediaCodecStorage.fileInfo.get(filename);
			mVideoLength = finfo.duration;
			mVideoRotation = finfo.rotation;
			// For 90 or 270 degree rotation the cached width and height are swapped. For example,
			// a cached 1920x1080 entry gives mWidth 1080 and mHeight 1920.
			if (mVideoRotation == 90 || mVideoRotation == 270) {
				mWidth = finfo.height;
				mHeight = finfo.width;
				mCropWidth = 0;
				mCropHeight = 0;
			} else {
				mWidth = finfo.width;
				mHeight = finfo.height;
				mCropWidth = 0;
				mCropHeight = 0;
			}
		} else {
			// Indices 0 to 3 of the returned array are read here as width, height, duration and
			// rotation.
			int[] infos = H264MediaRecoder.getVideoParameter(filename);
			// If any of the first three values is negative, only a log line is written. The fields
			// stay at zero and nothing is cached, so the next decoder for this file queries again.
			if (infos[0] < 0 || infos[1] < 0 || infos[2] < 0) {
				writeLogToFile(String.format("File %s cannot be decoded", filename));
			}
			else {
				// When the rotation is 90 or 270, the swapped values are stored both in the fields
				// and in the cache entry.
				mVideoRotation = finfo.rotation = infos[3];
				if (mVideoRotation == 90 || mVideoRotation == 270) {
					mWidth = finfo.width = infos[1];
					mHeight = finfo.height = infos[0];
					mCropWidth = 0;
					mCropHeight = 0;
				} else {
					mWidth = finfo.width = infos[0];
					mHeight = finfo.height = infos[1];
					mCropWidth = 0;
					mCropHeight = 0;
				}
				mVideoLength = finfo.duration = infos[2];
				MediaCodecStorage.fileInfo.put(filename, finfo);
			}
		}
	}

	/**
	 * Must be called before prepare. prepareCodec opens mFileName and builds its SurfaceTexture on
	 * mTexId.
	 */
	public void setVideoInfo(String filename, int tex_id) {
		writeLogToFile("setVideoInfo filename = " + filename);
		writeLogToFile("setVideoInfo texid =" + tex_id);
		mFileName = filename;
		mTexId = tex_id;
	}

	/**
	 * Resets per-playback state and marks PREPARING, so updateST and decodeAudioAndPlay wait until
	 * prepareCodec sets mPrepared.
	 */
	public void prepareInit() {
		mCurrentState = STATE_PREPARING;
		mEofVideo = false;
		mEofAudio = false;
		mGotVideoFrame = false;
		mPlayStartTime = System.currentTimeMillis();
		mVideoPts = 0;
		mDecVideoFrameCnt = 0;
		mAudioResumePts = 0;
		mReqVideoPos = -1;
		mAccuVideoPos = -1;
		mReqAudioPos = -1;
		mIsPaused = false;
		mAudioPlayerStarted = false;
	}

	public void writeLogToFile(String m) {
		DebugLog.log(TAG, m);
	}

	/**
	 * Configures the first video/ track to render into a Surface over the SurfaceTexture, then
	 * configures the first audio/ track from a second extractor. Buffer arrays are fetched after
	 * start. Failure to allocate video buffers or to configure audio throws, and the callers turn
	 * that into STATE_ERROR.
	 */
	public void prepareCodec() throws Exception {
		writeLogToFile("prepare start");
		mVideoExtractor = new MediaExtractor();

		try {
			mVideoExtractor.setDataSource(mFileName);
		} catch (Exception e) {
			writeLogToFile("failed to open file " + mFileName);
		}

		for (int i = 0; i < mVideoExtractor.getTrackCount(); i++) {
			MediaFormat format = mVideoExtractor.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);
			// Each track visited before the video track overwrites mDuration. The audio loop below
			// then raises it to the longest track it sees.
			mDuration = format.getLong(MediaFormat.KEY_DURATION);
			writeLogToFile("start proceed video info:" + i + "." + mime.startsWith("video/"));
			if (mime.startsWith("video/")) {
				mVideoTrackId = i;
				mVideoDecoder = MediaCodec.createDecoderByType(mime);
				mSurfaceTexture = new SurfaceTexture(mTexId);
				// Registers this object, so each frame the decoder renders into the surface sets
				// mFrameAvailable.
				mSurfaceTexture.setOnFrameAvailableListener(this);
				mSurface = new Surface(mSurfaceTexture);

				try {
					mVideoDecoder.configure(format, mSurface, null, 0);
				} catch (Exception e) {
					writeLogToFile("video decoder configure failed");
				}
				mVideoDecoder.start();
				mVideoInputBuf = mVideoDecoder.getInputBuffers();
				mVideoOutputBuf = mVideoDecoder.getOutputBuffers();
				mFrameAvailable = false;

				if (mVideoInputBuf == null || mVideoOutputBuf == null) {
					throw new Exception("video buffer alloc failed");
				}
				// Gates all decoding in updateST, and freeze clears it again.
				mCodecCreated = true;
				writeLogToFile("finish proceed video info:" + i);
				break;
			}
		}

		// A separate extractor lets the audio thread select and seek its own track without moving
		// the video read position.
		mAudioExtractor = new MediaExtractor();

		try {
			mAudioExtractor.setDataSource(mFileName);
		} catch (Exception e) {
			writeLogToFile("failed to set data source");
		}
		mHasAudio = 0;

		for (int i = 0; i < mAudioExtractor.getTrackCount(); i++) {
			MediaFormat format = mAudioExtractor.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);
			long d = format.getLong(MediaFormat.KEY_DURATION);
			writeLogToFile("start proceed audio info:" + i + "." + mime.startsWith("audio/"));
			if (d > mDuration) {
				mDuration = d;
			}
			if (mime.startsWith("audio/")) {
				mAudioTrackId = i;
				mAudioDecoder = MediaCodec.createDecoderByType(mime);
				try {
					mAudioDecoder.configure(format, null, null, 0);
				} catch (Exception e) {
					throw new Exception("audio decoder configure failed");
				}
				mAudioDecoder.start();
				mAudioInputBuf = mAudioDecoder.getInputBuffers();
				mAudioOutputBuf = mAudioDecoder.getOutputBuffers();
				if (mAudioInputBuf == null || mAudioOutputBuf == null) {
					writeLogToFile("audio buffer alloc failed");
				}
				mHasAudio = 1;
				writeLogToFile("finish proceed audio info:" + i);
				break;
			}
		}

		// Set only after both loops, so waiting threads never see a half-built decoder.
		mCurrentState = STATE_PLAYING;
		mPrepared = true;
		writeLogToFile("MDecoder prepared");
	}

	/**
	 * Prepare video and audio decoder.
	 */
	public void prepareAsync() {

		// The thread is assigned before the freeze loop, so this decoder's own entry is skipped
		// there and other decoders can see it as preparing.
		mPrepareThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					prepareCodec();
				} catch (Exception e) {
					mCurrentState = STATE_ERROR;
					e.printStackTrace();
				}
			}
		});

		// For each other registered decoder that is prepared or still preparing, this waits up to
		// 1 s for its prepare thread and then freezes it, releasing its codecs and extractors.
		if (mOnlyOneCodecAllowed) {
			for (MediaCodecDecInfo p : MediaCodecStorage.decoderInfo) {
				if (p.decoder != this && (p.decoder.mPrepared || p.decoder.mPrepareThread != null)) {
					if (p.decoder.mPrepareThread != null) {
						try {
							p.decoder.mPrepareThread.join(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					p.decoder.freeze();
				}
			}
		}
		// Runs before the thread starts, so the state is already PREPARING when updateST or the
		// audio loop begins polling.
		prepareInit();
		mPrepareThread.start();
	}

	/**
	 * Synchronous version of prepareAsync with the same single-codec freeze step. Failures set
	 * STATE_ERROR instead of propagating.
	 */
	public void prepare() {
		if (mOnlyOneCodecAllowed) {
			for (MediaCodecDecInfo p : MediaCodecStorage.decoderInfo) {
				if (p.decoder != this && (p.decoder.mPrepared || p.decoder.mPrepareThread != null)) {
					if (p.decoder.mPrepareThread != null) {
						try {
							p.decoder.mPrepareThread.join(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					p.decoder.freeze();
				}
			}
		}
		prepareInit();
		try {
			prepareCodec();
		} catch (Exception e) {
			mCurrentState = STATE_ERROR;
			e.printStackTrace();
		}
	}

	/**
	 * In non-realtime mode no audio thread is started, and the caller drives decodeAudioAndPlay
	 * itself.
	 */
	public void startPlay() {
		if (mRealTime) {
			startPlayThread();
		}
	}

	/**
	 * Play audio and sync with video.
	 */
	public void startPlayThread() {
		writeLogToFile("startPlayThread");

		// Runs one audio decode step per iteration until the state leaves PLAYING or SEEKING. On
		// exit it sets IDLE, which also stops video decoding because decodeVideoFrame checks
		// isRunning.
		audioThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRunning()) {
					decodeAudioAndPlay();
				}
				writeLogToFile("audio decoder EOF");
				mCurrentState = STATE_IDLE;
			}
		});
		audioThread.start();
		fpsUpdateStartTime = System.currentTimeMillis();
	}

	/**
	 * Decodes video up to target_ms. When sync is true, it waits briefly for the new frame to
	 * reach the SurfaceTexture and then latches it into the GL texture.
	 */
	public void updateST(int target_ms, boolean sync) {
		int i;

		// Blocks with no timeout while prepareCodec is still running.
		while (!mPrepared && mCurrentState == STATE_PREPARING) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// False when no video track was configured or after freeze, in which case nothing is
		// decoded or latched.
		if (mCodecCreated) {
			try {
				decodeVideoFrame(target_ms);
			} catch (Exception e) {
			}
			if (sync) {
				i = 10;
				// Waits at most 10 × 5 ms = 50 ms, and only if this call actually released a
				// frame. Otherwise no callback is expected.
				while (!mFrameAvailable && mDecNewFrame && i > 0) {
					try {
						Thread.sleep(5);
						i--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Cleared before updateTexImage so that only a callback arriving after this point
				// counts toward the next frame.
				mFrameAvailable = false;
				if (isPlaying() && mPrepared && mSurfaceTexture != null) {
					try {
						mSurfaceTexture.updateTexImage();
					} catch (Exception e) {
						writeLogToFile("updateST exception: " + e.toString());
					}
				}
			}

			numUpdateFrames++;
			long timeSpan = System.currentTimeMillis() - fpsUpdateStartTime;
			if (timeSpan > 1000) {
				writeLogToFile("update Frames per second: " + numUpdateFrames * 1000f / timeSpan + " (" + numUpdateFrames + " frames in " + timeSpan + " ms)");
				fpsUpdateStartTime = System.currentTimeMillis();
				numUpdateFrames = 0;
			}
		}
	}

	public boolean isRunning() {
		return mCurrentState == STATE_PLAYING || mCurrentState == STATE_SEEKING;
	}

	public boolean isPlaying() {
		return mCurrentState == STATE_PLAYING;
	}

	/**
	 * Seeks the video extractor to the sync sample before seekTime, stepping back one second per
	 * try for up to five tries. It stops as soon as the landed sample is earlier than seekTime +
	 * 500 ms. For example, seekTime 10000 first tries 10,000,000 µs, then 9,000,000 µs, and so on.
	 */
	private void MediaExtractorSeek(long seekTime) {
		String model = Build.MODEL;

		for (int i = 0; i < 5; i++) {
			mVideoExtractor.seekTo((seekTime - i * 1000) * 1000, 0);
			if (mVideoExtractor.getSampleTime() < (seekTime + 500) * 1000)
				break;
		}
	}

	/**
	 * Decodes video frames up to the requested position.
	 * 
	 * @param target_ms
	 *            The target position in milliseconds.
	 */
	public synchronized void decodeVideoFrame(int target_ms) {
		// Synchronized with decodeAudioAndPlay, freeze and release, so a codec is never released
		// while this loop is using it.
		writeLogToFile("dec " + target_ms);
		if (!mPrepared) {
			return;
		}

		// With no video track, realtime mode sleeps 20 ms so a render loop calling this does not
		// spin.
		if (mVideoTrackId < 0) {
			if (mRealTime) {
				try {
					Thread.sleep(20);
				} catch (Exception e) {
				}
			}
			return;
		}

		if (!isRunning())
			return;

		int inputIndex, outputIndex, sampleSize;
		long sampleTime = 0;
		MediaCodec.BufferInfo info;

		mVideoExtractor.selectTrack(mVideoTrackId);

		if (mReqVideoPos != -1) {
			// An explicit seek only repositions when the request lies outside [mVideoPts,
			// mVideoPts + 500]. For example, with mVideoPts 4000, a request for 4300 just decodes
			// forward, while 3900 or 4600 seeks.
			if (mReqVideoPos < mVideoPts || mReqVideoPos > mVideoPts + 500) {
				mCurrentState = STATE_SEEKING;
				MediaExtractorSeek(mReqVideoPos);
				// Setting mVideoPts to -1 forces the loop to decode until a frame reaches
				// mAccuVideoPos. The flush drops frames from before the seek, and it runs only if
				// a frame was ever produced.
				mVideoPts = -1;
				mAccuVideoPos = mReqVideoPos;
				if (mGotVideoFrame) {
					mVideoDecoder.flush();
				}
			}
			mReqVideoPos = -1;
			mEofVideo = false;
		} else if (!mSeeking && target_ms > mVideoPts + 500) {
			mCurrentState = STATE_SEEKING;
			MediaExtractorSeek(target_ms);
			mVideoPts = -1;
			mAccuVideoPos = target_ms;
			if (mGotVideoFrame) {
				mVideoDecoder.flush();
			}
		}

		long decstart = System.currentTimeMillis();
		mDecNewFrame = false;
		mSeeking = false;

		// Frames are decoded until the seek target is reached. After that, realtime mode stops
		// once video is 200 ms ahead of the extrapolated audio clock. For example, with audio pts
		// 1000 set 50 ms ago the clock is 1050, so the loop breaks at mVideoPts ≥ 1250.
		// Non-realtime mode stops at the first frame at or past target_ms.
		while (isRunning()) {
			if (mAccuVideoPos == -1 || mVideoPts >= mAccuVideoPos) {
				if (mRealTime) {
					if (mGotVideoFrame) {
						long realVideoPts = mAudioPts + System.currentTimeMillis() - mAudioPtsRefTime;
						if (mVideoPts >= realVideoPts + 200) {
							writeLogToFile("real video pts:" + mVideoPts);
							break;
						}
					}
				} else if (mGotVideoFrame && mVideoPts >= target_ms) {
					writeLogToFile("get vd:" + mVideoPts);
					break;
				}
			}
			// -1 means the extractor has no more samples, which is treated as end of video.
			int dn = mVideoExtractor.getSampleTrackIndex();
			if (dn == mVideoTrackId) {
				try {
					inputIndex = mVideoDecoder.dequeueInputBuffer(1000);
				} catch (Exception e) {
					writeLogToFile("dequeueInputBuffer failed");
					break;
				}

				if (inputIndex >= 0) {
					ByteBuffer buffer = mVideoInputBuf[inputIndex];
					sampleTime = mVideoExtractor.getSampleTime();
					// A sample at time 0 restarts the frame count used by the zero-pts fallback
					// below.
					if (sampleTime == 0) {
						mDecVideoFrameCnt = 0;
					}
					sampleSize = mVideoExtractor.readSampleData(buffer, 0);
					// A negative size means no sample was read. The video is marked EOF, which
					// ends the loop after the output step.
					if (sampleSize < 0) {
						mEofVideo = true;
					} else {
						mVideoDecoder.queueInputBuffer(inputIndex, 0, sampleSize, sampleTime, 0);
						mVideoExtractor.advance();
					}
				}
			} else if (dn == -1) {
				mEofVideo = true;
			}

			// A fresh BufferInfo each pass keeps an end-of-stream flag from a previous output from
			// being seen again.
			info = new MediaCodec.BufferInfo();
			try {
				outputIndex = mVideoDecoder.dequeueOutputBuffer(info, 2000);
			} catch (Exception e) {
				writeLogToFile(e.toString());
				break;
			}

			switch (outputIndex) {
			case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
				mVideoOutputBuf = mVideoDecoder.getOutputBuffers();
				break;
			case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
				MediaFormat format = mVideoDecoder.getOutputFormat();
				mWidth = format.getInteger(MediaFormat.KEY_WIDTH);
				mHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
				if (format.containsKey(MediaFormat.KEY_CROP_LEFT) && format.containsKey(MediaFormat.KEY_CROP_RIGHT)) {
					// The crop bounds are inclusive, so the visible width is right + 1 − left. For
					// example, width 1920 with crop 0..1919 gives mCropWidth 0, and height 1088
					// with crop 0..1079 gives mCropHeight 8.
					mCropWidth = mWidth - (format.getInteger(MediaFormat.KEY_CROP_RIGHT) + 1 - format.getInteger(MediaFormat.KEY_CROP_LEFT));
				}
				if (format.containsKey(MediaFormat.KEY_CROP_TOP) && format.containsKey(MediaFormat.KEY_CROP_BOTTOM)) {
					mCropHeight = mHeight - (format.getInteger(MediaFormat.KEY_CROP_BOTTOM) + 1 - format.getInteger(MediaFormat.KEY_CROP_TOP));
				}
				writeLogToFile("OUTPUT_FORMAT_CHANGED mWidth:" + mWidth + ".mHeight:" + mHeight +
								".mCropWidth: " + mCropWidth + ".mCropHeight: " + mCropHeight);
				break;
			case MediaCodec.INFO_TRY_AGAIN_LATER:
				break;

			default:
				// The pts is converted from microseconds to milliseconds. If the decoder reports 0
				// after more than five frames, the time of the last queued input sample is used
				// instead.
				mVideoPts = info.presentationTimeUs / 1000;
				if (mVideoPts == 0 && mDecVideoFrameCnt > 5) {
					mVideoPts = sampleTime / 1000;
				}
				mGotVideoFrame = true;
				mDecNewFrame = true;
				mDecVideoFrameCnt++;
				// Releasing with render set to true sends the frame to the Surface, which triggers
				// onFrameAvailable.
				mVideoDecoder.releaseOutputBuffer(outputIndex, true);
				break;
			}

			if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				mEofVideo = true;
			}
			if (mEofVideo)
				break;

			long deltaTime = System.currentTimeMillis() - decstart;

			// Once any frame is out, a call spends at most about 500 ms here. mSeeking makes the
			// next call continue decoding instead of seeking again.
			if (mGotVideoFrame && deltaTime > 500) {
				mSeeking = true;
				break;
			}
		}

		if (mCurrentState == STATE_SEEKING) {
			mCurrentState = STATE_PLAYING;
		}

		// Hands the position video seeked to over to the audio side, which seeks its extractor on
		// its next step.
		if (mAccuVideoPos != -1) {
			mReqAudioPos = mAccuVideoPos;
			mAccuVideoPos = -1;
		}
	}

	/**
	 * Performs one step per call: feed one input sample if available, drain one output buffer,
	 * then play it, buffer it or drop it. It first waits up to 11 × 50 ms = 550 ms for
	 * preparation, because i is checked only after decrementing past 0.
	 */
	public synchronized void decodeAudioAndPlay() {
		int inputIndex, outputIndex, sampleSize;
		MediaCodec.BufferInfo info = null;
		int i = 10;

		while (!mPrepared && mCurrentState == STATE_PREPARING) {
			try {
				Thread.sleep(50);
				i--;
				if (i < 0)
					break;
			} catch (Exception e) {
			}
		}

		if (!mPrepared)
			return;

		if (mAudioExtractor == null) {
			mHasAudio = 0;
			return;
		}

		// With no audio track, realtime mode keeps a synthetic clock for video pacing, equal to
		// the elapsed time since mPlayStartTime plus mAudioResumePts. For example, resuming from
		// 2000 and started 300 ms ago gives 2300. A pending seek restarts the clock at that
		// position.
		if (mAudioTrackId < 0) {
			if (mRealTime) {
				mAudioPts = System.currentTimeMillis() - mPlayStartTime + mAudioResumePts;
				mAudioPtsRefTime = System.currentTimeMillis();
				if (mReqAudioPos != -1) {
					mPlayStartTime = System.currentTimeMillis();
					mAudioResumePts = mReqAudioPos;
					mReqAudioPos = -1;
				}
				try {
					Thread.sleep(20);
				} catch (Exception e) {
				}
			}
			return;
		}

		if (!isRunning())
			return;

		mHasAudio = 1;

		mAudioExtractor.selectTrack(mAudioTrackId);

		// The seek position is converted from milliseconds to microseconds. Clearing EOF lets
		// decoding continue after the end was reached before the seek.
		if (mReqAudioPos != -1) {
			mAudioExtractor.seekTo(mReqAudioPos * 1000, 0);
			mReqAudioPos = -1;
			mEofAudio = false;
		}

		// While paused or at the end, nothing is fed or drained. Realtime mode sleeps 20 ms so the
		// audio thread does not spin.
		if (mEofAudio || mIsPaused) {
			if (mRealTime) {
				try {
					Thread.sleep(20);
				} catch (Exception e) {
				}
			}
			return;
		}

		int tn = mAudioExtractor.getSampleTrackIndex();
		if (tn == mAudioTrackId) {
			try {
				inputIndex = mAudioDecoder.dequeueInputBuffer(1000);
			} catch (Exception e) {
				writeLogToFile("dequeueInputBuffer failed");
				return;
			}
			if (inputIndex >= 0) {
				ByteBuffer buffer = mAudioInputBuf[inputIndex];
				long sampleTime = mAudioExtractor.getSampleTime();
				sampleSize = mAudioExtractor.readSampleData(buffer, 0);
				if (sampleSize < 0)
					mEofAudio = true;
				else {
					mAudioDecoder.queueInputBuffer(inputIndex, 0, sampleSize, sampleTime, 0);
					mAudioExtractor.advance();
				}
			}
		} else if (tn == -1) {
			mEofAudio = true;
		}

		info = new MediaCodec.BufferInfo();
		try {
			outputIndex = mAudioDecoder.dequeueOutputBuffer(info, 1000);
		} catch (Exception e) {
			writeLogToFile(e.toString());
			outputIndex = -1;
		}

		switch (outputIndex) {
		case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
			mAudioOutputBuf = mAudioDecoder.getOutputBuffers();
			break;

		case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
			break;

		case MediaCodec.INFO_TRY_AGAIN_LATER:
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;

		default:
			// The audio output is set up lazily with the first decoded buffer
			if (!mAudioPlayerStarted) {
				MediaFormat format = mAudioDecoder.getOutputFormat();
				mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
				mChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
				int channel_cfg;
				
				// Any channel count other than 1 is set up as stereo.
				if (mChannelCount == 1) {
					channel_cfg = AudioFormat.CHANNEL_OUT_MONO;
				} else {
					channel_cfg = AudioFormat.CHANNEL_OUT_STEREO;
				}

				audioDataBuf = new byte[audioDataBufSize];
				mAudioformat = AudioFormat.ENCODING_PCM_16BIT;

				if (mRealTime) {
					// The AudioTrack uses the platform's minimum buffer size for this rate and
					// layout, in streaming mode.
					int minSize = AudioTrack.getMinBufferSize(mSampleRate, channel_cfg, AudioFormat.ENCODING_PCM_16BIT);
					mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, channel_cfg, AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
					mAudioPlayer.play();
				}
				mAudioPlayerStarted = true;
			}

			// Stores the pts together with the wall time it was taken at, so decodeVideoFrame can
			// extrapolate the audio clock between buffers.
			mAudioPts = info.presentationTimeUs / 1000;
			mAudioPtsRefTime = System.currentTimeMillis();
			ByteBuffer outbuf = mAudioOutputBuf[outputIndex];
			byte[] bytebuf = new byte[info.size];
			outbuf.get(bytebuf);
			outbuf.clear();

			// Output decoded while not PLAYING, for example during a seek, is discarded, and the
			// realtime player is paused. It resumes on the next buffer decoded while playing.
			if (isPlaying()) {
				if (bytebuf.length > 0) {
					if (mRealTime) {
						if (mAudioPlayer.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
							mAudioPlayer.play();
						}
						mAudioPlayer.write(bytebuf, 0, bytebuf.length);
					} else {
						// If the chunk would overflow the 64000-byte buffer, the whole chunk is
						// dropped and audioDataLen is left unchanged.
						if (audioDataLen + bytebuf.length > audioDataBufSize) {
							writeLogToFile("audioDataBuf is not enough ");
						} else {
							System.arraycopy(bytebuf, 0, audioDataBuf, audioDataLen, bytebuf.length);
							audioDataLen += bytebuf.length;
						}
					}
				}
			} else {
				if (mRealTime) {
					if (mAudioPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
						mAudioPlayer.pause();
					}
				}
			}
			mAudioDecoder.releaseOutputBuffer(outputIndex, true);
			break;
		}

		if (info != null) {
			if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				mEofAudio = true;
			}
		}
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getCropWidth() {
		return mCropWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public int getCropHeight() {
		return mCropHeight;
	}

	public int getVideoLength() {
		return mVideoLength;
	}

	public int getRotation() {
		return mVideoRotation;
	}

	/**
	 * Return event duration in millisecond.
	 */
	public int getDuration() {
		// Converts microseconds to milliseconds, so 12,345,678 µs returns 12345.
		return (int) (mDuration / 1000);
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	public int getAudioChannel() {
		return mChannelCount;
	}

	public int getAudioFormat() {
		// Returns 1 for 16-bit PCM, otherwise 0, which includes the case before the first audio
		// buffer has been decoded.
		return (mAudioformat == AudioFormat.ENCODING_PCM_16BIT) ? 1 : 0;
	}

	/**
	 * Only the video time is used. Audio follows once decodeVideoFrame has performed the seek and
	 * set mReqAudioPos.
	 */
	public void seek(int audioTime, int videoTime) {
		mReqVideoPos = videoTime;
		writeLogToFile("seek to " + mReqVideoPos);
	}

	public void toPause() {
		mIsPaused = true;
		// Saves the current audio position, so the synthetic clock restarts from here when
		// playback resumes.
		mAudioResumePts = mAudioPts;
	}

	public void toContinue() {
		mIsPaused = false;
		// Restarts the wall-clock base of the synthetic audio clock. Elapsed time is then added to
		// mAudioResumePts.
		mPlayStartTime = System.currentTimeMillis();
	}

	public boolean videoFrameAvailable() {
		return mGotVideoFrame;
	}

	public long getVideoPts() {
		return mVideoPts;
	}

	/**
	 * Releases codecs, the audio player and both extractors, and clears mCodecCreated so updateST
	 * stops decoding. The surface, texture, state and mPrepared are left as they are.
	 */
	public synchronized void freeze() {
		writeLogToFile("mdecoder freeze");
		if (mVideoDecoder != null) {
			mVideoDecoder.stop();
			mVideoDecoder.release();
			mVideoDecoder = null;
		}
		if (mAudioDecoder != null) {
			mAudioDecoder.stop();
			mAudioDecoder.release();
			mAudioDecoder = null;
		}
		
		if (mAudioPlayer != null) {
			mAudioPlayer.stop();
			mAudioPlayer.release();
			mAudioPlayer = null;
		}

		if (mVideoExtractor != null) {
			mVideoExtractor.release();
			mVideoExtractor = null;
		}
		if (mAudioExtractor != null) {
			mAudioExtractor.release();
			mAudioExtractor = null;
		}
		mCodecCreated = false;
	}

	/**
	 * Waits up to 1 s for a pending prepare. In realtime mode it sets IDLE to end the audio loop
	 * and waits up to 500 ms for it. Then it releases every codec, the player, the extractors, the
	 * surface and the texture, and logs any exception.
	 */
	public synchronized void release() {
		writeLogToFile("mdecoder release");

		if (mPrepareThread != null) {
			try {
				mPrepareThread.join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mPrepareThread = null;
		}

		if (mRealTime) {
			if (audioThread != null && audioThread.isAlive()) {
				mCurrentState = STATE_IDLE;
				try {
					audioThread.join(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			if (mVideoDecoder != null) {
				mVideoDecoder.stop();
				mVideoDecoder.release();
				mVideoDecoder = null;
			}
			if (mAudioDecoder != null) {
				mAudioDecoder.stop();
				mAudioDecoder.release();
				mAudioDecoder = null;
			}
			
			if (mAudioPlayer != null) {
				mAudioPlayer.stop();
				mAudioPlayer.release();
				mAudioPlayer = null;
			}

			if (mVideoExtractor != null) {
				mVideoExtractor.release();
				mVideoExtractor = null;
			}
			if (mAudioExtractor != null) {
				mAudioExtractor.release();
				mAudioExtractor = null;
			}
			
			if (mSurface != null) {
				mSurface.release();
				mSurface = null;
			}
			
			if (mSurfaceTexture != null) {
				mSurfaceTexture.release();
				mSurfaceTexture = null;
			}
		} catch (Exception e) {
			writeLogToFile("catch exception when do MDecoder release");
		}

		mCurrentState = STATE_IDLE;
		mPrepared = false;
	}

	private void dumpInit() throws IOException {
		dumpStream = new BufferedOutputStream(new FileOutputStream("sdcard/dec.yuv", false));
		dumpStream.close();
	}

	private void dumpFrame(ByteBuffer frame) throws IOException {
		dumpStream = new BufferedOutputStream(new FileOutputStream("sdcard/dec.yuv", true));
		int size = frame.capacity();
		byte[] data = new byte[size];
		frame.position(0);
		frame.get(data, 0, size);
		dumpStream.write(data, 0, size);
		dumpStream.close();
	}

	/**
	 * Invoked by SurfaceTexture once a frame released with render set to true is ready, and polled
	 * by updateST before it calls updateTexImage.
	 */
	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		mFrameAvailable = true;
	}

}
