/*
 * Wraps a native live-playback controller by encoding each call as a JSON object holding a method
 * name and the native instance handle, then passing it to one native entry point. The static
 * InitializeLiveController must run before Initialize, which creates the native instance and a
 * handler bridge for callbacks; Release tears both down, after which Initialize can run again. Two
 * locks cooperate: livecontroller_lock guards the validity flag, and the object's own monitor
 * serialises native calls, so Release can mark the controller invalid at once and then wait for a
 * call in progress. Calls made on the player thread skip the monitor and the validity check.
 */
package com.norvabex.player.livecontroller;

import android.util.Log;

import com.norvabex.player.mctoplayer.MctoPlayerMovieParams;
import com.norvabex.player.mctoplayer.MctoPlayerUserInfo;

import org.json.JSONObject;

public class LiveController implements IMctoLiveController {
    @Override
    public void Initialize(IMctoLiveHandler handler) {
        // Does nothing when a handler or the valid flag is already set, or when the static native
        // layer is not initialised; otherwise it creates the native controller around a bridge
        // wrapping the caller's handler and sends an Initialize call. The valid flag is set even
        // if that call throws, because the exception is only printed.
        synchronized (this) {
            //判断是否已经初始化了
            if (live_controller_handler != null || livecontroller_valid == true) {
                Log.v("CLog", "Error:LiveController has already Initialized, and return");
                return;
            }
            if (live_controller_initialized_ == false) {
                Log.v("CLog", "Error:InitializeLiveController failed!");
                return;
            }
            live_controller_handler = new LiveControllerHandlerBridge(handler);
            live_controller_instance = native_CreateLiveController(live_controller_handler);
            JSONObject jo = new JSONObject();
            try {
                jo.put("method", "Initialize");
                jo.put("live_instance", live_controller_instance);
                InvokeNativeMethod(jo.toString());
            } catch (Throwable t) {
                t.printStackTrace();
            }

            livecontroller_valid = true;


        }
    }

    @Override
    public void Release() {
        //设置无效标志位，防止接下来调用LiveController对象
        synchronized (livecontroller_lock) {
            // The flag is cleared under livecontroller_lock rather than the monitor, so new
            // callers and IsCalledInPlayerThread see the controller as invalid while a native call
            // still holds the monitor.
            livecontroller_valid = false;
        }
        //如果正在执行native的方法则，则阻塞等待释放
        synchronized (this) {
            // Release is not gated by the valid flag, so a second Release sends another Release
            // message with the handle already at 0.
            JSONObject jo = new JSONObject();
            try {
                jo.put("method", "Release");
                jo.put("live_instance", live_controller_instance);
                InvokeNativeMethod(jo.toString());
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // Native destruction needs both a live handle and an initialised native layer;
            // resetting the handle to 0 keeps a later Release from destroying it again.
            if (live_controller_instance != 0 && live_controller_initialized_) {
                native_DestoryLiveController(live_controller_instance);
                live_controller_instance = 0;

            }

            //断开播放器数据回调
            live_controller_handler = null;
        }
    }

    @Override
    public void Prepare(MctoPlayerMovieParams movie_params,
                        MctoPlayerUserInfo player_user_info)
            throws MctoLiveControllerInvalidException {
        synchronized (this) {
            // Throws MctoLiveControllerInvalidException before Initialize or after Release, like
            // the other public calls that check the flag.
            if (livecontroller_valid == false) {
                throw new MctoLiveControllerInvalidException(livecontroller_state_error_msg);
            }

            JSONObject jo = new JSONObject();
            try {
                jo.put("method", "Prepare");
                jo.put("live_instance", live_controller_instance);
                jo.put("cupid_vvid", movie_params.cupid_vvid);
                jo.put("is_charge", movie_params.is_charge);
                jo.put("is_video_offline", movie_params.is_video_offline);
                jo.put("start_time", movie_params.start_time);
                jo.put("type", movie_params.type);
                jo.put("extend_info", movie_params.extend_info);
                jo.put("filename", movie_params.filename);
                jo.put("tvid", movie_params.tvid);
                jo.put("vid", movie_params.vid);
                jo.put("vrs_vd_data", movie_params.vrs_vd_data);
                jo.put("vrs_param", movie_params.vrs_param);

                // User fields are added only when player_user_info is non-null; org.json drops a
                // key whose value is null, so a null passport_cookie is left out and the request
                // is then logged in full.
                if (player_user_info != null) {
                    jo.put("user_state", player_user_info.user_state);
                    jo.put("user_extend_info", player_user_info.extend_info);
                    jo.put("passport_cookie", player_user_info.passport_cookie);
                    jo.put("passport_id", player_user_info.passport_id);
                    jo.put("user_mail", player_user_info.user_mail);
                }
                InvokeNativeMethod(jo.toString());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void Stop()
            throws MctoLiveControllerInvalidException {
        synchronized (this) {
            if (livecontroller_valid == false) {
                throw new MctoLiveControllerInvalidException(livecontroller_state_error_msg);
            }

            JSONObject jo = new JSONObject();
            try {
                jo.put("method", "Stop");
                jo.put("live_instance", live_controller_instance);
                InvokeNativeMethod(jo.toString());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void SetLiveStatus(int state)
            throws MctoLiveControllerInvalidException {
        synchronized (this) {
            if (livecontroller_valid == false) {
                throw new MctoLiveControllerInvalidException(livecontroller_state_error_msg);
            }

            JSONObject jo = new JSONObject();
            try {
                jo.put("method", "SetLiveStatus");
                jo.put("live_instance", live_controller_instance);
                jo.put("state", state);
                InvokeNativeMethod(jo.toString());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void Wakeup()
            throws MctoLiveControllerInvalidException {
        synchronized (this) {
            if (livecontroller_valid == false) {
                throw new MctoLiveControllerInvalidException(livecontroller_state_error_msg);
            }

            JSONObject jo = new JSONObject();
            try {
                jo.put("method", "Wakeup");
                jo.put("live_instance", live_controller_instance);
                InvokeNativeMethod(jo.toString());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void Sleep()
            throws MctoLiveControllerInvalidException {
        synchronized (this) {
            if (livecontroller_valid == false) {
                throw new MctoLiveControllerInvalidException(livecontroller_state_error_msg);
            }

            JSONObject jo = new JSONObject();
            try {
                jo.put("method", "Sleep");
                jo.put("live_instance", live_controller_instance);
                InvokeNativeMethod(jo.toString());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void RequestLocalServerTimeImp() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("method", "RequestLocalServerTime");
            jo.put("live_instance", live_controller_instance);
            InvokeNativeMethod(jo.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void RequestLocalServerTime()
            throws MctoLiveControllerInvalidException {
        // On the player thread the request runs directly, without the monitor or the validity
        // check; from any other thread it takes the monitor and throws if the controller is
        // invalid. Since IsCalledInPlayerThread returns false once the controller is invalid, a
        // player-thread call after Release also takes the locked path and throws.
        if (IsCalledInPlayerThread()) {
            RequestLocalServerTimeImp();
        } else {
            synchronized (this) {
                if (livecontroller_valid == false) {
                    throw new MctoLiveControllerInvalidException(livecontroller_state_error_msg);
                }
                RequestLocalServerTimeImp();
            }
        }
    }

    /**
     * Returns the native reply parsed as a long, or 0 when parsing fails: when the native layer is
     * not initialised, InvokeNativeMethod returns "", Long.parseLong("") throws
     * NumberFormatException, and 0 comes back.
     */
    private long GetServerTimeImp() {
        long ret = 0;
        JSONObject jo = new JSONObject();
        try {
            jo.put("method", "GetServerTime");
            jo.put("live_instance", live_controller_instance);
            String str = InvokeNativeMethod(jo.toString());
            try {
                ret = Long.parseLong(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;
    }

    @Override
    public long GetServerTime()
            throws MctoLiveControllerInvalidException {
        // Same thread split as RequestLocalServerTime; both paths return what GetServerTimeImp
        // yields, including its 0 on an unparsable reply.
        if (IsCalledInPlayerThread()) {
            return GetServerTimeImp();
        } else {
            synchronized (this) {
                if (livecontroller_valid == false) {
                    throw new MctoLiveControllerInvalidException(livecontroller_state_error_msg);
                }
                return GetServerTimeImp();
            }
        }
    }

    @Override
    public void RegisterPumaPlayer(long puma_player_id)
            throws MctoLiveControllerInvalidException {
        synchronized (this) {
            if (livecontroller_valid == false) {
                throw new MctoLiveControllerInvalidException(livecontroller_state_error_msg);
            }

            JSONObject jo = new JSONObject();
            try {
                jo.put("method", "RegisterPumaPlayer");
                jo.put("live_instance", live_controller_instance);
                jo.put("player_id", puma_player_id);
                InvokeNativeMethod(jo.toString());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void SetLiveMessageImp(int msg_type, String msg_param) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("method", "SetLiveMessage");
            jo.put("live_instance", live_controller_instance);
            jo.put("msg_type", msg_type);
            jo.put("msg_param", msg_param);
            InvokeNativeMethod(jo.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void SetLiveMessage(int msg_type, String msg_param)
            throws MctoLiveControllerInvalidException {
        // Same thread split as RequestLocalServerTime: direct on the player thread, locked and
        // flag-checked elsewhere.
        if (IsCalledInPlayerThread()) {
            SetLiveMessageImp(msg_type, msg_param);
        } else {
            synchronized (this) {
                if (livecontroller_valid == false) {
                    throw new MctoLiveControllerInvalidException(livecontroller_state_error_msg);
                }
                SetLiveMessageImp(msg_type, msg_param);
            }
        }
    }

    private native long native_CreateLiveController(LiveControllerHandlerBridge livecontroller_handler);

    private native void native_DestoryLiveController(long livecontroller_instance);



    private native String NativeInvokeMethod(String jsoninput_param);

    /**
     * Single path to the native dispatcher; before InitializeLiveController, or after
     * UninitializeLiveController, it returns an empty string without calling native code, which
     * callers that parse a number turn into 0 or false.
     */
    private String InvokeNativeMethod(String jsoninput_param) {
        if (live_controller_initialized_ == false) {
            Log.v("CLog", "Error:InvokeNativeMethod InitializeLiveController failed!");
            return "";
        }

        // Parameters carrying the passport cookie are not written to the log
        if (jsoninput_param.contains("\"passport_cookie\"")) {
            Log.v("InvokeNativeMethod", "[redacted]");
        } else {
            Log.v("InvokeNativeMethod", jsoninput_param);
        }
        return NativeInvokeMethod(jsoninput_param);
    }

    private static native void native_InitializeLiveController(MctoLiveControllerParams lp);

    private static native long native_UninitializeLiveController();

    /**
     * Process-wide flag shared by all LiveController objects; set by InitializeLiveController and
     * cleared by UninitializeLiveController.
     */
    private static boolean live_controller_initialized_ = false;

    public static void InitializeLiveController(MctoLiveControllerParams lp) {
        // A second initialisation is ignored with a log line; the flag is set only after the
        // native call has returned.
        if (live_controller_initialized_) {
            Log.v("CLog", "Error: LiveController has already initialized!");
            return;
        }
        native_InitializeLiveController(lp);
        live_controller_initialized_ = true;

    }

    public static void UninitializeLiveController() {
        if (live_controller_initialized_) {
            native_UninitializeLiveController();
            live_controller_initialized_ = false;
        }
    }

    /**
     * Handle of the native controller; 0 means none has been created yet or Release has destroyed
     * it.
     */
    private long live_controller_instance = 0;
    /**
     * Non-null from Initialize until Release; Initialize uses it, together with the valid flag, to
     * refuse a second initialisation.
     */
    private LiveControllerHandlerBridge live_controller_handler = null;
    private long native_thread_id = 0;

    protected boolean IsCalledInPlayerThread()
    //if the method is called in player thread, return true,or return false
    {
        // Holds livecontroller_lock rather than the monitor, so it can run while another thread is
        // inside a native call. It returns true only when the native reply parses to exactly 1; an
        // invalid controller, an empty reply or any other value gives false.
        synchronized (livecontroller_lock) {
            if (livecontroller_valid == false) {
                return false;
            }
            JSONObject jo = new JSONObject();

            try {
                jo.put("method", "IsCalledInPlayerThread");
                jo.put("live_instance", live_controller_instance);

                long ret = Long.parseLong(InvokeNativeMethod(jo.toString()));
                if (ret == 1) {
                    return true;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            return false;
        }

    }

    private Object livecontroller_lock = new Object();        //用来限制live_controller_valid的
    /**
     * Volatile as well as guarded by livecontroller_lock, so checks made under the monitor alone
     * still see the write done by Release.
     */
    private volatile boolean livecontroller_valid = false;
    /**
     * Message carried by every MctoLiveControllerInvalidException thrown in this class.
     */
    static String livecontroller_state_error_msg = "LiveController has been Released";
}
