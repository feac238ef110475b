package org.velreren.basecore.f;

/** Permission requests of basecore; a Callback is told the outcome of one. */
public final class PermissionRequests {
    private PermissionRequests() {
    }

    public interface Callback {
    }
}
