package com.android.share.videoedit;

/**
 * Progress of a native video edit, with the kind of processing.
 */
public interface VideoEditListener {
    void onProgress(int progress, int processType);
}
