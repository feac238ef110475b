package com.velreren.papaqi.utils.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Finds the mounted storage volumes, the primary one first. */
public class StorageScanner {

    public static List<StorageInfo> scan(Context context) {
        List<StorageInfo> volumes = new ArrayList<>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            volumes.add(new StorageInfo(Environment.getExternalStorageDirectory().getAbsolutePath()));
        }
        // The app's files dir on each volume is <root>/Android/data/<package>/files.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            StorageInfo volume = new StorageInfo(index > 0 ? path.substring(0, index) : path);
            boolean known = false;
            for (StorageInfo info : volumes) {
                known |= info.path.equals(volume.path);
            }
            if (!known) {
                volumes.add(volume);
            }
        }
        return volumes;
    }
}
