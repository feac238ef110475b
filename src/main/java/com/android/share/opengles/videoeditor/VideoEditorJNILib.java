/*
 * Native video editor calls, used by EditorRenderer on the GL thread.
 */
package com.android.share.opengles.videoeditor;

public class VideoEditorJNILib {
	
	public static native void init();

	public static native void resize(int width, int height);

	public static native void render();
	
	public static native void setAPKPath(String path);
}
