/*
 * Static entry points into a native library, with no Java-side state. Init logs a version string,
 * then passes the asset manager and the two paths to native init and returns its success flag.
 * Close, AttachEgl, DetachEgl and ListenForEgl forward directly to their native counterparts.
 */
package org.briteno.framework;

import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

public class Factory {
	private static final String TAG = "Factory";
	private static final String mvEffectVersion = "2.2.6";

	public static boolean Init(AssetManager assetManager, String modulepath,
			String pluginpath) {
		Log.d(TAG, "Mv Effect Version " + mvEffectVersion);
		return init(assetManager, modulepath, pluginpath);
	}

	public static void Close() {
		close();
	}

	public static void AttachEgl() {
		attachegl();
	}

	public static void DetachEgl() {
		detachegl();
	}

	public static void ListenForEgl(long hglrc) {
		listenforegl(hglrc);
	}

	/**
	 * Reports the running device's API level from Build.VERSION.SDK_INT.
	 */
	public static int getAndroidVersion()
	{
		int currentapiVersion=android.os.Build.VERSION.SDK_INT; 
		return currentapiVersion;
	}
	
	/**
	 * The asset manager is typed as Object for the native side; Init passes it on unchanged.
	 */
	private static native boolean init(Object assetManager, String modulepath,
			String pluginpath);

	private static native void close();

	private static native void attachegl();

	private static native void detachegl();

	private static native void listenforegl(long hglrc);
	
}
