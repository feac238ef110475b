package org.teldetix.datareact;

/**
 * Thread mode of a subscriber method.
 */
public enum ThreadMode {

    /**
     * Thread modes that a SubscriberMethod can be created with.
     */
    POSTING,

    MAIN,

    BACKGROUND,

    ASYNC

}
