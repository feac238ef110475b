/*
 * Contract for reporting a subscriber class together with its subscriber methods.
 */
package org.teldetix.datareact.subscriber;

import org.teldetix.datareact.SubscriberMethod;

public interface SubscriberInfo {
    Class<?> getSubscriberClass();

    SubscriberMethod[] getSubscriberMethods();
}
