package com.iqiyi.video.download.filedownload.verify;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The signature check of a downloaded file: its SHA-1 digest, in hex, is the preset sign.
 */
public class SignVerifier {

  public boolean verify(String filePath, String sign) {
    if (sign == null) {
      return false;
    }
    try (InputStream in = new FileInputStream(filePath)) {
      MessageDigest digest = MessageDigest.getInstance("SHA-1");
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) > 0) {
        digest.update(buffer, 0, n);
      }
      StringBuilder hex = new StringBuilder();
      for (byte b : digest.digest()) {
        hex.append(String.format("%02x", b & 0xff));
      }
      return hex.toString().equalsIgnoreCase(sign.trim());
    } catch (IOException | NoSuchAlgorithmException e) {
      return false;
    }
  }
}
