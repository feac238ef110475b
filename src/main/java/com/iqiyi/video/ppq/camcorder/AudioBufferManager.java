/*
 * Keeps one FIFO of PCM chunks that addAudioBuffer appends and getAudioBuffer drains, plus the
 * audio config and the loop and mute flags, all in static fields. When loop is enabled,
 * AudioRecorder sets the record status to true at start and pulls chunks from here to mix into
 * microphone data. It sets the status to false on stop, which empties the queue and resets the
 * config and both flags. A config must be supplied through configAudio before looped mixing reads
 * it.
 */
package com.iqiyi.video.ppq.camcorder;

import android.media.AudioFormat;
import android.util.Log;

import java.util.LinkedList;

public class AudioBufferManager {
    private static final String TAG = "AudioBufferManager";
    private Boolean mIsRecorded;
    private static AudioRecorder.AudioConfig mAudioConfig;
    private static LinkedList<AudioBuffer> audioBufferList = new LinkedList<AudioBuffer>();
    private static boolean mAudioLoop = false;
    private static boolean mAudioMute = false;

    /**
     * Constructing any instance clears the static config shared by all instances.
     */
    public AudioBufferManager() {
        Log.e(TAG, "new audio config");
        mIsRecorded = false;
        mAudioConfig = null;
    }

    public void configAudio(AudioRecorder.AudioConfig audioConfig) {
        mAudioConfig = audioConfig;
    }

    public AudioRecorder.AudioConfig getConfigAudio() {
        return mAudioConfig;
    }

    private static volatile AudioBufferManager mInstance;

    public static AudioBufferManager getInstance() {
        if (mInstance == null) {
            mInstance = new AudioBufferManager();
        }
        return mInstance;
    }

    /**
     * Only 1 (mono) and 2 (stereo) change the config; any other value, or a null config, leaves it
     * unchanged.
     */
    public static void setAudioConfigChannel(int channel) {
        Log.e(TAG, "set audio config " + channel);
        if (mAudioConfig != null) {
            if (channel == 1) {
                mAudioConfig.setChannelCfg(AudioFormat.CHANNEL_IN_MONO);
            } else if (channel == 2) {

                mAudioConfig.setChannelCfg(AudioFormat.CHANNEL_IN_STEREO);
            }
        }
    }

    public static void addAudioBuffer(byte[] audioData, int length) {
        synchronized (audioBufferList) {
            AudioBuffer audioBuffer = new AudioBuffer(audioData, length);
            audioBufferList.add(audioBuffer);
        }
    }

    /**
     * Removes and returns the oldest chunk, so each chunk is handed out once, or returns null when
     * the queue is empty.
     */
    public AudioBuffer getAudioBuffer() {
        AudioBuffer audioBuffer = null;
        synchronized (audioBufferList) {
            if (audioBufferList.isEmpty()) {
                Log.e(TAG, "getAudioBuffer: empty queue!!!");
            } else {
                audioBuffer = audioBufferList.remove();
            }
        }
        return audioBuffer;
    }

    /**
     * Passing false empties the queue and resets the config, loop and mute; passing true changes
     * only the status.
     */
    public void setRecordStatus(boolean status) {
        mIsRecorded = status;
        if (mIsRecorded == false) {
            audioBufferList.clear();
            mAudioConfig = null;
            mAudioLoop = false;
            mAudioMute = false;
            Log.e(TAG, "clear audio status");
        }
    }

    public boolean getRecordStatus() {
        return mIsRecorded;
    }

    public void setAudioMute(boolean mute) {
        Log.e(TAG, "set audio mute " + mute);
        mAudioMute = mute;
    }

    public static boolean isAudioMute() {
        return mAudioMute;
    }

    public void enableAudioLoop(boolean loop) {
        Log.e(TAG, "enable audio loop " + loop);
        mAudioLoop = loop;
    }

    public static boolean isEnabledAudioLoop() {
        return mAudioLoop;
    }
}
