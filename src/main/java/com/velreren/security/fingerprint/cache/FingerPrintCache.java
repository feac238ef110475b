/*
 * Caches a fingerprint result (dfp, exp_time, ttl and the time it was fetched) in two places:
 * preferences, and a Base64-encoded JSON file under the app's files directory. Both read paths go
 * through isExpired, so a stale value is never returned as valid. A separate device-environment
 * response string is kept the same two ways, in a preference store and as a plain text file. File
 * reads look in the files-directory root first and then in its "finger" subdirectory, while writes
 * only target "finger". Every method does nothing or returns null when the context is null.
 */
package com.velreren.security.fingerprint.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.velreren.security.fingerprint.exception.FingerprintException;
import com.velreren.security.fingerprint.model.FingerprintResult;
import com.velreren.security.fingerprint.utils.FingerprintUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.device.StatsManager;
import org.velreren.basecore.storage.prefs.PreferenceStore;
import org.velreren.basecore.utils.PreferenceUtils;

public class FingerPrintCache {
    private static final String TAG = FingerPrintCache.class.getSimpleName();
    /**
     * Shared by every method; when null, all reads return null and all writes are skipped.
     */
    private Context mContext;

    public FingerPrintCache(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Returns null when there is no context or no stored dfp, and throws when a dfp is stored but
     * expired, so callers can tell "absent" from "stale".
     */
    public String getFingerPrint() throws FingerprintException {
        if (this.mContext != null) {
            String dfp = PreferenceUtils.getString(this.mContext, "DFP_DEV_FP", null);
            String expTime = PreferenceUtils.getString(this.mContext, "DFP_FP_EXP_TIME", null);
            String ttl = PreferenceUtils.getString(this.mContext, "DFP_TTL", null);
            // Defaults to 0 when never saved, so a ttl is then measured from the epoch and the
            // value is almost certainly expired.
            long lastGetTime = PreferenceUtils.getLong(this.mContext, "DFP_LAST_GET_TIME", 0L);
            if (!TextUtils.isEmpty(dfp)) {
                if (!isExpired(ttl, expTime, lastGetTime)) {
                    return dfp;
                }
                throw new FingerprintException("FingerPrint is expired");
            }
        }
        return null;
    }

    /**
     * The caller's lastGetTime is the base that ttl expiry is measured from. It should be the time
     * the result was fetched, not an arbitrary value. A BI event carrying the dfp is also sent on
     * every save.
     */
    public void saveFingerPrint(FingerprintResult result, long lastGetTime) {
        if (this.mContext != null && result != null) {
            PreferenceUtils.putString(this.mContext, "DFP_DEV_FP", result.getDfp());
            PreferenceUtils.putString(this.mContext, "DFP_FP_EXP_TIME", result.getExpTime());
            PreferenceUtils.putString(this.mContext, "DFP_TTL", result.getTtl());
            PreferenceUtils.putLong(this.mContext, "DFP_LAST_GET_TIME", lastGetTime);
            StatsManager.getInstance(this.mContext).sendBiEvent("BI_FINGER_PRINT", result.getDfp());
        }
    }

    public String readFingerPrintFromFile() {
        String fp = null;
        if (this.mContext != null) {
            BufferedReader bufferedReader = null;
            FileReader fileReader = null;
            try {
                // The root location is checked before the "finger" subdirectory, which is where
                // writeFingerPrintToFile puts the file, so a root file takes precedence.
                File file = new File(this.mContext.getFilesDir(), "fingerprint");
                if (!file.exists()) {
                    file = new File(this.mContext.getFilesDir() + File.separator + "finger", "fingerprint");
                    if (!file.exists()) {
                        return null;
                    }
                }
                fileReader = new FileReader(file);
                bufferedReader = new BufferedReader(fileReader);
                // Only the first line is read, which holds the whole payload because the writer
                // encodes without line breaks (flag 2, NO_WRAP). An expired fingerprint thrown
                // from parseFingerPrintJson is caught below, so this method returns null instead
                // of throwing.
                fp = parseFingerPrintJson(new String(Base64.decode(bufferedReader.readLine(), 2)));
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.e(TAG, "Read FingerPrint from file exception e : ", e.getMessage());
            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        DebugLog.e(TAG, "Read fingerprint from file failed, IOException e : ", e2.getMessage());
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                        DebugLog.log(TAG, e3.getMessage());
                    }
                }
            }
        }
        return fp;
    }

    /**
     * Writes the same four keys that parseFingerPrintJson reads back, with last_time as the ttl
     * base.
     */
    public void writeFingerPrintToFile(FingerprintResult result, long lastGetTime) {
        if (this.mContext != null && result != null) {
            String fileStr;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("dfp", result.getDfp());
                jsonObject.put("exp_time", result.getExpTime());
                jsonObject.put("ttl", result.getTtl());
                jsonObject.put("last_time", lastGetTime);
                fileStr = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.log(TAG, e.getMessage());
                // If the JSON cannot be built, the error is reported with the dfp and nothing is
                // written.
                FingerprintUtils.reportError(this.mContext, result.getDfp(), 3, "convert date to Json exception" + e.getMessage());
                return;
            }
            String absPath = this.mContext.getFilesDir() + File.separator + "finger";
            // NO_WRAP keeps the encoded text on a single line, which is what the single readLine
            // on the read side expects.
            FingerprintUtils.writeToFile(this.mContext, absPath, "fingerprint", Base64.encodeToString(fileStr.getBytes(), 2), false, true, result.getDfp());
        }
    }

    /**
     * Null or empty responses are ignored, so an earlier stored value is kept.
     */
    public void saveDevEnvInfo(String response) {
        if (this.mContext != null && !TextUtils.isEmpty(response)) {
            PreferenceStore.getInstance(this.mContext).putString("DFP_DEV_ENV_INFO", response);
        }
    }

    public String getDevEnvInfo() {
        if (this.mContext != null) {
            return PreferenceStore.getInstance(this.mContext).getString("DFP_DEV_ENV_INFO", null, "default_sharePreference");
        }
        return null;
    }

    public void writeDevEnvToFile(String response) {
        if (this.mContext != null && !TextUtils.isEmpty(response)) {
            String absPath = this.mContext.getFilesDir() + File.separator + "finger";
            // Unlike the fingerprint file, this content is stored as-is, without Base64 encoding.
            FingerprintUtils.writeToFile(this.mContext, absPath, "dev_env_data", response, false, false, null);
        }
    }

    public String readDevEnvFromFile() {
        String pulledStr = null;
        if (this.mContext != null) {
            StringBuffer strBuffer = new StringBuffer();
            BufferedReader bufferedReader = null;
            FileReader fileReader = null;
            try {
                File file = new File(this.mContext.getFilesDir(), "dev_env_data");
                if (!file.exists()) {
                    file = new File(this.mContext.getFilesDir() + File.separator + "finger", "dev_env_data");
                    if (!file.exists()) {
                        return null;
                    }
                }
                fileReader = new FileReader(file);
                bufferedReader = new BufferedReader(fileReader);
                // Lines are appended without separators, so line breaks are dropped: a file
                // holding "a" and "b" on two lines yields "ab".
                while (true) {
                    String s = bufferedReader.readLine();
                    if (s == null) {
                        break;
                    }
                    strBuffer.append(s);
                }
                String content = strBuffer.toString();
                // an empty file counts as no data
                if (TextUtils.isEmpty(content)) {
                    return null;
                }
                pulledStr = content;
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.log(TAG, e.getMessage());
            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        DebugLog.log(TAG, e2.getMessage());
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                        DebugLog.log(TAG, e3.getMessage());
                    }
                }
            }
        }
        return pulledStr;
    }

    /**
     * Returns null for empty input, unparseable JSON or a missing dfp, and throws
     * FingerprintException only when a dfp is present but expired.
     */
    private String parseFingerPrintJson(String response) throws FingerprintException {
        String fp = null;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String dfp = jsonObject.optString("dfp");
                String expTime = jsonObject.optString("exp_time");
                String ttl = jsonObject.optString("ttl");
                // optLong yields 0 when last_time is missing, which makes a ttl check count from
                // the epoch.
                long lastGetTime = jsonObject.optLong("last_time");
                if (!TextUtils.isEmpty(dfp)) {
                    if (!isExpired(ttl, expTime, lastGetTime)) {
                        fp = dfp;
                    } else {
                        throw new FingerprintException("FingerPrint is expired");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DebugLog.log(TAG, e.getMessage());
            }
        }
        return fp;
    }

    /**
     * A non-empty ttl takes priority over expTime. When both are empty the value is treated as
     * expired, so a result with no expiry data is never trusted.
     */
    private boolean isExpired(String ttl, String expTime, long lastTime) {
        if (!TextUtils.isEmpty(ttl)) {
            return isExpiredByTtl(ttl, lastTime);
        }
        if (!TextUtils.isEmpty(expTime)) {
            return isExpiredByExpTime(expTime);
        }
        return true;
    }

    private boolean isExpiredByTtl(String ttl, long lastTime) {
        long currentTime = System.currentTimeMillis();
        // A current time earlier than the save time, for example after the clock was set back,
        // counts as expired.
        if (currentTime < lastTime) {
            return true;
        }
        try {
            // ttl is in seconds and lastTime in milliseconds. With ttl "3600" and lastTime
            // 1,000,000 the value stays valid until 4,600,000 ms. A non-numeric ttl throws and is
            // treated as expired below.
            if (currentTime > (Long.valueOf(ttl, 10).longValue() * 1000) + lastTime) {
                return true;
            }
            return false;
        } catch (Throwable t) {
            t.printStackTrace();
            DebugLog.d(TAG, "[isExpiredNew exception] : ", t.getMessage());
            return true;
        }
    }

    private boolean isExpiredByExpTime(String expTime) {
        try {
            // expTime is an absolute millisecond timestamp, and a current time equal to it still
            // counts as valid. Parse failures count as expired.
            if (System.currentTimeMillis() <= Long.valueOf(expTime, 10).longValue()) {
                return false;
            }
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            DebugLog.d(TAG, "[isExpiredNew exception] : ", t.getMessage());
            return true;
        }
    }

    /**
     * Generic preference read, returning null when there is no context or the key is unset.
     */
    public String getStoredValue(String key) {
        if (this.mContext != null) {
            return PreferenceUtils.getString(this.mContext, key, null);
        }
        return null;
    }

    /**
     * Generic preference write. Unlike saveDevEnvInfo, it does not check the value before storing
     * it.
     */
    public void storeValue(String key, String value) {
        if (this.mContext != null) {
            PreferenceUtils.putString(this.mContext, key, value);
        }
    }
}
