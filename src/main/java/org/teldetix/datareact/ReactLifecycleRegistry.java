/*
 * LifecycleRegistry subclass that only passes its owner to the parent constructor and adds no
 * behaviour of its own.
 */
package org.teldetix.datareact;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.support.annotation.NonNull;

public class ReactLifecycleRegistry extends LifecycleRegistry {

    public ReactLifecycleRegistry(@NonNull LifecycleOwner provider) {
        super(provider);
    }
}
