/*
 * Declares native entry points for live recording, raw H.264 encoding, frame and JPEG extraction,
 * and file editing. It also holds static callbacks that pass native progress, error and JPEG
 * results to at most one listener of each kind. The listeners sit in static fields, so setting one
 * replaces the earlier one for the whole process. The callbacks act only on the processType and
 * error codes; their Handler argument is not used in Java.
 */
package com.android.share.opengles.ffmpeg;

import android.graphics.Bitmap;
import android.os.Handler;

import com.android.share.opengles.LogUtil;
import com.android.share.video2jpeg.Video2JpegListener;
import com.android.share.videoedit.VideoEditListener;

public class H264MediaRecoder {

	/**
	 * Gets progress only for processType 4, and errors only for processType 4 with code -1.
	 */
	private static IVideoSplice mVideoSpliceListener;
	private static Video2JpegListener mVideo2JpegListener;
	/**
	 * Gets progress for processType 0, 1, 3, 5, 7 and 8; no error is ever passed to it.
	 */
	private static VideoEditListener mVideoEditListener;
	
	public static void setVideo2JpegListener(Video2JpegListener listener){
		mVideo2JpegListener = listener;
	}
	
	public static void removeVideo2JpegListener(){
		// After this, onJpegCallBack_s finds no listener and drops the result.
		mVideo2JpegListener = null;
	}

	// ==========================================================video native
	public static native int decode_audio_start(String output,int sample_rate);

	public static native int get_audio_data(int handle, byte[] buffer, int size);
	public static native void decode_audio_stop(boolean keep_alive,int handle);

	/**
	 * Overload with an explicit audio_codec; DataEncoder calls the one without it.
	 */
	public static native int realtimeInit(double video_codec,
			int frame_width, int frame_height, int video_bit_rate,
			int frame_rate, int gop_size, int video_qmin, int video_qmax,
			int audio_bit_rate, int sample_rate, int audio_channels,
			int audio_codec, String output);

	public static native int realtimeInit(double video_codec,
			int frame_width, int frame_height, int video_bit_rate,
			int frame_rate, int gop_size, int video_qmin, int video_qmax,
			int audio_bit_rate, int sample_rate, int audio_channels,
			String output);

	public static native int realtimeAudioEnc(short[] output,int size);
	/**
	 * DataEncoder passes pts in frame ticks, already moved back by the time spent paused, not in
	 * milliseconds.
	 */
	public static native int realtimeVideoEnc(byte[] data,long pts);
	public static native int realtimeEncExit();
	/**
	 * DataEncoder never calls this; it pauses by dropping frames before they reach
	 * realtimeVideoEnc.
	 */
	public static native int realtimePause();

	public static native void produceJpeg(String media_path, String jpeg_path,
			int jpeg_width, int jpeg_height, int clarity, int[] format);

	/**
	 * mediaPath 为需要截取的视频的路径 savePath 为保存bitmap路径 videoMS 需要截取的帧时刻
	 * **/
	public static native void getBitmap(Bitmap bitmap, String mediaPath,
			String savePath, int videoMS);

	/**
	 * media_path 视频路径 push_width 压缩大小 nbs 大小
	 * **/
	public static native int[] getImageData(String media_path,
			String jpeg_path, int push_width, int nbs, double damp);

	public static native int h264_encoder_init(int width, int height);

	public static native void h264_encoder_stop(int video_index);

	public static native void h264_encoder_set_yuv(int video_index, byte[] src,int nv_width, int nv_height);

	public static native int h264_encoder_get_streaming(int video_index, byte[] dst);

	// =======================================================================
	public static native void ChangeVolume(String videoPath, String audioPath,double audioValue, Handler handler);

	public static native void Concat(String videoPath1, String videoPath2, String newVideoPath);

	public static native void VideoCut(String output, String videoPath, String startTime, String endTime, Handler handler);

    public static native void VideoCutTranscode(String output, String videoPath, String startTime, String endTime, Handler handler, int scale_width, int scale_height, int max_bitrate);
	
	public static native void MultiConcat(String musicPath, String textPath,String inputPath);

	/**
	 * 
	 * @param soundSource
	 *            : 音频资源路径
	 * @param musicPath
	 *            : 音频路径
	 * @param musicWeight
	 *            ： 音频的比重
	 */
	public static native void BackgroundAudio(String videoPath,
			String soundSource, String musicPath, double musicWeight,
			Handler handler);

	public static native void AudioDenoise(String audioPath, String outPath,
			double threshold, double time_rate, Handler handler);

	public static native void Thumbnail(String imgInput, String imgOutput);

	public static native void EffectProcess(String outputPath,
			String inputPath, String logoPath, String filter, int width,
			int height, Handler handler);

	public static native void StopEffect();

	public static native void ActionMovieProcess(String apngPath,
			String outPath, Handler handler);

	public static native void StopActionMovie();

	public static native void Module(String videoPath, String textPath,
			String inputPath);

	public static native void Stop();

	public static native int[] getVideoParameter(String videoPath);

	public static native int getDuration(String videoPath);

	/**
	 * 转码
	 **/
	public static native void transcodeBitrate(String output, int bitrate, String input);

	// ========================================JNI接口回调函数是静态的==============================================================================
	public static void onProgress_s(int progress, int processType,Handler handler) {
		// Each call is logged before routing, even when no listener matches.
		LogUtil.log("TAG", "onProgress_s  progress = " + progress+"  processType = "+processType);
		if (mVideoSpliceListener != null && processType == 4) {
			// 视频合成
			mVideoSpliceListener.onVideoSpliceProcess(progress);
		}
		// The edit listener gets the raw processType so it can tell its six types apart; a type
		// such as 2 or 6 reaches no listener.
		if(mVideoEditListener != null && (processType == 5 || processType == 0 || processType == 1 || processType == 3
				|| processType == 7 || processType == 8)){
			//视频编辑
			mVideoEditListener.onProgress(progress,processType);
		}
	}

	public static void onError_s(int error, int processType,Handler handler) {
		LogUtil.log("TAG", "onError_s  error = " + error+"  processType = "+processType);
		// Only error -1 on processType 4 is passed on; any other error is only logged.
		if (mVideoSpliceListener != null && processType == 4 && error == -1) {
			// 视频合成
			mVideoSpliceListener.onVideoSpliceError();
		}
	}
	public static void onJpegCallBack_s(int result,int processType){
		// processType is ignored here, so every JPEG result goes to the registered listener.
		if (mVideo2JpegListener != null) {
			//转动画回掉
			mVideo2JpegListener.onJpeg(result);
		}
	}
	
	// ========================================JNI接口回调函数是静态的==============================================================================

	public static IVideoSplice getmVideoSpliceListener() {
		return mVideoSpliceListener;
	}

	public static void setmVideoSpliceListener(IVideoSplice mVideoSpliceListener) {
		// Passing null stops splice progress and error callbacks.
		H264MediaRecoder.mVideoSpliceListener = mVideoSpliceListener;
	}

	public static void setVideoEditListener(VideoEditListener mVideoEditListener) {
		H264MediaRecoder.mVideoEditListener = mVideoEditListener;
	}

	public static VideoEditListener getVideoEditListener() {
		return mVideoEditListener;
	}
	
	
}
