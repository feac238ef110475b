/*
 * Wraps the native recorder with start, pause and stop state and gives each video frame a
 * timestamp. realtimeInit resets timing and enables encoding, the two encode methods forward data
 * only while started, setPaused drops data without stopping, and realtimeEncExit closes the native
 * side before clearing state.
 */
package com.android.share.opengles.ffmpeg;

import com.android.share.opengles.LogUtil;

/**
 * ffmpeg 数据编码器
 * 
 * **/

public class DataEncoder {

	private static boolean isStart = false;
	private static boolean isPaused = false;
	private static int fpsS = 30;
	private static long pts;
	private static long starttime = -1;
	private static long last_pts = -1;
	private static long m_last_pts_ = -1;
	private static long m_pause_gap_ = 0;
	private static boolean m_pause_flag = false;
	
	//开始编码
	public static int realtimeInit(double video_codec, int frame_width,int frame_height,int video_bit_rate,int frame_rate,
			int gop_size, int video_qmin, int video_qmax, int audio_bit_rate, int sample_rate,
			int audio_channels, String output) {
		resetVideoPts();
		isStart = true;
		LogUtil.log("TAG", "开始");
		return H264MediaRecoder.realtimeInit(video_codec, 
				frame_width, frame_height, video_bit_rate,
				frame_rate, gop_size, video_qmin, video_qmax, 
				audio_bit_rate, sample_rate, audio_channels, output);
	}

	//音频编码
	public static void realtimeAudioEnc(short[] output,int size){
		if(isStart && !isPaused){
			H264MediaRecoder.realtimeAudioEnc(output, size);
		}
	}
		
	//视频编码
	public static void realtimeVideoEnc(byte[] data){
		if(isStart){
			if(starttime == -1){
				starttime = System.currentTimeMillis();
			}
			// pts counts ticks of 1000/fpsS ms, which integer division makes 33 ms at 30; a frame
			// 100 ms after the first gives 100/33 = 3.03, truncated to 3.
			pts = (long) ((System.currentTimeMillis() - starttime) * 1.0f / (1000 / fpsS));
			
			// Keeps pts strictly increasing: if two frames land in the same tick, both at 3, the
			// second is sent as 4.
			if(pts > last_pts){
				last_pts = pts; 
			}else{
				pts = last_pts + 1;
				last_pts +=1;
			}
            // The first paused frame stores its pts, and the first frame after resuming adds the
            // skipped span to m_pause_gap_; paused at 10 and resumed at 40 gives a gap of 30, so
            // that frame goes out as 10.
            if(isPaused){
                if (!m_pause_flag){
                    m_pause_flag = !m_pause_flag;
                    m_last_pts_ = pts;
                }
            }else{
                if (m_pause_flag){
                    m_pause_flag = ! m_pause_flag;
                    m_pause_gap_ += (pts - m_last_pts_);
                }
                pts -= m_pause_gap_;
                if(!isPaused){
                	LogUtil.log("TAG", "pts = " + pts);
                    H264MediaRecoder.realtimeVideoEnc(data, pts);
                }
            }
		}
	}

	//停止编码
	public static int realtimeEncExit(){
		// resetVideoPts also clears isPaused, so a later realtimeInit starts unpaused on a fresh
		// clock.
		int res = H264MediaRecoder.realtimeEncExit();
		isStart = false;
		resetVideoPts();
		return res;
	}
	
	private static void resetVideoPts(){
		starttime = -1;
		last_pts = -1;
		m_last_pts_ = -1;
		m_pause_gap_ = 0;
		m_pause_flag = false;
        isPaused = false;
	}
	
	/**
	 * 暂停 恢复录制 
	 * **/
	public static void setPaused(boolean isPaused){
		DataEncoder.isPaused = isPaused;
	}
}
