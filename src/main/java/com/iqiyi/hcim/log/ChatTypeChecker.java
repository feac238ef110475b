/*
 * Lazily created singleton that classifies the host app by resolving the SDK config's business
 * string through AppType.nameOf. Its hot chat and paopao checks are built on that one lookup.
 */
package com.iqiyi.hcim.log;

import com.iqiyi.hcim.core.im.ImSdk;
import com.iqiyi.hcim.type.AppType;

public final class ChatTypeChecker {

    /**
     * Holder class delays building the instance until the first getInstance call, relying on class
     * initialization for thread safety.
     */
    private static class ChatTypeCheckerHolder {
        private static ChatTypeChecker instance = new ChatTypeChecker();
    }

    private ChatTypeChecker() {
    }

    public static ChatTypeChecker getInstance() {
        return ChatTypeCheckerHolder.instance;
    }

    public AppType getChatType() {
        String business = ImSdk.INSTANCE.getConfig().getBusiness();
        return AppType.nameOf(business);
    }

    public boolean isHotChat() {
        AppType type = getChatType();
        return AppType.HOTCHAT.equals(type);
    }

    /** Relogins back off exponentially, except for hot chat which retries at a fixed pace. */
    public boolean isBackoffEnabled() {
        return !isHotChat();
    }

    public boolean isPaopao() {
        AppType type = getChatType();
        return AppType.PAOPAO.equals(type);
    }

}
