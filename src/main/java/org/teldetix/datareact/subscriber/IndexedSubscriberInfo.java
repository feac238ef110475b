/*
 * Subscriber info backed by a fixed array of SubscriberMethodEntry records and passed no
 * super-subscriber class. Each getSubscriberMethods call resolves every entry through
 * createSubscriberMethod into a new SubscriberMethod array in entry order.
 */
package org.teldetix.datareact.subscriber;

import org.teldetix.datareact.SubscriberMethod;

public class IndexedSubscriberInfo extends SubscriberInfoBase {
    private final SubscriberMethodEntry[] subscriberInfos;

    public IndexedSubscriberInfo(Class subscriberClass, boolean checkSuperclass, SubscriberMethodEntry[] subscriberInfos) {
        super(subscriberClass, null, checkSuperclass);
        this.subscriberInfos = subscriberInfos;
    }

    /**
     * Builds a new array and repeats the reflection lookup on every call. One entry naming a
     * method that is not found makes the whole call throw, with no partial array returned.
     */
    @Override
    public synchronized SubscriberMethod[] getSubscriberMethods() {
        int count = subscriberInfos.length;
        SubscriberMethod[] methods = new SubscriberMethod[count];

        for (int i = 0; i < count; i++) {
            SubscriberMethodEntry methodInfo = subscriberInfos[i];
            methods[i] = createSubscriberMethod(methodInfo.methodName, methodInfo.eventTypes, methodInfo.threadMode,
                    methodInfo.priority, methodInfo.sticky);
        }

        return methods;
    }
}
