/*
 * Holds one subscriber method's registration: its name, its event types parsed from a
 * comma-separated string, its thread mode, priority and sticky flag. IndexedSubscriberInfo reads
 * these fields directly within the package.
 */
package org.teldetix.datareact.subscriber;

import org.teldetix.datareact.ThreadMode;

public class SubscriberMethodEntry {
    final String methodName;
    final ThreadMode threadMode;
    String[] eventTypes;
    final int priority;
    final boolean sticky;

    public SubscriberMethodEntry(String methodName, String eventTypesStr, ThreadMode threadMode, int priority,
                                 boolean sticky) {
        this.methodName = methodName;
        this.threadMode = threadMode;
        // Spaces are removed before splitting on commas. Example: "a, b ,c" gives ["a","b","c"],
        // and split drops trailing empty pieces, so "a,b," gives ["a","b"]. A null string throws
        // NullPointerException.
        eventTypesStr = eventTypesStr.replace(" ", "");
        this.eventTypes = eventTypesStr.split(",");
        this.priority = priority;
        this.sticky = sticky;
    }

    /**
     * Defaults to ThreadMode.POSTING, priority 0 and not sticky.
     */
    public SubscriberMethodEntry(String methodName, String eventTypesStr) {
        this(methodName, eventTypesStr, ThreadMode.POSTING, 0, false);
    }
}
