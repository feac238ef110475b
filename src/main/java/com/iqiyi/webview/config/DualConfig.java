package com.iqiyi.webview.config;

import android.support.annotation.Nullable;

/**
 * Pairs two optional configs; either or both may be null.
 */
public class DualConfig implements ConfigSource{
    public DualConfig(@Nullable WebConfig first, @Nullable WebConfig second){
        this.first = first;
        this.second = second;
    }
    @Nullable
    private WebConfig first;
    @Nullable
    private WebConfig second;
}
