package com.velreren.papaqi.utils.file;

/** One storage volume: its root path, ending with "/". */
public class StorageInfo {

    public final String path;

    public StorageInfo(String path) {
        this.path = path.endsWith("/") ? path : path + "/";
    }

    @Override
    public String toString() {
        return path;
    }
}
