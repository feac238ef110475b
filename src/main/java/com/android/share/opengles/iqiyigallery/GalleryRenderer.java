/*
 * Renders the gallery scene through native calls on the GL thread. The surface callbacks first
 * hand over the track list and initialise, then resize. Each frame draws with an identity matrix
 * and reports the float returned by render to the listener.
 */
package com.android.share.opengles.iqiyigallery;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public class GalleryRenderer implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
	private float[] matrix = new float[16];
	/**
	 * Set by onFrameAvailable and cleared once the texture is updated, so each new frame is taken
	 * only once.
	 */
	private boolean frameAvailable;
	private SurfaceTexture surfaceTexture;
	private RenderListener listener;
	private TrackListHolder trackList;

	@Override
	public void onDrawFrame(GL10 gl) {
		// Update our scene
		if (surfaceTexture != null && frameAvailable) {
			surfaceTexture.updateTexImage();
			surfaceTexture.getTransformMatrix(matrix);
			frameAvailable = false;
		}

		// Draw frame
		Matrix.setIdentityM(matrix, 0);
		// When no listener is set, the progress value is discarded.
		float progress = GalleryJNILib.render(matrix);
		if (listener != null) {
			listener.onRender(progress);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Adjust view when screen orientation was changed
		GalleryJNILib.resize(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The track list is passed to native code before init(0) runs.
		GalleryJNILib.setupTrackList(this.trackList.getTrackList());

		// Initialize view and vertex data
		GalleryJNILib.init(0); // init on start
	}

	@Override
	public void onFrameAvailable(SurfaceTexture texture) {
		// Flag, that new frame is available
		frameAvailable = true;
	}

	public void setListener(RenderListener listener) {
		this.listener = listener;
	}
}
