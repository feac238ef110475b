package com.iqiyi.nexus;

import com.iqiyi.nexus.packet.Packet;

/**
 * Called by the writer for each packet about to be queued for sending.
 */
public interface ReceiveListener {

    /**
     * 处理一个数据包
     *
     * @param packet the packet to process.
     */
    void onPacket(Packet packet);
}
