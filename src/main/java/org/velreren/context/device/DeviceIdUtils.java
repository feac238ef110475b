/*
 * Builds and keeps device identifiers through two separate schemes that share readFileText.
 * getQyId tries memory, then WebViewLogUtils storage, then a file under StorageUtils' Downloads
 * directory. Only after those does it build an imei_androidId_mac string, hash it with md5 and
 * store it through saveQyId. getQiyiId tries memory, two preference stores and a public Downloads
 * file, then generateDeviceIdBySelf picks md5 of the IMEI, else a MAC hash, else an OpenUDID.
 * Every component getter follows the same order of memory, preference, file and system API, and
 * writes an API value back to storage so later lookups stop at an earlier tier.
 */
package org.velreren.context.device;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.storage.StorageUtils;
import org.velreren.basecore.utils.BuilderHolder;
import org.velreren.basecore.utils.DeviceBlacklist;
import org.velreren.basecore.utils.FileUtils;
import org.velreren.basecore.utils.PreferenceUtils;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.basecore.utils.WebViewLogUtils;
import org.velreren.context.DeviceInfo;

public class DeviceIdUtils {

    /**
     * Preference key for the stored qyId; the file copy uses md5_qyid.txt.
     */
    private final static String PS_SAVE_QYID = "md5_qyid";
    /**
     * Uppercase qyId shared by saveQyId and getQyId. Once it is non-empty, getQyId returns it
     * without touching storage.
     */
    private static String qyId;
    /**
     * Component caches for the first scheme. A cached "0" counts as non-empty, so a device that
     * yielded no value keeps returning "0" from memory.
     */
    private static String imei;
    private static String macAddr;
    private static String androidId;

    //per-thread reusable builders
    private static final ThreadLocal<BuilderHolder> hexBuilderPool = new ThreadLocal<BuilderHolder>() {
        @Override
        protected BuilderHolder initialValue() {
            // Each thread gets its own holder, so sanitizeHex calls on different threads do not
            // share one builder.
            return createBuilder();
        }

        protected BuilderHolder createBuilder() {
            return new BuilderHolder(32, "getHexString");
        }
    };

    private static final ThreadLocal<BuilderHolder> idBuilderPool = new ThreadLocal<BuilderHolder>() {
        @Override
        protected BuilderHolder initialValue() {
            return createBuilder();
        }

        protected BuilderHolder createBuilder() {
            return new BuilderHolder(64, "getOriginIds");
        }
    };

    /**
     * Empty ids are ignored. Memory receives the uppercase form, but preference and file receive
     * the value as passed, which is why getQyId uppercases again when reading them back.
     */
    public static void saveQyId(Context context, String qyId) {
        if (TextUtils.isEmpty(qyId)) {
            return;
        }
        DebugLog.i("DEVICE_MD5_QYID", "saveQyIdV2:", qyId);
        DeviceIdUtils.qyId = qyId.toUpperCase();

        WebViewLogUtils.putString(context, PS_SAVE_QYID, qyId);
        saveStringToFile(context, qyId, "md5_qyid.txt");
    }

    /**
     * 依次从内存、SP、文件读取qyid，都没有时用imei，androidId，macAddr拼起来的md5生成
     */
    public static String getQyId(Context context) {
        if (!TextUtils.isEmpty(qyId)) {
            DebugLog.i("DEVICE_MD5_QYID", "getQyIdV2:from memory...");
            return qyId;
        }
        // This local shadows the static field, so the cache is written through DeviceIdUtils.qyId.
        String qyId = WebViewLogUtils.getString(context, PS_SAVE_QYID);
        if (!TextUtils.isEmpty(qyId)) {
            DebugLog.i("DEVICE_MD5_QYID", "getQyIdV2:from sp...");
            DeviceIdUtils.qyId = qyId.toUpperCase();
            return DeviceIdUtils.qyId;
        }

        //file
        String fileQyId = readStringFromFile(context, "md5_qyid.txt");
        if (!TextUtils.isEmpty(fileQyId)) {
            DebugLog.i("DEVICE_MD5_QYID", "getQyIdV2:from file...");
            DeviceIdUtils.qyId = fileQyId.toUpperCase();
            // A file hit is copied back into preferences, so the next cold start stops at the
            // preference tier.
            WebViewLogUtils.putString(context, PS_SAVE_QYID, fileQyId);
            return DeviceIdUtils.qyId;
        }

        // generateQyId already persists the id through saveQyId, which also sets the uppercase
        // memory copy.
        qyId = generateQyId(context);
        DebugLog.i("DEVICE_MD5_QYID", "getQyIdV2:generateQyIdBySelf...");

        qyId = qyId.toUpperCase();
        if (!TextUtils.isEmpty(qyId) && qyId.endsWith("\n")) {
            qyId = qyId.substring(0, qyId.length() - 1);
        }
        DebugLog.i("DEVICE_MD5_QYID", "getQyIdV2:", qyId);

        return qyId;
    }

    /**
     * Returns the joined components unhashed, in the order imei, androidId, mac. For example, imei
     * "0", androidId "9f3c" and mac "02:00:ab" give "0_9f3c_02Z00Zab".
     */
    public static String getDeviceId(Context context) {
        String imei = getImei(context);
        String macAddr = getMacAddr(context);
        String androidId = getAndroidId(context);

        StringBuilder builder = idBuilderPool.get().acquire();

        // Empty parts become "0", so the result always has three underscore-separated fields.
        String _imei = TextUtils.isEmpty(imei) ? "0" : imei;
        String _macAddr = TextUtils.isEmpty(macAddr) ? "0" : macAddr;
        String _androidId = TextUtils.isEmpty(androidId) ? "0" : androidId;

        builder.append(sanitizeHex(_imei))
               .append("_").append(sanitizeHex(_androidId)).append("_")
               .append(sanitizeHex(_macAddr));

        return builder.toString();
    }

    /**
     * Unlike getQyId, a file hit here is cached in memory but not copied back into preferences.
     */
    private static String getImei(Context context) {
        if (!TextUtils.isEmpty(imei)) {
            DebugLog.v("DEVICE_MD5_QYID", "getImeiV2 memory:", imei);
            return imei;
        }
        String imeiFromSP = WebViewLogUtils.getString(context, "imei");
        if (!TextUtils.isEmpty(imeiFromSP)) {
            imei = imeiFromSP;
            DebugLog.v("DEVICE_MD5_QYID", "getImeiV2 sp:", imei);
            return imei;
        }

        String imeiFromSD = readStringFromFile(context, "imei.txt");
        if (!TextUtils.isEmpty(imeiFromSD)) {
            imei = imeiFromSD;
            DebugLog.v("DEVICE_MD5_QYID", "getImeiV2 sd:", imei);
            return imei;
        }

        imei = DeviceInfo.getImei(context);
        if (TextUtils.isEmpty(imei)) {
            // An absent IMEI is stored as "0", so the API is not asked again until both storage
            // tiers are cleared.
            imei = "0";
        }
        WebViewLogUtils.putString(context, "imei", imei);
        saveStringToFile(context, imei, "imei.txt");
        DebugLog.v("DEVICE_MD5_QYID", "getImeiV2 api:", imei);
        return imei;
    }

    /**
     * 获取Wlan的mac地址
     */
    private static String getMacAddr(Context context) {
        if (!TextUtils.isEmpty(macAddr)) {
            DebugLog.v("DEVICE_MD5_QYID", "getMacAddrV2 memory:", macAddr);
            return macAddr;
        }
        String addr = WebViewLogUtils.getString(context, "macaddr");
        if (!TextUtils.isEmpty(addr)) {
            macAddr = addr;
            DebugLog.v("DEVICE_MD5_QYID", "getMacAddrV2 sp:", macAddr);
            return macAddr;
        }

        String fromSD = readStringFromFile(context, "mac.txt");
        if (!TextUtils.isEmpty(fromSD)) {
            macAddr = fromSD;
            DebugLog.v("DEVICE_MD5_QYID", "getMacAddrV2 sd:", macAddr);
            return macAddr;
        }

        String apiMacAddr = DeviceInfo.getMacAddr(context);
        DebugLog.v("DEVICE_MD5_QYID", "apiMacAddr system api:", apiMacAddr);
        // A missing address, or one listed in DeviceBlacklist.invalidMacs, becomes "0", so a
        // listed value never enters an id.
        if (TextUtils.isEmpty(apiMacAddr)) {
            macAddr = "0";
        } else if (DeviceBlacklist.invalidMacs.contains(apiMacAddr)) {
            macAddr = "0";
        } else {
            macAddr = apiMacAddr;
        }
        DebugLog.v("DEVICE_MD5_QYID", "getMacAddrV2 api:", macAddr);
        WebViewLogUtils.putString(context, "macaddr", macAddr);
        saveStringToFile(context, macAddr, "mac.txt");
        return macAddr;
    }

    private static String getAndroidId(Context context) {
        if (!TextUtils.isEmpty(androidId)) {
            DebugLog.v("DEVICE_MD5_QYID", "getAndroidIdV2 memory:", androidId);
            return androidId;
        }
        String fromSP = WebViewLogUtils.getString(context, "android_id");
        if (!TextUtils.isEmpty(fromSP)) {
            androidId = fromSP;
            DebugLog.v("DEVICE_MD5_QYID", "getAndroidIdV2 sp:", androidId);
            return androidId;
        }

        String fromSD = readStringFromFile(context, "android.txt");
        if (!TextUtils.isEmpty(fromSD)) {
            androidId = fromSD;
            DebugLog.v("DEVICE_MD5_QYID", "getAndroidIdV2 sd:", androidId);
            return androidId;
        }

        // This local shadows the field, so the field is assigned explicitly below.
        String androidId = getSettingsAndroidId(context);
        if (TextUtils.isEmpty(androidId)) {
            androidId = "0";
        }
        DeviceIdUtils.androidId = androidId;
        WebViewLogUtils.putString(context, "android_id", androidId);
        saveStringToFile(context, androidId, "android.txt");
        DebugLog.v("DEVICE_MD5_QYID", "getAndroidIdV2 api:", androidId);
        return androidId;
    }

    /**
     * Both an exception and a null from the settings provider become "", which getAndroidId then
     * turns into "0".
     */
    private static String getSettingsAndroidId(Context context) {
        String androidId;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            androidId = "";
        }
        if (androidId == null)
            androidId = "";
        return androidId;
    }

    /**
     * On API level 23 and above, the IMEI part is fixed at "0" and getImei is not called, so the
     * id depends only on androidId and MAC. The joined string is hashed to 32 lowercase hex
     * characters and saved.
     */
    private static String generateQyId(Context context) {
        String imei;
        if (Build.VERSION.SDK_INT >= 23) {
            imei = "0";
        } else {
            imei = getImei(context);
        }
        String macAddr = getMacAddr(context);
        String androidId = getAndroidId(context);

        StringBuilder builder = new StringBuilder();
        String _imei = TextUtils.isEmpty(imei) ? "0" : imei;
        String _macAddr = TextUtils.isEmpty(macAddr) ? "0" : macAddr;
        String _androidId = TextUtils.isEmpty(androidId) ? "0" : androidId;

        builder.append(sanitizeHex(_imei))
                .append("_").append(sanitizeHex(_androidId)).append("_")
                .append(sanitizeHex(_macAddr));

        String qyid = md5(builder.toString());
        saveQyId(context, qyid);

        return qyid;
    }

    /**
     * Returns the lowercase hex MD5 digest of the UTF-8 bytes. If hashing or encoding throws, it
     * returns the input unchanged.
     */
    public static String md5(String string) {
        String result = string;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.reset();
            byte[] bytes = digester.digest(string.getBytes("UTF-8"));

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // A byte below 0x10 gives one hex digit, so a leading zero is added: 0x0a becomes
                // "0a". This keeps every byte at two characters.
                if (Integer.toHexString(0xFF & bytes[i]).length() == 1)
                    builder.append("0").append(Integer.toHexString(0xFF & bytes[i]));
                else
                    builder.append(Integer.toHexString(0xFF & bytes[i]));
            }

            result = builder.toString();
        } catch (Exception e) {
            DebugLog.e("DEVICE_MD5_QYID", e.getMessage());
        }
        return result;
    }

    /**
     * Keeps the length but replaces any character outside 0-9, A-F and a-f with 'Z', so "02:1a"
     * becomes "02Z1a". The input must be non-null.
     */
    private static String sanitizeHex(String input) {
        StringBuilder builder = hexBuilderPool.get().acquire();

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if ((c < '0' || c > '9') && !isHexChar(c)) {
                c = 'Z';
            }
            builder.append(c);
        }


        return builder.toString();
    }

    private static boolean isHexChar(char ch) {
        return (ch >= 'A' && ch <= 'F') || (ch >= 'a' && ch <= 'f');
    }

    /**
     * 保存内容到下载目录下的.ids目录（隐藏）
     */
    private static void saveStringToFile(Context context, String key, String filename) {
        try {

            File file = StorageUtils.getStorageDir(context, Environment.DIRECTORY_DOWNLOADS);
            if (file != null) {
                File appFloder = new File(file, ".ids");
                if (!appFloder.exists())
                    appFloder.mkdirs();
                file = new File(appFloder, filename);
                DebugLog.v("DEVICE_MD5_QYID", "saveStringToFile:", file.toString());
                FileUtils.writeStringToFile(key, file.toString());
            }
        } catch (Exception e) {
            // do nothing
        }
    }


    /**
     * Returns "" when the directory, folder or file is missing or reading throws; callers treat ""
     * as a miss and move on.
     */
    private static String readStringFromFile(Context context, String name) {
        String key = "";
        File file = null;
        try {
            file = StorageUtils.getStorageDir(context, Environment.DIRECTORY_DOWNLOADS);
            if (file == null) {
                key = "";
            } else {
                File appFloder = new File(file, ".ids");
                if (appFloder.exists()) {
                    File idFile = new File(appFloder, name);
                    if (idFile.exists()) {
                        key = readFileText(idFile.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            key = "";
        }

        return key;
    }


    /**
     * Appends the lines with their line breaks dropped, so a multi-line file reads back as one
     * string. After a read error it returns whatever was read before it.
     */
    private static String readFileText(String path) {
        InputStream in = null;
        InputStreamReader inReader = null;
        BufferedReader bufReader = null;
        StringBuffer buffer = new StringBuffer();
        try {
            File file = new File(path);
            if (!file.exists()) {
                return "";
            }
            in = new FileInputStream(file);
            inReader = new InputStreamReader(in);
            bufReader = new BufferedReader(inReader);
            String line = null;
            while ((line = bufReader.readLine()) != null) {
                buffer.append(line);
            }

        } catch (Exception e) {
            // do nothing
        } finally {
            // An exception while closing is ignored, and the text already read is still returned.
            try {
                if (bufReader != null) {
                    bufReader.close();
                }
                if (inReader != null) {
                    inReader.close();
                }
                if (in != null) {
                    in.close();
                }

            } catch (Exception e) {
                // do nothing
            }
        }
        return buffer.toString();
    }


    // The "v1" qiyi id scheme: the qyid_v1 store, with md5(IMEI), else md5(MAC), else the
    // OpenUDID as the generated id.
    private static final String TAG = "QyIdUtils";

    /**
     * When true, the v1 getters store "0" instead of leaving an empty API result unsaved.
     * generateDeviceIdBySelf sets it to false before every generation.
     */
    private static boolean zeroFallback = false;
    /**
     * Caches for the v1 scheme, separate from the fields above. imeiCache holds the raw IMEI,
     * while macAddrCache holds the MD5 of the MAC.
     */
    private static String imeiCache = "";
    private static String macAddrCache = "";
    private static String openUdidCache = "";
    private static String deviceIdCache = "";

    /**
     * Empty and "0" ids are not saved; any other id updates memory, the qyid_v1 preference and the
     * public file.
     */
    public static void saveDeviceId(Context ctx, String deviceId) {
        if (!StringUtils.isEmpty(deviceId)
                && !TextUtils.equals("0", deviceId)) {
            deviceIdCache = deviceId;
            WebViewLogUtils.putString(ctx,
                    "qyid_v1", deviceId);
            saveStringToPublicFile(ctx, deviceId, "qyid_v1.txt");
            DebugLog.v(TAG, "saveQiyiId: ", deviceId);
        }
    }

    /**
     * At each stored tier "0" counts as absent. A hit from the older QIYI_QIYIID store is cached
     * in memory only, while a file hit is also copied into qyid_v1.
     */
    public static String getQiyiId(Context ctx) {
        String deviceId;
        deviceId = deviceIdCache;
        if (!TextUtils.isEmpty(deviceId)) {
            DebugLog.v(TAG, "getQiyiId:from memory: ", deviceId);
            return deviceId;
        }
        deviceId = WebViewLogUtils.getString(ctx, "qyid_v1");
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.equals("0", deviceId)) {
            DebugLog.v(TAG, "getQiyiId:from new sp file: ", deviceId);
            deviceIdCache = deviceId;
            return deviceId;
        }
        deviceId = PreferenceUtils.getString(ctx,
                "QIYI_QIYIID", "");
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.equals("0", deviceId)) {
            DebugLog.v(TAG, "getQiyiId:from old sp file: ", deviceId);
            deviceIdCache = deviceId;
            return deviceId;
        }
        deviceId = loadStringFromPublicFile(ctx, "qyid_v1.txt");
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.equals("0", deviceId)) {
            DebugLog.v(TAG, "getQiyiId:from sdcard file: ", deviceId);
            WebViewLogUtils.putString(ctx,
                    "qyid_v1", deviceId);
            deviceIdCache = deviceId;
            return deviceId;
        }
        // The generated id is returned even when it is empty or "0"; only usable ids are saved.
        deviceId = generateDeviceIdBySelf(ctx);
        DebugLog.v(TAG, "getQiyiId: generateQyIdBySelf: ", deviceId);
        return deviceId;
    }

    /**
     * With fromOwnStorage false, the caches and stores are skipped and the system API is asked
     * directly. Every return passes through normalizeId, so callers see "0" instead of "".
     */
    private static String getImeiV1(Context ctx, boolean fromOwnStorage) {
        if (fromOwnStorage) {
            if (!TextUtils.isEmpty(imeiCache)) {
                DebugLog.v(TAG, "getImeiV1 from memory:", imeiCache);
                return normalizeId(imeiCache);
            }
            String data = WebViewLogUtils.getString(ctx, "imei_v1");
            if (!TextUtils.isEmpty(data)) {
                imeiCache = data;

                DebugLog.v(TAG, "getImeiV1 from sp:", data);
                return normalizeId(imeiCache);
            } else {
                data = loadStringFromPublicFile(ctx, "imei_v1.txt");
                if (!TextUtils.isEmpty(data)) {
                    WebViewLogUtils.putString(ctx,
                            "imei_v1", data);
                    imeiCache = data;
                    DebugLog.v(TAG, "getImeiV1 from sdcard: ", data);
                    return normalizeId(imeiCache);
                }
            }
        }
        String imei = DeviceInfo.getImei(ctx);
        DebugLog.v(TAG, "getImeiV1 from system api: ", imei);

        // An empty API result stays unsaved unless zeroFallback is set, so the next call asks the
        // API again.
        if (TextUtils.isEmpty(imei) && zeroFallback) {
            imei = "0";
        }
        if (!TextUtils.isEmpty(imei)) {
            imeiCache = imei;
            WebViewLogUtils.putString(ctx,
                    "imei_v1", imei);
            saveStringToPublicFile(ctx, imei, "imei_v1.txt");

        }
        return normalizeId(imei);
    }

    private static String getMacAddrMd5V1(Context ctx, boolean fromOwnStorage) {
        String md5 = "";
        if (fromOwnStorage) {
            if (!TextUtils.isEmpty(macAddrCache)) {
                DebugLog.v(TAG, "getMacAddrMd5V1 from memory:", macAddrCache);
                return normalizeId(macAddrCache);
            }
            String data = WebViewLogUtils.getString(ctx, "md5_mac_v1x");
            if (!TextUtils.isEmpty(data)) {
                macAddrCache = data;
                DebugLog.v(TAG, "getMacAddrMd5V1 from sp:", data);
                return normalizeId(macAddrCache);
            } else {
                data = loadStringFromPublicFile(ctx, "md5_mac_v1x.txt");
                if (!TextUtils.isEmpty(data)) {
                    WebViewLogUtils.putString(ctx,
                            "md5_mac_v1x", data);
                    macAddrCache = data;
                    DebugLog.v(TAG, "getMacAddrMd5V1 from sdcard: ", data);
                    return normalizeId(macAddrCache);
                }
            }
        }
        String macAddress = DeviceInfo.getMacAddr(ctx);
        // Strips '-', ':' and spaces and uppercases before hashing, so "02:1a:ff" and "02-1A-FF"
        // give the same hash. An empty result leaves md5 empty.
        String mac = macAddress.replaceAll("-", "")
                .replaceAll(":", "")
                .replaceAll(" ", "")
                .toUpperCase();
        if (!TextUtils.isEmpty(mac)) {
            md5 = StringUtils.md5(mac);
        }
        DebugLog.v(TAG, "getMacAddrMd5V1 from api: macAddr=", macAddress, ", md5 value=", md5);

        if (TextUtils.isEmpty(md5) && zeroFallback) {
            md5 = "0";
        }
        if (!TextUtils.isEmpty(md5)) {
            macAddrCache = md5;
            WebViewLogUtils.putString(ctx,
                    "md5_mac_v1x", md5);
            saveStringToPublicFile(ctx, md5, "md5_mac_v1x.txt");
        }
        return normalizeId(md5);
    }

    /**
     * Unlike the other two getters, the API branch returns the raw udid, which may be "", without
     * normalizing it, and it never stores "0" because zeroFallback is not consulted.
     */
    private static String getOpenUdidV1(Context ctx, boolean fromOwnStorage) {
        if (fromOwnStorage) {
            if (!TextUtils.isEmpty(openUdidCache)) {
                DebugLog.v(TAG, "getOpenUDIDV1 from memory:", openUdidCache);
                return normalizeId(openUdidCache);
            }
            String data = WebViewLogUtils.getString(ctx, "openudid_v1");
            if (!TextUtils.isEmpty(data)) {
                openUdidCache = data;
                DebugLog.v(TAG, "getOpenUDIDV1 from sp:", data);
                return normalizeId(openUdidCache);
            } else {
                data = loadStringFromPublicFile(ctx, "openudid_v1.txt");
                if (!TextUtils.isEmpty(data)) {
                    WebViewLogUtils.putString(ctx,
                            "openudid_v1", data);
                    openUdidCache = data;
                    DebugLog.v(TAG, "getOpenUDIDV1 from sdcard: ", data);
                    return normalizeId(openUdidCache);
                }
            }
        }
        String openUDID = DeviceInfo.getOpenUdid(ctx);
        DebugLog.v(TAG, "getOpenUDIDV1 from api: ", openUDID);
        String udid = "";
        if (!TextUtils.isEmpty(openUDID)) {
            udid = openUDID;
            openUdidCache = udid;
            WebViewLogUtils.putString(ctx,
                    "openudid_v1", udid);
            saveStringToPublicFile(ctx, udid, "openudid_v1.txt");

        }
        return udid;
    }

    /**
     * Runs two passes over IMEI, MAC hash and OpenUDID. The first pass reads stored values,
     * falling to the APIs only when storage is empty. The second pass queries each API directly.
     * Only the IMEI is hashed here, because the MAC getter already returns an MD5 and the OpenUDID
     * is used as it is.
     */
    private static String generateDeviceIdBySelf(Context ctx) {
        zeroFallback = false;
        String deviceId = null;
        String imei = getImeiV1(ctx, true);
        if (!TextUtils.isEmpty(imei) && !TextUtils.equals("0", imei)) {
            deviceId = StringUtils.md5(imei);
            DebugLog.v(TAG, "generateQyIdBySelf: imei=", imei);
        } else {
            deviceId = getMacAddrMd5V1(ctx, true);
            if (!TextUtils.isEmpty(deviceId) && !TextUtils.equals("0", deviceId)) {
                DebugLog.v(TAG, "genearateQyIdBySelf: mac address=", deviceId);
            } else {
                deviceId = getOpenUdidV1(ctx, true);
                DebugLog.v(TAG, "genearateQyIdBySelf: openudid=", deviceId);
            }
        }
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.equals("0", deviceId)) {
            saveDeviceId(ctx, deviceId);
        } else {
            // Reached only when the first pass yields "" or "0". This pass bypasses the stored
            // copies and asks each API again in the same order.
            imei = getImeiV1(ctx, false);
            if (!TextUtils.isEmpty(imei) && !TextUtils.equals("0", imei)) {
                deviceId = StringUtils.md5(imei);
                DebugLog.v(TAG, "generateQyIdBySelf from api: imei=", imei);
            } else {
                deviceId = getMacAddrMd5V1(ctx, false);
                if (!TextUtils.isEmpty(deviceId) && !TextUtils.equals("0", deviceId)) {
                    DebugLog.v(TAG, "genearateQyIdBySelf from api: mac address=", deviceId);
                } else {
                    deviceId = getOpenUdidV1(ctx, false);
                    DebugLog.v(TAG, "genearateQyIdBySelf from api: openudid=", deviceId);
                }
            }
            if (!TextUtils.isEmpty(deviceId) && !TextUtils.equals("0", deviceId)) {
                saveDeviceId(ctx, deviceId);
            }
        }
        return deviceId;
    }

    /**
     * Maps an empty id to "0", so callers can test for a single sentinel.
     */
    private static String normalizeId(String id) {
        if (StringUtils.isEmpty(id) || "0".equals(id)) {
            id = "0";
        }
        return id;
    }

    /**
     * Uses the same hidden .ids layout as saveStringToFile, but rooted at
     * StorageUtils.getPublicDir instead of getStorageDir. Failures are swallowed.
     */
    private static void saveStringToPublicFile(Context ctx, String content, String sdcardFileName) {
        try {
            File d = StorageUtils.getPublicDir(ctx, Environment.DIRECTORY_DOWNLOADS);
            if (d != null) {
                File qidr = new File(d, ".ids");
                if (!qidr.exists()) {
                    qidr.mkdirs();
                }
                File f = new File(qidr, sdcardFileName);
                DebugLog.v(TAG, "saveStringToFile:", f.toString());
                FileUtils.writeStringToFile(content, f.toString());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns "" for a null directory, a missing folder or file, or any exception.
     */
    private static String loadStringFromPublicFile(Context ctx, String sdcardFileName) {
        String content = "";
        try {
            File d = StorageUtils.getPublicDir(ctx, Environment.DIRECTORY_DOWNLOADS);
            if (d == null) {
                content = "";
            } else {
                File qidr = new File(d, ".ids");
                if (qidr.exists()) {
                    File f = new File(qidr, sdcardFileName);
                    if (f.exists()) {
                        content = readFileText(f.getAbsolutePath());
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return content;
    }
}
