/*
 * The HTTP method for a pingback; Pingback.setPbMethod forces GET pingbacks to NO_BATCH.
 */
package org.velreren.android.corejar.pingback;

public enum PbMethod {
    GET, POST
}
