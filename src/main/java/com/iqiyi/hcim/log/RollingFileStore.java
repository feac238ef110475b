/*
 * Writes log text into a set of rolling files in one directory and offers static helpers to read
 * and append files. write goes through getWritableFile. That method keeps the current file and
 * recovers the highest-indexed matching file when the current one is gone. It moves to the next
 * index from fileNamer once the file reaches maxFileSize. The instance methods share the object
 * lock; the static helpers take none.
 */
package com.iqiyi.hcim.log;

import android.text.TextUtils;
import android.util.Pair;

import com.iqiyi.hcim.utils.AppContextUtil;
import com.iqiyi.hcim.utils.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * this is a helper class for maintaining rolling files.
 * the index of a file is the part of its name after the last '-'.
 */
final class RollingFileStore {

    private final String directory;
    /**
     * Maps an index to the file for it; index 1 names the first file when the directory has none.
     */
    private final Transformer<Integer, File> fileNamer;
    private final long maxFileSize;
    private final FilenameFilter fileFilter;
    private File currentFile;

    RollingFileStore(String directory, long maxFileSize, FilenameFilter fileFilter,
                     Transformer<Integer, File> fileNmer) {
        this.directory = directory;
        this.maxFileSize = maxFileSize;
        this.fileFilter = fileFilter;
        this.fileNamer = fileNmer;
    }

    /**
     * Returns null for a missing or empty file or on a read error. Otherwise it returns the first
     * line and the rest, with each remaining line ending in a newline, e.g. "tag\na\nb" gives
     * ("tag", "a\nb\n").
     */
    static Pair<String, String> readFirstLineAndBody(File file) {
        Pair<String, String> tagAndContent = null;
        StringBuilder sb = new StringBuilder();
        if (file != null && file.exists()) {
            FileReader freader = null;
            BufferedReader reader = null;
            try {
                freader = new FileReader(file);
                reader = new BufferedReader(freader);
                String firstLine = reader.readLine();
                if (firstLine != null) {
                    String line;
                    while ((line =reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    return Pair.create(firstLine, sb.toString());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                AppContextUtil.closeQuietly(reader);
                AppContextUtil.closeQuietly(freader);
            }
        }
        return tagAndContent;
    }

    static String readFile(File file) {
        StringBuilder sb = new StringBuilder();
        if (file != null && file.exists()) {
            FileReader freader = null;
            BufferedReader reader = null;
            try {
                freader = new FileReader(file);
                reader = new BufferedReader(freader);
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                AppContextUtil.closeQuietly(reader);
                AppContextUtil.closeQuietly(freader);
            }
        }
        return sb.toString();
    }

    static void appendToFile(File file, String logs) {
        if (file != null) {
            FileWriter fwriter = null;
            BufferedWriter writer = null;
            try {
                // Opens in append mode; errors are printed and swallowed, so a failed write goes
                // unnoticed by callers.
                fwriter = new FileWriter(file, true);
                writer = new BufferedWriter(fwriter);
                writer.append(logs);
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                AppContextUtil.closeQuietly(fwriter);
                AppContextUtil.closeQuietly(writer);
            }
        }
    }

    final synchronized List<File> listLogFiles() {
        File[] listFiles = new File(directory).listFiles(fileFilter);
        // listFiles returns null when the directory is missing or unreadable, and that is raised
        // here as an exception; the returned list is fixed-size.
        if (listFiles == null) {
            throw new NullPointerException("listFiles == null, mParent: " + directory);
        }
        return Arrays.asList(listFiles);
    }

    private synchronized File getWritableFile() {
        File f = currentFile;
        // Without a usable current file, the listed match with the highest index is reused, or
        // index 1 is created when none exist; listFiles order is not guaranteed.
        if (f == null || !f.exists()) {
            File[] files = new File(directory).listFiles(fileFilter);
            if (files != null && files.length != 0) {
                f = files[0];
                for (File file : files) {
                    if (parseFileIndex(file) > parseFileIndex(f)) {
                        f = file;
                    }
                }
            } else {
                f = fileNamer.transform(1);
            }
        }

        // File.length is 0 for a file not yet created, so a fresh name always passes. The size
        // check runs once per call, e.g. a full file with index 3 is replaced by fileNamer's file
        // for index 4.
        if (f.length() >= maxFileSize) {
            int index = parseFileIndex(f);
            f = fileNamer.transform(index + 1);
        }
        // Remembered so later writes skip the directory scan while the file still exists.
        currentFile = f;
        return currentFile;
    }

    final synchronized void write(String logs) {
        // Null or empty text is ignored, so no file is picked or created.
        if (!TextUtils.isEmpty(logs)) {
            appendToFile(getWritableFile(), logs);
        }
    }

    private int parseFileIndex(File file) {
        // Example: "app-log-7" gives 7, while "log-3.txt" ends in "3.txt", which fails to parse,
        // is logged as a warning and counts as 0.
        List<String> parts = Arrays.asList(file.getName().split("-"));
        String indexOfParts = parts.get(parts.size() - 1);
        int index = 0;
        try {
            index = Integer.parseInt(indexOfParts);
        } catch (NumberFormatException e) {
            Logger.warn(e);
        }
        return index;
    }

    interface Transformer<T, R> {
        R transform(T input);
    }
}
