/*
 * Holds app-wide settings in a lazily created singleton PropertyStore: built-in defaults come
 * first, then a plain properties asset in debug builds, then a DES-encrypted asset. getInstance
 * must first be called with a real Context, because the static getters reuse the stored
 * application context to reach the instance. init then pushes the loaded debug flag and export key
 * into DebugLog and ProductConfig and records a first-run preference.
 */
package com.velreren.papaqi.prefs;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.PreferenceUtils;
import org.velreren.context.product.HostConfig;
import org.velreren.context.product.ProductConfig;

public class AppConfig {
    private static final String jsonIp = HostConfig.getIfaceHost();
    private static final String hessianIp = HostConfig.getIface2Host();

    PropertyStore properties;
    private static Context appContext;
    private static AppConfig instance;

    /**
     * The instance is created on the first call only, and later calls ignore their context; that
     * first call must pass a non-null context.
     */
    public static AppConfig getInstance(@NonNull Context context) {
        if (instance == null) {
            appContext = context.getApplicationContext();
            instance = new AppConfig(context);
        }
        return instance;
    }

    /**
     * Load order sets precedence: keys in the encrypted asset override the plain asset, which
     * overrides these defaults.
     */
    private AppConfig(Context context) {
        properties = new PropertyStore();
        properties.setValue("qiyi.debug", "false");

        properties.setValue("qiyi.qos", "false");
        properties.setValue("qiyi.json.ip", jsonIp);

        properties.setValue("qiyi.hessian.ip", hessianIp);

        properties.setValue("qiyi.export.key", "YOUR_EXPORT_KEY");
        properties.setValue("phone.baidu.channel", "Baidu Market");

        properties.setValue("qiyi.export.channel.ad.switch", "true");
        properties.setValue("qiyi.export.channel.ad.ppsgame.switch", "true");
        properties.setValue("qiyi.ad.channel", "qyad");
        properties.setValue("qiyi.need.show.invisible.channel", "false");
        properties.setValue("qiyi.embedded.channel.id", "1");
        properties.setValue("qiyi.floating.show.value", "-1");
        properties.setValue("qiyi.push.msg.value", "-1");
        properties.setValue("qiyi.client.type.switch", "3");
        properties.setValue("qiyi.gps.loc.value", "-1");
        properties.setValue("phone.charge.by.sms", "true");
        properties.setValue("phone.register.by.sms", "true");
        properties.setValue("qiyi.oem.first.logo.switch", "false");

        // Uses DebugLog's state as it stands before init, not the debug property being loaded
        // here.
        if (DebugLog.isDebug()) {
            InputStream prop = openPropertiesAsset(context);
            if (prop != null) {
                properties.load(prop);
                DebugLog.i("QYProperties", "properties normal load from qiyi.properties");
            }
        }

        // Tried in every build; a missing asset or a cipher setup failure yields null and leaves
        // earlier values in place.
        InputStream prop = openEncryptedPropertiesAsset(context);
        if (prop != null) {
            properties.load(prop);
            DebugLog.i("QYProperties", "properties bin load from qiyi.properties.bin");
        }
    }

    /**
     * Reads through the static getters, so the singleton must already exist.
     */
    public void init(Context context) {
        DebugLog.setIsDebug(isDebug());
        ProductConfig.appKey = getExportKey();
        markInitSetting(context);
    }

    private InputStream openPropertiesAsset(Context context) {
        try {
            if (context != null) {
                return context.getResources().getAssets().open("qiyi.properties");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private InputStream openEncryptedPropertiesAsset(Context context) {
        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, buildDesKey("YOUR_DES_KEY"));
            if (context != null) {
                InputStream fis = context.getResources().getAssets().open("qiyi.properties.bin");
                // Decryption happens as PropertyStore reads the stream, so a wrong key or padding
                // error surfaces there and is swallowed by its load.
                return new CipherInputStream(fis, cipher);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies at most the first 8 bytes of the key string in the default charset; a shorter string
     * leaves the rest zero, e.g. 3 bytes then 5 zero bytes.
     */
    private Key buildDesKey(String key) {
        byte[] sourceKey = key.getBytes();
        byte[] destKey = new byte[8];
        for (int i = 0; i < destKey.length && i < sourceKey.length; i++) {
            destKey[i] = sourceKey[i];
        }
        return new SecretKeySpec(destKey, "DES");
    }


    /**
     * Writes 1 only when nothing is stored yet, so an existing value is never overwritten.
     */
    private void markInitSetting(Context context) {
        String oldVersion = PreferenceUtils.getString(context, "KEY_INIT_SETTING", "-1");
        if ("-1".equals(oldVersion)) {
            PreferenceUtils.saveString(context, "KEY_INIT_SETTING", "1");
        }
    }

    public static String getExportKey() {
        return getInstance(appContext).properties.getText("qiyi.export.key", "YOUR_EXPORT_KEY");
    }

    public static boolean isDebug() {
        return getInstance(appContext).properties.getBoolean("qiyi.debug", false);
    }

}
