/*
 * Says whether a pingback may be merged into a batch or sent alone.
 */
package org.velreren.android.corejar.pingback;

public enum PbBatchSupport {
    BATCH, NO_BATCH
}
