package org.velreren.basecore.storage;

/** Storage reads that answer later, through a callback. */
public class StorageHelper {

    /** Hears a value read by PassportSpStorage.fetchWithCallback. */
    public interface FetchCallback {
    }
}
