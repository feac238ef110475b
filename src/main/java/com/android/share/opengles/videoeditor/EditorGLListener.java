/*
 * Has no methods; VideoEditorView stores it.
 */
package com.android.share.opengles.videoeditor;

public interface EditorGLListener {

}
