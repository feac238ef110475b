/*
 * Says when a pingback is sent: after a delay, at once, or together with accumulated ones.
 */
package org.velreren.android.corejar.pingback;

public enum PbSendPolicy {
    DELAY,
    IMMEDIATELY,
    ACCUMULATE
}
