package com.iqiyi.nexus;

import com.iqiyi.nexus.packet.Packet;

/**
 * Called by the writer for each packet after it has been queued for sending.
 */
public interface SendListener {

    /**
     * 处理一个数据包
     *
     * @param packet the packet to process.
     */
    void onPacket(Packet packet);
}
