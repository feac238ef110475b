/*
 * Receives JSON callbacks from the native live controller and turns them into calls on the handler
 * passed to the constructor. Each payload is dispatched on its method field: OnEpisodeDataReady,
 * OnError and OnEpisodeMessage are read into typed values, and any other method is ignored. A
 * missing or mistyped field raises JSONException, which is printed, so the handler is not called
 * for that payload.
 */
package com.norvabex.player.livecontroller;

import android.util.Log;

import com.norvabex.player.mctoplayer.MctoPlayerError;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveControllerHandlerBridge {

	public LiveControllerHandlerBridge(IMctoLiveHandler handler) {
		livecontroller_handler = handler;
	}

	public void OnNativeCallback(String jsoninput_param) {
		Log.v("OnNativeCallback ", jsoninput_param);
		try {
			JSONObject  jo = new JSONObject(jsoninput_param); 
			String method = jo.getString("method"); 
			
			if(method.equals("OnEpisodeDataReady")) {
				boolean can_play = jo.getBoolean("can_play");
				long start_play_time = jo.getLong("start_play_time");
				long program_start_time = jo.getLong("program_start_time");
				// The end time is read from the key proram_end_time as spelled here; a payload
				// using any other key fails with JSONException.
				long proram_end_time = jo.getLong("proram_end_time");
				String vrs_vd_data = jo.getString("vrs_vd_data");
				
				livecontroller_handler.OnEpisodeDataReady(can_play, start_play_time, program_start_time, proram_end_time, vrs_vd_data);
			}else if(method.equals("OnError")) {
				MctoPlayerError player_error = new MctoPlayerError();
				player_error.code = jo.getInt("code");
				player_error.extend_info = jo.getString("extend_info");
				player_error.response_code = jo.getInt("response_code");
				player_error.server_code = jo.getString("server_code");
	
				livecontroller_handler.OnError(player_error);
			}else if(method.equals("OnEpisodeMessage")) {
				String episode_msg_data = jo.getString("data");

				livecontroller_handler.OnEpisodeMessage(episode_msg_data);
			}
		}catch (JSONException e){
			System.out.println ("Jsons parse error !");
			e.printStackTrace();   
		}
	}

	private IMctoLiveHandler livecontroller_handler;
}
