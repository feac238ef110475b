/*
 * Reverses a video into a new file. start spawns LooperThread, whose openMedia builds a
 * MovieReversePlayer with inputPath as its output directory and a ReverseTranscodeEncoderCore,
 * then starts a FrameFeeder. The feeder reads the numbered inputPath/<n>.dat files, each from its
 * last frame to its first, and queues every raw frame with rising timestamps plus a zero-filled
 * audio buffer of matching length. Player callbacks reach MessageHandler, which stops player,
 * encoder and looper once both video and audio end-of-stream have been seen. setInputPath must be
 * called before start; the counters and end-of-stream flags are shared between the threads.
 */
package com.iqiyi.video.reverse;

import android.media.AudioFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.share.opengles.ffmpeg.H264MediaRecoder;
import com.iqiyi.video.ppq.camcorder.AudioRecorder;
import com.iqiyi.video.ppq.camcorder.CameraFilter;
import com.iqiyi.video.ppq.camcorder.FilterUtil;
import com.iqiyi.video.ppq.camcorder.ITranscodeErrorListener;
import com.iqiyi.video.ppq.camcorder.IVideoProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoReverseTranscoder implements MovieReversePlayer.PlayerCallback, ReverseTranscodeEncoderCore.EncoderListener {

	private String tag = VideoReverseTranscoder.class.getSimpleName();
	private LooperThread looperThread;
	private MovieReversePlayer decoder;
	private long lastTimestamp = 0;
	private RandomAccessFile dataFile;
	private ReverseTranscodeEncoderCore encoder;
	/**
	 * Monitor that onTimestamp notifies on every encoder timestamp callback.
	 */
	private Object lock = new Object();
	/**
	 * Input width rounded up to a multiple of 16 in start; the frame byte size and the encoder
	 * size both use it.
	 */
	private int alignedWidth;
	private int height;
	/**
	 * Stays 0 unless start opened a native audio decode; stop releases it only when non-zero.
	 */
	private int audioDecodeHandle = 0;
	/**
	 * Audio decoding starts in start only when this is non-null and non-empty.
	 */
	private String audioPath = null;
	private int bitrate;
	private int duration;
	private boolean enabled = true;
	private String outputPath;
	private String sourcePath;
	private IVideoProgressListener progressListener;
	private boolean hasSource;
	private boolean cancelled = false;
	private boolean stopped = false;
	private int rotation;
	private String filterName;
	private String filterNameBackup; 
	private int sampleRate;
	private String inputPath;
	private boolean running;
	private long startTime;
	private long endTime;
	private float speed;
	/**
	 * Bytes already consumed, counted back from the end of the current .dat file.
	 */
	private int readOffset;
	/**
	 * Frames queued so far across all files; multiplied by the frame duration, it gives each
	 * frame's pts.
	 */
	private int chunkIndex;
	/**
	 * Index of the .dat file being fed, not of a frame; it advances once a whole file is consumed.
	 */
	private int frameIndex;
	private ITranscodeErrorListener errorListener;
	/**
	 * handleQuit runs only after both this flag and audioEof are set, whichever comes first.
	 */
	private boolean videoEof;
	private boolean audioEof;
	private int fps;
	private boolean started;
	private FrameFeeder feeder;
	private int frameCount = 0;
	private int videoWidth;
	private int videoHeight;
	private long videoTimestamp;
	private long audioTimestamp;
	/**
	 * Running audio timestamp, advanced by samplesToTimeUs of each silent buffer fed.
	 */
	private long audioSamplePos;
	private int frameBase;
	
	/**
	 * Runs on LooperThread. Message codes: 0 frame pointer, 1 audio bytes, 2 video end, 3 audio
	 * end, 4 quit.
	 */
	private class MessageHandler extends Handler {

		private void handleAudioData(byte[] data, int dts) {

		}

		private void handleFrameData(long surfpix) {
		
		}

		private void handleVideoEof() {
			Log.i(tag, "handleVideoEof");
			videoEof = true;
			if(audioEof){
				handleQuit();
			}
		}

		private void handleAudioEof() {
			Log.i(tag, "handleAudioEof");
			audioEof = true;
			if(videoEof){
				handleQuit();
			}
		}

		/**
		 * The running guard makes teardown happen once even if quit arrives both from stop and
		 * from the end-of-stream path. It polls canQueueFrame with 100 ms sleeps before stopping
		 * the player and the encoder.
		 */
		private void handleQuit() {
			if (running) {
				running = false;
				int count = 0;
				Log.d(tag, "checking hwTrancode.dataIsDone");
				while (!canQueueFrame() || count > 10) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
					++count;
				}			
				Log.d(tag, "hwTrancode.dataIsDone");
				decoder.stopPlay();
				encoder.stop();
				// handleQuit runs inside handleMessage, so this is LooperThread's looper; quitting
				// it ends Looper.loop in run and lets stop's join return.
				Looper.myLooper().quit();
			}
			Log.i(tag, "handleQuit");
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0: {
				// Rebuilds a 64-bit value, high half from arg1 and low half from arg2; the mask
				// stops arg2's sign from filling the high bits, e.g. arg1=1, arg2=-1 gives
				// 0x1FFFFFFFF.
				long surfpix = (long)msg.arg1 << 32 | (long)msg.arg2 & 0xFFFFFFFFL;
				handleFrameData(surfpix);
				break;
			}
			case 1: {
				byte[] byteData = (byte[]) msg.obj;
				handleAudioData(byteData, msg.arg1);
				break;
			}
			case 2:
				handleVideoEof();
				break;
			case 3:
				handleAudioEof();
				break;
			case 4:
				handleQuit();
				break;
			}
		}

	}

	/**
	 * Created in LooperThread.run, so it is null until that thread starts; stop and onComplete use
	 * it without a check.
	 */
	private MessageHandler handler;
	
	

	public void setProgressListener(IVideoProgressListener p) {
		progressListener = p;
	}
	
	/**
	 * Resets filter names, speed and hasSource. inputPath becomes the player's output directory
	 * and the feeder's read directory, so this must run before start.
	 */
	public void setInputPath(String path){
		inputPath = path;
		filterName = FilterUtil.getFilterName(CameraFilter.FILTER_PORTRAIT_NORMAL);
		filterNameBackup = FilterUtil.getFilterName(CameraFilter.FILTER_PORTRAIT_NORMAL);
		speed = 1.0f;
		hasSource = false;
	}
	
	public VideoReverseTranscoder(){
		
	}
	
	/**
	 * Resets all per-run counters and flags, optionally opens audio decoding, then hands the real
	 * opening to LooperThread. It always returns true; later failures are reported only through
	 * errorListener. byteRate is stored as the encoder bitrate.
	 */
	public boolean start(String srcPath, String dstPath, int width, int height,
			int byteRate, int videoDuration, long startTime,
			long endTime, int fps) {
		// Rounds up to a multiple of 16, e.g. 100 gives (115 >> 4) << 4 = 112.
		this.alignedWidth = (width + 15) >> 4 << 4;
		this.height = height;
		this.bitrate = byteRate;
		this.duration = videoDuration;
		this.startTime = startTime;
		this.endTime = endTime;
		this.fps = fps;
		videoEof = false;
		audioEof = false;
		this.started = false;
		sourcePath = srcPath;
		outputPath = dstPath;
		readOffset = 0;
		chunkIndex = 0;
		frameIndex = 0;
		lastTimestamp = 0;
		frameBase = 0;
		audioSamplePos = 0;
		videoTimestamp = 0;
		audioTimestamp = 0;
		
		stopped = false;
		frameCount = 0;
		
		if (audioPath != null && !audioPath.isEmpty()) {
			audioDecodeHandle = H264MediaRecoder.decode_audio_start(audioPath,1);
		}

		looperThread = new LooperThread();
		looperThread.start();
		running = true;
		
		
        Log.d(tag, " VideoReverseTranscode version: 1.1.0");
        
        
		if (progressListener != null) {
			progressListener.onVideoProgress(0);
		}
		return true;
	}

	/**
	 * stopped lets the feeder leave its wait loop. Quit (code 4) is posted to the handler, each
	 * thread is joined for at most 1 s, and the native audio handle is released. Nothing happens
	 * unless running is set.
	 */
	public void stop() {
		stopped = true;
		if (running) {
			handler.sendMessage(handler.obtainMessage(4));
			if (feeder != null) {
				try {
					feeder.join(1000);
				} catch (Exception e) {}
			}
			if (looperThread != null) {
				try {
					looperThread.join(1000);
				} catch (Exception e) {}
			}
			if (audioDecodeHandle != 0) {
				H264MediaRecoder.decode_audio_stop(true, audioDecodeHandle);
			}
		}
	}

	public void cancel() {
		cancelled = true;
	}

	public void setErrorListener(ITranscodeErrorListener q) {
		errorListener = q;
	}


	
	
	/**
	 * Runs on LooperThread. Any failure calls fail and returns false, so run returns before
	 * startPlay and Looper.loop.
	 */
	private boolean openMedia(){
		decoder = null;
		try {
			decoder = new MovieReversePlayer(new File(sourcePath), null, this, false, duration, alignedWidth, height);
		} catch (IOException e) {
			Log.e(tag, "Unable to play movie", e);
			fail(-1);
			return false;
		}


        videoWidth = decoder.getWidth();
        videoHeight = decoder.getHeight();
        rotation = decoder.getChannelCount();
        sampleRate = decoder.getSampleRate();

        File f = new File(outputPath);  
        AudioRecorder.AudioConfig cfg = new AudioRecorder.AudioConfig();
        int CHANNEL_CFG = AudioFormat.CHANNEL_IN_STEREO;
        cfg.setChannelCfg(CHANNEL_CFG);
        cfg.setSampleRate(sampleRate);
        cfg.setMinBufSize(65536);       
        try {
			encoder = new ReverseTranscodeEncoderCore(this.alignedWidth, this.height, this.bitrate, cfg, f, null, null, this);
		} catch (IOException e1) {
			e1.printStackTrace();
			fail(-1);
			return false;
		}
        encoder.setOrientation(fps);
        decoder.setSurface(null);
        
        decoder.setOutputDir(inputPath);
        // The feeder copies the player's bytes into the encoder unchanged, so the player must
        // write frames in the encoder's input color format.
        decoder.setOutputColorFormat(encoder.getColorFormat());
        frameCount = decoder.getFrameCount();
        // A positive count is also needed because feedFrames divides by frameCount.
        if (frameCount <= 0) {
        	Log.e(tag, "wrong frame num " + frameCount);
        	this.fail(-2);
        	return false;
        }
        
        feeder = new FrameFeeder();
        feeder.start(); 
        return true;
	}

	/**
	 * Looper.prepare must come before creating the handler so it binds to this thread. Playback
	 * starts only after openMedia succeeds, and loop blocks until handleQuit quits it.
	 */
	private class LooperThread extends Thread {
		@Override
		public void run() {	
			Looper.prepare();
		    handler = new MessageHandler();
			if (!openMedia()) {
				return;
			}
			decoder.startPlay(startTime, endTime);
			Looper.loop();
		}
	}
	
	/**
	 * Stops first and then notifies. It can be called from the feeder, the looper thread or
	 * encoder callbacks.
	 */
	private void fail(final int errorCode){
		stop();
		if(errorListener != null){
			errorListener.notifyError(errorCode);
		}
	}
	
	private class FrameFeeder extends Thread {
		
		/**
		 * Retries dequeueInputBuffer with a 10 ms timeout and a 5 ms sleep until an input slot
		 * frees. It then copies len bytes from offset 0 and queues them with pts and no flags. A
		 * null encoder reports error -2.
		 */
		private void queueVideoFrame(byte[] data, int len, long pts){
	        int index;
        	while (encoder.getVideoEncoder() != null) {
        		
        		ByteBuffer[] inBuffers = encoder.getVideoEncoder().getInputBuffers();
        		int timeoutUs = 10000;
        		index = encoder.getVideoEncoder().dequeueInputBuffer(timeoutUs);
        		if (index < 0) {
        			Log.i(tag, "fail to dequeue video input buffer " + index);
        			try {
        				Thread.sleep(5);
        			} catch (InterruptedException e) {
        				e.printStackTrace();
        			}
        			continue;
        		}
        		ByteBuffer in = inBuffers[index];
        		((Buffer) in).position(0);
        		in.put(data, 0, len);
        		encoder.getVideoEncoder().queueInputBuffer(index, 0, len, pts, 0);
        		return;
        	}
        	Log.e(tag, "null mediacodec video encoder");
        	fail(-2);
		}
		
		// Reads the current chunk file backwards, frame by frame, and feeds the encoder.
		private void feedFrames(){
			// Size of one 4:2:0 frame, full-size luma plus two quarter-size chroma planes, e.g.
			// 112x64 gives 7168*3/2 = 10752 bytes.
			int size = alignedWidth * height * 3 / 2;
			byte[] data = new byte[size];
			long dataLen = 0;
			try {
				dataFile = new RandomAccessFile(inputPath + "/" + frameIndex + ".dat", "r");
				dataLen = dataFile.length();
			} catch (IOException e) {
				fail(-1);
				e.printStackTrace();
			}
			readOffset = 0;
			// The first seek is dataLen - size, so the last frame is read first. For dataLen =
			// 3*size the seeks go 2*size, size, 0.
			while (readOffset < dataLen) {
				try {
					dataFile.seek(dataLen - readOffset - size);
					dataFile.read(data);
				} catch (IOException e) {
					fail(-1);
					e.printStackTrace();
				}
				ByteBuffer bb = ByteBuffer.wrap(data);
				// For example, duration 10000 and frameCount 300 give 10000*1000/300 = 33333.
				long frameDuration = duration * 1000 / frameCount;
				// chunkIndex keeps rising across files, so timestamps increase even though frames
				// are read backwards.
				long pts = chunkIndex * frameDuration;
				encoder.addPts(pts);
				queueVideoFrame(data, size, pts);
				int frameEncNum = 2048;
				// Length of audio that spans one frame. If samplesToTimeUs(2048) were 46000, len =
				// 33333*2048/46000 = 1484.
				int len = (int)(frameDuration * frameEncNum / encoder.samplesToTimeUs(frameEncNum)
						);
				if (len > 0) {
					// A new array is all zeros, so each frame gets silence; audioSamplePos then
					// advances by that buffer's duration.
					byte[] d = new byte[len];
					encoder.feedAudioData(d, len, audioSamplePos);
					audioSamplePos += encoder.samplesToTimeUs(len);	
					// A second silent buffer is fed only for the very last frame: video has ended,
					// this is the last file, and no frame remains before it.
					if (!(videoEof) || frameIndex != decoder.getFileCount() - 1 || readOffset + size < dataLen) {
					} else {
						encoder.feedAudioData(d, len, audioSamplePos);
						audioSamplePos += encoder.samplesToTimeUs(len);	
					}
				}
				chunkIndex++;
				readOffset += size;
			}
			try {
				if (dataFile != null) {
					dataFile.close();
				}
			} catch (IOException e) {
				fail(-1);
				e.printStackTrace();
			}
			// Each file is deleted once consumed.
			File f = new File(inputPath + "/" + frameIndex + ".dat");
			f.delete();
			if (readOffset >= dataLen) {
				frameIndex++;
			}
			// Reports completion once every file has been fed after video end-of-stream.
			if (progressListener != null 
					&& videoEof && frameIndex == decoder.getFileCount()) {
				progressListener.onVideoProgress(1);
			}
		}

		/**
		 * File n is fed only when file n+1 exists, meaning n is complete, or when video has ended
		 * and n is the last file. Otherwise it sleeps 50 ms and exits only if stopped. The
		 * frameIndex == 0 term keeps it waiting before the first file appears.
		 */
		@Override
		public void run() {
			while( frameIndex == 0 || frameIndex < decoder.getFileCount() ){
				if (decoder.getFileCount() > 0 && frameIndex < decoder.getFileCount() - 1 
						|| videoEof && frameIndex == decoder.getFileCount() - 1) {
		               feedFrames();
				} else if (stopped) {
					break;
				} else {
					try {
						Thread.sleep(50);
					} catch(Exception e) {}
				}
				
			}
		}
	
	}
	
    /**
     * The player has finished; posts video end-of-stream (code 2) to the looper thread.
     */
    @Override
    public void onComplete() {
        handler.sendMessage(handler.obtainMessage(2));
    }

    @Override
    public void onProgress(double p) {
		if (progressListener != null) {
			progressListener.onVideoProgress(p);
		}
    }

    @Override
    public void onError(int e) {
    	fail(e);
    }
    
    @Override
    public void onTimestamp(long pts){
        synchronized(lock){
        	lock.notify();
        }
    }
    
    

    @Override
    public void onFrameWritten(){

    }
    
	/**
	 * True when no frame message (code 0) is pending, or before the handler exists.
	 */
	private boolean canQueueFrame(){
    	if(handler != null){
    		if(!handler.hasMessages(0)){
    			return true;
    		}
    		else{
    			return false;
    		}
    	}
    	return true;
    }




}
