/*
 * A GL view that renders the native video editor with an OpenGL ES 2.0 context.
 */
package com.android.share.opengles.videoeditor;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class VideoEditorView extends GLSurfaceView{

	private EditorRenderer renderer;
	/**
	 * Static, so all views share the last listener set.
	 */
	private static EditorGLListener glListener;

	public VideoEditorView(Context context) {
		super(context);
		renderer = new EditorRenderer(context);
		// GLSurfaceView needs the context version set before setRenderer, or it throws.
		setEGLContextClientVersion(2);
		setRenderer(renderer);
	}
	
	public void setGLListener(EditorGLListener glListener){
		VideoEditorView.glListener = glListener;
	}
}
