package com.iqiyi.passportsdk.mdevice;

/** The device-lock part of the passport SDK (trusted and primary devices); the host registers it. */
public final class MdeviceModule {
    private MdeviceModule() {
    }
}
