/*
 * Keeps failed pingback reports on disk and uploads them later in batches. write appends each
 * report to a RollingFileStore whose files each start with "[", so every file holds an unclosed
 * JSON array. upload reads the files one by one, closes each array and sends it. The static store
 * and appContext are set by init, and write does nothing until init has created the store. Uploads
 * run on one background thread.
 */
package com.iqiyi.hcim.log;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.hcim.api.HttpActions;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public final class PingbackStore {
    public static final PingbackStore instance = new PingbackStore();
    /**
     * Shared formatter, used only when naming new files in the transformer below.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static Context appContext;
    private static RollingFileStore store;

    /**
     * The store is created only once. getExternalFilesDir returns null when shared storage is
     * unavailable, and then the store stays null and writes are dropped.
     */
    public final void init(Context context) {
        appContext = context;
        final File dir = context.getExternalFilesDir("KeplerPingback");
        if (dir == null) return;
        if (store == null) {
            if (!dir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dir.mkdirs();
            }
            final String fileFormat = dir.getAbsolutePath();
            // Size limit handed to RollingFileStore, which moves on to a new file through the
            // transformer.
            final long maxSize = 10 * 1024;
            store = new RollingFileStore(fileFormat, maxSize, new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return s.startsWith("PB");
                }
            }, new RollingFileStore.Transformer<Integer, File>() {
                @Override
                public File transform(Integer imIndex) {
                    // Example: index 7 gives a name of the form "PB" + yyMMddHHmmss + "-0007". The
                    // "[" written here opens the array that parseJsonArray later closes.
                    String index = String.format(Locale.getDefault(), "%04d", imIndex);
                    File file = new File(dir, "PB" + timeFormat.format(new Date()) + "-" + index);
                    RollingFileStore.appendToFile(file, "[");
                    return file;
                }
            });
        }
    }

    public final void write(String jsonObject) {
        if (store != null) {
            // Each entry ends with ",\n", so new entries can be appended without rewriting what is
            // already in the file.
            store.write("\n" + jsonObject + ",\n");
        }
    }

    /**
     * Returns null on any failure, such as a store that was never created, and that ends the
     * upload loop.
     */
    private List<File> listFiles() {
        try {
            return store.listLogFiles();
        } catch (Exception e) {
            // no op
        }
        return null;
    }

    public final synchronized void upload() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<File> files;
                // The loop keeps going while the network type is 0 and files remain. The file list
                // is re-read on each pass.
                while (NetworkUtils.getNetworkType(appContext) == 0 &&
                        (files = listFiles()) != null && !files.isEmpty()) {
                    Logger.debug("PingbackStore batchUpload, file count: " + files.size());
                    File currentFile = files.get(0);
                    Logger.debug("PingbackStore batchUpload, current file: " + currentFile);
                    String data = RollingFileStore.readFile(currentFile);
                    JSONArray array = parseJsonArray(data);
                    // An unparseable file is deleted so it cannot block the loop. A failed upload
                    // leaves the file in place, so it is picked again on the next pass after the
                    // pause.
                    if (array == null) {
                        currentFile.delete();
                    } else {
                        boolean uploaded = HttpActions.uploadPingbackArray(array);
                        if (uploaded) {
                            boolean deleted = currentFile.delete();
                            Logger.debug("PingbackStore batchUpload, delete it: " + deleted);
                        }
                    }
                    NetworkUtils.sleep(3, TimeUnit.SECONDS);
                }
                Logger.debug("PingbackStore batchUpload, done");
            }
        });
    }

    private JSONArray parseJsonArray(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                // Drops the final character of the content and appends "]" to close the array
                // opened when the file was created.
                String processedData = data.substring(0, data.length() - 1);
                return new JSONArray(processedData + "]");
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        return null;
    }
}
