package org.teldetix.datareact;

import android.arch.lifecycle.LifecycleOwner;

/**
 * A lifecycle owner that subscriptions of DataEventBus.subscribe are bound to.
 */
public interface DataReactOwner extends LifecycleOwner {
}
