/*
 * Forwards each GLSurfaceView callback to the native video editor. The APK path is handed over
 * when the renderer is built, before any surface exists.
 */
package com.android.share.opengles.videoeditor;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.android.share.opengles.ApkPaths;
import com.android.share.opengles.LogUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EditorRenderer implements GLSurfaceView.Renderer {
 

	private Context context;
    
    public EditorRenderer(Context context){
        this.context = context;
        // Runs on the calling thread at construction, before any GL callback runs.
        VideoEditorJNILib.setAPKPath(ApkPaths.getApkPath(context));
    }
    
    @Override
    public void onDrawFrame(GL10 gl) {
        VideoEditorJNILib.render();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        LogUtil.log("TAG", "onSurfaceChanged");
        VideoEditorJNILib.resize(width, height);
    }

	@Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LogUtil.log("TAG", "onSurfaceCreated");
        VideoEditorJNILib.init();
    }

}
