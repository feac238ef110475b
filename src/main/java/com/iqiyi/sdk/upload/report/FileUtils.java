/*
 * Static helpers for local files: checking that a path names a regular file, reading its text,
 * measuring its size, and computing MD5 digests as lowercase hex. getFileMd5 and toMd5 both pass
 * their 16-byte digest to toHexString, so a successful result is a 32-character string and a
 * failed one is null. No state is shared between calls, and the reading methods open their own
 * streams each time.
 */
package com.iqiyi.sdk.upload.report;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {
    /**
     * Returns false for a null or empty path and for a directory; only an existing regular file
     * counts.
     */
    public static boolean fileExists(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            return file.exists() && file.isFile();
        }
        return false;
    }

    /**
     * Returns null when the path is not a regular file. IO failures surface as RuntimeException
     * rather than a checked exception.
     */
    public static StringBuilder readFile(String filePath, String encoding) {
        File file = new File(filePath);
        StringBuilder fileContent = new StringBuilder("");
        if (file == null || !file.isFile()) {
            return null;
        }

        BufferedReader reader = null;
        try {
            InputStreamReader is = new InputStreamReader(new FileInputStream(file), encoding);
            reader = new BufferedReader(is);
            String line = null;
            // Lines are joined with "\r\n" placed before each line after the first, so the result
            // has no trailing separator; readLine has already removed the original line endings.
            while ((line = reader.readLine()) != null) {
                if (!fileContent.toString().equals("")) {
                    fileContent.append("\r\n");
                }
                fileContent.append(line);
            }
            reader.close();
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
        return fileContent;
    }

    /**
     * Returns -1 when the path is empty or is not a regular file, so -1 means no file, while 0 is
     * a real empty file.
     */
    public static long getFileSize(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                return file.length();
            }
        }
        return -1;
    }

    /**
     * Streams the file through a DigestInputStream in 100 KB chunks, so the digest is updated as
     * bytes are read and the file is never held whole in memory. Any exception, including a
     * missing file, is printed and the method returns null.
     */
    public static String getFileMd5(String inputFile) {
        String md5 = null;
        // 缓冲区大小（这个可以抽出一个参数）
        int bufferSize = 1024 * 100;
        long t1 = System.currentTimeMillis();
        FileInputStream fileInputStream = null;
        DigestInputStream digestInputStream = null;

        try {
            // 拿到一个MD5转换器（同样，这里可以换成SHA1）
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // 使用DigestInputStream
            fileInputStream = new FileInputStream(inputFile);
            digestInputStream = new DigestInputStream(fileInputStream, messageDigest);
            // read的过程中进行MD5处理，直到读完文件
            byte[] buffer = new byte[bufferSize];
            // The body is empty on purpose: each read feeds the digest, and the loop stops when
            // read returns -1 at end of file.
            while (digestInputStream.read(buffer) > 0) {
            }
            // 获取最终的MessageDigest
            messageDigest = digestInputStream.getMessageDigest();
            // 拿到结果，也是字节数组，包含16个元素
            byte[] resultByteArray = messageDigest.digest();
            // 同样，把字节数组转换成字符串
            md5 = toHexString(resultByteArray);
            UploadLog.debug("MD5 file is:" + inputFile);
            UploadLog.debug("MD5 value is:" + md5);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The streams are closed separately so that a failure closing one still lets the other
            // be closed; errors here are ignored.
            try {
                digestInputStream.close();
            } catch (Exception e) {
            }
            try {
                fileInputStream.close();
            } catch (Exception e) {
            }
        }
        return md5;
    }

    /**
     * Hashes the whole array in one update; returns null only if the MD5 algorithm is unavailable.
     */
    public static String toMd5(byte[] bytes) {
        String md5 = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            md5 = toHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5;
    }

    /**
     * Returns null, not an empty string, for a null or empty array.
     */
    public static String toHexString(byte[] b) {
        StringBuilder builder = new StringBuilder("");
        String hexstr = null;

        if (b != null && b.length > 0) {
            for (int i = 0; i < b.length; i++) {
                // Masking with 0xFF stops sign extension, so byte -1 gives "ff" rather than
                // "ffffffff"; a byte of 10 gives "a", which is padded below to "0a" so every byte
                // takes two characters.
                String hex = Integer.toHexString(b[i] & 0xFF);
                if (hex.length() < 2) {
                    builder.append(0);
                }
                builder.append(hex);
            }
            hexstr = builder.toString();
        }
        return hexstr;
    }
}
