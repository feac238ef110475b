/*
 * Reports whether a user id is a key in the client config's pending-ack map, false when config or
 * map is absent.
 */
package com.iqiyi.x_imsdk.core.utils;

import com.iqiyi.x_imsdk.core.client.ImManager;

/**
 * 缓存判断
 *
 */
public class CacheChecker {

    /**
     * 判断该id是否在缓存的会话中
     */
    public static boolean isCached(long userId) {
        return ImManager.getConfig() != null
                && ImManager.getConfig().getPendingAcks() != null
                && ImManager.getConfig().getPendingAcks().containsKey(userId);
    }
}
