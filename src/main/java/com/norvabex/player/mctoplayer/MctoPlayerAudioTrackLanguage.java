/*
 * Identifies an audio track by integer language, type and channel type; the no-arg constructor
 * sets channel_type to 2 and leaves extend_info null.
 */
package com.norvabex.player.mctoplayer;

public class MctoPlayerAudioTrackLanguage {
	public int lang;
	public int type;   
	public int channel_type;
	public String extend_info;
	
	public MctoPlayerAudioTrackLanguage() {
		lang = 0;
		type = 0;
		channel_type = 2;
	}

	public MctoPlayerAudioTrackLanguage(int lang, int type, int channel_type, String extend_info) {
		this.lang = lang;
		this.type = type;
		this.channel_type = channel_type;
		this.extend_info = extend_info;
	}
}
