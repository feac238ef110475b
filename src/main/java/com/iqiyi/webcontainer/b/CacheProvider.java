/*
 * Operations a cache implementation supplies; CacheManager forwards each of these calls to the
 * provider assigned as its delegate.
 */
package com.iqiyi.webcontainer.b;

/**
 * 提供具体的操作
 */
public interface CacheProvider {
  
    boolean isReady();
    boolean contains(String url);
    boolean isActive();
    boolean isAllowed(String url);
    byte[] readBytes(String url);
    
    boolean remove(String url);
}
