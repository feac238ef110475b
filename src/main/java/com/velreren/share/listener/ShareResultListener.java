/*
 * Receives a share state code and the channel it applies to.
 */
package com.velreren.share.listener;

/**
 * 分享回调
 */
public interface ShareResultListener {
	void onShareResult(int state, String channel);
}
