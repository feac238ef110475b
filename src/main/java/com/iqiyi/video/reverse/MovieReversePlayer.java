/*
 * Produces a reversed copy of a video's frames as raw YUV files. startPlay configures a decoder
 * and starts PlaybackThread, which walks the range from rangeEndMs back toward rangeStartMs. At
 * each step, seekTo jumps to a sync frame before the current target and decodes forward up to it,
 * and writeFrame crops each frame, optionally rescales it through YuvUtils, and appends it to a
 * new numbered .dat file in outputDir. The segment's first frame time becomes the next target, so
 * file 0 holds the latest segment and higher indexes hold earlier ones. stopPlay must follow to
 * join the thread and release the codec, the extractor and the native buffers.
 */
package com.iqiyi.video.reverse;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MovieReversePlayer {
	/**
	 * The decoding thread calls onProgress after each written frame and onComplete when the
	 * segment walk ends, including after a stop. onError(-1) comes from codec creation on the
	 * caller's thread or from file failures on the decoding thread.
	 */
	public interface PlayerCallback {
		void onProgress(double progress);
		void onError(int error);
		void onComplete();
	}
    private File sourceFile;
    private Surface surface;

    private boolean loop;
    private long durationMs;

    /**
     * The caller's thread writes these flags while PlaybackThread runs. stopped is the one the
     * decoding loops check, ending both seekTo and the segment walk.
     */
    private volatile boolean playing;
    private volatile boolean paused;
    private volatile boolean stopped;

    private MediaExtractor extractor;
    private MediaCodec decoder;
    private PlayerCallback callback;

    private int width;
    private int height;
    private int channelCount;
    private int sampleRate;
    private String outputDir;
    
    private MediaCodec.BufferInfo outputBufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec.BufferInfo spareBufferInfo = new MediaCodec.BufferInfo();

    /**
     * -1 means no frame has been decoded yet in the current seekTo. Otherwise it holds the time in
     * µs of the segment's first decoded frame, which PlaybackThread turns into the next target.
     * seekTo sets it to 0 when it gives up, which pushes the next target below zero.
     */
    private long nextSeekTimeUs;
    private int videoTrack;
    private long rangeStartMs;
    private long rangeEndMs;
    private long prevPresentationUs;
    private long presentationTimeUs;
    /**
     * Extractor sample time where the previous seekTo landed, or -1 before the first. Landing on
     * it again means the backward walk made no progress.
     */
    private long lastSeekPosition;
    private long startNanos;
    private long seekCount;

    private PlaybackThread playbackThread;
    private boolean prepared;
    private final int bufferSize = 64 * 1000;
    private byte[] scratchBuffer;
    private Object lock = new Object();
    /**
     * Dimensions from the decoder's output format. They can exceed width and height when the codec
     * pads its buffers, and writeFrame crops by the difference.
     */
    private int decodedWidth = 0;
    private int decodedHeight = 0;
    private boolean needsLegacyWorkaround = false;
    private volatile boolean hasSeeked;
    
    private long lastTimeMs = 0;
    /**
     * Count of .dat files opened in the current run and also the name of the next one.
     */
    private int fileIndex;
    private int targetWidth;
    private int targetHeight;
    /**
     * 0 means semi-planar NV12 and 1 means planar YUV420. outputColorFormat uses the same codes,
     * and a mismatch forces a conversion in writeFrame.
     */
    private int decoderColorFormat = 0;
    private int outputColorFormat = 0;
    private FileOutputStream outputStream;
    private long accumulatedDurationUs;
    /**
     * Number of video samples in the source, counted once by the constructor and used as the
     * divisor for the per-frame duration.
     */
    private int frameCount = 0;
    public MovieReversePlayer(File f, Surface surface, PlayerCallback callback, boolean loop, long durationMs, int targetWidth, int targetHeight) throws IOException {
        this.sourceFile = f;
        this.surface = surface;
        this.callback = callback;
        this.loop = loop;
        this.durationMs = durationMs;
        this.scratchBuffer = new byte[64 * 1000];
        this.fileIndex = 0;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.accumulatedDurationUs = 0;
        this.outputColorFormat = 0;
        this.frameCount = 0;
        Log.i("MovieReversePlayer", String.format("MovieReversePlayer %s, duration %d ms\n", f.getAbsolutePath(), this.durationMs));
        MediaExtractor extractor = null;
        try {
	        // Create media extractor for reading the video size and counting frames.
	        extractor = new MediaExtractor();
	        extractor.setDataSource(sourceFile.toString());
	        int trackIndex = findTrack(extractor, "video/");
	        if (trackIndex < 0) {
	            throw new RuntimeException("No video track found in " + sourceFile);
	        }
	        extractor.selectTrack(trackIndex);
	        MediaFormat videoFormat = extractor.getTrackFormat(trackIndex);
	        width = videoFormat.getInteger("width");
	        height = videoFormat.getInteger("height");
	        decodedWidth = width;
	        decodedHeight = height;
	
	        // Counts samples by advancing until getSampleTime turns negative at the end. Only the
	        // video track is selected here, so audio samples are not counted.
	        while (true) {
	        	if (extractor.getSampleTime() < 0) {
	        		break;
	        	}
	        	frameCount++;
	        	extractor.advance();
	        }
	        // Without an audio track, 2 channels at 16000 Hz are reported.
	        trackIndex = findTrack(extractor, "audio/");
	        if (trackIndex < 0) {
	        	channelCount = 2;
	        	sampleRate = 16000;
	        } else {
	        	extractor.selectTrack(trackIndex);
	            MediaFormat audioFormat = extractor.getTrackFormat(trackIndex);
	            channelCount = audioFormat.getInteger("channel-count");
	            sampleRate = audioFormat.getInteger("sample-rate");
	        }
        } finally {
        	// This extractor only probes the file; startPlay opens its own.
        	if (extractor != null ) {
        		extractor.release();
        	}
        }
        playbackThread = null;
        prepared = false;
        needsLegacyWorkaround = isLegacyMi2();
    }
    
    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    private boolean isLegacyMi2() {
        // True only for the MI 2S model on an SDK below Jelly Bean MR2.
        return Build.MODEL.equalsIgnoreCase("MI 2S") && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }
    
    public int getFileCount() {
    	return fileIndex;
    }
    
    public void setOutputColorFormat(int colorFormat) {
    	this.outputColorFormat = colorFormat;
    }
    
    public int getFrameCount() {
    	return frameCount;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

	/**
	 * Times are in milliseconds. Resets per-run state so a new run starts from file 0, reopens the
	 * source, and allocates native memory sized from the source and target pixel counts before the
	 * decoder and thread start.
	 */
	public void startPlay(long startTime, long endTime) {
    	rangeStartMs = startTime;
    	rangeEndMs = endTime;
    	nextSeekTimeUs = -1;
        lastSeekPosition = -1;
        prevPresentationUs = 0;
        presentationTimeUs = 0;
        stopped = false;
        paused = false;
        hasSeeked = false;
        playing = false;
        seekCount = 0;
        startNanos = System.nanoTime();
        fileIndex = 0;
        accumulatedDurationUs = 0;
        decoderColorFormat = 0;
        try {
    		 extractor = new MediaExtractor();
             extractor.setDataSource(sourceFile.toString());
             videoTrack = findTrack(extractor, "video/");
             if (videoTrack < 0) {
                 throw new RuntimeException("No video track found in " + sourceFile);
             }
             extractor.selectTrack(videoTrack);
             MediaFormat videoFormat = extractor.getTrackFormat(videoTrack);
             width = videoFormat.getInteger("width");
             height = videoFormat.getInteger("height");
             decodedWidth = width;
             decodedHeight = height;
        } catch (IOException e) {
        	Log.e("MovieReversePlayer", "Unable to play movie", e);
        }
        YuvUtils.allocMemory(width*height, targetWidth*targetHeight);
        MediaFormat videoFormat = extractor.getTrackFormat(videoTrack);
        String mime = videoFormat.getString(MediaFormat.KEY_MIME);
        MediaCodecInfo mediaCodecInfo = null;
        // Takes the first non-encoder codec that lists the mime type, only to pick the color
        // format to request.
        for (int i = 0; i < MediaCodecList.getCodecCount() && mediaCodecInfo == null; i++) {
        	MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
        	if (info.isEncoder()) {
        		continue;
        	}
        	String[] types = info.getSupportedTypes();
        	boolean found = false;
        	for (int j = 0; j < types.length && !found; j++) {
        		if (types[j].equals(mime)) {
        			found = true;
        		}
        	}
        	if (!found) {
        		continue;
        	}
        	mediaCodecInfo = info;
        	break;
        }
        if (mediaCodecInfo != null) {
        	Log.e("MovieReversePlayer", "info name: "+mediaCodecInfo.getName());
        		MediaCodecInfo.CodecCapabilities cap = mediaCodecInfo.getCapabilitiesForType(mime);
        		// Semi-planar is chosen as soon as it appears and ends the scan. Planar is
        		// recorded but scanning continues, so a later semi-planar entry still wins. If
        		// neither is listed, decoderColorFormat stays 0 and no format is requested.
        		for (int i=0; i<cap.colorFormats.length;++i) {
        			int format = cap.colorFormats[i];
        			Log.e("MovieReversePlayer", "reverse play color "+format);
        			 if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
        				videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        				decoderColorFormat = 0;
        				break;
        	        }
        	        else if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
        	        	videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        	        	decoderColorFormat = 1;
        	        }
        		}
        }
        try {
        	// If this fails, no thread starts and the caller only receives onError(-1).
        	decoder = MediaCodec.createDecoderByType(mime);
        } catch (Exception e) {
        	e.printStackTrace();
        	if (callback != null) {
        		callback.onError(-1);
        	}
        	return;
        }
        decoder.configure(videoFormat, surface, null, 0);
        decoder.start();
        playbackThread = new PlaybackThread();
        playbackThread.start();
    }

    /**
     * Waits for the thread to finish, then releases the codec and the native memory.
     */
    public void stopPlay() {
        // Setting stopped first makes seekTo's decode loop and the thread's walk exit, so join
        // returns. The decoder and native memory are released only afterwards because the thread
        // still uses them.
        stopped = true;
        if (playbackThread != null) {
            try {
                playbackThread.join();
            } catch (Exception e) {
            }
        }
        if (decoder != null) {
            decoder.stop();
            decoder.release();
            decoder = null;
        }
        if (extractor != null) {
        	extractor.release();
        	extractor = null;
        }
        YuvUtils.freeMemory();
        try {
        	if (outputStream != null) {
        		outputStream.close();
        		
        	}
        } catch (IOException e) {
        	e.printStackTrace();
        }
        Log.i("MovieReversePlayer", "stopPlay");
    }
    
    /**
     * Decodes one backward segment ending at timeUs. On return, nextSeekTimeUs holds the first
     * decoded frame's time; it stays -1 if nothing was decoded and is 0 if no earlier data could
     * be reached.
     */
    public void seekTo(long timeUs) {
    	boolean eof = false;
        ByteBuffer[] decoderInputBuffers;
        boolean seekFailed;
        long decodeStartNanos;
        extractor.selectTrack(videoTrack);
        {
            MediaFormat videoFormat = extractor.getTrackFormat(videoTrack);
            width = videoFormat.getInteger("width");
            height = videoFormat.getInteger("height");
        }

        // Seek to the closest sync frame before the target time, and search from there.
        seekNearby(timeUs/1000);
        // Landing on the previous segment's sample would decode that segment again. Past 3 s the
        // walk is abandoned; below that, one retry from time 0 is made.
        if (lastSeekPosition == extractor.getSampleTime()) {
        	Log.e("MovieReversePlayer", "should not seek to previous time "+extractor.getSampleTime());
        	if (timeUs > 3*1000000) {
            	Log.e("MovieReversePlayer", "seek failed returned");
            	nextSeekTimeUs = 0;
            	return;
        	}
        	seekNearby(0);
        	if (lastSeekPosition == extractor.getSampleTime()) {
        		Log.e("MovieReversePlayer", "try seek to 0 failed");
            	nextSeekTimeUs = 0;
            	return;
        	}
        }
        lastSeekPosition = extractor.getSampleTime();
        decoderInputBuffers = decoder.getInputBuffers();
        seekFailed = false;
        // hasSeeked becomes true from the second seek of a run onward.
        if (seekCount > 0 && !hasSeeked) {
        	hasSeeked = true;
        }
        seekCount++;
        decodeStartNanos = -1;
        int inputFrameCount = 0;
        while (!seekFailed && !stopped) {
        	if (!eof) {
        		int inputBufIndex = decoder.dequeueInputBuffer(10000);
                if (inputBufIndex >= 0) {
                	// Input stops once the next sample is at or past timeUs. The end-of-stream
                	// buffer makes the decoder drain the frames it still holds.
                	if (extractor.getSampleTime() >= timeUs) {
                		decoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                		eof = true;
                		continue;
                    }
                    if (decodeStartNanos == -1) {
                        decodeStartNanos = System.nanoTime();
                    }
                    // Read the sample data into the ByteBuffer.  This neither respects nor
                    // updates inputBuf's position, limit, etc.
                    ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
                    int chunkSize = extractor.readSampleData(inputBuf, 0);
                    if (chunkSize < 0) {
                        // End of stream -- send an empty end-of-stream buffer to the decoder.
                        decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        eof = true;
                    } else {
                        if (extractor.getSampleTrackIndex() != videoTrack) {
                            Log.w("MovieReversePlayer", "WEIRD: got sample from track " +
                                    extractor.getSampleTrackIndex() + ", expected " + videoTrack);
                        }
                        long presentationTimeUs = extractor.getSampleTime();
                        decoder.queueInputBuffer(inputBufIndex, 0, chunkSize, presentationTimeUs, 0 /*flags*/);
                        extractor.advance();
                        inputFrameCount++;
                    }
                }
        	}

            int decoderStatus = decoder.dequeueOutputBuffer(outputBufferInfo, 10000);
            if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            	MediaFormat newFormat = decoder.getOutputFormat();
            	decodedWidth = newFormat.getInteger(MediaFormat.KEY_WIDTH);
            	decodedHeight = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
            } else if (decoderStatus < 0) {
                throw new RuntimeException(
                        "unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);
            } else {
                if (decodeStartNanos != 0) {
                	System.nanoTime();
                    decodeStartNanos = 0;
                }
                presentationTimeUs = outputBufferInfo.presentationTimeUs;
                ByteBuffer[] decoderOutputBuffers = decoder.getOutputBuffers();
                if ((outputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                	// The first frame of the segment opens a new file and fixes the next target;
                	// later frames are appended to that file.
                	if (nextSeekTimeUs == -1) {
                		nextSeekTimeUs = presentationTimeUs;
                    	writeFrame(decoderOutputBuffers[decoderStatus], true);
                	} else {
                		writeFrame(decoderOutputBuffers[decoderStatus], false);
                	}
                }
                decoder.releaseOutputBuffer(decoderStatus, false);
                // A frame past timeUs, which has already been written above, or the end-of-stream
                // flag ends the segment. flush clears the end-of-stream state so the decoder
                // accepts input again on the next seekTo.
                if ((outputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || presentationTimeUs > timeUs) {
                	seekFailed = true;
                	decoder.flush();
                }
            }
            if (seekFailed) {
            	break;
            }
        }
    }
    
    /**
     * Copies one decoded frame into a packed width x height YUV420 array, converts it if needed,
     * appends it to the current .dat file and reports progress. When create is set, the next
     * numbered file is opened first.
     */
    private void writeFrame(ByteBuffer image, boolean create) {
        if (image == null) {
        	Log.e("MovieReversePlayer", "null decode buffer");
        	return;
        }
        // A buffer smaller than one packed frame is skipped; for 1920x1080 that is 3110400 bytes.
        if (image.limit() < width*height*3/2) {
        	Log.e("MovieReversePlayer", "decode video data wrong "+image.limit());
        	return;
        }
    	if (create) {
    		// fileIndex is 0 only before this run's first file, when there is no previous stream
    		// to close.
    		if (fileIndex != 0) {
    			try {
    				outputStream.close();
    			} catch (IOException e) {
    				if (callback != null) {
    					callback.onError(-1);
    				}
    				e.printStackTrace();
    			}
    		}
    		try {
    			outputStream = new FileOutputStream(outputDir+"/"+fileIndex+".dat");
    		} catch (IOException e) {
    			if (callback != null) {
    				callback.onError(-1);
    			}
				e.printStackTrace();
				outputStream = null;
				// Setting stopped ends the current seekTo loop and the whole backward walk.
				stopped = true;
				return;
			}
            fileIndex++;
        }
    	byte[] tmp = new byte[width*height*3/2];
    	// When the decoder pads height, the chroma plane starts at decodedWidth*decodedHeight, so
    	// luma and chroma are copied separately. When it pads only width, rows are copied one at a
    	// time with a stride of decodedWidth, or decodedWidth/2 for planar chroma rows.
    	if (decodedHeight != height) {
    		// crop
    		((Buffer) image).position(0);
    		image.get(tmp, 0, width*height);
    		((Buffer) image).position(decodedWidth*decodedHeight);
    		// For planar frames, U follows the padded luma and V starts a quarter plane later.
    		// With a 1920x1088 decode, U starts at 2088960 and V at 2611200.
    		if (decoderColorFormat == 1) {
    			image.get(tmp, width*height, width*height/4);
    			((Buffer) image).position(decodedWidth*decodedHeight*5/4);
    			image.get(tmp, width*height*5/4, width*height/4);
    		} else {
    			image.get(tmp, width*height, width*height/2);
    		}
    	} else if (decodedWidth != width) {
    		// Semi-planar chroma is height/2 extra full-width rows, so all height*3/2 rows share
    		// the decodedWidth stride. For planar frames only the luma rows are copied in this
    		// loop.
    		int rows = decoderColorFormat == 1 ? height : height*3/2;
    		for (int i=0;i<rows;++i) {
    			((Buffer) image).position(decodedWidth*i);
    			image.get(tmp, width*i, width);
    		}
    		if (decoderColorFormat == 1) {
    			// The height half-width rows cover U (height/2 rows) and then V (height/2 rows)
    			// back to back.
    			for (int i=0;i<height;++i) {
    				((Buffer) image).position(decodedWidth*height + decodedWidth/2*i);
    				image.get(tmp, width*height + width/2*i, width/2);
    			}
    		}
    	} else {
    		((Buffer) image).position(0);
    		image.get(tmp, 0, width*height*3/2);
    	}
    	byte[] scaledData = new byte[targetWidth*targetHeight*3/2];
    	// Conversion is skipped only when the size and the color code both match the target, and
    	// the packed copy is written as it is.
    	boolean needScale = !(width == targetWidth && height == targetHeight && decoderColorFormat == outputColorFormat);
    	if (needScale) {
    		// Picks one of four routines by source and target color code, so planar to planar goes
    		// through scalePlane.
    		if (decoderColorFormat == 0) {
        		if (outputColorFormat == 0) {
        			YuvUtils.scaleNV12ToNV12(tmp, width, width, height, scaledData, targetWidth, targetWidth, targetHeight);
        		} else {
        			YuvUtils.scaleNV12ToYUV(tmp, width, width, height, scaledData, targetWidth, targetWidth, targetHeight);
        		}
        	} else {
        		if (outputColorFormat == 0) {
        			YuvUtils.scaleYUVToNV12(tmp, width, width, height, scaledData, targetWidth, targetWidth, targetHeight);
        		} else {
        			YuvUtils.scalePlane(tmp, width, width, height, scaledData, targetWidth, targetWidth, targetHeight);
        		}
        	}
    	}
    	try {
			if (needScale) {
				outputStream.write(scaledData, 0, scaledData.length);
			} else {
				outputStream.write(tmp, 0, tmp.length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    	// Assumes evenly spaced frames, and frameCount must be non-zero. Example: 10000 ms over
    	// 250 frames gives 40000 µs per frame; with a 0–10000 ms range, after 125 frames progress
    	// is 5000000 / 10040000, about 0.5.
    	long shortestTime = durationMs * 1000 / frameCount;
    	accumulatedDurationUs += shortestTime;
    	double progress = (double)accumulatedDurationUs / (shortestTime + (rangeEndMs-rangeStartMs)*1000);
    	if (callback != null) {
    		callback.onProgress(progress);
    	}
    }
    
    /**
     * Tries up to 15 seek points 400 ms apart (5000, 4600, 4200 ms for timeMs 5000), each to the
     * previous sync sample. A landing past timeMs is skipped, and the first one at or before it
     * with non-negative sample flags is kept. If none qualifies, the extractor stays where the
     * last attempt, 5600 ms back, landed.
     */
    private void seekNearby(long timeMs) {
    	for (int i=0; i<15; ++i) {
        	extractor.seekTo((timeMs-i*400)*1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    		if (extractor.getSampleTime() > timeMs*1000) {
    			continue;
    		}
    		if (extractor.getSampleFlags() >= 0 || i >= 14) {
    			break;
    		}
    		Log.e("MovieReversePlayer", "seek to next loop "+i);
    	}
    }

    /**
     * Returns the index of the first track whose mime type starts with the given prefix, or -1.
     */
    private int findTrack(MediaExtractor extractor, String prefix) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
        	MediaFormat format = extractor.getTrackFormat(i);
        	String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    private class PlaybackThread extends Thread {

        @Override
        public void run() {
            // The walk starts at the end of the range and stops when the target drops below
            // rangeStartMs, on stop, or when a seekTo decoded nothing.
            long nextPlaybackTimeMs = rangeEndMs;
            while (nextPlaybackTimeMs >= rangeStartMs && nextPlaybackTimeMs <= rangeEndMs) {
                if (stopped) {
                    break;
                }
            	seekTo(nextPlaybackTimeMs*1000);
            	if (nextSeekTimeUs == -1) {
                    break;
                }
            	// Example: a segment whose first frame is at 8000000 µs makes the next target 7999
            	// ms, 1 ms earlier so that frame is not decoded again.
            	nextPlaybackTimeMs = nextSeekTimeUs/1000-1;
            	nextSeekTimeUs = -1;
            }
            // Sent on every exit from the walk, including one caused by stopPlay.
            if (callback != null) {
            	callback.onComplete();
            }
        }
    }
}
