package org.teldetix.datareact;

import android.support.annotation.NonNull;

/**
 * The lifecycle registry of a DataReactHost. The host returns it from getLifecycle(), so the
 * support library's ReportFragment moves it through the host's lifecycle events.
 */
public class DataReactor extends ReactLifecycleRegistry {

    public DataReactor(@NonNull DataReactHost host) {
        super(host);
    }
}
