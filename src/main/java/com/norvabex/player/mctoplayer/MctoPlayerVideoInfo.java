/*
 * Statistics record returned by IMctoPlayer.GetVideoInfo. The constructor delegates to Reset, so a
 * new object and a reset one share the same defaults, with valid false until the fields are
 * filled.
 */
package com.norvabex.player.mctoplayer;

public class MctoPlayerVideoInfo {
	public boolean valid;

	public String tvid;
	public String albumid;
	public int bitstream;
	
	public boolean has_audio;
	public boolean has_video;
	public boolean hw_acc;

	public int height;
	public int width;
	public int dropped_frames;
	public int frame_rate;       //fps
	
	public String video_codec;
	public String audio_codec;
	
	public long total_play_time;
	public long total_current_movie_play_time;

	public long audio_size;
	public long video_size;
	public int  average_speed;
	public int  speed;

	public int title_time;
	public int trailer_time;
	public int dimension_type;
	public int pano_type;
	public int stream_type;
	public int vr_render_type;
	
	public String extend_info;
	
	public MctoPlayerVideoInfo() {
		Reset();
	}
	
	/**
	 * Uses -1 in title_time, trailer_time, vr_render_type, video_size and audio_size, so an unset
	 * value reads as -1 rather than 0. It leaves average_speed, speed and extend_info untouched: a
	 * new object holds 0, 0 and null there, and a reused object keeps its earlier values.
	 */
	public void Reset() {
		valid = false;
		
		tvid  = "";
		albumid = "";
		bitstream = 2;
		
		has_audio = false;
		has_video = false;	
		hw_acc    = false;
		
		height   = 0;
		width    = 0;
		dropped_frames = 0;
		frame_rate = 0;
		
		video_codec = "h264";
		audio_codec = "aac";
		total_play_time  = 0;
		total_current_movie_play_time = 0;
		title_time = -1;
		trailer_time = -1;
		
		dimension_type = 0;
		pano_type = 1;
		stream_type = 1;
		vr_render_type = -1;
		
		video_size = -1;
		audio_size = -1;
	}
}
