/*
 * Login details passed to IMctoPlayer.Login and held in MctoPlayerAppInfo.userinfo; user_state
 * defaults to -1 and every String to empty.
 */
package com.norvabex.player.mctoplayer;

public class MctoPlayerUserInfo {
	public int    user_state;		
	public String passport_cookie;
	public String passport_id;	
	public String user_mail;
	public String extend_info;
	
	public MctoPlayerUserInfo(){
		user_state = -1;		
		passport_cookie = "";
		passport_id = "";	
		user_mail = "";
		extend_info = "";
	}
}
