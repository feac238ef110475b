/*
 * Buffers log lines in memory, writes them on one background thread into rolling files under the
 * app's external "Quill" folder, and uploads those files one at a time. append queues a
 * timestamped line and schedules a flush. The flush writes the queue into the RollingFileStore,
 * then starts an upload if the last successful one was on another day or ten or more files exist.
 * Each upload sends a file's first line as JSON metadata with the rest as content.
 */
package com.iqiyi.hcim.log;

import android.content.Context;
import android.os.Process;
import android.util.Pair;

import com.iqiyi.hcim.core.im.ImSdk;
import com.iqiyi.hcim.api.HttpActions;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.PrefUtils;
import com.iqiyi.hcim.utils.SystemUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

final class QuillLogger {

    private static final String LOG_FOLDER_NAME = "Quill";
    /**
     * Size limit handed to RollingFileStore for each log file, 9216 = 9 × 1024.
     */
    private static final long MAX_FILE_LEN = 9216L;
    /**
     * Once this many log files exist, isCacheFull triggers an early upload.
     */
    private static final int MAX_FILE_NUM = 10;

    final static QuillLogger instance = new QuillLogger();

    /**
     * Set by the flush task while it drains the queue; while it is true, append only queues its
     * line and relies on the running drain to write it.
     */
    private volatile static boolean uploading = false;
    /**
     * Built once by init on the executor thread; it is null before that, and stays null when no
     * external folder is available.
     */
    private static RollingFileStore cache;
    private static final SimpleDateFormat timeFormat =
            new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    /**
     * Runs init, every flush and every upload one at a time on a single thread, so these tasks
     * never overlap.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final ConcurrentLinkedQueue<String> pendingLines = new ConcurrentLinkedQueue<>();

    /**
     * Returns null instead of throwing, for example before init has created the cache; callers
     * treat null as no files.
     */
    List<File> listFiles() {
        List<File> files = null;
        try {
            files = cache.listLogFiles();
        } catch (Exception ignored) {
        }
        return files;
    }

    final void init(final Context context) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File dir = context.getExternalFilesDir(LOG_FOLDER_NAME);
                // The cache check makes later init calls do nothing, and a null dir leaves logging
                // without a store.
                if (dir != null && cache == null) {
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    String root = dir.getAbsolutePath();
                    final File externalFilesDir = dir;
                    cache = new RollingFileStore(root, MAX_FILE_LEN,
                            new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    // Only names starting with Q count as log files, which matches
                                    // the names the transformer creates.
                                    return name.startsWith("Q");
                                }
                            }, new RollingFileStore.Transformer<Integer, File>() {
                        @Override
                        public File transform(Integer fileSuffix) {
                            String suffix = String.format(Locale.getDefault(), "%04d", fileSuffix);
                            SimpleDateFormat nameFormat =
                                    new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
                            String date = nameFormat.format(new Date());
                            File newFile = new File(externalFilesDir, "Q" + date + "-" + suffix);
                            // write meta data to new file
                            String meta = buildMeta(context);
                            // The metadata goes in as the first line so that upload can split it
                            // from the log body.
                            RollingFileStore.appendToFile(newFile, meta);
                            return newFile;
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds JSON with the uid (u), the current day (s), the business (b) and the fixed p value,
     * ending in a newline. Any JSON or null-pointer failure returns null.
     */
    private String buildMeta(Context context) {
        String meta = null;
        try {
            JSONObject json = new JSONObject();
            json.put("u", PrefUtils.getUid(context));
            json.put("s", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
            json.put("b", ImSdk.INSTANCE.getConfig().getBusiness());
            json.put("p", "2");
            meta = json.toString() + "\n";
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return meta;
    }

    final void append(String message) {
        // Each line has the form "pid time message": pid 4321 and "login" give "4321 <yy-MM-dd
        // HH:mm:ss.SSS> login".
        int processId = Process.myPid();
        StringBuilder builder = new StringBuilder();
        builder.append(processId).append(" ");
        builder.append(timeFormat.format(new Date()));
        builder.append(" ").append(message);
        builder.append("\n");
        String line = builder.toString();
        pendingLines.add(line);
        flushQueue();
    }

    final synchronized void upload(final Context context) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Sends files one at a time until none remain, the network drops, or the server
                // refuses one.
                while (true) {
                    List<File> files = listFiles();
                    if (files != null && !files.isEmpty() && SystemUtils.isNetworkAvailable(context)) {
                        Logger.d("Quill batchUpload, file count: " + files.size());
                        File targetFile = files.get(0);
                        Logger.d("Quill batchUpload, current file: " + targetFile.getName() + " len: " + targetFile.length());
                        // Stays null when the file could not be read or its first line is not
                        // JSON, so no request is made.
                        Boolean result = null;
                        Pair<String, String> metaAndBody = RollingFileStore.readFirstLineAndBody(targetFile);
                        if (metaAndBody != null) {
                            String json = buildPayload(metaAndBody);
                            if (json != null) {
                                result = HttpActions.uploadLog(json);
                            }
                        }
                        if (result != null && result) {
                            // Only a true response moves the timestamp that checkUpload uses for
                            // its once-a-day rule.
                            PrefUtils.setLastUploadTime(context, System.currentTimeMillis());
                        }
                        // The file is deleted on success and also when no request was made
                        // (unreadable or malformed file), so a bad file cannot block the queue. If
                        // the server returned false, the file is kept and the loop stops; the file
                        // waits for the next trigger.
                        if (result == null || result) {
                            Logger.d("Quill batchUpload, delete it: " + targetFile.delete());
                        } else {
                            break;
                        }
                        // This blocks the shared executor, so queued log writes also wait three
                        // seconds per file.
                        SystemUtils.sleep(3L, TimeUnit.SECONDS);
                    } else {
                        Logger.d("Quill batchUpload, done");
                        break;
                    }
                }
            }
        });
    }

    /**
     * Parses the first line as a JSON object and adds the body under "content", so {"u":…,"p":"2"}
     * becomes {"u":…,"p":"2","content":"…"}. It returns null if the first line is not JSON.
     */
    private String buildPayload(Pair<String, String> p) {
        String result = null;
        try {
            JSONObject meta = new JSONObject(p.first);
            result = meta.put("content", p.second).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void flushQueue() {
        final ConcurrentLinkedQueue<String> queue = pendingLines;
        if (!uploading) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        if (queue.isEmpty()) {
                            break;
                        }
                        uploading = true;
                        String line = queue.poll();
                        // Without a store the polled line is dropped, so lines drained before init
                        // has built the store are lost.
                        if (cache != null) {
                            cache.write(line);
                        }
                    }
                    // Runs once the queue is empty; checkUpload may queue an upload task, which
                    // starts only after this flush task ends.
                    uploading = false;
                    checkUpload();
                }
            });
        }
    }

    private void checkUpload() {
        final Context context = ImSdk.INSTANCE.getSDKContext();
        long lastTime = PrefUtils.getLastUploadTime(context);
        // upload once a day, or earlier when too many files are cached
        if (isDifferentDay(lastTime) || isCacheFull()) {
            upload(context);
        }
    }

    private boolean isCacheFull() {
        List<File> files = listFiles();
        return files != null && files.size() >= MAX_FILE_NUM;
    }

    /**
     * Compares the calendar year and the day of year in the default time zone. So 23:59 and the
     * following 00:01 count as different days, and two timestamps with the same day number in
     * different years also differ.
     */
    private boolean isDifferentDay(long aTimestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(aTimestamp));
        Calendar now = Calendar.getInstance();
        int yearOfTime = calendar.get(Calendar.YEAR);
        int yearOfNow = now.get(Calendar.YEAR);
        int dayOfNow = now.get(Calendar.DAY_OF_YEAR);
        int dayOfTime = calendar.get(Calendar.DAY_OF_YEAR);
        return yearOfTime != yearOfNow || dayOfNow != dayOfTime;
    }
}
