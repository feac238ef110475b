/*
 * Picks a verifier by numeric way and runs it on the local file with the expected code: 1 plain, 2
 * sign, 3 MD5.
 */
package com.iqiyi.video.download.filedownload.verify;

import org.velreren.android.corejar.debug.DebugLog;

public class VerifyFactory {
  final static String TAG = "VerifyFactory";

  /**
   * 根据验证方式和预设的验证结果验证下载文件
   *
   * @param way
   * @param localFilePath
   * @param verifyCode
   *
   * @return
   */
  public static boolean verifyByWay(int way, String localFilePath, String verifyCode) {
    boolean result = false;
    DebugLog.log(TAG, "verifyWay = ", way);
    switch (way) {
      case 1:
        PlainVerifier plainVerifier = new PlainVerifier();
        result = plainVerifier.verify(localFilePath, verifyCode);
        break;
      case 2:
        SignVerifier signVerifier = new SignVerifier();
        result = signVerifier.verify(localFilePath, verifyCode);
        break;
      case 3:
        Md5Verifier md5Verifier = new Md5Verifier();
        result = md5Verifier.verify(localFilePath, verifyCode);
        break;
      // Any other way leaves the result false, so the file counts as not verified.
      default:
        break;
    }
    return result;
  }
}
