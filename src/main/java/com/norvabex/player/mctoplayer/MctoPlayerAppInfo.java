/*
 * Bundles what IMctoPlayer.Initialize receives besides the Context. Every reference starts null
 * except extend_info, which starts empty.
 */
package com.norvabex.player.mctoplayer;

public class MctoPlayerAppInfo {
	public IMctoPlayerHandler handler;
	public MctoPlayerSettings	settings;
	public MctoPlayerUserInfo	userinfo;
	public String			extend_info;
	public IMctoPlayerDataListener data_listener;
	
	public MctoPlayerAppInfo()
	{
		handler	= null;
		settings = null;
		userinfo = null;
		extend_info = "";
		data_listener = null;
	}
}
