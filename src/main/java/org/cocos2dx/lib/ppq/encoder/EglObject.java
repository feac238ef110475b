package org.cocos2dx.lib.ppq.encoder;

import android.opengl.EGL14;
import android.opengl.EGLContext;

/**
 * An EGL context handed from the GL thread of a view to the encoder, which shares its textures.
 */
public class EglObject {
    private final EGLContext mContext;

    private EglObject(EGLContext context) {
        mContext = context;
    }

    public static EglObject eglGetCurrentContext() {
        return new EglObject(EGL14.eglGetCurrentContext());
    }

    /** Makes EGL ready in this process before the first GL view is made. */
    public static void eglUtilInit() {
        EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
    }

    public EGLContext getContext() {
        return mContext;
    }
}
