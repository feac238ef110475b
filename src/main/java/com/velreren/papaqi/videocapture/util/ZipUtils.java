/*
 * Extracts every file entry of a ZIP archive under a target directory, creating parent directories
 * as needed and overwriting existing files.
 */
package com.velreren.papaqi.videocapture.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    /**
     * 解压zip到指定的路径
     *
     * @param zipFile      ZIP的名称
     * @param folderPath   要解压缩的路径
     * @throws ZipException 压缩格式有误时抛出
     * @throws IOException  IO错误时抛出
     */
    public static void unzipTo(File zipFile, String folderPath) throws IOException {
        Logger.logDebugWithTag("ZipUtils", "upZipPaste() zipFile:" + zipFile.getAbsolutePath() + ",folderPath:" + folderPath);
        File desDir = new File(folderPath);
        if (!desDir.exists()) {
            desDir.mkdirs();
        }
        ZipFile zf = new ZipFile(zipFile);
        for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = ((ZipEntry) entries.nextElement());
            // Entries ending with the separator are directories. They are skipped because parent
            // folders are created when their files are written.
            if (entry.getName().endsWith(File.separator))//排除目录
                continue;

            InputStream in = zf.getInputStream(entry);
            String desPath = folderPath + File.separator + entry.getName();
            // Re-decodes the name's bytes, read as ISO-8859-1, as GB2312, so entry names stored in
            // that encoding map to the right file names.
            desPath = new String(desPath.getBytes("8859_1"), "GB2312");
            File desFile = new File(desPath);
            // Canonical paths resolve any ".." parts. An entry landing outside the target stops
            // extraction with an IOException, and files already written stay in place.
            if (!desFile.getCanonicalPath().startsWith(desDir.getCanonicalPath() + File.separator)) {
                in.close();
                throw new IOException("Entry is outside of the target dir: " + entry.getName());
            }
            if (!desFile.exists()) {
                File fileParentDir = desFile.getParentFile();
                if (!fileParentDir.exists()) {
                    fileParentDir.mkdirs();
                }
                desFile.createNewFile();
            }
            OutputStream out = new FileOutputStream(desFile);
            // A 1 MiB buffer is allocated for each entry.
            byte buffer[] =new byte[1024*1024];
            int realLength;
            while ((realLength = in.read(buffer)) > 0) {
                out.write(buffer, 0, realLength);
            }
            in.close();
            out.close();
        }
    }

}
