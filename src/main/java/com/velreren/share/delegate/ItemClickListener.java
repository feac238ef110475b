/*
 * Callback receiving the channel name of a tapped share item.
 */
package com.velreren.share.delegate;

/**
 * 分享相关回调
 */
public interface ItemClickListener {
    void onItemClick(String channel);
}
