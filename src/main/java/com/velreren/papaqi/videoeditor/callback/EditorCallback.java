/*
 * Declares a listener with two argument-free notifications, one for starting and one for stopping.
 */
package com.velreren.papaqi.videoeditor.callback;

public interface EditorCallback {

    void onStop();

    void onStart();
}
