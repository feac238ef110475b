package com.velreren.qyreact.baseline.services;

import com.velreren.qyreact.baseline.AbsBaseLineBridge;

/**
 * Holds the app's bridge, set once when the app starts.
 */
public class SimpleService {
    private static AbsBaseLineBridge bridge;

    public static void init(AbsBaseLineBridge baseLineBridge) {
        bridge = baseLineBridge;
    }

    public static AbsBaseLineBridge getBridge() {
        return bridge;
    }
}
