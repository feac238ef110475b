/*
 * Lists the four trigger kinds that can start sending pingbacks.
 */
package org.velreren.android.corejar.pingback;

enum PbTrigger {
    DELAY_TIME_UP, CLIENT_START, ACCUMULATE_END, ADD
}
