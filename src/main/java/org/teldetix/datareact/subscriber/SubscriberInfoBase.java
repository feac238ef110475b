/*
 * Base for SubscriberInfo implementations. It stores the subscriber class, an optional
 * super-subscriber info class and a superclass-check flag. createSubscriberMethod turns a method
 * name plus its event types, thread mode, priority and sticky flag into a SubscriberMethod by
 * reflecting on the stored subscriber class.
 */
package org.teldetix.datareact.subscriber;

import java.lang.reflect.Method;

import org.teldetix.datareact.DataReactEvent;
import org.teldetix.datareact.SubscriberMethod;
import org.teldetix.datareact.ThreadMode;

public abstract class SubscriberInfoBase implements SubscriberInfo {
    private final Class subscriberClass;
    private final Class<? extends SubscriberInfo> superSubscriberClass;
    private final boolean checkSuperclass;

    protected SubscriberInfoBase(Class subscriberClass, Class<? extends SubscriberInfo> superSubscriberClass, boolean checkSuperclass) {
        this.subscriberClass = subscriberClass;
        this.superSubscriberClass = superSubscriberClass;
        this.checkSuperclass = checkSuperclass;
    }

    @Override
    public Class getSubscriberClass() {
        return subscriberClass;
    }

    /**
     * getDeclaredMethod searches only methods declared on subscriberClass itself, including
     * non-public ones, and ignores inherited ones. The method must take exactly one DataReactEvent
     * parameter. If no match is found, the NoSuchMethodException is wrapped in an unchecked
     * RuntimeException.
     */
    protected SubscriberMethod createSubscriberMethod(String methodName, String[] eventTypes, ThreadMode threadMode,
                                                      int priority, boolean sticky) {
        try {
            Method method = subscriberClass.getDeclaredMethod(methodName, DataReactEvent.class);
            return new SubscriberMethod(method, eventTypes, threadMode, priority, sticky);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Could not find subscriber method in " + subscriberClass +
                    ". Maybe a missing ProGuard rule?", e);
        }
    }
}
