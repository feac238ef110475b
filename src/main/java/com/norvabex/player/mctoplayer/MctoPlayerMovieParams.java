/*
 * Describes one movie for IMctoPlayer.PrepareMovie or SetNextMovie. Defaults are type 1,
 * cupid_vvid 0, start_time -1, both flags false, and an empty string rather than null in every
 * String field.
 */
package com.norvabex.player.mctoplayer;

public class MctoPlayerMovieParams {
	public int 			type;
	public int			cupid_vvid;
	public String 		filename;
	public String 		tvid;
	public String		vid;
	public boolean 		is_charge;
	public long 		start_time;
	public boolean 		is_video_offline;
	public String		vrs_param;
	
	public String		vrs_vd_data;
	public String		extend_info;
	
	public MctoPlayerMovieParams() {
		type 		= 1;
		cupid_vvid	= 0;
		filename 	= "";
		tvid 		= "";
		vid 		= "";
		is_charge 	= false;
		start_time 	= -1;
		is_video_offline = false;
		vrs_param = "";
		vrs_vd_data = "";
		extend_info = "";
	}
}
