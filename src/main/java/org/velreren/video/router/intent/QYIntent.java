package org.velreren.video.router.intent;

import android.os.Bundle;

import java.util.List;

import org.velreren.video.router.utils.UrlUtils;

/**
 * A route to open: its url ("iqiyi://router/host/path?params") and the extras to hand on.
 */
public class QYIntent {
    private final String url;
    private final Bundle extras = new Bundle();
    private boolean custom;
    private int flags;
    private int requestCode = -1;

    public QYIntent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getHost() {
        return UrlUtils.getHost(url);
    }

    public List<String> getPath() {
        return UrlUtils.getPathSegments(url);
    }

    public QYIntent withParams(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public Bundle getExtras() {
        return extras;
    }

    /** A custom route isn't an activity: another module handles it. */
    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public int getFlags() {
        return flags;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
