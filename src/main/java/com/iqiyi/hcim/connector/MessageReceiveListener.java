package com.iqiyi.hcim.connector;

/**
 * Told of every binary packet the connection reads.
 */
public interface MessageReceiveListener {
    void onArcaneReceive(EncryptedMessage message);
}
