/*
 * Lifecycle Observer for this package, whose onChanged value may be null.
 */
package org.teldetix.datareact;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

public interface DataReactListener<T> extends Observer<T> {
    @Override
    void onChanged(@Nullable T t);
}
