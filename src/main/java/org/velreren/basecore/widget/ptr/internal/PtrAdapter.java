package org.velreren.basecore.widget.ptr.internal;

/**
 * Marks the adapters that a pull-to-refresh list hands out through getIAdapter.
 */
public interface PtrAdapter {
}
