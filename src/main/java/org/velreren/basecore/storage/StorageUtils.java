package org.velreren.basecore.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Directories for the app's files: under the app's external files folder when there is one,
 * else under its internal files folder.
 */
public class StorageUtils {
    public static final List<StorageInfo> storages = new CopyOnWriteArrayList<StorageInfo>();

    public static void init(Context context) {
        storages.clear();
        File root = context.getExternalFilesDir(null);
        if (root != null) {
            storages.add(new StorageInfo(root.getAbsolutePath()));
        }
        storages.add(new StorageInfo(context.getFilesDir().getAbsolutePath()));
    }

    /** The sub-directory of the external files folder, made if missing; null without one. */
    public static File getStorageDirOrNull(Context context, String subDir) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            return null;
        }
        File dir = new File(root, subDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /** Like getStorageDirOrNull, falling back to the internal files folder; never null. */
    public static File getStorageDir(Context context, String subDir) {
        File dir = getStorageDirOrNull(context, subDir);
        if (dir == null) {
            dir = new File(context.getFilesDir(), subDir);
            dir.mkdirs();
        }
        return dir;
    }

    public static File getDir(Context context, String subDir) {
        return getStorageDir(context, subDir);
    }

    public static File getDirectory(Context context, String subDir) {
        return getStorageDir(context, subDir);
    }

    /** The shared public directory of the given type (e.g. Downloads), or null. */
    public static File getPublicDir(Context context, String type) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(type);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
