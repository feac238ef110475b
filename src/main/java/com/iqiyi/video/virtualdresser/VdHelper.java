package com.iqiyi.video.virtualdresser;

/**
 * JNI entry of the virtual dresser engine (face model and make-up rendering).
 */
public class VdHelper {
    static {
        System.loadLibrary("virtualdresser");
    }

    /** Whether the model made from the engine files at path for this frame size is ready. */
    public static native boolean vdIsUpToDate(String path, int width, int height);

    public static native void vdCreate(String path, int width, int height);

    public static native void vdDestroy();

    public static native void vdGLInitiaize();

    public static native void vdGLRelease();
}
