/*
 * Activity whose lifecycle is reported through one ReactLifecycleRegistry of its own, returned
 * alike by a(), getLifecycle() and getRegistry().
 */
package org.teldetix.datareact;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.support.v4.app.FragmentActivity;

public class LifecycleActivity extends FragmentActivity implements ReactLifecycleOwner {
    /**
     * Owned by this activity and created along with it.
     */
    private final ReactLifecycleRegistry registry = new ReactLifecycleRegistry(this);

    public LifecycleRegistry a() {
        return getRegistry();
    }

    @Override
    public LifecycleRegistry getLifecycle() {
        return getRegistry();
    }

    public ReactLifecycleRegistry getRegistry() {
        return registry;
    }
}
