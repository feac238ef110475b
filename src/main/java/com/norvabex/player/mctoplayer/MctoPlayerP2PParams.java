package com.norvabex.player.mctoplayer;

/**
 * Params of the P2P module, in the style of MctoPlayerParams.
 */
public class MctoPlayerP2PParams {
	public int type;
	public int platform;
	public String platform_code;
	public long max_cache_size;
	public long max_cache_file_size;

	public MctoPlayerP2PParams() {
		type = 0;
		platform = 0;
		platform_code = "";
		max_cache_size = 0;
		max_cache_file_size = 0;
	}
}
