package com.iqiyi.video.download.filedownload.verify;

public class PlainVerifier {

  public PlainVerifier() {

  }

  /**
   * 已有的验证方式
   *
   * @param filePath 待验证文件路径
   * @param result 预设验证结果
   * @return
   */
  public boolean verify(String filePath, String result) {
    // Delegates to CameraEngine, with result as the expected value.
    return CameraEngine.verify(filePath,result);
  }

}
