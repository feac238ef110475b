/*
 * Checks a downloaded file by reading it through an MD5 digest stream, turning the digest into
 * upper-case hex and comparing it with the expected code, ignoring case. A read or algorithm
 * failure yields a null digest, which makes the check fail.
 */
package com.iqiyi.video.download.filedownload.verify;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.velreren.basecore.utils.ExceptionUtils;

public class Md5Verifier {

  public Md5Verifier() {

  }

  /**
   * MD5验证下载的文件
   *
   * @param localFilePath
   * @param verifyCode
   *
   * @return
   */
  public boolean verify(String localFilePath, String verifyCode) {
    String md5 = computeFileMd5(localFilePath);
    // The check fails when either the digest or the expected code is null or empty.
    if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(verifyCode) && md5 != null && md5.equalsIgnoreCase(verifyCode)) {
      return true;
    }
    return false;
  }

  /**
   * 内容不写入硬盘，只计算摘要
   *
   * @return 文件MD5摘要
   */
  public static String computeFileMd5(String filePath) {
    String md5InHashFormat = null;
    MessageDigest md5;
    DigestInputStream digestInputStream = null;
    FileInputStream fileInputStream = null;
    try {
      md5 = MessageDigest.getInstance("MD5");
      fileInputStream = new FileInputStream(filePath);
      digestInputStream = new DigestInputStream(fileInputStream, md5);
      // 256KB
      byte[] bytes = new byte[262144];
      // Reading through the DigestInputStream updates the digest as a side effect; the loop drains
      // the file in 256 KB chunks, discards the bytes and stops when read returns -1 at end of
      // file.
      while (digestInputStream.read(bytes) > 0)
        ;
      md5 = digestInputStream.getMessageDigest();
      md5InHashFormat = toHex(md5.digest());
    } catch (NoSuchAlgorithmException e) {
        ExceptionUtils.handle(e);
    } catch (IOException e) {
        ExceptionUtils.handle(e);
    } finally {
      // Close the input streams.
      if (digestInputStream != null) {
        try {
          digestInputStream.close();
        } catch (Exception e) {
            ExceptionUtils.handle(e);
        }
      }
      if (fileInputStream != null) {
        try {
          fileInputStream.close();
        } catch (Exception e) {
            ExceptionUtils.handle(e);
        }
      }
    }
    return md5InHashFormat;
  }

  static final char[] hexArray = "0123456789ABCDEF".toCharArray();

  private static String toHex(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      // Masking with 0x0F drops sign extension: byte -1 gives (b >> 4) & 0x0F = 15, so "FF". Each
      // byte becomes two digits, 32 characters for an MD5 digest.
      sb.append(hexArray[(b >> 4) & 0x0F]);
      sb.append(hexArray[b & 0x0F]);
    }
    return sb.toString();
  }

}
