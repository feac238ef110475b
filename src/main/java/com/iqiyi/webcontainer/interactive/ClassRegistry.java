/*
 * Holds a map from names to Class objects behind a lazily created singleton. findClass returns the
 * mapped class, or null when the name is absent.
 */
package com.iqiyi.webcontainer.interactive;

import java.util.HashMap;

/**
 * 本类提供外部类对象注册服务。
 * 便于从名称直接找到对对象的引用。
 */
public class ClassRegistry {
    
    /**
     * 单例
     */
    private static ClassRegistry instance = null;
    
    /**
     * @return
     */
    public static synchronized ClassRegistry getInstance() {
        // Because getInstance is synchronized, concurrent first calls still create only one shared
        // instance. The constructor is public, so any other instance gets its own empty map.
        if (instance == null) {
            instance = new ClassRegistry();
        }
        return instance;
    }
    
    /** 类映射表 */
    private HashMap<String, Class<? extends Object>> classes = null;
    
    /**
     * 注册表的初始化
     */
    public ClassRegistry() {
        super();
        this.classes = new HashMap<String, Class<? extends Object>>();
    }
    
    public Class<? extends Object> findClass(String clsName) {
        return this.classes.get(clsName);
    }
    
}
