/*
 * Receives PumaPlayer events and forwards four of them, waiting, state change, error and prepared,
 * to the VideoPlayerHolder that is currently attached. All other events are accepted and ignored.
 * PlayerManager pairs one handler with each pooled player and detaches the holder with
 * setCallback(null) when it stops players, after which even the four forwarded events are dropped.
 */
package com.velreren.papaqi.playerpool;

import com.norvabex.player.mctoplayer.IMctoPlayerHandler;
import com.norvabex.player.mctoplayer.MctoPlayerAudioTrackLanguage;
import com.norvabex.player.mctoplayer.MctoPlayerError;
import com.velreren.papaqi.ui.adapter.VideoPlayerHolder;

public class PlayerCallbackHandler implements IMctoPlayerHandler {

    /**
     * Null means no holder is attached; the field is volatile so that OnPrepared, which takes no
     * lock, sees the newest assignment.
     */
    private volatile VideoPlayerHolder callback = null;

    public synchronized void setCallback(VideoPlayerHolder c) {
        callback = c;
    }

    /**
     * The empty overrides only satisfy IMctoPlayerHandler, so these events go nowhere.
     */
    @Override
    public void OnSendPingback(int level, int code) {
    }

    @Override
    public void OnStart() {
    }

    @Override
    public void OnSeekSuccess(long l) {
    }

    @Override
    public void OnLiveStreamCallback(int arg1, String arg2) {

    }

    /**
     * setCallback and the three locked forwarders synchronize on this handler, so the holder
     * cannot be swapped while one of them is delivering.
     */
    @Override
    public synchronized void OnWaiting(boolean waiting) {
        if (callback != null) {
            callback.OnWaiting(waiting);
        }
    }

    @Override
    public void OnVideoRenderAreaChanged(int arg1, int arg2, int arg3, int arg4) {
    }

    @Override
    public void OnTrialWatching(int arg1, long arg2, long arg3, String arg4) {
    }

    @Override
    public void OnSubtitleLanguageChanged(int arg1) {
    }

    @Override
    public void OnShowSubtitle(String arg1) {
    }

    /**
     * The state integer is passed through unchanged.
     */
    @Override
    public synchronized void OnPlayerStateChanged(int arg1) {
        if (callback != null) {
            callback.OnPlayerStateChanged(arg1);
        }
    }

    @Override
    public synchronized void OnError(MctoPlayerError arg1) {
        if (callback != null) {
            callback.OnError(arg1);
        }
    }

    @Override
    public void OnBitStreamChanging(int arg1, int arg2, int arg3) {
    }

    @Override
    public void OnBitStreamChanged(int arg1, int arg2) {
    }

    @Override
    public void OnAudioTrackChanging(MctoPlayerAudioTrackLanguage arg1,
            MctoPlayerAudioTrackLanguage arg2, int arg3) {
    }

    @Override
    public void OnAudioTrackChanged(MctoPlayerAudioTrackLanguage arg1, MctoPlayerAudioTrackLanguage arg2) {
    }

    @Override
    public void OnAdPrepared() {
    }

    @Override
    public void OnPrepared() {
        if (callback != null) {
            callback.OnPrepared();
        }
    }

    @Override
    public void OnAdCallback(int arg1, String arg2) {
    }

    @Override
    public void OnMctoPlayerCallback(int arg1, String arg2) {
    }

    @Override
    public void OnGotAudioData(int arg1, byte[] arg2, int arg3, double arg4, double arg5) {
    }

    @Override
    public void OnSnapShot(byte[] arg1, int arg2, int arg3, int arg4) {
    }
}
