/*
 * Callback pair: one hands over a SurfaceTexture, the other signals a stop.
 */
package com.iqiyi.video.mediaplayer;

import android.graphics.SurfaceTexture;

public interface ISurfaceTexture {

	public void onSurfaceTexture(SurfaceTexture surfaceTexture);

	public void onVideoStop();
}
