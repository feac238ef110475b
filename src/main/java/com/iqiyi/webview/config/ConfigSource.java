package com.iqiyi.webview.config;

/**
 * Marker type for sources of web configuration.
 */
public interface ConfigSource {

}
