package org.velreren.basecore.network;

import org.velreren.basecore.utils.NetworkType;

/**
 * Told the new network type too, through the hook of each kind of change; subclasses override
 * the hooks they need. With mNeedRetrieveBySelf set, the receiver also reads the network by itself
 * every minute while the callback is registered.
 */
public abstract class DetailedNetworkChangeCallback implements NetworkChangeCallback {
    public boolean mNeedRetrieveBySelf;

    @Override
    public void onNetworkChange(boolean isConnected) {
    }

    public void onNetworkChange(NetworkType networkType) {
    }

    public void onChangeToWIFI(NetworkType networkType) {
    }

    public void onChangeToOff(NetworkType networkType) {
    }

    public void onChangeToMobile2GAnd3GAnd4G(NetworkType networkType) {
    }

    public void onChangeToMobile2G(NetworkType networkType) {
    }

    public void onChangeToMobile3G(NetworkType networkType) {
    }

    public void onChangeToMobile4G(NetworkType networkType) {
    }

    public void onChangeToConnected(NetworkType networkType) {
    }

    public void onChangeToNotWIFI(NetworkType networkType) {
    }
}
