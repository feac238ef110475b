/*
 * Three no-argument hooks for start, stop and reset, which a service stores as its lifecycle
 * listener.
 */
package com.iqiyi.x_imsdk.core.client.callback;

public interface LifecycleListener {

    void onStart();

    void onStop();

    void onReset();
}
