/*
 * Fragment that exposes its own ReactLifecycleRegistry as its lifecycle. It keeps that registry in
 * step by forwarding each event of the support Fragment's built-in lifecycle to it.
 */
package org.teldetix.datareact;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.support.v4.app.Fragment;

public class LifecycleFragment extends Fragment implements ReactLifecycleOwner {
    /**
     * Field initializers run before the constructor body, so the forwarding observer already finds
     * this set.
     */
    ReactLifecycleRegistry registry = new ReactLifecycleRegistry(this);

    public LifecycleFragment() {
        // The support Fragment moves only its own registry; its events are handed on to this one.
        super.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                registry.handleLifecycleEvent(event);
            }
        });
    }

    /**
     * Returns the same registry as getLifecycle and getRegistry.
     */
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
