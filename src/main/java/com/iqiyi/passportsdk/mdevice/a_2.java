package com.iqiyi.passportsdk.mdevice;

/** The device-lock part of the passport SDK (trusted and primary devices); the host registers it. */
public final class a_2 {
    private a_2() {
    }
}
