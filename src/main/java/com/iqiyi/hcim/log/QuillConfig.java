package com.iqiyi.hcim.log;

/**
 * Whether the SDK's own log (Quill) is written; off unless switched on.
 */
public class QuillConfig {

    private static final QuillConfig instance = new QuillConfig();

    private boolean enabled;

    public static QuillConfig getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
