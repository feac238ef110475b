/*
 * Groups two listener interfaces, one for preview progress, result and visibility, and one for the
 * end of a preview.
 */
package com.velreren.papaqi.ui.presenter;

public interface PreviewCallbacks {

    interface PreviewStateListener {
        void onProgress(int progress);

        void onResult(boolean completed);

        void onVisibilityChanged(boolean showing);
    }

    interface PreviewFinishListener {
        void onFinished();
    }
}
