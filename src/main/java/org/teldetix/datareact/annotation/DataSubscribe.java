package org.teldetix.datareact.annotation;

import org.teldetix.datareact.ThreadMode;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method taking one DataReactEvent as a subscriber for the given event types; found by
 * DataEventBus.register(owner, subscriber). The defaults match SubscriberMethodEntry's.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface DataSubscribe {
    String[] dataType();

    ThreadMode threadMode() default ThreadMode.POSTING;

    int priority() default 0;

    boolean sticky() default false;
}
