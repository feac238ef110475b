/*
 * Lookup contract that maps a subscriber class to its SubscriberInfo.
 */
package org.teldetix.datareact.subscriber;

public interface SubscriberInfoIndex {
    SubscriberInfo getSubscriberInfo(Class<?> subscriberClass);
}
