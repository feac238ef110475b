/*
 * Static entry point of the IM SDK. init stores the ClientConfig and starts app-context and XMPP
 * setup, and sessions are kept in a map keyed by tag. Lifecycle events and synced packets are sent
 * to every registered session. Login state is switched by saving or clearing user info and then
 * notifying PassportLoginCallback. init should run first so that getConfig returns the caller's
 * config and not the empty default.
 */
package com.iqiyi.x_imsdk.core.client;

import android.content.Context;

import com.iqiyi.hcim.entity.SyncPacket;
import com.iqiyi.x_imsdk.core.AppContext;
import com.iqiyi.x_imsdk.core.client.service.BaseService;
import com.iqiyi.x_imsdk.core.client.service.CommonService;
import com.iqiyi.x_imsdk.core.chat.ChatHandler;
import com.iqiyi.x_imsdk.core.user.UserInfoUtils;
import com.iqiyi.x_imsdk.core.login.LoginUtils;
import com.iqiyi.x_imsdk.core.login.PassportLoginCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理聊天信息
 */

public class ImManager {

    /**
     * Starts as an empty ClientConfig until init replaces it; init stores whatever it is given,
     * including null.
     */
    private static ClientConfig config = new ClientConfig();
    /**
     * A HashMap, so the dispatch methods visit sessions in no fixed order.
     */
    private static Map<String, BaseService> sessions = new HashMap<>();

    public static void init(Context context, ClientConfig cfg) {
        config = cfg;
        AppContext.init(context);
        LoginUtils.initXmpp(context, cfg);
    }

    public static CommonService openSession(String tag) {
        CommonService session = new CommonService();
        session.setTag(tag);
        // A new session replaces any earlier one that has the same tag.
        registerSession(session);
        return session;
    }

    public static void registerSession(BaseService session) {
        // The earlier session for this tag leaves the map and no longer receives lifecycle or
        // message dispatches.
        if (sessions.containsKey(session.getTag())) {
            sessions.remove(session.getTag());
        }
        sessions.put(session.getTag(), session);
    }

    public static BaseService getSession(String tag) {
        return sessions.get(tag);
    }

    public static ClientConfig getConfig() {
        return config;
    }

    public static void startLogging(String username, String jid, String resource) {
        // User info is saved before the login callback fires, so listeners can read it.
        UserInfoUtils.saveUserInfo(username, jid, resource);
        PassportLoginCallback.onUserLogin();
    }

    public static void stopLogging() {
        // Empty strings, not null, mark the logged-out state.
        UserInfoUtils.saveUserInfo("", "", "");
        PassportLoginCallback.onUserLogout();
    }

    public static void dispatchLifecycle(int type) {
        for (Map.Entry<String, BaseService> entry : sessions.entrySet()) {
            BaseService session = entry.getValue();
            if (session != null && session.getLifecycleListener() != null) {
                // Type 1003 calls onStart, 1004 onStop and 1005 onReset; any other value does
                // nothing.
                switch (type) {
                    case 1003:
                        session.getLifecycleListener().onStart();
                        break;
                    case 1004:
                        session.getLifecycleListener().onStop();
                        break;
                    case 1005:
                        session.getLifecycleListener().onReset();
                        break;
                }
            }
        }
    }

    public static void dispatchMessage(String jid, SyncPacket packet) {
        for (Map.Entry<String, BaseService> entry : sessions.entrySet()) {
            BaseService session = entry.getValue();
            if (session != null) {
                // Both offline passes run with each session's own tag, so one packet is processed
                // once per registered session.
                ChatHandler.processGroupOfflineMessages(jid, packet, session.getTag());
                ChatHandler.processPrivateOfflineMessages(packet, session.getTag());
            }
        }
    }
}
