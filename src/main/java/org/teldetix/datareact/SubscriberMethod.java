/*
 * Describes one reflected method along with its thread mode, priority, sticky flag and a string
 * array of parameters. Equality compares a text signature of declaring class, method name and
 * parameters, built lazily, while hashing uses the Method itself.
 */
package org.teldetix.datareact;

import java.lang.reflect.Method;

/**
 * Represents a subscribing method.
 */
public class SubscriberMethod {
    final Method method;
    final ThreadMode threadMode;
    final String[] parameters;
    final int priority;
    final boolean sticky;
    /**
     * Used for efficient comparison
     */
    String signature;

    public SubscriberMethod(Method method, String[] parameters, ThreadMode threadMode, int priority, boolean sticky) {
        this.method = method;
        this.threadMode = threadMode;
        this.parameters = parameters;
        this.priority = priority;
        this.sticky = sticky;
    }

    /**
     * Both sides build their signature first, so objects never compared before still compare
     * correctly; entries for the same method with different parameters arrays compare unequal.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (other instanceof SubscriberMethod) {
            buildSignature();
            SubscriberMethod otherSubscriberMethod = (SubscriberMethod) other;
            otherSubscriberMethod.buildSignature();
            return signature.equals(otherSubscriberMethod.signature);
        } else {
            return false;
        }
    }

    /**
     * Built once and cached in the field; synchronized so that concurrent equals calls on one
     * instance do not race to build it. For class a.Foo, method onEvent and parameters {x, y} it
     * yields a.Foo#onEvent([x, y].
     */
    private synchronized void buildSignature() {
        if (signature == null) {
            StringBuilder sb = new StringBuilder(64);
            sb.append(method.getDeclaringClass().getName());
            sb.append('#').append(method.getName());
            sb.append('(').append(java.util.Arrays.toString(parameters));
            signature = sb.toString();
        }
    }

    /**
     * Method.hashCode combines the declaring class name and the method name, both part of the
     * signature, so objects that are equal by signature also hash alike.
     */
    @Override
    public int hashCode() {
        return method.hashCode();
    }
}
