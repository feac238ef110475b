package org.teldetix.datareact;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;

/**
 * A screen whose lifecycle is held by its own DataReactor; events bound to it stop when it is
 * destroyed.
 */
public interface DataReactHost extends LifecycleOwner {
    LifecycleRegistry getLifecycleRegistry();
}
