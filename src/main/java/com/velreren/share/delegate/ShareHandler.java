/*
 * Hooks for a readiness check and for reacting to share actions.
 */
package com.velreren.share.delegate;

public interface ShareHandler {
    boolean isReady();
    void onShareAction(String channel, String type);
}
