package com.iqiyi.passportsdk.api;

import android.content.Context;

import org.velreren.basecore.storage.StorageHelper;

/**
 * Key-value storage used by the passport code. Most reads and writes take a namespace that selects
 * the backing file.
 */
public interface PassportSpStorage {

    void saveNamedInt(Context context, String key, int val);
    void saveGlobalInt(Context context, int val);
    void saveGlobalString(Context context, String val);

    /**
     * 根据键值读取保存的值，结果通过回调返回
     * @param context 上下文环境
     * @param key 键值
     * @param type 类型
     * @param callback 回调
     */
    void fetchWithCallback(Context context, String key, boolean type, StorageHelper.FetchCallback callback);

    /**
     * 保存int类型值
     * @param key 键值
     * @param value 值
     * @param namespace 声明文件
     */
    void putInt(String key, int value, String namespace);

    /**
     * 保存long类型值
     * @param key 键值
     * @param value 值
     * @param namespace 声明文件
     */
    void putLong(String key, long value, String namespace);

    /**
     * 保存String类型值
     * @param key 键值
     * @param value 值
     */
    void putString(String key, String value);

    /**
     * 保存String类型值
     * @param key 键值
     * @param value 值
     * @param namespace 声明文件
     */
    void putStringInSpace(String key, String value, String namespace);

    /**
     * 保存boolean类型值
     * @param key 键值
     * @param value 值
     * @param namespace 声明文件
     */
    void putBoolean(String key, boolean value, String namespace);

    /**
     * 读取保存的值
     * @param key 键值
     * @param defVal 缺省值
     * @param namespace 声明文件
     */
    int getInt(String key, int defVal, String namespace);

    /**
     * 读取保存的值
     * @param key 键值
     * @param defVal 缺省值
     * @param namespace 声明文件
     */
    long getLong(String key, long defVal, String namespace);

    /**
     * 读取保存的值
     * @param key 键值
     * @param defVal 缺省值
     * @param namespace 声明文件
     */
    String getString(String key, String defVal, String namespace);

    /**
     * Deletes the key from the given namespace only.
     */
    void removeValue(String key, String namespace);

    /**
     * 读取保存的值
     * @param key 键值
     * @param defVal 缺省值
     * @param namespace 声明文件
     */
    boolean getBoolean(String key, boolean defVal, String namespace);


    /**
     * 读取保存的值
     * @param key 键值
     * @param namespcae 声明文件
     */
    String getRawString(String key, String namespcae);

    /**
     * Unlike putStringInSpace, no namespace is given here.
     */
    void putStringValue(String key, String value);

}
