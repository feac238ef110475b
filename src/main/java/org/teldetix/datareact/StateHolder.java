/*
 * Mutable holder for a single public on/off flag, shared by reference.
 */
package org.teldetix.datareact;

public class StateHolder {
    public boolean enabled;
}
