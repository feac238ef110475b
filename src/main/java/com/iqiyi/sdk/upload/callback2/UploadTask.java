/*
 * A unit of upload work that runs when execute is called.
 */
package com.iqiyi.sdk.upload.callback2;

public interface UploadTask {
    void execute();
}
