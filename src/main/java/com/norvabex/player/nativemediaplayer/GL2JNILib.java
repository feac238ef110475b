/*
 * Declares native calls that create, size, step, query redraw for and destroy an object identified
 * by the long handle that create returns.
 */
package com.norvabex.player.nativemediaplayer;

public class GL2JNILib {
    public native void destroy(long viwer);
    public native void init(int width, int height, long viwer);
    public native void step(long viwer);
    public native int needRedraw(long viwer);
    public native long create();
}
