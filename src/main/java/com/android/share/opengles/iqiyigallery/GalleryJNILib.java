/*
 * Native calls for a gallery scene, driven from the GL thread by GalleryRenderer.
 */
package com.android.share.opengles.iqiyigallery;

import java.util.ArrayList;

public class GalleryJNILib {

	public static native void init(int beginner);

	public static native void resize(int width, int height);

	/**
	 * The returned float is passed by GalleryRenderer to its listener as progress.
	 */
	public static native float render(float[] matrix);
	
	public static native void setupTrackList(ArrayList<Object> tracks);
}
