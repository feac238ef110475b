/*
 * Wraps a native media player library behind the IMctoPlayer interface. The static methods load
 * the shared libraries, taking paths from a JSON module map or from the app's private puma folder,
 * and pass library-wide calls to native code; any Throwable there is printed and a default result
 * is returned. Each instance hands its playback calls to native_media_player_bridge, and its
 * window and context setup to native methods that take the native_media_player handle. The
 * expected order is InitializeMctoPlayer, then Initialize, then playback calls, then Release;
 * after Release, or when Initialize fails, the guarded methods throw MctoPlayerInvalidException.
 * Calls made on the player thread skip the object monitor, while calls from other threads lock
 * this and check validity again.
 */
package com.norvabex.player.nativemediaplayer;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.norvabex.player.mctoplayer.IMctoPlayer;
import com.norvabex.player.mctoplayer.IMctoPlayerHandler;
import com.norvabex.player.mctoplayer.MctoPlayerAppInfo;
import com.norvabex.player.mctoplayer.MctoPlayerAudioTrackLanguage;
import com.norvabex.player.mctoplayer.MctoPlayerError;
import com.norvabex.player.mctoplayer.MctoPlayerInvalidException;
import com.norvabex.player.mctoplayer.MctoPlayerMovieParams;
import com.norvabex.player.mctoplayer.MctoPlayerP2PParams;
import com.norvabex.player.mctoplayer.MctoPlayerParams;
import com.norvabex.player.mctoplayer.MctoPlayerUserInfo;
import com.norvabex.player.mctoplayer.MctoPlayerVideoInfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class NativeMediaPlayer implements IMctoPlayer{

	/**
	 * Copied from params.platform in InitializeMctoPlayer and shared by every instance. Initialize
	 * compares it with 3, 8 and 9 to decide whether to send the TVWhiteList result, and it stays 0
	 * until InitializeMctoPlayer has run.
	 */
	protected static int platform;

	/**
	 * Set only by Initialize, to true when both the bridge and native_SetContext succeed, and
	 * cleared by Release. It is volatile because synchronized methods read it under this object's
	 * monitor, while Release and IsCalledInPlayerThread use native_player_lock.
	 */
	protected volatile boolean native_player_valid = false;
	/**
	 * Handle of the native player that native_SetSurface, native_SetContext and native_Release
	 * receive, and that GetNativePlayerID returns.
	 */
	protected long native_media_player;
	/**
	 * Receives almost every playback, query and command call; this class only adds the validity
	 * check and the locking around each one.
	 */
	protected NativeMediaPlayerBridge native_media_player_bridge;

	/**
	 * Last view sent to native_SetSurface, after SetWindowImp has reduced it to a Surface, a
	 * SurfaceHolder or null; GetWindow returns it.
	 */
	private Object view_ = null;
	/**
	 * Taken from MctoPlayerAppInfo in Initialize and used by RecreateSurfaceView; every read and
	 * write goes through handler_lock.
	 */
	private IMctoPlayerHandler handler;
	/**
	 * Guards handler on its own, so RecreateSurfaceView never waits for this object's monitor,
	 * which the synchronized bridge calls hold.
	 */
	private Object handler_lock = new Object();
	/**
	 * Orders the validity read in IsCalledInPlayerThread against the clearing in Release, so once
	 * Release has cleared the flag no caller is still routed to the lock-free player-thread path.
	 */
	private Object native_player_lock = new Object();

	/**
	 * Message carried by every MctoPlayerInvalidException thrown by the validity guards.
	 */
	protected static String puma_state_error_msg = "PumaPlayer has been Released";

	/**
	 * Becomes true once native_InitializeConfigInfo accepts the TVWhiteList result. It stops
	 * InitializeMctoPlayer and Initialize from sending the result again until
	 * UnInitializeMctoPlayer resets it.
	 */
	private static boolean parsed = false;
	

	/**
	 * C++ object creation
	 *
	 * @return Native C++ instance
	 */
	protected native long native_CreateNativeMediaPlayer();

	public static void SetMctoPlayerState(String state) {
		try {
			// Any Throwable is printed and swallowed, including UnsatisfiedLinkError when the
			// library is not loaded, so the caller gets no sign of failure.
			native_SetMctoPlayerState(state);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void SetMctoNetworkState(int state) {
		try {
			native_SetMctoNetworkState(state);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static String FreeMctoDiskCache(String directory)
	{
		// This initial value is returned unchanged when the native call throws.
		String result = "";
		try {
			result = native_FreeMctoDiskCache(directory);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

    /*
     * @brief Initialize mctoplayer lib.
     *
     * @param [in] params    The input params to initialize mctoplayer lib.
     *                       For details refer to the definition of MctoPlayerParams.
     *
     * @param [in] context   The application context
     *
     * @return          The result of the native initialization.
     */
	public static int InitializeMctoPlayer(MctoPlayerParams params, Context context) {

		try {
			// Stored before any library loads, so instances see the platform even if loading fails
			// below.
			platform = params.platform;
			//load puma modules from the app's private puma/ folder when the force_load marker file exists
			File force_load = context != null ? new File(context.getFilesDir(), "puma/force_load") : null;
			// A null context skips the force-load check and keeps the caller's module_path_json as
			// it is.
			if(force_load != null && force_load.exists())
			{
				Log.v("CLog", "forceload from private storage detected");
				// getFilesDir() returns a File, so the concatenation uses its path; each entry
				// below becomes base_path plus the same file name.
				String base_path = context.getFilesDir() + "/puma/";
				JSONStringer j_string = new JSONStringer();
				try {
					// The generated map replaces any module_path_json the caller supplied. If
					// building it throws JSONException, the caller's value is kept.
					params.module_path_json = j_string.object()
							.key("libffmpeg-armv6-vfp.so").value(base_path+"libffmpeg-armv6-vfp.so")
							.key("libffmpeg-armv7-neon.so").value(base_path+"libffmpeg-armv7-neon.so")
							.key("libWasabiJni.so").value(base_path+"libWasabiJni.so")
							.key("libmcto_media_player.so").value(base_path+"libmcto_media_player.so")
							.key("libmctocurl.so").value(base_path+"libmctocurl.so")
							.key("libsf_23.so").value(base_path+"libsf_23.so")
							.key("libsf_40.so").value(base_path+"libsf_40.so")
							.key("libsf_43.so").value(base_path+"libsf_43.so")
							.key("libdolby_n.so").value(base_path+"libdolby_n.so")
							.key("libHCDNClientNet.so").value(base_path+"libHCDNClientNet.so")
							.key("liblivenet5.so").value(base_path+"liblivenet5.so")
							.key("libvodnet.so").value(base_path+"libvodnet.so")
							.key("libaudio3d_jni.so").value(base_path+"libaudio3d_jni.so")
						.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			Log.v("CLog", "loading puma list: "+params.module_path_json);
			// Example: with module_path_json set to {"libmctocurl.so":"/d/c.so"}, curl loads from
			// /d/c.so through System.load, and the player library falls back to
			// System.loadLibrary("mcto_media_player"). A null or empty map uses System.loadLibrary
			// for both.
			if(params.module_path_json != null && !params.module_path_json.isEmpty()){
				try {
					JSONObject jsonobj = new JSONObject(params.module_path_json);
					// The curl library is always loaded before the player library. A libcurl.so
					// entry takes precedence over libmctocurl.so when both are present.
					if(jsonobj.has("libcurl.so"))
						System.load(jsonobj.getString("libcurl.so"));
					else if(jsonobj.has("libmctocurl.so"))
						System.load(jsonobj.getString("libmctocurl.so"));
					else
						System.loadLibrary("mctocurl");

					if(jsonobj.has("libmcto_media_player.so"))
						System.load(jsonobj.getString("libmcto_media_player.so"));
					else
						System.loadLibrary("mcto_media_player");
				} catch (JSONException e) {
					// Malformed JSON throws before any load in this block, so neither library is
					// loaded on this path.
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
			} else {
				System.loadLibrary("mctocurl");
				System.loadLibrary("mcto_media_player");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// On platforms 3, 8 and 9, a non-empty TVWhiteList result is sent to native code once.
		// parsed stays false if the native call returns false or throws, so the next
		// initialization tries again.
		if ((params.platform == 9 || params.platform == 3 || params.platform == 8)
				&& !TVWhiteList.GetResult().isEmpty()
				&& parsed == false) {
			try {
				parsed = native_InitializeConfigInfo(TVWhiteList.GetResult());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// This call sits outside any try block. If the player library failed to load above, the
		// UnsatisfiedLinkError reaches the caller instead of a result code.
		return native_InitializeMctoPlayer(params);
	}

	/*
     * @brief UnInitialize mctoplayer lib and release resource.
     *
     * @return int          The native result, or -2 if the native call failed.
     */
	public static int UnInitializeMctoPlayer() {
		// Reset before the native call, so the next initialization sends the TVWhiteList result
		// again even if uninitializing fails.
		parsed = false;
		// -2 is what the caller receives when the native call throws.
		int result = -2;
		try {
			result = native_UnInitializeMctoPlayer();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean InitializeMctoP2PModule(MctoPlayerP2PParams params, Context context)
	{
		boolean result = false;
		try {
			// The context argument is not passed on; only params reach native code, and false is
			// returned if the call throws.
			result = native_InitializeMctoP2PModule(params);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void UninitializeMctoP2PModule(int moduleId)
	{
		try {
			native_UninitializeMctoP2PModule(moduleId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static String GetMctoPlayerVersion()
	{
		// This getter, like the two below it, returns its empty initial string when the native
		// call throws, for example before the libraries are loaded.
		String version = "";
		try {
			version = native_GetMctoPlayerVersion();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return version;
	}

	public static String GetMctoPlayerLog()
	{
		String log = "";
		try {
			log = native_GetMctoPlayerLog();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return log;
	}

	public static String GetMctoPlayerInfo(String infoName)
	{
		String infoValue = "";
		try {
			infoValue = native_GetMctoPlayerInfo(infoName);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return infoValue;
	}
	
	/**
     * @brief Check a method is called in player thread.
     *            
     * @return          true if called in player thread, otherwise false.
     * 
     */
	protected boolean IsCalledInPlayerThread() {
		// Once Release has cleared native_player_valid, this returns false without touching the
		// bridge. Every caller then takes the locked path, which throws
		// MctoPlayerInvalidException.
		synchronized (native_player_lock) {
			if (!native_player_valid)
				return false;

			return native_media_player_bridge.IsCalledInPlayerThread();
		}
	}
	
	/**
     * @brief 	Initialize the player instance.
     * 
     * @param [in] info	The params to initialize the player instance and send player handler to
     * 					player instance. For details refer to the definition of MctoPlayerAppInfo.
     * 
     * @return          The initialize status.
     */
	
	@Override
	synchronized public boolean Initialize(MctoPlayerAppInfo info, Context context) {
		synchronized (handler_lock) {
			// The handler is stored before the bridge is initialized, so RecreateSurfaceView can
			// reach it even when Initialize later returns false.
			handler = info.handler;
		}
		// The same one-time TVWhiteList step as in InitializeMctoPlayer, here reading the static
		// platform that InitializeMctoPlayer stored.
		if ((platform == 3 || platform == 9 || platform == 8)
				&& !TVWhiteList.GetResult().isEmpty()
				&& parsed == false) {
			try {
				parsed = native_InitializeConfigInfo(TVWhiteList.GetResult());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// The bridge is initialized first, and native_SetContext still runs when that fails. A
		// Throwable from native_SetContext counts as false.
		boolean bridgeRet = native_media_player_bridge.Initialize(info, context);
		boolean bRet = false;
		try {
			bRet = native_SetContext(native_media_player, context);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Both steps must succeed; otherwise every guarded call throws MctoPlayerInvalidException.
		// A repeated Initialize recomputes the flag from scratch.
		native_player_valid = bridgeRet && bRet;
		return native_player_valid;
	}

	/**
     * @brief 	Put the player to sleep. The MediaCodec surface is cleared first.
     * 
     */

	@Override
	synchronized public void Sleep() throws MctoPlayerInvalidException {
		if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}
		// The MediaCodecPlayer surface is cleared before the bridge sleeps, and Wakeup does not
		// set it again.
		MediaCodecPlayer.setSurface(null);
		native_media_player_bridge.Sleep();
	}

	/**
     * @brief 	Resume the player from sleep state.
     * 
     */

	@Override
	synchronized public void Wakeup() throws MctoPlayerInvalidException {
		if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}
		native_media_player_bridge.Wakeup();
	}

	/**
     * @brief 	Resume load resources.
     * 
     */

	@Override
	synchronized public void ResumeLoad() throws MctoPlayerInvalidException {
		if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}
		native_media_player_bridge.ResumeLoad();
	}

	/**
     * @brief 	Pause load resources.
     * 
     */

	@Override
	synchronized public void PauseLoad() throws MctoPlayerInvalidException {
		if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}
		native_media_player_bridge.PauseLoad();
	}


	// view types passed to native: 3 = Surface, 2 = SurfaceHolder, 1 = invalid/null view
	protected void SetWindowImp(Object view, int viewType)
	{
		// This chain only logs mismatches between viewType and the view's real class and changes
		// nothing; the object's own type decides what is sent below.
		if (viewType == 4 || viewType == 5) {
            Log.w("CLog", "incompatiable view type: " + viewType);
		} else if ((viewType == 1 || viewType == 0) && view != null) {
                Log.w("CLog", "viewtype is " + viewType +" but view is not null!!!");
              } else if ( viewType == 3 &&
        			view != null && view instanceof SurfaceHolder ) {
                Log.w("CLog", "viewtype is EVideoViewTypeSurface but view is SurfaceHolder!");
              } else if ( viewType == 2 &&
        			view != null && view instanceof Surface ) {
                Log.w("CLog", "viewtype is EVideoViewTypeSurfaceHolder but view is surface!");
              }

		// Example: a Surface passed with viewType 2 logs a warning above and is still sent with
		// type 3. A SurfaceHolder is sent with type 2, and any other non-null object is replaced
		// by null with type 1. A null view keeps the caller's viewType, such as 0.
		Object to_be_view = null;
		int to_be_view_type = 3;
		if (view != null){
			if (view instanceof Surface) {
				to_be_view = view;
			} else if(view instanceof SurfaceHolder) {
				to_be_view = view;
				to_be_view_type = 2;
			} else {
				Log.w("CLog", "invalid view set to null");
				to_be_view = null;
				to_be_view_type = 1;
			}
		} else {
			to_be_view_type = viewType;
		}
		try {
			// The native call also receives this instance. A Throwable here is printed, and view_
			// is still updated below.
			native_SetSurface(native_media_player, to_be_view, to_be_view_type, NativeMediaPlayer.this);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		view_ = to_be_view;
	}

	/**
     * @brief 	Set the view of player. If invoked in the player thread it is applied directly,
     * 			otherwise the player must still be valid.
     * 
     * @param [in] view Android component for render the media output, a Surface or SurfaceHolder.
     * 
     * @param [in] viewType ViewType of the input.
     * 
     */

	@Override
	public void SetWindow(Object view, final int viewType) throws MctoPlayerInvalidException {
		// On the player thread the monitor is skipped and validity is not checked again, because
		// IsCalledInPlayerThread returns true only while the flag is set.
		if (IsCalledInPlayerThread()) {
			SetWindowImp(view, viewType);
			return;
		}
		
		synchronized (this) {
			if (!native_player_valid) {
				throw new MctoPlayerInvalidException(puma_state_error_msg);
			}
			
			SetWindowImp(view, viewType);
		}
	}
	
	public void  RecreateSurfaceView() {
		synchronized(handler_lock) {
			if (handler != null) {
				// Code 10 is sent with an empty payload under handler_lock; nothing happens until
				// Initialize has stored a non-null handler.
				handler.OnMctoPlayerCallback(10, "");
			}
		}
	}
	
	/**
     * @brief 	Get the surface view of player.
     * 
     * @return          The surface view of player.
     */

	synchronized public Object GetWindow() throws MctoPlayerInvalidException {
		// Returns the view after SetWindowImp filtering, which can differ from the object the
		// caller passed, for example null for an unsupported type.
		if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}
		return view_;
	}

	//login
	@Override
	synchronized public void Login(MctoPlayerUserInfo userinfo) throws MctoPlayerInvalidException {
		// A null userinfo returns silently before the validity check, so it never throws, even
		// after Release.
		if (userinfo == null) {
			return;
		}
		if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}
		native_media_player_bridge.Login(userinfo);
	}
	
	//logout
	@Override
	synchronized public void Logout() throws MctoPlayerInvalidException {
		if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}
		native_media_player_bridge.Logout();
	}
	
	/**
     * @brief 	Prepare a movie for playing.
     * 
     * @param [in] movieParams	The params of the movie. For details refer to the definition of
     * 					MctoPlayerMovieParams.
     * 
     */

	@Override
	synchronized public void PrepareMovie(MctoPlayerMovieParams movieParams) throws MctoPlayerInvalidException {
		// A null movieParams returns silently, before the validity check.
		if (movieParams == null) {
			return;
		}
		if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}
		native_media_player_bridge.PrepareMovie(movieParams);
	}
	/*
	 * Set the movie to play next
	 */
	@Override
	synchronized public void SetNextMovie(MctoPlayerMovieParams movieParams) throws MctoPlayerInvalidException {
		// As in PrepareMovie, null is ignored before the validity check.
		if (movieParams == null) {
			return;
		}
		if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}
		native_media_player_bridge.SetNextMovie(movieParams);
	}

	/**
     * @brief 	Get the bitstreams of the movie for an audio track language.
     * 
     * @return          Bitstream array, or null if lang is null.
     */

	@Override
	public int[] GetBitStreams(
			MctoPlayerAudioTrackLanguage lang) throws MctoPlayerInvalidException {
		// A null lang returns null before any check, so it never throws.
		if (lang == null) {
			return null;
		}
		// The two-path pattern shared by the getters: lock-free on the player thread, otherwise
		// under this object's monitor with a validity check.
		if (IsCalledInPlayerThread()) {
			return native_media_player_bridge.GetBitStreams(lang);
		}

		synchronized (this) {
			if (!native_player_valid) {
				throw new MctoPlayerInvalidException(puma_state_error_msg);
			}
			return native_media_player_bridge.GetBitStreams(lang);
		}
	}

	/**
     * @brief 	Get the audio languages of the movie.
     * 
     * @return          Audio track array of information for each language.
     */

	@Override
	public MctoPlayerAudioTrackLanguage[] GetAudioTracks() throws MctoPlayerInvalidException {
		if (IsCalledInPlayerThread()) {
			return native_media_player_bridge.GetAudioTracks();
		}

		synchronized (this) {
			if (!native_player_valid) {
				throw new MctoPlayerInvalidException(puma_state_error_msg);
			}
			return native_media_player_bridge.GetAudioTracks();
		}
	}

	/**
     * @brief 	Get the caption languages of the movie.
     * 
     * @return          Caption languages of the movie.
     */

	@Override
	public int[] GetSubtitleLanguages() throws MctoPlayerInvalidException {
		if (IsCalledInPlayerThread()) {
			return native_media_player_bridge.GetSubtitleLanguages();
		}

		synchronized (this) {
			if (!native_player_valid) {
				throw new MctoPlayerInvalidException(puma_state_error_msg);
			}
			return native_media_player_bridge.GetSubtitleLanguages();
		}
	}

	/**
     * @brief 	Get the caption language currently used by the movie.
     * 
     * @return          The caption language currently used.
     */

	@Override
	public int GetCurrentSubtitleLanguage() throws MctoPlayerInvalidException {
		if (IsCalledInPlayerThread()) {
			return native_media_player_bridge.GetCurrentSubtitleLanguage();
		}

		synchronized (this) {
			if (!native_player_valid) {
				throw new MctoPlayerInvalidException(puma_state_error_msg);
			}
			return native_media_player_bridge.GetCurrentSubtitleLanguage();
		}
	}

	/**
     * @brief 	Get current audio track info.
     * 
     * @return          The audio track info.
     */

	@Override
	public MctoPlayerAudioTrackLanguage GetCurrentAudioTrack() throws MctoPlayerInvalidException {
		if (IsCalledInPlayerThread()) {
			return native_media_player_bridge.GetCurrentAudioTrack();
		}

		synchronized (this) {
			if (!native_player_valid) {
				throw new MctoPlayerInvalidException(puma_state_error_msg);
			}
			return native_media_player_bridge.GetCurrentAudioTrack();
		}
	}

	/**
     * @brief 	Get current bitstream info.
     * 
     * @return          The bitstream info.
     */

	@Override
	public int GetCurrentBitStream() throws MctoPlayerInvalidException {
		if (IsCalledInPlayerThread()) {
			return native_media_player_bridge.GetCurrentBitStream();
		}

		synchronized (this) {
			if (!native_player_valid) {
				throw new MctoPlayerInvalidException(puma_state_error_msg);
			}
			return native_media_player_bridge.GetCurrentBitStream();
		}
	}

	/**
     * @brief 	Get the duration of the movie.
     * 
     * @return          The duration of the movie.
     */

	@Override
	public long GetDuration() throws MctoPlayerInvalidException {
		// Forwards the bridge's value unchanged; the unit is whatever the bridge reports.
		if (IsCalledInPlayerThread()) {
			return native_media_player_bridge.GetDuration();
		}

		synchronized (this) {
			if (!native_player_valid) {
				throw new MctoPlayerInvalidException(puma_state_error_msg);
			}
			return native_media_player_bridge.GetDuration();
		}
	}

	/**
     * @brief 	Get the play point of the movie.
     * 
     * @return          The play point of the movie.
     */

	@Override
	public long GetTime() throws MctoPlayerInvalidException {
		if (IsCalledInPlayerThread()) {
			return native_media_player_bridge.GetTime();
		}

		synchronized (this) {
			if (!native_player_valid) {
				throw new MctoPlayerInvalidException(puma_state_error_msg);
			}
			return native_media_player_bridge.GetTime();
		}
	}

	/**
     * @brief 	Get the buffer length of player.
     * 
     * @return          The buffer length of player.
     */

	@Override
	public int GetBufferLength() throws MctoPlayerInvalidException {
		if (IsCalledInPlayerThread()) {
			return native_media_player_bridge.GetBufferLength();
		}

		synchronized (this) {
			if (!native_player_valid) {
				throw new MctoPlayerInvalidException(puma_state_error_msg);
			}
			return native_media_player_bridge.GetBufferLength();
		}
	}

	/**
     * @brief 	Get the json of the movie.
     * 
     * @return          The json of the movie.
     */
	@Override
	public String GetMovieJSON() throws MctoPlayerInvalidException {
		if (IsCalledInPlayerThread()) {
			return native_media_player_bridge.GetMovieJSON();
		}

		synchronized (this) {
			if (!native_player_valid) {
				throw new MctoPlayerInvalidException(puma_state_error_msg);
			}
			return native_media_player_bridge.GetMovieJSON();
		}
	}

	@Override
	public MctoPlayerVideoInfo GetVideoInfo() throws MctoPlayerInvalidException {
		if (IsCalledInPlayerThread()) {
			return native_media_player_bridge.GetVideoInfo();
		}
		synchronized (this) {
			if (!native_player_valid) {
				throw new MctoPlayerInvalidException(puma_state_error_msg);
			}
			return native_media_player_bridge.GetVideoInfo();
		}
	}
	
	/**
     * @brief 	Start player. Out of the player thread the player must still be valid.
     * 
     */
	@Override
	public void Start() throws MctoPlayerInvalidException {
		// Player-thread calls do not take this monitor, so they can run while another thread is
		// inside a synchronized bridge call.
		if (IsCalledInPlayerThread()) {
			native_media_player_bridge.Start();
			return;
		}
		
		synchronized (this) {
			if (!native_player_valid) {
				throw new MctoPlayerInvalidException(puma_state_error_msg);
			}
			native_media_player_bridge.Start();
		}
	}
	
	/**
     * @brief 	Pause player. Out of the player thread the player must still be valid.
     * 
     */

	@Override
	public void Pause() throws MctoPlayerInvalidException {
		if (IsCalledInPlayerThread()) {
			native_media_player_bridge.Pause();
			return;
		}
		
		synchronized (this) {
			if (!native_player_valid) {
				throw new MctoPlayerInvalidException(puma_state_error_msg);
			}
			native_media_player_bridge.Pause();
		}
	}

	/**
     * @brief 	Resume player. Out of the player thread the player must still be valid.
     * 
     */
	 
	@Override
	public void Resume() throws MctoPlayerInvalidException {
		if (IsCalledInPlayerThread()) {
			native_media_player_bridge.Resume();
			return;
		}
		
		synchronized (this) {
			if (!native_player_valid) {
				throw new MctoPlayerInvalidException(puma_state_error_msg);
			}

			native_media_player_bridge.Resume();
		}
	}

	/**
     * @brief 	Stop player. Out of the player thread the player must still be valid.
     * 
     */

	@Override
	public void Stop() throws MctoPlayerInvalidException {
		if (IsCalledInPlayerThread()) {
			native_media_player_bridge.Stop();
			return;
		}
		
		synchronized (this) {
			if (!native_player_valid) {
				throw new MctoPlayerInvalidException(puma_state_error_msg);
			}
			native_media_player_bridge.Stop();
		}
	}
	
	/**
     * @brief 	Seek player position to target time point.
     * 
     * @param [in] position Target time point of the seek operation.
     * 
     */

	@Override
	public void SeekTo(final long position) throws MctoPlayerInvalidException {
		if (IsCalledInPlayerThread()) {
			native_media_player_bridge.SeekTo(position);
			return;
		}
		
		synchronized (this) {
			if (!native_player_valid) {
				throw new MctoPlayerInvalidException(puma_state_error_msg);
			}
			native_media_player_bridge.SeekTo(position);
		}
	}
	
	//switch to specified streamid
	@Override
	synchronized public void SwitchBitStream(int streamid) throws MctoPlayerInvalidException {
		// The whole method is synchronized, so unlike the getters this setter and the ones after
		// it take the monitor even on the player thread.
		if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}
		native_media_player_bridge.SwitchBitStream(streamid);
	}
	
	//switch to specified audio track.
	@Override
	synchronized public void SwitchAudioStream(MctoPlayerAudioTrackLanguage lang) throws MctoPlayerInvalidException {
		if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}
		// lang is forwarded without a null check here, unlike in GetBitStreams.
		native_media_player_bridge.SwitchAudioStream(lang);
	}

	@Override
	synchronized public void StartAdaptiveBitStream(int bitStream, int monitorType) throws MctoPlayerInvalidException {
		if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}
		native_media_player_bridge.StartAdaptiveBitStream(bitStream, monitorType);
	}
	
	@Override
	synchronized public void SkipTitleAndTail(boolean skipTitle, boolean skipTail) throws MctoPlayerInvalidException {
		if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}
		native_media_player_bridge.SkipTitleAndTail(skipTitle, skipTail);
	}
	
	@Override
	synchronized public void SetMute(boolean mute) throws MctoPlayerInvalidException {
		if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}
		native_media_player_bridge.SetMute(mute);
	}
	
	@Override
	synchronized public void SetVolume(final int left, final int right) throws MctoPlayerInvalidException {
		if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}
		native_media_player_bridge.SetVolume(left, right);
	}
	
	@Override
	synchronized public void SetVideoScale(final int scale) throws MctoPlayerInvalidException {
		if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}

		native_media_player_bridge.SetVideoScale(scale);
	}

	@Override
	synchronized public int GetVideoScale() throws MctoPlayerInvalidException {
		if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}
		return native_media_player_bridge.GetVideoScale();
	}
	
	/**
     * @brief Set the size of video window.
     * 
     * @param [in] left Start position of the video window horizontally.
     * 
     * @param [in] top Start position of the video window vertical.
     * 
     * @param [in] right End position of the video window horizontally.
     * 
     * @param [in] bottom End position of the video window vertical.
     */

    @Override
    synchronized public void SetVideoRect(final int left, final int top, final int right, final int bottom) {
    	native_media_player_bridge.SetVideoRect(left, top, right, bottom);
    }

    @Override
    synchronized public void Zoom(final int delta_to_100) throws MctoPlayerInvalidException {
    	if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}
    	native_media_player_bridge.Zoom(delta_to_100);
    }
    
    @Override
    synchronized public void SwitchSubtitle(int subtitle_index) throws MctoPlayerInvalidException {
    	if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}
		native_media_player_bridge.SwitchSubtitle(subtitle_index);
    }
	
	@Override
	synchronized public int GetEndStateReason() throws MctoPlayerInvalidException {
		if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}
		return native_media_player_bridge.GetEndStateReason();
	}	
	
	/**
	 * Release player
	 */
	@Override
	public void Release() throws MctoPlayerInvalidException {
		// A second Release throws here, because the first one already cleared the flag.
		if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}
		// The flag is cleared before native teardown. From then on IsCalledInPlayerThread returns
		// false, and player-thread callers fall back to the locked path, which throws.
		synchronized (native_player_lock) {
			native_player_valid = false;
		}
		
		// Taking the monitor waits for any synchronized call in progress to finish before the
		// native player, then the bridge, are released. A failure in native_Release is printed,
		// and the bridge release still runs.
		synchronized (this) {
			try {
				native_Release(native_media_player);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			native_media_player_bridge.Release();
		}
	}

	@Override
	synchronized public void Retry() throws MctoPlayerInvalidException {
		if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}
		native_media_player_bridge.Retry();
	}

	@Override
	synchronized public MctoPlayerError GetErrorCode() throws MctoPlayerInvalidException {
		if (!native_player_valid) {
			throw new MctoPlayerInvalidException(puma_state_error_msg);
		}
		return native_media_player_bridge.GetErrorCode();
	}
	
	/**
     * @brief Get the countDown seconds of  an advertisement.
     * 
     * @return          The countDown seconds of  an advertisement.
     */

	@Override
	public int GetADCountDown() throws MctoPlayerInvalidException {
		if (IsCalledInPlayerThread()) {
			return native_media_player_bridge.GetADCountDown();
		}

		synchronized (this) {
			if (!native_player_valid) {
				throw new MctoPlayerInvalidException(puma_state_error_msg);
			}
			return native_media_player_bridge.GetADCountDown();
		}
	}
	
	/**
     * @brief Invoke AdCommand.
     * 
     * @param [in] int       command code
     * 
     * @param [in] String    parameter
     * 
     */
    @Override
    public String InvokeAdCommand(final int commandCode, final String parameter) throws MctoPlayerInvalidException {
		// The command code and parameter string are passed through unchanged, and the returned
		// string comes straight from the bridge.
		if (IsCalledInPlayerThread()) {
			return native_media_player_bridge.InvokeAdCommand(commandCode, parameter);
		}

		synchronized (this) {   
			if (!native_player_valid) {
				throw new MctoPlayerInvalidException(puma_state_error_msg);
			}
			return native_media_player_bridge.InvokeAdCommand(commandCode, parameter);
		}
	}

	@Override
	public String InvokeMctoPlayerCommand(final int commandCode, final String parameter) throws MctoPlayerInvalidException {
		if (IsCalledInPlayerThread()) {
			return native_media_player_bridge.InvokeMctoPlayerCommand(commandCode, parameter);
		}

		synchronized (this) {
			if (!native_player_valid) {
				throw new MctoPlayerInvalidException(puma_state_error_msg);
			}
			return native_media_player_bridge.InvokeMctoPlayerCommand(commandCode, parameter);
		}
	}

	@Override
	synchronized public int SetEnhance(boolean is_enable, int saturation, int slevel_0_100) {
		return native_media_player_bridge.SetEnhance(is_enable, saturation, slevel_0_100);
	}

	@Override
	synchronized public void SetEnhanceParam(int is_enable_contrast_brightness) {
		native_media_player_bridge.SetEnhanceParam(is_enable_contrast_brightness);
	}

	/**
     * @brief Get waiting state.
     * 
     * @return          The waiting state.
     */
	
	@Override
	public boolean GetWaiting() throws MctoPlayerInvalidException {
		if (IsCalledInPlayerThread()) {
			return native_media_player_bridge.GetWaiting();
		}

		synchronized (this) {
			if (!native_player_valid) {
				throw new MctoPlayerInvalidException(puma_state_error_msg);
			}
			return native_media_player_bridge.GetWaiting();
		}
	}
	 
	/**
     * @brief Get player state.
     * 
     * @return          The player state.
     */
    
	@Override
	public int GetState() throws MctoPlayerInvalidException {
		if (IsCalledInPlayerThread()) {
			return native_media_player_bridge.GetState();
		}
		
		synchronized (this) {
			if (!native_player_valid) {
				throw new MctoPlayerInvalidException(puma_state_error_msg);
			}
			return native_media_player_bridge.GetState();
		}
	}
	
	
	@Override
	synchronized public long GetNativePlayerID() {
		// Returns the stored handle whether or not the player is valid, including after Release.
		return native_media_player;
	}

	@Override
	synchronized public void SnapShot() {
		native_media_player_bridge.SnapShot();
	}
	
	public static int GetTVGType() {
		// 0 is returned when the native call throws.
		int result = 0;
		try {
			result = native_GetTVGType();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**********************************************************************************************************\
     									Native methods
	\***********************************************************************************************************/

	private native int native_Release(long player_);
	private native void native_SetSurface(long player_, Object surface_, int viewtype, NativeMediaPlayer mplayer);
	/**
	 * Called last in InitializeMctoPlayer, with params whose module_path_json may have been
	 * rewritten by the force-load step.
	 */
	private native static int native_InitializeMctoPlayer(MctoPlayerParams params);
	private native static int native_UnInitializeMctoPlayer();
	private native static boolean native_InitializeMctoP2PModule(MctoPlayerP2PParams param);
	private native static void native_UninitializeMctoP2PModule(int moduleId);
	private native static String native_GetMctoPlayerVersion();
	private native static String native_GetMctoPlayerLog();
	private native static String native_GetMctoPlayerInfo(String infoName);
	private native static void native_SetMctoPlayerState(String type);
	private native static void native_SetMctoNetworkState(int state);
	private native static String native_FreeMctoDiskCache(String base_dir);
	private native boolean native_SetContext(long player_, Context context_);
	/**
	 * Receives the TVWhiteList result; the boolean it returns becomes the static parsed flag.
	 */
	private native static boolean native_InitializeConfigInfo(String ConfigInfo);
	private native static int native_GetTVGType();

}
