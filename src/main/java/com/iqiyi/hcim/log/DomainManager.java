/*
 * Resolves the connector, API and history hosts for the IM SDK and caches them in a static field.
 * getHostConfig picks the source. It builds defaults from the auth type and service name when hot
 * chat with backup is off or the app is a test app. Otherwise it uses the cached copy, loaded from
 * disk on first use. refreshDomains queries a host service with the current connector, then stores
 * the returned JSON on disk and in the cache, so later getters see the server's hosts.
 */
package com.iqiyi.hcim.log;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.hcim.api.ResponseParser;
import com.iqiyi.hcim.connector.ConnectionManager;
import com.iqiyi.hcim.core.im.ImSdk;
import com.iqiyi.hcim.core.im.LoginConfig;
import com.iqiyi.hcim.entity.ApiResponse;
import com.iqiyi.hcim.type.ChatType;
import com.iqiyi.hcim.utils.AccountStore;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves and caches the IM server hosts.
 */

public class DomainManager {
    /**
     * Shared by every caller of the singleton; written by refreshDomains and getHostConfig, and
     * read through getConnector, getApi and getHistory.
     */
    private static HostConfig cachedHosts;

    private static class DomainManagerHolder {
        private static DomainManager instance = new DomainManager();
    }

    public static DomainManager getInstance() {
        return DomainManagerHolder.instance;
    }

    /**
     * check if need to update.
     * <p>
     * load config from server and store it to local.
     */
    public boolean refreshDomains() {
        //only hotchat will update domain
        LoginConfig config = ImSdk.INSTANCE.getConfig();
        if (!isHotChatEnabled(config.isAllowBackup())) {
            return false;
        }

        // getHostConfig may first fill the cache from disk or defaults, so the ip parameter
        // carries whichever connector is current.
        String ip = getHostConfig().connector;
        String host = "dc-service.example";
        String domain = config.getServiceName();
        String url = String.format("https://%s/apis/public/hosts/dc?domain=%s&ip=%s", host, domain, ip);
        Logger.d("DomainManager update, url: " + url);
        String res = HttpClient.doGetString(url);
        Logger.d("DomainManager update, res: " + res);

        try {
            // A reply that is not a JSON object makes this throw, and the broad catch below turns
            // that into a false result.
            JSONObject jsonObject = new JSONObject(res);
            ResponseParser paser = new ResponseParser() {
                @Override
                public Object parse(String rawData) {
                    return parseHostConfig(rawData);
                }
            };
            ApiResponse response = ApiResponse.fromJsonWithParser(jsonObject, paser);
            if (!response.isSuccess()) {
                return false;
            }

            // A successful response with no data stores nothing, yet the method still returns
            // true.
            if (response.getData() != null) {
                Context context = ImSdk.INSTANCE.getSDKContext();
                // The raw text, not the parsed object, is saved so getHostConfig can re-parse it
                // through parseHostConfig on a later start.
                AccountStore.saveHostConfig(context, response.getRawData());
                cachedHosts = (HostConfig) response.getData();
            }
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }

        return true;
    }

    public boolean isHotChat() {
        ChatType type = getChatType();
        return ChatType.HOTCHAT.equals(type);
    }

    /**
     * get chat type from the service name of LoginConfig, SNS if it can't be resolved.
     */
    ChatType getChatType() {
        ChatType type;
        try {
            String serviceName = ImSdk.INSTANCE.getConfig().getServiceName();
            // Any exception while reading the config or resolving the name falls back to SNS.
            type = ChatType.nameOf(serviceName);
        } catch (Exception e) {
            type = ChatType.SNS;
        }
        return type;
    }

    private HostConfig parseHostConfig(String res) {
        try {
            // Empty or null input, or malformed JSON, yields null; optString turns missing keys
            // into empty strings rather than null.
            if (!TextUtils.isEmpty(res)) {
                HostConfig hosts = new HostConfig();
                JSONObject resObj = new JSONObject(res);
                hosts.connector = resObj.optString("connector");
                hosts.api = resObj.optString("api");
                hosts.history = resObj.optString("history");
                return hosts;
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        return null;
    }

    private HostConfig getHostConfig() {
        HostConfig mDomainsConfig;
        // When hot chat with backup is off, defaults are rebuilt on every call and overwrite the
        // cache, discarding any server-provided hosts.
        if (!isHotChatEnabled(ImSdk.INSTANCE.getConfig().isAllowBackup())) {
            //create default host profile
            cachedHosts = createDefaultHosts();
            mDomainsConfig = cachedHosts;
            return mDomainsConfig;
        }

        Context context = ImSdk.INSTANCE.getSDKContext();
        // Test apps get fresh defaults without the cache being read or changed.
        if (com.iqiyi.hcim.api.HostConfig.isTestApp(context)) {
            mDomainsConfig = createDefaultHosts();
            return mDomainsConfig;
        }

        //load server hosts from disk when not cached yet.
        if (cachedHosts == null) {
            String hostCfgStr = AccountStore.loadHostConfig(context);
            HostConfig cachedConfig = parseHostConfig(hostCfgStr);
            // Null here means nothing was stored or the stored text could not be parsed.
            if (cachedConfig == null) {
                cachedConfig = createDefaultHosts();
            }
            cachedHosts = cachedConfig;

        }

        mDomainsConfig = cachedHosts;
        return mDomainsConfig;
    }

    private HostConfig createDefaultHosts() {
        HostConfig hosts = new HostConfig();
        LoginConfig config = ImSdk.INSTANCE.getConfig();
        // Open-app authentication takes precedence over the service name.
        if (ConnectionManager.QimAuthType.OPEN_APP.equals(config.getAuthType())) {
            hosts.connector = com.iqiyi.hcim.api.HostConfig.getOpenAtHost();
            hosts.history = com.iqiyi.hcim.api.HostConfig.getOpenHistHost();
            hosts.api = com.iqiyi.hcim.api.HostConfig.getOpenExtHost();
        } else {
            String serviceName = config.getServiceName();
            // HOTCHAT differs from the default branch only in its connector host; ITALK has its
            // own value for all three hosts.
            switch (ChatType.nameOf(serviceName)) {
                case ITALK:
                    hosts.connector = com.iqiyi.hcim.api.HostConfig.getItalkConHost();
                    hosts.history = com.iqiyi.hcim.api.HostConfig.getItalkHistHost();
                    hosts.api = com.iqiyi.hcim.api.HostConfig.getItalkApiHost();
                    break;
                case HOTCHAT:
                    hosts.connector = com.iqiyi.hcim.api.HostConfig.getRlHost();
                    hosts.history = com.iqiyi.hcim.api.HostConfig.getHistHost();
                    hosts.api = com.iqiyi.hcim.api.HostConfig.getImApiHost();
                    break;
                default:
                    hosts.connector = com.iqiyi.hcim.api.HostConfig.getImHost();
                    hosts.history = com.iqiyi.hcim.api.HostConfig.getHistHost();
                    hosts.api = com.iqiyi.hcim.api.HostConfig.getImApiHost();
                    break;
            }
        }
        return hosts;
    }

    public String getConnector() {
        return getHostConfig().connector;
    }

    public String getApi() {
        return getHostConfig().api;
    }

    public String getHistory() {
        return getHostConfig().history;
    }

    private boolean isHotChatEnabled(boolean isAllowBackupCallBack) {
        // Both must hold for the remote refresh and the disk-backed cache to be used.
        return isHotChat() && isAllowBackupCallBack;
    }

    /**
     * This nested type's simple name hides the api package's HostConfig, which is why that one is
     * written fully qualified here.
     */
    private static class HostConfig {
        private String connector;
        private String api;
        private String history;
    }

}
