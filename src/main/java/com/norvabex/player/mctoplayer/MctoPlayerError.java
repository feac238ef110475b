/*
 * Error details delivered to IMctoPlayerHandler.OnError and returned by IMctoPlayer.GetErrorCode;
 * the no-arg constructor zeroes both codes and leaves both strings null.
 */
package com.norvabex.player.mctoplayer;

public class MctoPlayerError {
	public int 		code;
	public int  	response_code;
	public String 	server_code;
	public String 	extend_info;

	public MctoPlayerError() {
		code = 0;
		response_code = 0;
	}

	public MctoPlayerError(int code, int response_code, String server_code, String extend_info) {
		this.code = code;
		this.response_code = response_code;
		this.server_code = server_code;
		this.extend_info = extend_info;
	}
}
