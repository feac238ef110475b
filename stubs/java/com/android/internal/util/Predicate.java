package com.android.internal.util;

// Stand-in for the platform's hidden Predicate interface, which Fresco 1.0.1's memory caches take
// (removeAll, contains) and which SDK 35's android-all no longer holds.

public interface Predicate<T> {

    boolean apply(T t);
}
