package org.velreren.basecore.network;

/**
 * Told by NetworkChangeReceiver when the network goes on or off.
 */
public interface NetworkChangeCallback {

    void onNetworkChange(boolean isConnected);
}
