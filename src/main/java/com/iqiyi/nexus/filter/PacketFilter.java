package com.iqiyi.nexus.filter;

import com.iqiyi.hcim.message.ChatMessages;

/**
 * Decides which received packets a collector keeps.
 */
public interface PacketFilter {
    boolean accept(ChatMessages.Packet packet);
}
