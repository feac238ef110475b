/*
 * Gives JS AES encryption and decryption in CBC mode with PKCS5 padding. The key and IV are the
 * raw bytes of the given strings in the platform default charset. Encryption returns the
 * ciphertext as lowercase hex, and decryption expects hex input, so bytesToHexString and
 * hexStringToBytes are each other's inverse.
 */
package com.velreren.qyreact.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@ReactModule(name = CryptoModule.CLASS_NAME)
public class CryptoModule extends ReactContextBaseJavaModule {

  public static final String CLASS_NAME = "QYRNCryptoModule";

  public CryptoModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * 必须要重写的方法
   * 模块名称，供RN中NativeModules识别
   */
  @Override
  public String getName() {
    return CLASS_NAME;
  }

  @ReactMethod
  public void AES128Encrypt(String data, String key, String iv, Promise promise) {
    if (promise != null) {
      try {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // AES accepts only 16-, 24- or 32-byte keys, and CBC needs a 16-byte IV. Any other length
        // makes init throw, which ends in the encrypt error rejection.
        byte[] raw = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        IvParameterSpec ivParam = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParam);
        byte[] encrypted = cipher.doFinal(data.getBytes());
        promise.resolve(bytesToHexString(encrypted));
      } catch (Exception e) {
        // Every failure, including a null argument, becomes the same generic message. The original
        // cause is not passed to JS.
        promise.reject(new Throwable("encrypt error"));
      }
    }
  }

  @ReactMethod
  public void AES128Decrypt(String data, String key, String iv, Promise promise) {
    if (promise != null) {
      try {
        byte[] raw = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivParam = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParam);
        // For empty data hexStringToBytes returns null, and doFinal then throws, so an empty input
        // ends in the decrypt error.
        byte[] encrypted1 = hexStringToBytes(data);
        byte[] original = cipher.doFinal(encrypted1);
        // Decoding with the default charset mirrors the getBytes call made when encrypting.
        String originalString = new String(original);
        promise.resolve(originalString);
      } catch (Exception e) {
        promise.reject(new Throwable("decrypt error"));
      }
    }
  }

  /**
   * Writes two lowercase hex digits per byte and returns null for a null or empty array. For
   * example, byte -1 masks to 255 and becomes ff, while byte 10 gives a, which is padded to 0a.
   */
  public static String bytesToHexString(byte[] src) {
    String stringBuilder = "";
    if (src == null || src.length <= 0) {
      return null;
    }
    for (byte aSrc : src) {
      int v = aSrc & 0xFF;
      String hv = Integer.toHexString(v);
      if (hv.length() < 2) {
        stringBuilder += 0;
      }
      stringBuilder += hv;
    }
    return stringBuilder;
  }

  public static byte[] hexStringToBytes(String hexString) {
    if (hexString == null || hexString.equals("")) {
      return null;
    }
    // Uppercasing lets lowercase digits match the lookup table. With an odd length, the last
    // character is dropped by the integer division. For example, 0aff becomes 0AFF and gives 2
    // bytes: 0<<4|10 = 10, and 15<<4|15 = 255, which is stored as byte -1.
    hexString = hexString.toUpperCase();
    int length = hexString.length() / 2;
    char[] hexChars = hexString.toCharArray();
    byte[] d = new byte[length];
    for (int i = 0; i < length; i++) {
      int pos = i * 2;
      d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]) & 0xff);
    }
    return d;
  }

  private static byte charToByte(char c) {
    // A character outside 0-9 and A-F gives -1 instead of throwing, and the shift and OR in
    // hexStringToBytes use that value as is.
    return (byte) "0123456789ABCDEF".indexOf(c);
  }
}
