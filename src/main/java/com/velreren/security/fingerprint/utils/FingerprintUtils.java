package com.velreren.security.fingerprint.utils;

import android.content.Context;

import com.velreren.security.fingerprint.request.IpListCallback;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * 设备指纹的签名、错误记录、文件写入和备用 IP 列表
 */
public class FingerprintUtils {
    private static final String TAG = "FingerprintUtils";
    /** Host of the DFP service; its addresses are the fallback IP list. */
    private static final String DFP_HOST = "dfp.example";
    private static final String SIGN_KEY = "ppq_dfp_sign";

    private static final List<String> dnsIpList = Collections.synchronizedList(new ArrayList<String>());
    private static volatile int dnsIpCount;

    /**
     * Lowercase hex HMAC-SHA1 of data.
     */
    public static String hmacSha1(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SIGN_KEY.getBytes("UTF-8"), "HmacSHA1"));
            byte[] bytes = mac.doFinal(data.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            DebugLog.e(TAG, "hmacSha1 failed: ", e.getMessage());
            return "";
        }
    }

    public static void logError(Context context, String dfp, int code, String message) {
        DebugLog.e(TAG, "code ", code, " dfp ", dfp, " : ", message);
    }

    public static void reportError(Context context, String dfp, int code, String message) {
        logError(context, dfp, code, message);
    }

    /**
     * Writes content to dirPath/fileName, creating the folder. Failures are logged, and reported
     * with the dfp when reportOnError is set.
     */
    public static void writeToFile(Context context, String dirPath, String fileName, String content,
                                   boolean append, boolean reportOnError, String dfp) {
        FileWriter writer = null;
        try {
            File dir = new File(dirPath);
            if (!dir.exists() && !dir.mkdirs()) {
                throw new java.io.IOException("cannot create " + dirPath);
            }
            writer = new FileWriter(new File(dir, fileName), append);
            writer.write(content);
        } catch (Exception e) {
            if (reportOnError) {
                reportError(context, dfp, 4, "write " + fileName + " failed: " + e.getMessage());
            } else {
                DebugLog.e(TAG, "write ", fileName, " failed: ", e.getMessage());
            }
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Resolves the DFP host on a background thread and reports its addresses.
     */
    public static void fetchDnsIpList(final IpListCallback<List<String>> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> ips = new ArrayList<>();
                try {
                    for (InetAddress address : InetAddress.getAllByName(DFP_HOST)) {
                        ips.add(address.getHostAddress());
                    }
                } catch (Exception e) {
                    callback.onFailure();
                    return;
                }
                callback.onSuccess(ips);
            }
        }, "DfpIpList").start();
    }

    public static int getDnsIpCount() {
        return dnsIpCount;
    }

    public static void setDnsIpCount(int count) {
        dnsIpCount = count;
    }

    public static void saveDnsIpList(List<String> ips) {
        synchronized (dnsIpList) {
            dnsIpList.clear();
            dnsIpList.addAll(ips);
        }
    }

    public static List<String> getDnsIpList() {
        synchronized (dnsIpList) {
            return new ArrayList<>(dnsIpList);
        }
    }
}
