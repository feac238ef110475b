/*
 * Title and progress callbacks that the container forwards to a custom navigation view
 * implementing this interface.
 */
package com.iqiyi.webcontainer.interactive;

/**
 * 与容器互动的回调接口 
 */
public interface ContainerListener {

    void onTitleChanged(QYWebContainer container, String title);
    void onProgressChanged(QYWebContainer container, int percentage);
}
