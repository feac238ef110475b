package com.iqiyi.webview.config;

/**
 * Marker type with no members.
 */
public interface WebConfig {

}
