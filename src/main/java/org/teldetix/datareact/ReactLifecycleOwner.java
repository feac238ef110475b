/*
 * Marker interface that extends LifecycleRegistryOwner and adds no members.
 */
package org.teldetix.datareact;

import android.arch.lifecycle.LifecycleRegistryOwner;

public interface ReactLifecycleOwner extends LifecycleRegistryOwner {
}
