package org.teldetix.datareact;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.support.v4.app.Fragment;

public class LifecycleFragment extends Fragment implements ReactLifecycleOwner {
    /**
     * One registry per fragment, bound to this fragment as its owner.
     */
    ReactLifecycleRegistry registry = new ReactLifecycleRegistry(this);

    /**
     * Both accessors return this single registry instance.
     */
    @Override
    public LifecycleRegistry a() {
        return getRegistry();
    }

    @Override
    public Lifecycle getLifecycle() {
        return getRegistry();
    }

    public ReactLifecycleRegistry getRegistry() {
        return registry;
    }
}
