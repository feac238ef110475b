/*
 * Tracks whether headphones and a headset microphone are connected, as two static flags read by
 * isHeadphoneOn and isHeadsetAndMicOn. init seeds both flags from the AudioManager's wired, SCO
 * and A2DP state and registers a broadcast receiver for wired-plug and Bluetooth-headset
 * connection changes. The receiver rewrites the flags and reports the new headphone state to the
 * single listener given to init. release unregisters the receiver and drops the listener. The
 * AudioManager is fetched once and cached for all later calls, whatever context they pass.
 */
package com.velreren.papaqi.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FileLogger;

public class AudioManagerHelper {
    /**
     * Cached on first use by getAudioManager and not reset afterwards.
     */
    private static AudioManager audioManager;

    /**
     * Written by init and by HeadsetReceiver; headsetMicroOn only matters together with
     * headphoneOn in isHeadsetAndMicOn.
     */
    private static boolean headphoneOn = false;
    private static boolean headsetMicroOn = false;

    /**
     * Only one listener is held and a later init replaces it; release treats a non-null listener
     * as the sign that the receiver is registered.
     */
    private static HeadsetStateListener stateListener = null;

    /**
     * One receiver instance is reused, so release can unregister the same object that init
     * registered.
     */
    private static HeadsetReceiver headsetReceiver = new HeadsetReceiver();

    public static synchronized void init(Context context, HeadsetStateListener listener) {
        stateListener = listener;
        AudioManager audioManager = getAudioManager(context);
        // Wired, SCO or A2DP each count as headphones; the microphone flag is simply assumed on
        // whenever headphones are, since no finer state is read here.
        headphoneOn = audioManager.isWiredHeadsetOn() || audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn();
        headsetMicroOn = headphoneOn;

        FileLogger.logCapture("AudioManagerHelper", "init sHeadphoneOn = ", headphoneOn, " sHeadsetMicroOn ",
                headsetMicroOn);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so the receiver may fire right away with the
        // current plug state; the listener and flags are set first so that call sees them.
        registerHeadsetReceiver(context, headsetReceiver);
    }

    public static synchronized void release(Context context) {
        // With a null listener nothing is unregistered, so release only undoes an init that passed
        // a listener.
        if (stateListener != null) {
            context.unregisterReceiver(headsetReceiver);
            stateListener = null;
        }
    }

    public static double getVolumeRatio(Context context) {
        int max = getAudioManager(context).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = getAudioManager(context).getStreamVolume(AudioManager.STREAM_MUSIC);
        AppLogger.logDebug("checkVolume", "max :" + max + " current : " + current);
        // Ratio of current to maximum music volume, e.g. 6 of 15 gives 0.4; a maximum of 0 gives
        // NaN or Infinity from the double division rather than an exception.
        return (double) current / (double) max;
    }

    public static boolean isHeadphoneOn() {
        return headphoneOn;
    }

    public static boolean isHeadsetAndMicOn() {
        return headphoneOn && headsetMicroOn;
    }

    /**
     * Can only turn both flags on, when SCO or A2DP is active; it never clears them, so after a
     * wired unplug a still-active Bluetooth output keeps headphoneOn true.
     */
    private static void updateBluetoothState(Context context) {
        AudioManager audioManager = getAudioManager(context);
        boolean bluetoothScoOn =audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn();
        if(bluetoothScoOn) {
            headsetMicroOn = true;
            headphoneOn = true;
            FileLogger.logCapture("AudioManagerHelper", "updateBluetoothHeadSetState sHeadphoneOn = ", headphoneOn,
                    " sHeadsetMicroOn ", headsetMicroOn);
        }
    }

    public interface HeadsetStateListener {

        void onHeadsetStateChanged(boolean headsetOn);
    }

    private static void registerHeadsetReceiver(Context context, HeadsetReceiver headsetReceiver) {
        IntentFilter headsetIntentFilter = new IntentFilter();
        headsetIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // The literal action string of the Bluetooth headset connection-state broadcast.
        headsetIntentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        context.registerReceiver(headsetReceiver, headsetIntentFilter);
    }

    static class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Plug events without a state extra are ignored; state 0 means unplugged and 1
            // plugged, and any other value changes nothing.
            if(Intent.ACTION_HEADSET_PLUG.equals(action)&& intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    headsetMicroOn = false;
                    headphoneOn = false;

                    FileLogger.logCapture("AudioManagerHelper", "updatePluginHeadSetState sHeadphoneOn = ", headphoneOn,
                            " sHeadsetMicroOn ", headsetMicroOn);
                    // Rechecked after clearing, so an active Bluetooth output restores both flags
                    // before the listener is told.
                    updateBluetoothState(context);
                    if (stateListener != null) {
                        stateListener.onHeadsetStateChanged(headphoneOn);
                    }
                } else if (intent.getIntExtra("state", 0) == 1) {
                    // The microphone flag follows the microphone extra, e.g. 1 for a headset with
                    // a mic, 0 or missing for plain headphones.
                    headsetMicroOn = 1 == intent.getIntExtra("microphone", 0);
                    headphoneOn = true;

                    FileLogger.logCapture("AudioManagerHelper", "updatePluginHeadSetState sHeadphoneOn = ", headphoneOn,
                            " sHeadsetMicroOn ", headsetMicroOn);

                    // An active A2DP or SCO route overrides a mic-less wired plug and sets
                    // headsetMicroOn true.
                    updateBluetoothState(context);
                    if (stateListener != null) {
                        stateListener.onHeadsetStateChanged(headphoneOn);
                    }
                }
            }
            else if("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                // The intent's extras are not read; the adapter's current HEADSET profile state is
                // queried instead, and states other than disconnected or connected leave the flags
                // alone.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_DISCONNECTED) {
                    // A Bluetooth disconnect clears both flags even if a wired headset is still
                    // plugged in.
                    headphoneOn = false;
                    headsetMicroOn = false;

                    FileLogger.logCapture("AudioManagerHelper", "BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED sHeadphoneOn = ", headphoneOn,
                            " sHeadsetMicroOn ", headsetMicroOn);
                    if (stateListener != null) {
                        stateListener.onHeadsetStateChanged(headphoneOn);
                    }
                } else if (BluetoothHeadset.STATE_CONNECTED == mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET)){
                    headphoneOn = true;
                    headsetMicroOn = true;
                    FileLogger.logCapture("AudioManagerHelper", "BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED sHeadphoneOn = ", headphoneOn,
                            " sHeadsetMicroOn ", headsetMicroOn);
                    if (stateListener != null) {
                        stateListener.onHeadsetStateChanged(headphoneOn);
                    }
                }

            }
        }
    }

    /**
     * Lazily caches the first AudioManager; contexts passed on later calls are not used.
     */
    private static AudioManager getAudioManager(Context context) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

}
