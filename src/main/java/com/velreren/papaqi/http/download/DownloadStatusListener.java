/*
 * Callback contract for reporting a download's start, numeric status, failure message and final
 * result code.
 */
package com.velreren.papaqi.http.download;

public interface DownloadStatusListener {

    public void onStart();

    public void onStatus(int status);

    public void onFailed(String errorMsg);

    public void onResult(int errorCode);

}
