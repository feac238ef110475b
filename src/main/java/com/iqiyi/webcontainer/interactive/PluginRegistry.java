/*
 * Maps plugin names to ContainerPlugin subclasses behind a lazily created, synchronized singleton.
 * QYWebContainer looks up config.pluginName here before falling back to loading pluginClassName by
 * reflection.
 */
package com.iqiyi.webcontainer.interactive;

import java.util.HashMap;

/**
 * 本类提供插件对象注册服务。
 * 便于从插件名称找到插件类。
 */
public class PluginRegistry {
    
    /**
     * 单例
     */
    private static PluginRegistry instance = null;
    
    /**
     * @return
     */
    public static synchronized PluginRegistry getInstance() {
        if (instance == null) {
            instance = new PluginRegistry();
        }
        return instance;
    }
    
    /** 插件映射表 */
    private HashMap<String, Class<? extends ContainerPlugin>> pluginClasses = null;
    
    /**
     * 插件注册表的初始化
     */
    public PluginRegistry() {
        super();
        this.pluginClasses = new HashMap<String, Class<? extends ContainerPlugin>>();
    }
    
    public Class<? extends ContainerPlugin> findPluginClass(String clsName) {
        // Returns null for names not in the map, including a null name, since HashMap accepts null
        // keys.
        return this.pluginClasses.get(clsName);
    }
}
