/*
 * Wraps java.util.Properties with string lookups that fall back to defaults and a boolean parser;
 * each load merges over earlier values.
 */
package com.velreren.papaqi.prefs;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class PropertyStore {
    private Properties properties;

    public PropertyStore() {
        properties = new Properties();
    }

    /**
     * Reads with the platform default charset and returns false on any error instead of throwing.
     */
    public boolean load(InputStream inputStream) {
        boolean loadSuccess = false;
        try {
            properties.load(new InputStreamReader(inputStream));
            loadSuccess = true;
        } catch (Exception e) {
            loadSuccess = false;
        }
        return loadSuccess;
    }

    public void setValue(String name, String value) {
        properties.setProperty(name, value);
    }

    /**
     * A missing key yields an empty string, which getBoolean treats as absent.
     */
    public String getValue(String name) {
        return properties.getProperty(name, "");
    }

    public String getValueOrDefault(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }

    public String getText(String name, String defaultValue) {
        return getValueOrDefault(name, defaultValue);
    }

    /**
     * Any non-empty value other than true, in any case, gives false rather than the default; "yes"
     * returns false.
     */
    public boolean getBoolean(String name, boolean defaultValue) {
        String value = getValue(name);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Boolean.valueOf(value);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

}
