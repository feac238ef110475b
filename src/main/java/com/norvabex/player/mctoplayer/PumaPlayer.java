/*
 * Wraps NativeMediaPlayer so that it sits between the native player and the application's
 * IMctoPlayerHandler. Initialize saves the caller's handler in mHd and puts this object in its
 * place, so each callback arrives here first and is passed on only while mHd is set. The static
 * methods forward unchanged to NativeMediaPlayer. A Sensor, where the platform gets one, is
 * started in OnPrepared for videos whose pano_type is above 1. It is stopped on certain state
 * changes and at Release, and each reading is sent to the native player as command 2003. The
 * expected order is construct, Initialize, play, then Release, which clears the handler and
 * sensor.
 */
package com.norvabex.player.mctoplayer;

import android.content.Context;
import android.util.Log;

import com.norvabex.player.nativemediaplayer.NativeMediaPlayer;
import com.norvabex.player.nativemediaplayer.NativeMediaPlayerBridge;
import com.norvabex.player.nativemediaplayer.TVWhiteList;
import com.norvabex.player.nativemediaplayer.sensor.ISensorDataListener;
import com.norvabex.player.nativemediaplayer.sensor.Sensor;
import com.norvabex.player.nativemediaplayer.sensor.SensorData;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PumaPlayer extends NativeMediaPlayer
        implements IMctoPlayerHandler, ISensorDataListener {
	/**
	 * PumaPlayer extends NativeMediaPlayer and forwards the
	 * IMctoPlayerHandler callbacks to the application's handler.
	 * 
	 * **/
	private IMctoPlayerHandler mHd = null;
	/**
	 * Set only by Initialize when platform is neither 3 nor 8; while null, the sensor start and
	 * stop steps are skipped.
	 */
	private Sensor mSensor = null; 

	public void OnSeekSuccess(long time) {
		if(mHd != null){
			mHd.OnSeekSuccess(time);
		}
	}

	/**
	 * These static helpers touch no instance state and return whatever NativeMediaPlayer returns.
	 */
	public static void SetMctoPlayerState(String name) {
		NativeMediaPlayer.SetMctoPlayerState(name);
	}

	public static String FreeMctoDiskCache(String path) {
		return NativeMediaPlayer.FreeMctoDiskCache(path);
	}

	public static int InitializeMctoPlayer(MctoPlayerParams params, Context context) {
		return NativeMediaPlayer.InitializeMctoPlayer(params, context);
	}

	public static int UnInitializeMctoPlayer() {
		return NativeMediaPlayer.UnInitializeMctoPlayer();
	}

	public static boolean InitializeMctoP2PModule(    MctoPlayerP2PParams params, Context context){
		return NativeMediaPlayer.InitializeMctoP2PModule(params, context);
	}

	public static void UninitializeMctoP2PModule(int nModuleType){
		NativeMediaPlayer.UninitializeMctoP2PModule(nModuleType);
	}

	public static String GetMctoPlayerVersion() {
		return NativeMediaPlayer.GetMctoPlayerVersion();
	}

	public static String GetMctoPlayerLog() {
		return NativeMediaPlayer.GetMctoPlayerLog();
	}

	public static String GetMctoPlayerInfo(String info) {
		return NativeMediaPlayer.GetMctoPlayerInfo(info);
	}

	/**
	 * On platform 3, 9, or 8 with GetTVGType() equal to 2, TVWhiteList.canCreatePumaPlayer must be
	 * true, otherwise the exception is thrown before any native object is created.
	 */
	public PumaPlayer() throws CreatePumaPlayerException {
		native_player_valid = false;
		if (platform == 3 ||
			platform == 9 ||
			(platform == 8 && GetTVGType() == 2)) {
			if(TVWhiteList.canCreatePumaPlayer == false){
				throw new CreatePumaPlayerException("NO WHITE LIST, NOT ALLOWED TO CREATE PumaPlayer!!");
			}
		}        

        // Any Throwable from native creation, errors included, is printed and not rethrown, so
        // construction still goes on to build the bridge.
        try {  
        	native_media_player = native_CreateNativeMediaPlayer();  
        } catch (Throwable throwable) {  
        	throwable.printStackTrace();  
        }  
		Log.v("CLog", "NativeMediaPlayer:" + native_media_player);
		native_media_player_bridge = new NativeMediaPlayerBridge(native_media_player);
	}
	
	/**
	 * The caller's appInfo is changed in place. The old handler must be copied into mHd before
	 * appInfo.handler is overwritten with this, or it would be lost, and super.Initialize then
	 * receives this object as the handler.
	 */
	public synchronized boolean Initialize(MctoPlayerAppInfo appInfo, Context context) {
		mHd = appInfo.handler;
		appInfo.handler = this;

		if (!(platform == 3 || platform == 8)) {
			mSensor = Sensor.getInstance();  
			mSensor.initialize(context);
		}
		return super.Initialize(appInfo, context);
	}

	/**
	 * The sensor is stopped and released before the native release; the fields are cleared
	 * afterwards, so a second call skips the sensor steps and later callbacks are not forwarded.
	 */
	public synchronized void Release() throws MctoPlayerInvalidException {
		if (mSensor != null) {
			mSensor.stopListener(this);
			Log.v("CLog", "Sensor: " + mSensor + " Stop(release)");
			mSensor.Release();
		}
		super.Release();
		mHd = null;
		mSensor = null;
	}

	/**
	 * The window is set to null with argument 1 before the base Sleep runs.
	 */
	public synchronized void Sleep() throws MctoPlayerInvalidException {
		super.SetWindow(null, 1);
		super.Sleep();
	}

	/**
	 * Every callback below follows the same rule: forward to mHd only when it is non-null.
	 */
	public void OnError(MctoPlayerError error) {
		if(mHd != null){
			mHd.OnError(error);
		}
	}

	public void OnWaiting(boolean isWaiting) {
		if(mHd != null){
			mHd.OnWaiting(isWaiting);
		}
	}

	public void OnPlayerStateChanged(int state) {
        // Only the low 16 bits are compared. For example, state 0x10080 gives 128 and stops the
        // sensor, yet the full unmasked state is still forwarded.
        int playerState = state & 0xFFFF;
        if (playerState == 128 ||
                playerState == 32) {
            if (mSensor != null) {
            	mSensor.stopListener(this);
    			Log.v("CLog", "Sensor: " + mSensor + " Stop(StateChanged)");
            }
        }
        if(mHd != null){
			mHd.OnPlayerStateChanged(state);
		}
	}

	public void OnVideoRenderAreaChanged(int x, int y, int w, int h) {
		if(mHd != null){
			mHd.OnVideoRenderAreaChanged(x, y, w, h);
		}
	}

	public void OnBitStreamChanging(int oldBitStream, int newBitStream, int reason) {
		if(mHd != null){
			mHd.OnBitStreamChanging(oldBitStream, newBitStream, reason);
		}
	}

	public void OnBitStreamChanged(int stream, int position) {
		if(mHd != null){
			mHd.OnBitStreamChanged(stream, position);
		}
	}

	public void OnTrialWatching(int current, long stID, long epID, String text) {
		if(mHd != null){
			mHd.OnTrialWatching(current, stID, epID, text);
		}
	}

	public void OnShowSubtitle(String info) {
		if(mHd != null){
			mHd.OnShowSubtitle(info);
		}
	}

	public void OnStart() {
		if(mHd != null){
			mHd.OnStart();
		}
	}

	public void OnSendPingback(int type, int position) {
		if(mHd != null){
			mHd.OnSendPingback(type, position);
		}
	}

	public void OnAdCallback(int type, String message) {
		if(mHd != null){
			mHd.OnAdCallback(type, message);
		}
	}

	public void OnLiveStreamCallback(int type, String message) {
		if(mHd != null){
			mHd.OnLiveStreamCallback(type, message);
		}
	}

	public void OnAudioTrackChanging(MctoPlayerAudioTrackLanguage oldAudioTrackLanguage,
			MctoPlayerAudioTrackLanguage newAudioTrackLanguage, int reason) {
		if(mHd != null){
			mHd.OnAudioTrackChanging(oldAudioTrackLanguage, newAudioTrackLanguage, reason);
		}
	}

	public void OnAudioTrackChanged(MctoPlayerAudioTrackLanguage oldAudioTrackLanguage,
			MctoPlayerAudioTrackLanguage newAudioTrackLanguage) {
		if(mHd != null){
			mHd.OnAudioTrackChanged(oldAudioTrackLanguage, newAudioTrackLanguage);
		}
	}

	public void OnAdPrepared() {
		if(mHd != null){
			mHd.OnAdPrepared();
		}
	}

	/**
	 * If GetVideoInfo or the sensor start throws, the exception is printed and mHd.OnPrepared is
	 * skipped for this preparation.
	 */
	public void OnPrepared() {		
		try{
			MctoPlayerVideoInfo vi = GetVideoInfo();
			
			Log.v("CLog", "OnPrepared: pano_type" + vi.pano_type + " Sensor: " + mSensor);
			
			if (vi.pano_type > 1 &&
					mSensor != null) {
				mSensor.startListener(this);
				Log.v("CLog", "Sensor: " + mSensor + " Start");
			}
			
			if(mHd != null){
				mHd.OnPrepared();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void OnSubtitleLanguageChanged(int language) {
		if(mHd != null){
			mHd.OnSubtitleLanguageChanged(language);
		}
	}

	public void OnMctoPlayerCallback(int type, String message) {
		if(mHd != null){
			mHd.OnMctoPlayerCallback(type, message);
		}
	}

	/**
	 * Builds JSON such as {"head_view":[0.1,0.2,0.3]}, one value for every element of headView. It
	 * calls the base InvokeMctoPlayerCommand directly, so this class's synchronized override and
	 * its 2008 check are bypassed. A failure drops that reading.
	 */
	public void onSensorDataChanged(SensorData sensorData) {
		try{
			JSONStringer s = new JSONStringer();
			s.object().key("head_view").array();
			float[] headView = sensorData.headView;
			for (float value : headView) {
				s.value(value);
			}
			s.endArray().endObject();

			super.InvokeMctoPlayerCommand(2003, s.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * A malformed parameter or a missing integer "enabled" only prints the JSONException; the
     * command is passed to the base method either way.
     */
    public synchronized String InvokeMctoPlayerCommand(int command, String parameter) throws MctoPlayerInvalidException {
    	if (command == 2008) {
    		try{
    			// Parses the parameter and reads its "enabled" field; the value itself is not used
    			JSONObject videoInfo = new JSONObject(parameter);
    			videoInfo.getInt("enabled");
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return super.InvokeMctoPlayerCommand(command, parameter);
    }

	/**
	 * The buffer and size are passed on as given, with no copy or length check here.
	 */
	@Override
	public void OnGotAudioData(int trackId, byte[] audioData, int size, double startTime, double duration) {
		if(mHd != null){
			mHd.OnGotAudioData(trackId, audioData, size, startTime, duration);
		}
	}

	@Override
	public void OnSnapShot(byte[] picData, int width, int height, int stride) {
		if(mHd != null){
			mHd.OnSnapShot(picData, width, height, stride);
		}		
	}
}
