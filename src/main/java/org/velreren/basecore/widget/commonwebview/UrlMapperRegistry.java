/*
 * Holds one process-wide URL mapper, created lazily through a holder class, and falls back to an
 * identity mapper until one is set.
 */
package org.velreren.basecore.widget.commonwebview;

/**
 * 设置URL映射器的注册表，可以替换掉默认映射器。
 */
public class UrlMapperRegistry {

    private static class SingletonHolder {
        private static UrlMapperRegistry INSTANCE = new UrlMapperRegistry();
    }

    public static UrlMapperRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private UrlMapperRegistry() {

    }

    private WebViewCallbacks.UrlMapper mapper;

    /**
     * Access is unsynchronized. The identity fallback is cached, so after setMapper(null) the next
     * call creates a fresh identity mapper.
     */
    public WebViewCallbacks.UrlMapper getMapper() {
        if (mapper == null) {
            mapper = new WebViewCallbacks.UrlMapper() {
                @Override public String mapUrl(String originUrl) {
                    return originUrl;
                }
            };
        }
        return mapper;
    }

    public void setMapper(WebViewCallbacks.UrlMapper mapper) {
        this.mapper = mapper;
    }
}
