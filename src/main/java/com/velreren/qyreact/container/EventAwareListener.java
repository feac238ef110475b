package com.velreren.qyreact.container;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

/**
 * A container (activity or service) that handles the events JS emits through QYRNEventModule.
 */
public interface EventAwareListener {
    void handleEvent(String id, ReadableMap event, Promise promise);
}
