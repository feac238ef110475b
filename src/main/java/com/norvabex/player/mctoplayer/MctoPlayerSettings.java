/*
 * Playback preferences that MctoPlayerAppInfo.settings carries into IMctoPlayer.Initialize. By
 * default skipping, muting and adaptive bitstream are off, preload_offset_endtime is 30 * 1000 =
 * 30000, and decoder_type and extend_info are empty strings.
 */
package com.norvabex.player.mctoplayer;

public class MctoPlayerSettings {
	public int preload_offset_endtime;
	public boolean skip_titles;
	public boolean skip_trailer;
	public boolean mute;
	public boolean adaptive_bitstream;
	public int bs_lowest;
	public int bs_highest;
	public int scale;
	public int bitstream;
	public MctoPlayerAudioTrackLanguage audiotrack_lang;
	public int subtitle_lang;
	public String decoder_type;
	public int subtitle_render;
	public String extend_info;
	
	public MctoPlayerSettings() {
		preload_offset_endtime = 30 * 1000;
		skip_titles = false;
		skip_trailer = false;
		mute = false;
		adaptive_bitstream = false;
		bs_lowest = 96;
		bs_highest = 2;
		scale = 0;
		bitstream = 1;
		// Given its own default track object so the field is never null at start, holding lang 0,
		// type 0 and channel_type 2.
		audiotrack_lang = new MctoPlayerAudioTrackLanguage();
		subtitle_lang = 0;
		decoder_type = "";		
		subtitle_render = 0;	
		extend_info = "";
	}
}
