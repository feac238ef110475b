package com.velreren.qyreact.event;

/**
 * Receives the ReactEvents that ReactEventManager hands to the listeners registered under an id.
 */
public interface ReactEventListener {
    void handleReactEvent(ReactEvent event);
}
