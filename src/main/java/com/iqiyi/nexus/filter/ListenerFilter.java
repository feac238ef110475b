package com.iqiyi.nexus.filter;

import com.iqiyi.nexus.packet.Packet;

/**
 * Decides which outgoing packets a send or receive listener sees.
 */
public interface ListenerFilter {
    boolean accept(Packet packet);
}
