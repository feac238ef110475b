/*
 * Single-method callback that accepts one download item of type B.
 */
package com.iqiyi.video.download.filedownload.callback;

import org.velreren.video.module.download.exbean.DownloadItem;

/**
 * 回调
 *
 */
public interface BeanCallback<B extends DownloadItem> {
    void accept(B b);
}
