/*
 * Called on every frame with the value returned by the native render.
 */
package com.android.share.opengles.iqiyigallery;

public interface RenderListener {
	void onRender(float progress);
}
