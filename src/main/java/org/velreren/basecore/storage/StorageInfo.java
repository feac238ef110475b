package org.velreren.basecore.storage;

import java.io.File;

/**
 * A storage volume the app can write to.
 */
public class StorageInfo {
    public final String path;

    public StorageInfo(String path) {
        this.path = path;
    }

    public long getFreeSpace() {
        return new File(path).getUsableSpace();
    }
}
