package com.iqiyi.video.ijkplayer;

import android.view.View;
import android.widget.MediaController;

/**
 * Controls for an on-screen playback controller, with the same shape as
 * android.widget.MediaController's public methods.
 */
public interface MediaControl
{
    /**
     * Set the view that acts as the anchor for the control view.
     *
     * @param view The view to which to anchor the controller when it is visible.
     */
    public void setAnchorView(View view);

    /**
     * Set the MediaPlayerControl interface to be used by the MediaController
     * to control the media player and get the current status.
     */
    public void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * Show the controller on screen.
     */
    public void show();

    /**
     * Show the controller on screen for the given time.
     *
     * @param timeout The timeout in milliseconds.
     */
    public void show(int timeout);

    /**
     * @return true if the controller is currently showing
     */
    public boolean isShowing();

    /**
     * Remove the controller from the screen.
     */
    public void hide();

    /**
     * @param enabled enabled
     */
    public void setEnabled(boolean enabled);
}
